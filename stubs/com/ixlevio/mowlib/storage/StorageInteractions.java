// Replacement of mowlib's StorageInteractions, written from the mod's calls.
package com.ixlevio.mowlib.storage;

import com.ixlevio.mowlib.filter.IFilterHolder;
import com.ixlevio.mowlib.transport.TransportType;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** Shared moves between players, stacks and handlers. */
public final class StorageInteractions {
    private StorageInteractions() {}

    /** Into the player's inventory; what does not fit is dropped at the player. */
    public static void giveToPlayer(Player player, ItemStack stack) {
        if (!stack.isEmpty()) player.getInventory().placeItemBackInInventory(stack);
    }

    /** Hands the holder's filter to the player; false when it held none. */
    public static boolean removeFilter(Player player, IFilterHolder holder) {
        if (holder.getFilter().isEmpty()) return false;
        giveToPlayer(player, holder.removeFilter());
        return true;
    }

    /** Takes one stack (at most {@code max}) of the first resource the handler holds. */
    public static ItemStack extractStack(ResourceHandler<ItemResource> handler, int max) {
        for (int index = 0; index < handler.size(); index++) {
            ItemStack taken = extractFrom(handler, index, max);
            if (!taken.isEmpty()) return taken;
        }
        return ItemStack.EMPTY;
    }

    /** Takes up to {@code max} (at most one stack) from one index. */
    public static ItemStack extractFrom(ResourceHandler<ItemResource> handler, int index, int max) {
        ItemResource resource = handler.getResource(index);
        if (resource.isEmpty() || max <= 0) return ItemStack.EMPTY;
        int want = (int) Math.min(Math.min(max, resource.getMaxStackSize()), handler.getAmountAsLong(index));
        try (Transaction transaction = Transaction.openRoot()) {
            int taken = handler.extract(index, resource, want, transaction);
            transaction.commit();
            return resource.toStack(taken);
        }
    }

    /** How many of {@code stack} the handler takes; the stack itself is left unchanged. */
    public static int insertStack(ResourceHandler<ItemResource> handler, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) return 0;
        try (Transaction transaction = Transaction.openRoot()) {
            int inserted = handler.insert(ItemResource.of(stack), stack.getCount(), transaction);
            if (!simulate) transaction.commit();
            return inserted;
        }
    }

    /** Moves up to {@code max} from one handler to the other in one transaction; returns what moved. */
    public static <R extends Resource> int move(TransportType<R> type, ResourceHandler<R> from, ResourceHandler<R> to, int max) {
        int moved = 0;
        try (Transaction transaction = Transaction.openRoot()) {
            for (int index = 0; index < from.size() && moved < max; index++) {
                R resource = from.getResource(index);
                if (resource.isEmpty()) continue;
                try (Transaction step = Transaction.open(transaction)) {
                    int extracted = from.extract(index, resource, max - moved, step);
                    if (extracted <= 0) continue;
                    int inserted = to.insert(resource, extracted, step);
                    if (inserted != extracted) {
                        step.close();
                        if (inserted <= 0) continue;
                        try (Transaction retry = Transaction.open(transaction)) {
                            if (from.extract(index, resource, inserted, retry) != inserted || to.insert(resource, inserted, retry) != inserted) continue;
                            retry.commit();
                        }
                    } else {
                        step.commit();
                    }
                    moved += inserted;
                }
            }
            transaction.commit();
        }
        return moved;
    }

    public static ItemAccess heldAccess(Player player, InteractionHand hand) {
        return ItemAccess.forPlayerInteraction(player, hand);
    }

    /** The stack on the player's cursor. */
    public static ItemAccess cursorAccess(Player player) {
        return new StackAccess(player.containerMenu::getCarried, player.containerMenu::setCarried, player);
    }

    /** Runs {@code use} on the stack in {@code slot}; whether it claimed the click. */
    public static boolean withSlotAccess(Player player, Slot slot, Predicate<ItemAccess> use) {
        boolean used = use.test(new StackAccess(slot::getItem, slot::set, player));
        if (used) slot.setChanged();
        return used;
    }

    /** One stack place; changes roll back with their transaction, and what does not fit goes to the player. */
    private static final class StackAccess extends SnapshotJournal<StackAccess.State> implements ItemAccess {
        record State(ItemStack stack, int overflow) {}

        private final Supplier<ItemStack> get;
        private final Consumer<ItemStack> set;
        private final Player player;
        private final List<ItemStack> overflow = new ArrayList<>();

        StackAccess(Supplier<ItemStack> get, Consumer<ItemStack> set, Player player) {
            this.get = get;
            this.set = set;
            this.player = player;
        }

        @Override public ItemResource getResource() { return ItemResource.of(get.get()); }
        @Override public int getAmount() { return get.get().getCount(); }

        @Override
        public int insert(ItemResource resource, int amount, TransactionContext transaction) {
            if (resource.isEmpty() || amount <= 0) return 0;
            ItemStack here = get.get();
            int room = here.isEmpty() ? resource.getMaxStackSize() : resource.matches(here) ? here.getMaxStackSize() - here.getCount() : 0;
            int into = Math.max(0, Math.min(room, amount));
            updateSnapshots(transaction);
            if (into > 0) set.accept(resource.toStack(here.isEmpty() ? into : here.getCount() + into));
            if (amount > into) overflow.add(resource.toStack(amount - into));
            return amount;
        }

        @Override
        public int extract(ItemResource resource, int amount, TransactionContext transaction) {
            ItemStack here = get.get();
            if (resource.isEmpty() || amount <= 0 || !resource.matches(here)) return 0;
            int out = Math.min(amount, here.getCount());
            updateSnapshots(transaction);
            set.accept(here.getCount() == out ? ItemStack.EMPTY : here.copyWithCount(here.getCount() - out));
            return out;
        }

        @Override protected State createSnapshot() { return new State(get.get().copy(), overflow.size()); }

        @Override
        protected void revertToSnapshot(State snapshot) {
            set.accept(snapshot.stack());
            while (overflow.size() > snapshot.overflow()) overflow.removeLast();
        }

        @Override
        protected void onRootCommit(State original) {
            for (ItemStack stack : overflow) giveToPlayer(player, stack);
            overflow.clear();
        }
    }
}
