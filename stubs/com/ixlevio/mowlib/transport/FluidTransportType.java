// Replacement of mowlib's FluidTransportType, written from the mod's calls.
package com.ixlevio.mowlib.transport;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

/** Fluids, in millibuckets, through NeoForge's fluid handler capabilities. */
public class FluidTransportType extends TransportType<FluidResource> {
    public FluidTransportType() {
        super("Fluids", "mB", ChatFormatting.AQUA, 0x3F76E4, Capabilities.Fluid.BLOCK, Capabilities.Fluid.ITEM);
    }

    @Override public FluidResource empty() { return FluidResource.EMPTY; }
    @Override protected String resourceId(FluidResource r) { return BuiltInRegistries.FLUID.getKey(r.getFluid()).toString(); }
    @Override protected FluidResource resourceById(String id) { return FluidResource.of(BuiltInRegistries.FLUID.getValue(Identifier.parse(id))); }
    @Override protected Component resourceName(FluidResource r) { return r.getHoverName(); }
}
