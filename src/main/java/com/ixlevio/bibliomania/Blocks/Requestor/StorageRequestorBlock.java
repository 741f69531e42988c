package com.ixlevio.bibliomania.Blocks.Requestor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A dispenser-shaped block with a pattern grid: on a redstone pulse it requests the pattern's items
 * from its linked library.
 *
 * Right-click a cell with an item to point it at that item, right-click it empty-handed to clear it.
 */
public class StorageRequestorBlock extends PatternDispenserBlock {
    public StorageRequestorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StorageRequestorBlockEntity(pos, state);
    }

    @Override
    protected void dispenseFrom(ServerLevel level, BlockState state, BlockPos pos) {
        // With no matching block entity the pulse is silent.
        if (!(level.getBlockEntity(pos) instanceof StorageRequestorBlockEntity requestor)) return;
        // request alone decides success. This method only chooses the sound and particles.
        if (requestor.request(level, state)) {
            level.levelEvent(1000, pos, 0); // the vanilla dispenser's firing click
            // The facing's 3D data value aims the smoke out of the front face.
            level.levelEvent(2000, pos, state.getValue(FACING).get3DDataValue()); // smoke out the face
        } else {
            // Nothing was requested: the same failure click a vanilla dispenser gives.
            level.levelEvent(1001, pos, 0);
        }
    }
}
