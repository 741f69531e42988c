// Stand-in of Minecraft's Slot: one slot of a Container inside a menu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container container;
    private final int slot;

    public Slot(Container container, int slot) {
        this.container = container;
        this.slot = slot;
    }

    public ItemStack getItem() { return container.getItem(slot); }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    public void setChanged() { container.setChanged(); }

    /**
     * Minecraft's base Slot accepts every stack, whereas this stub asks the container's
     * canPlaceItem.
     */
    public boolean mayPlace(ItemStack stack) { return container.canPlaceItem(slot, stack); }

    public boolean mayPickup(Player player) { return true; }

    public boolean allowModification(Player player) { return mayPickup(player) && mayPlace(getItem()); }

    public int getMaxStackSize(ItemStack stack) { return Math.min(container.getMaxStackSize(), stack.getMaxStackSize()); }
}
