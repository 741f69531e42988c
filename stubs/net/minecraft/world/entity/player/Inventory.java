// Stand-in of Minecraft's player Inventory: 36 main slots (0-8 hotbar), armour 36-39, offhand 40, a selected slot.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    private static final int INVENTORY_SIZE = 36;
    private final NonNullList<ItemStack> items = NonNullList.withSize(41, ItemStack.EMPTY);
    public final Player player;
    private int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public int getSelectedSlot() { return selected; }

    public void setSelectedSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("hotbar slot " + slot);
        this.selected = slot;
    }

    public ItemStack getSelectedItem() { return items.get(selected); }

    @Override
    public int getContainerSize() { return items.size(); }

    @Override
    public boolean isEmpty() { return items.stream().allMatch(ItemStack::isEmpty); }

    @Override
    public ItemStack getItem(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY; }

    @Override
    public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack stack = getItem(slot);
        return stack.isEmpty() || count <= 0 ? ItemStack.EMPTY : stack.split(count);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        items.set(slot, ItemStack.EMPTY);
        return stack;
    }

    /**
     * This does nothing, whereas Minecraft's inventory counts its changes here.
     */
    @Override
    public void setChanged() {}

    @Override
    public boolean stillValid(Player player) { return player == this.player && !player.isRemoved(); }

    @Override
    public void clearContent() { items.replaceAll(s -> ItemStack.EMPTY); }

    /** A main slot (selected first) that is empty, or -1. */
    public int getFreeSlot() {
        // This stub tries the selected slot first, whereas Minecraft's scan starts at slot 0.
        if (items.get(selected).isEmpty()) return selected;
        for (int i = 0; i < INVENTORY_SIZE; i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    /** Moves as much of {@code stack} as fits into the main slots (joining equal stacks first); true if any moved. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            ItemStack here = items.get(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                int moved = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                if (moved > 0) { here.grow(moved); stack.shrink(moved); }
            }
        }
        while (!stack.isEmpty()) {
            int free = getFreeSlot();
            if (free < 0) break;
            items.set(free, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
        }
        return stack.getCount() < before;
    }

    /** Adds {@code stack}; what does not fit is dropped at the player. */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty()) player.drop(stack, false);
    }

    /** Throws every stack out (on death). */
    public void dropAll() {
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (!stack.isEmpty()) {
                items.set(i, ItemStack.EMPTY);
                // Each stack falls at the player through spawnAtLocation, whereas Minecraft throws
                // each one out randomly.
                if (player.level() instanceof ServerLevel level) player.spawnAtLocation(level, stack);
            }
        }
    }

    /** Each stack's inventory tick (the main hand stack told it is in the main hand, armour and offhand theirs). */
    public void tick() {
        if (!(player.level() instanceof ServerLevel level)) return;
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (stack.isEmpty()) continue;
            EquipmentSlot slot = null;
            for (EquipmentSlot s : EquipmentSlot.values()) if (s.getInventoryIndex() == i) slot = s;
            if (i == selected) slot = EquipmentSlot.MAINHAND;
            stack.getItem().inventoryTick(stack, level, player, slot);
        }
    }
}
