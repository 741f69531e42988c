// Stand-in of NeoForge's CauldronFluidContent: which cauldron block holds which fluid, and how much.
package net.neoforged.neoforge.fluids;

import java.util.List;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import org.jetbrains.annotations.Nullable;

public final class CauldronFluidContent {
    public final Block block;
    public final Fluid fluid;
    public final int totalAmount;
    public final int maxLevel;
    public final @Nullable IntegerProperty levelProperty;

    private CauldronFluidContent(Block block, Fluid fluid, int totalAmount, int maxLevel, @Nullable IntegerProperty levelProperty) {
        this.block = block; this.fluid = fluid; this.totalAmount = totalAmount; this.maxLevel = maxLevel; this.levelProperty = levelProperty;
    }

    private static List<CauldronFluidContent> all;

    private static List<CauldronFluidContent> all() {
        // The table is fixed to the three vanilla cauldrons in this stub, while NeoForge lets mods
        // add their own cauldron contents through an event.
        if (all == null) all = List.of(
                new CauldronFluidContent(Blocks.CAULDRON, Fluids.EMPTY, FluidType.BUCKET_VOLUME, 1, null),
                new CauldronFluidContent(Blocks.WATER_CAULDRON, Fluids.WATER, FluidType.BUCKET_VOLUME, 3, BlockStateProperties.LEVEL_CAULDRON),
                new CauldronFluidContent(Blocks.LAVA_CAULDRON, Fluids.LAVA, FluidType.BUCKET_VOLUME, 1, null));
        return all;
    }

    public static @Nullable CauldronFluidContent getForBlock(Block block) {
        for (CauldronFluidContent c : all()) if (c.block == block) return c;
        return null;
    }

    public static @Nullable CauldronFluidContent getForFluid(Fluid fluid) {
        for (CauldronFluidContent c : all()) if (c.fluid == fluid && fluid != Fluids.EMPTY) return c;
        return null;
    }

    /** The fill level of a cauldron state of this content (maxLevel when it has no level property). */
    public int currentLevel(BlockState state) {
        return levelProperty == null ? (fluid == Fluids.EMPTY ? 0 : maxLevel) : state.getValue(levelProperty);
    }
}
