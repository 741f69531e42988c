// Stand-in of Minecraft's AbstractContainerMenu: slots, the carried stack, and the click routing to item hooks.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    private final List<Slot> slots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) { return slots.get(index); }

    public ItemStack getCarried() { return carried; }

    public void setCarried(ItemStack stack) { this.carried = stack; }

    /**
     * A pick-up click on a slot with the left (PRIMARY) or right (SECONDARY) button: the slot's stack is asked
     * first (overrideStackedOnOther), then the carried stack (overrideOtherStackedOnMe), else the plain swap/merge.
     */
    public void clicked(int slotIndex, ClickAction action, Player player) {
        Slot slot = getSlot(slotIndex);
        ItemStack inSlot = slot.getItem();
        ItemStack held = getCarried();
        SlotAccess carriedAccess = new SlotAccess() {
            @Override public ItemStack get() { return getCarried(); }
            @Override public boolean set(ItemStack stack) { setCarried(stack); return true; }
        };
        if (!held.isEmpty() && held.getItem().overrideStackedOnOther(held, slot, action, player)) return;
        if (!inSlot.isEmpty() && inSlot.getItem().overrideOtherStackedOnMe(inSlot, held, slot, action, player, carriedAccess)) return;
        if (held.isEmpty()) {
            if (inSlot.isEmpty()) return;
            // Taking here skips slot.mayPickup, which Minecraft checks before a stack leaves a
            // slot.
            int take = action == ClickAction.PRIMARY ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
            setCarried(inSlot.split(take));
            if (inSlot.isEmpty()) slot.set(ItemStack.EMPTY);
            slot.setChanged();
        } else if (slot.mayPlace(held)) {
            if (inSlot.isEmpty() || ItemStack.isSameItemSameComponents(inSlot, held)) {
                int room = slot.getMaxStackSize(held) - inSlot.getCount();
                int put = Math.min(room, action == ClickAction.PRIMARY ? held.getCount() : 1);
                if (put <= 0) return;
                if (inSlot.isEmpty()) slot.set(held.split(put)); else { held.shrink(put); inSlot.grow(put); slot.setChanged(); }
            } else if (held.getCount() <= slot.getMaxStackSize(held)) {
                slot.set(held);
                setCarried(inSlot);
            }
        }
    }
}
