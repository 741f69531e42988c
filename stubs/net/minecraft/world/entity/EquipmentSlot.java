// Stand-in of Minecraft's EquipmentSlot: hands and armour, with their player inventory index.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND(-1), OFFHAND(40), FEET(36), LEGS(37), CHEST(38), HEAD(39);

    private final int inventoryIndex;

    EquipmentSlot(int inventoryIndex) { this.inventoryIndex = inventoryIndex; }

    /** The slot in a player's inventory (-1 for the main hand, which is the selected slot). */
    public int getInventoryIndex() { return inventoryIndex; }
}
