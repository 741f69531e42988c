// Replacement of mowlib's IInventoryUsable, written from the mod's calls.
package com.ixlevio.mowlib.storage;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.item.ItemStack;

/** An item used on, or with, another stack by inventory clicks (see {@link InventoryClicks}). */
public interface IInventoryUsable {
    /** Uses {@code self} with {@code other}; true claims the click. */
    boolean usedWith(ItemStack self, ItemStack other, ClickAction action, Player player, InventoryClick click);

    /** When true, a click that {@link #usedWith} refused is still claimed, so the stacks are not swapped. */
    default boolean refusesOtherClicks(ItemStack self) {
        return false;
    }
}
