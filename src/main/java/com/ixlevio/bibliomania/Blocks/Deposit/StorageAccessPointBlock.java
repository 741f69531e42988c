/*
 * Defines the access point's block. It creates a StorageAccessPointBlockEntity at its position and
 * supplies a fixed default tint colour. On right-click with an item it either yields to the
 * empty-hand interaction, when its entity's library link is locked, or hands the click to the
 * dye-tinting logic from IColorableBlock.
 */
package com.ixlevio.bibliomania.Blocks.Deposit;

import com.ixlevio.mowlib.tint.IColorableBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.NotNull;

/**
 * The storage access point: a tintable terminal block that gives full access to its linked library's
 * storage.
 */
public class StorageAccessPointBlock extends Block implements IColorableBlock {
    /**
     * Colour returned by getDefaultColor whatever tint index is asked for.
     */
    public static final int DEFAULT_COLOR = 0xCDA15E;

    public StorageAccessPointBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StorageAccessPointBlockEntity(pos, state);
    }

    @Override
    public boolean usesTintBlockEntity() {
        return false;
    }

    @Override
    public int getDefaultColor(int tintIndex) {
        return DEFAULT_COLOR;
    }

    /** A locked access point passes the interaction on (try-empty-hand); otherwise a held dye may
     *  tint it. */
    @Override
    protected @NotNull InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                                   Player player, InteractionHand hand, BlockHitResult hitResult) {
        // The pattern match is false when the position holds no entity or an entity of another
        // type, so such a block, like an unlocked one, falls through to dyeing.
        if (level.getBlockEntity(pos) instanceof StorageAccessPointBlockEntity point && point.isLocked()) {
            // TRY_WITH_EMPTY_HAND makes the game retry the click as an empty-hand use, so a held
            // dye cannot recolour a locked point.
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        return tryDyeBlock(stack, state, level, pos, player, hitResult);
    }
}
