// Stand-in of Minecraft's SlotAccess: read and write one stack somewhere (a slot, the cursor).
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;

public interface SlotAccess {
    ItemStack get();

    boolean set(ItemStack stack);
}
