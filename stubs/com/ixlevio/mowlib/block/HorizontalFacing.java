// Replacement of mowlib's HorizontalFacing, written from the mod's calls.
package com.ixlevio.mowlib.block;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** Helpers for blocks that face one of the four horizontal directions. */
public final class HorizontalFacing {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    private HorizontalFacing() {}

    /** Clockwise quarter turns from north: NORTH 0, EAST 1, SOUTH 2, WEST 3. */
    public static int quarterTurns(Direction facing) {
        return switch (facing) {
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            default -> 0;
        };
    }

    public static BlockState rotate(BlockState state, Rotation rotation) {
        Direction facing = state.getValue(FACING);
        int turns = switch (rotation) {
            case CLOCKWISE_90 -> 1;
            case CLOCKWISE_180 -> 2;
            case COUNTERCLOCKWISE_90 -> 3;
            default -> 0;
        };
        for (int i = 0; i < turns; i++) facing = facing.getClockWise();
        return state.setValue(FACING, facing);
    }

    public static BlockState mirror(BlockState state, Mirror mirror) {
        Direction facing = state.getValue(FACING);
        boolean flips = mirror == Mirror.LEFT_RIGHT ? facing.getAxis() == Direction.Axis.Z
                : mirror == Mirror.FRONT_BACK && facing.getAxis() == Direction.Axis.X;
        return flips ? state.setValue(FACING, facing.getOpposite()) : state;
    }

    /** The state turned to face the placer (opposite the way they look). */
    public static BlockState towardsPlayer(BlockState state, BlockPlaceContext context) {
        return state.setValue(FACING, context.getHorizontalDirection().getOpposite());
    }
}
