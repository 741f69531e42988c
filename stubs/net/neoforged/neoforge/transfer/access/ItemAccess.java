// Stand-in of NeoForge's ItemAccess: a place holding items (a hand, a slot, a handler index) that capabilities act through.
package net.neoforged.neoforge.transfer.access;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.ItemCapability;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;
import org.jetbrains.annotations.Nullable;

public interface ItemAccess {
    ItemResource getResource();

    int getAmount();

    int insert(ItemResource resource, int amount, TransactionContext transaction);

    int extract(ItemResource resource, int amount, TransactionContext transaction);

    /** Swaps {@code amount} of the held items for the same amount of {@code resource}; all or nothing. */
    default int exchange(ItemResource resource, int amount, TransactionContext transaction) {
        try (Transaction inner = Transaction.open(transaction)) {
            if (extract(getResource(), amount, inner) != amount) return 0;
            if (insert(resource, amount, inner) != amount) return 0;
            inner.commit();
            return amount;
        }
    }

    default <T> @Nullable T getCapability(ItemCapability<T, ItemAccess> capability) {
        ItemResource held = getResource();
        return held.isEmpty() ? null : capability.getCapability(held.toStack(Math.max(1, getAmount())), this);
    }

    /** This access seen as holding at most one item, so handlers act on one item of a stack. */
    default ItemAccess oneByOne() {
        ItemAccess base = this;
        return new ItemAccess() {
            @Override public ItemResource getResource() { return base.getResource(); }
            @Override public int getAmount() { return Math.min(1, base.getAmount()); }
            @Override public int insert(ItemResource r, int a, TransactionContext tx) { return base.insert(r, a, tx); }
            @Override public int extract(ItemResource r, int a, TransactionContext tx) { return base.extract(r, Math.min(a, getAmount()), tx); }
        };
    }

    /** The stack in a player's hand; what does not fit back goes into the inventory (or drops) on commit. */
    static ItemAccess forPlayerInteraction(Player player, InteractionHand hand) {
        return new StackSlotAccess(() -> player.getItemInHand(hand), s -> player.setItemInHand(hand, s), player);
    }

    static ItemAccess forPlayerSlot(Player player, int slot) {
        return new StackSlotAccess(() -> player.getInventory().getItem(slot), s -> player.getInventory().setItem(slot, s), player);
    }

    /** A loose stack; changes live in the access only. */
    static ItemAccess forStack(ItemStack stack) {
        ItemStack[] box = {stack};
        return new StackSlotAccess(() -> box[0], s -> box[0] = s, null);
    }

    /** One index of an item handler; inserts only go to that index. */
    static ItemAccess forHandlerIndexStrict(ResourceHandler<ItemResource> handler, int index) {
        return new ItemAccess() {
            @Override public ItemResource getResource() { return handler.getResource(index); }
            @Override public int getAmount() { return handler.getAmountAsInt(index); }
            @Override public int insert(ItemResource r, int a, TransactionContext tx) { return handler.insert(index, r, a, tx); }
            @Override public int extract(ItemResource r, int a, TransactionContext tx) { return handler.extract(index, r, a, tx); }
        };
    }
}
