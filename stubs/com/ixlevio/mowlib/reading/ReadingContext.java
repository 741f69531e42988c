// Replacement of mowlib's ReadingContext, written from the mod's calls.
package com.ixlevio.mowlib.reading;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import org.jetbrains.annotations.Nullable;

/** A block being read: where, by whom, and where the look hit it. */
public record ReadingContext(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, BlockHitResult hit) {
}
