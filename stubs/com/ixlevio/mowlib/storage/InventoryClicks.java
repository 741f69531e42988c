// Replacement of mowlib's InventoryClicks, written from the mod's calls.
package com.ixlevio.mowlib.storage;

import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Routes the two vanilla inventory click hooks to {@link IInventoryUsable#usedWith}. */
public final class InventoryClicks {
    private InventoryClicks() {}

    /** {@code self} is on the cursor and was clicked onto {@code slot}. */
    public static boolean stackedOnOther(IInventoryUsable usable, ItemStack self, Slot slot, ClickAction action, Player player) {
        ItemStack other = slot.getItem();
        InventoryClick click = new InventoryClick(InventoryClick.Kind.SLOT, slot::getItem, stack -> {
            slot.set(stack);
            slot.setChanged();
        });
        boolean used = usable.usedWith(self, other, action, player, click);
        if (used) slot.setChanged();
        return used || (!other.isEmpty() && usable.refusesOtherClicks(self));
    }

    /** {@code self} sits in {@code slot} and was clicked with {@code other} on the cursor. */
    public static boolean otherStackedOnMe(IInventoryUsable usable, ItemStack self, ItemStack other, Slot slot,
                                           ClickAction action, Player player, SlotAccess carried) {
        InventoryClick click = new InventoryClick(InventoryClick.Kind.CURSOR, carried::get, carried::set);
        boolean used = usable.usedWith(self, other, action, player, click);
        if (used) slot.setChanged();
        return used || (!other.isEmpty() && usable.refusesOtherClicks(self));
    }
}
