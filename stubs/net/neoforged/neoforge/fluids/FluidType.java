// Stand-in of NeoForge's FluidType: the bucket volume and the per-fluid light level Bibliomania reads.
package net.neoforged.neoforge.fluids;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;

public final class FluidType {
    public static final int BUCKET_VOLUME = 1000;

    private final int lightLevel;

    private FluidType(int lightLevel) { this.lightLevel = lightLevel; }

    /** The type of a fluid: lava (still or flowing) glows at 15, every other fluid at 0. */
    public static FluidType of(Fluid fluid) {
        Identifier id = BuiltInRegistries.FLUID.getKey(fluid);
        return new FluidType(id != null && id.getPath().endsWith("lava") ? 15 : 0);
    }

    public int getLightLevel() { return lightLevel; }
}
