package com.ixlevio.bibliomania.Blocks.Bookcase;

import com.ixlevio.mowlib.block.HorizontalFacing;
import com.ixlevio.mowlib.util.CBPixelBox;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A bookcase half a block deep: the same shelves and block entity, with the front face set back to
 * the middle of the block.
 */
public class HalfBookcaseBlock extends BookcaseBlock {
    /** Depth of the front face, in pixels from the block's front edge. */
    private static final float FRONT = 8f;

    private final Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);

    public HalfBookcaseBlock(Properties properties) {
        super(properties);
        // The case fills the back half; rotated like the card catalog's body.
        CBPixelBox caseBox = new CBPixelBox(0, 0, FRONT, 16, 16, 16);
        for (Direction facing : Direction.Plane.HORIZONTAL)
            shapes.put(facing, caseBox.rotateY(HorizontalFacing.quarterTurns(facing)).toShape());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapes.get(state.getValue(FACING));
    }

    @Override
    public float shelfFront(BlockState state) {
        return FRONT;
    }
}
