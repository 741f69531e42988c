// Stand-in of Minecraft's InventoryMenu: the player's own menu, one slot per inventory slot (same numbers).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        for (int i = 0; i < inventory.getContainerSize(); i++) addSlot(new Slot(inventory, i));
    }
}
