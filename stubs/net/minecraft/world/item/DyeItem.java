// Stand-in of Minecraft's dye item. It carries mowlib's IDyeSource marker, which the real library gives vanilla dyes.
package net.minecraft.world.item;

import com.ixlevio.mowlib.tint.IDyeSource;

public class DyeItem extends Item implements IDyeSource {
    public DyeItem(Properties properties) { super(properties); }
}
