// Replacement of mowlib's InventoryClick, written from the mod's calls.
package com.ixlevio.mowlib.storage;

import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Where the other stack of an inventory click is: on the cursor or in a slot, with a way to put things there. */
public final class InventoryClick {
    public enum Kind { CURSOR, SLOT }

    private final Kind kind;
    private final Supplier<ItemStack> other;
    private final Consumer<ItemStack> setOther;

    InventoryClick(Kind kind, Supplier<ItemStack> other, Consumer<ItemStack> setOther) {
        this.kind = kind;
        this.other = other;
        this.setOther = setOther;
    }

    public Kind kind() { return kind; }

    /** Puts what was taken where the other stack is when that place is empty, else gives it to the player. */
    public void giveTaken(ItemStack taken, Player player) {
        if (taken.isEmpty()) return;
        if (other.get().isEmpty()) setOther.accept(taken);
        else StorageInteractions.giveToPlayer(player, taken);
    }

    /** Uses one of {@code used} (the other stack) and puts {@code result} in its place, or to the player. */
    public void exchangeOne(ItemStack used, ItemStack result, Player player) {
        used.shrink(1);
        if (used.isEmpty() && other.get() == used) setOther.accept(ItemStack.EMPTY);
        giveTaken(result, player);
    }
}
