// Stand-in of NeoForge's ItemStacksResourceHandler: an item handler over a list of stacks, journaled per index.
package net.neoforged.neoforge.transfer.item;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.util.ValueIOSerializable;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class ItemStacksResourceHandler implements ResourceHandler<ItemResource>, ValueIOSerializable {
    /** Saved as slot number to stack, empty slots left out. */
    private static final Codec<Map<String, ItemStack>> SAVED = Codec.unboundedMap(Codec.STRING, ItemStack.CODEC);

    protected final NonNullList<ItemStack> stacks;
    private final List<IndexJournal> journals = new ArrayList<>();

    public ItemStacksResourceHandler(int size) {
        this.stacks = NonNullList.withSize(size, ItemStack.EMPTY);
        for (int i = 0; i < size; i++) journals.add(new IndexJournal(i));
    }

    @Override public int size() { return stacks.size(); }
    @Override public ItemResource getResource(int index) { return ItemResource.of(stacks.get(index)); }
    @Override public long getAmountAsLong(int index) { return stacks.get(index).getCount(); }

    @Override public long getCapacityAsLong(int index, ItemResource resource) {
        return getCapacity(index, resource.isEmpty() ? getResource(index) : resource);
    }

    @Override public boolean isValid(int index, ItemResource resource) { return true; }

    /** How many of {@code resource} one index holds. */
    protected int getCapacity(int index, ItemResource resource) { return resource.isEmpty() ? 64 : resource.getMaxStackSize(); }

    /** Told after a change: at once for {@link #set}, at the outermost commit for transactional changes. */
    protected void onContentsChanged(int index, ItemStack previousContents) {}

    /** Sets an index outside any transaction. */
    public void set(int index, ItemResource resource, int amount) {
        ItemStack previous = stacks.get(index);
        stacks.set(index, resource.toStack(amount));
        onContentsChanged(index, previous);
    }

    @Override public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        ItemStack here = stacks.get(index);
        if (resource.isEmpty() || amount <= 0 || !isValid(index, resource) || !here.isEmpty() && !resource.matches(here)) return 0;
        int in = Math.min(amount, getCapacity(index, resource) - here.getCount());
        if (in <= 0) return 0;
        journals.get(index).updateSnapshots(transaction);
        stacks.set(index, resource.toStack(here.getCount() + in));
        return in;
    }

    @Override public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
        ItemStack here = stacks.get(index);
        if (resource.isEmpty() || amount <= 0 || !resource.matches(here)) return 0;
        int out = Math.min(amount, here.getCount());
        journals.get(index).updateSnapshots(transaction);
        stacks.set(index, out == here.getCount() ? ItemStack.EMPTY : here.copyWithCount(here.getCount() - out));
        return out;
    }

    @Override public void serialize(ValueOutput output) {
        Map<String, ItemStack> saved = new LinkedHashMap<>();
        for (int i = 0; i < stacks.size(); i++) if (!stacks.get(i).isEmpty()) saved.put(Integer.toString(i), stacks.get(i));
        output.store("Items", SAVED, saved);
    }

    @Override public void deserialize(ValueInput input) {
        for (int i = 0; i < stacks.size(); i++) stacks.set(i, ItemStack.EMPTY);
        input.read("Items", SAVED).orElse(Map.of()).forEach((slot, stack) -> {
            int i = Integer.parseInt(slot);
            if (i >= 0 && i < stacks.size()) stacks.set(i, stack);
        });
    }

    private final class IndexJournal extends SnapshotJournal<ItemStack> {
        private final int index;

        IndexJournal(int index) { this.index = index; }

        @Override protected ItemStack createSnapshot() { return stacks.get(index).copy(); }
        @Override protected void revertToSnapshot(ItemStack snapshot) { stacks.set(index, snapshot); }
        @Override protected void onRootCommit(ItemStack original) {
            if (!ItemStack.matches(original, stacks.get(index))) onContentsChanged(index, original);
        }
    }
}
