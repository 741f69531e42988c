// Replacement of mowlib's IColorableBlock, written from the mod's calls.
package com.ixlevio.mowlib.tint;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import org.jetbrains.annotations.Nullable;

/** A block whose block entity ({@link ITintHolder}) has colourable regions that dyes recolour. */
public interface IColorableBlock extends EntityBlock {
    default int getTintRegionCount() { return 1; }

    /** The region a hit lands on. */
    default int getTintRegion(BlockState state, BlockHitResult hit) { return 0; }

    /** The colour of an unset region. */
    default int getDefaultColor(int region) { return 0xFFFFFF; }

    /** Whether the block's colour is read from its block entity's tints when drawn. */
    default boolean usesTintBlockEntity() { return true; }

    /** Recolours the hit region with a held dye (using one): SUCCESS; otherwise TRY_WITH_EMPTY_HAND. */
    default InteractionResult tryDyeBlock(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        Integer rgb = dyeColorOf(stack);
        if (rgb == null || !(level.getBlockEntity(pos) instanceof ITintHolder holder)) return InteractionResult.TRY_WITH_EMPTY_HAND;
        int region = Math.max(0, Math.min(getTintRegionCount() - 1, getTintRegion(state, hit)));
        if (!level.isClientSide()) {
            holder.setColor(region, rgb);
            stack.consume(1, player);
            level.playSound(null, pos, SoundEvents.DYE_USE, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        return InteractionResult.SUCCESS;
    }

    /** The RGB colour a dye item gives, or null for anything else. */
    @Nullable
    static Integer dyeColorOf(ItemStack stack) {
        DyeColor dye = stack.isEmpty() ? null : stack.get(DataComponents.DYE);
        return dye == null ? null : dye.getTextureDiffuseColor() & 0xFFFFFF;
    }
}
