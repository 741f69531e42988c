// Stand-in of NeoForge's VanillaContainerWrapper: a vanilla Container seen as an item handler.
package net.neoforged.neoforge.transfer.item;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public final class VanillaContainerWrapper extends SnapshotJournal<List<ItemStack>> implements ResourceHandler<ItemResource> {
    private final Container container;

    private VanillaContainerWrapper(Container container) { this.container = container; }

    public static ResourceHandler<ItemResource> of(Container container) { return new VanillaContainerWrapper(container); }

    @Override public int size() { return container.getContainerSize(); }
    @Override public ItemResource getResource(int index) { return ItemResource.of(container.getItem(index)); }
    @Override public long getAmountAsLong(int index) { return container.getItem(index).getCount(); }

    @Override public long getCapacityAsLong(int index, ItemResource resource) {
        ItemResource kind = resource.isEmpty() ? getResource(index) : resource;
        return kind.isEmpty() ? container.getMaxStackSize() : Math.min(container.getMaxStackSize(), kind.getMaxStackSize());
    }

    @Override public boolean isValid(int index, ItemResource resource) { return container.canPlaceItem(index, resource.toStack(1)); }

    @Override public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        ItemStack here = container.getItem(index);
        if (resource.isEmpty() || amount <= 0 || !isValid(index, resource) || !here.isEmpty() && !resource.matches(here)) return 0;
        int in = (int) Math.min(amount, getCapacityAsLong(index, resource) - here.getCount());
        if (in <= 0) return 0;
        updateSnapshots(transaction);
        container.setItem(index, resource.toStack(here.getCount() + in));
        return in;
    }

    @Override public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
        ItemStack here = container.getItem(index);
        if (resource.isEmpty() || amount <= 0 || !resource.matches(here)) return 0;
        int out = Math.min(amount, here.getCount());
        updateSnapshots(transaction);
        container.setItem(index, out == here.getCount() ? ItemStack.EMPTY : here.copyWithCount(here.getCount() - out));
        return out;
    }

    @Override protected List<ItemStack> createSnapshot() {
        List<ItemStack> copy = new ArrayList<>();
        for (int i = 0; i < container.getContainerSize(); i++) copy.add(container.getItem(i).copy());
        return copy;
    }

    @Override protected void revertToSnapshot(List<ItemStack> snapshot) {
        for (int i = 0; i < snapshot.size(); i++) container.setItem(i, snapshot.get(i));
    }

    @Override protected void onRootCommit(List<ItemStack> original) { container.setChanged(); }
}
