// Stand-in of NeoForge's FluidResource: a kind of fluid, without an amount.
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.transfer.resource.Resource;

public record FluidResource(Fluid fluid) implements Resource {
    public static final FluidResource EMPTY = new FluidResource(Fluids.EMPTY);

    public static FluidResource of(Fluid fluid) { return fluid == Fluids.EMPTY ? EMPTY : new FluidResource(fluid); }

    public static FluidResource of(FluidStack stack) { return stack.isEmpty() ? EMPTY : of(stack.getFluid()); }

    public Fluid getFluid() { return fluid; }

    public FluidType getFluidType() { return FluidType.of(fluid); }

    @Override public boolean isEmpty() { return fluid == Fluids.EMPTY; }

    public FluidStack toStack(int amount) { return new FluidStack(fluid, amount); }

    /**
     * The key comes from the fluid itself, so flowing water gives
     * fluid_type.minecraft.flowing_water, where NeoForge names it by its fluid type:
     * fluid_type.minecraft.water.
     */
    public Component getHoverName() {
        Identifier id = BuiltInRegistries.FLUID.getKey(fluid);
        return Component.translatable("fluid_type." + id.getNamespace() + "." + id.getPath());
    }
}
