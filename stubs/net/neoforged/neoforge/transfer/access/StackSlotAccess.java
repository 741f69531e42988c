// Part of the ItemAccess stand-in: an access over one stack slot, journaled so a rollback restores it.
package net.neoforged.neoforge.transfer.access;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;
import org.jetbrains.annotations.Nullable;

final class StackSlotAccess extends SnapshotJournal<StackSlotAccess.State> implements ItemAccess {
    record State(ItemStack slot, int overflow) {}

    private final Supplier<ItemStack> get;
    private final Consumer<ItemStack> set;
    /** The player who receives what does not fit in the slot; null refuses the overflow. */
    private final @Nullable Player player;
    private final List<ItemStack> overflow = new ArrayList<>();

    StackSlotAccess(Supplier<ItemStack> get, Consumer<ItemStack> set, @Nullable Player player) {
        this.get = get;
        this.set = set;
        this.player = player;
    }

    @Override public ItemResource getResource() { return ItemResource.of(get.get()); }

    @Override public int getAmount() { return get.get().getCount(); }

    @Override public int insert(ItemResource resource, int amount, TransactionContext transaction) {
        if (resource.isEmpty() || amount <= 0) return 0;
        ItemStack here = get.get();
        int room = here.isEmpty() ? resource.getMaxStackSize() : resource.matches(here) ? here.getMaxStackSize() - here.getCount() : 0;
        int into = Math.max(0, Math.min(room, amount));
        int rest = player == null ? 0 : amount - into;
        if (into + rest == 0) return 0;
        updateSnapshots(transaction);
        if (into > 0) set.accept(resource.toStack(here.isEmpty() ? into : here.getCount() + into));
        if (rest > 0) overflow.add(resource.toStack(rest));
        return into + rest;
    }

    @Override public int extract(ItemResource resource, int amount, TransactionContext transaction) {
        ItemStack here = get.get();
        if (resource.isEmpty() || amount <= 0 || !resource.matches(here)) return 0;
        int out = Math.min(amount, here.getCount());
        updateSnapshots(transaction);
        set.accept(here.getCount() == out ? ItemStack.EMPTY : here.copyWithCount(here.getCount() - out));
        return out;
    }

    @Override protected State createSnapshot() { return new State(get.get().copy(), overflow.size()); }

    @Override protected void revertToSnapshot(State snapshot) {
        set.accept(snapshot.slot());
        while (overflow.size() > snapshot.overflow()) overflow.removeLast();
    }

    @Override protected void onRootCommit(State original) {
        if (player != null) for (ItemStack stack : overflow) player.getInventory().placeItemBackInInventory(stack);
        overflow.clear();
    }
}
