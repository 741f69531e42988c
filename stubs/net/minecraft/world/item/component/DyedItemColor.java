// Stand-in of Minecraft's DyedItemColor: the RGB colour a stack was dyed.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;

public record DyedItemColor(int rgb) {
    public static final Codec<DyedItemColor> CODEC = Codec.INT.xmap(DyedItemColor::new, DyedItemColor::rgb);
}
