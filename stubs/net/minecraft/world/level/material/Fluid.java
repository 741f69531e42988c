// Stand-in of Minecraft's Fluid: a still or flowing fluid with its block, bucket and tick delay.
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class Fluid {
    private final boolean source;
    private final Supplier<Fluid> still;
    private final Supplier<Fluid> flowing;
    private final Supplier<? extends @Nullable LiquidBlock> block;
    private final Supplier<Item> bucket;
    private final int tickDelay;
    private @Nullable FluidState defaultState;

    /** A fluid; {@code still} and {@code flowing} name the pair it belongs to (EMPTY is its own pair, with no block). */
    public Fluid(boolean source, Supplier<Fluid> still, Supplier<Fluid> flowing, Supplier<? extends @Nullable LiquidBlock> block,
            Supplier<Item> bucket, int tickDelay) {
        this.source = source;
        this.still = still;
        this.flowing = flowing;
        this.block = block;
        this.bucket = bucket;
        this.tickDelay = tickDelay;
    }

    public FluidState defaultFluidState() {
        if (defaultState == null) defaultState = new FluidState(this, source ? 8 : this == Fluids.EMPTY ? 0 : 1, false);
        return defaultState;
    }

    /**
     * A new FluidState is built on each call, where the game returns one of the fluid's shared,
     * interned states.
     */
    public FluidState getSource(boolean falling) { return new FluidState(still.get(), 8, falling); }

    public FluidState getFlowing(int amount, boolean falling) { return new FluidState(flowing.get(), amount, falling); }

    public Fluid getSource() { return still.get(); }

    public boolean isSource(FluidState state) { return source; }

    public boolean isSame(Fluid other) { return still.get() == other.still.get(); }

    /**
     * The level is ignored; in the game lava's delay depends on the dimension.
     */
    public int getTickDelay(LevelReader level) { return tickDelay; }

    public Item getBucket() { return bucket.get(); }

    public boolean is(TagKey<Fluid> tag) { return builtInRegistryHolder().is(tag); }

    public Holder<Fluid> builtInRegistryHolder() { return BuiltInRegistries.FLUID.wrapAsHolder(this); }

    /** The block a fluid state stands for: the liquid at its level, air for none. */
    protected BlockState createLegacyBlock(FluidState state) {
        LiquidBlock liquid = block.get();
        if (liquid == null) return Blocks.AIR.defaultBlockState();
        int level = state.isSource() ? 0 : Math.min(8 - state.getAmount(), 7) + (state.isFalling() ? 8 : 0);
        return liquid.defaultBlockState().setValue(LiquidBlock.LEVEL, level);
    }

    @Override
    public String toString() { return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}"; }
}
