// Replacement of mowlib's MowLibClientParticles, written from the mod's calls: the tint of a fluid.
package com.ixlevio.mowlib.client;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

public final class MowLibClientParticles {
    /** Vanilla's default water tint; other fluids keep their texture's own colours. */
    private static final int WATER_TINT = 0x3F76E4;

    private MowLibClientParticles() {}

    /** The RGB tint a fluid is drawn with, or -1 when it is drawn untinted (or is empty). */
    public static int fluidColor(FluidResource resource) {
        if (resource.isEmpty()) return -1;
        Fluid fluid = resource.getFluid();
        return fluid == Fluids.WATER || fluid == Fluids.FLOWING_WATER ? WATER_TINT : -1;
    }
}
