package com.ixlevio.bibliomania.Blocks.Requestor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.dispenser.DispenseItemBehavior;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A dispenser that loads its slot from a linked library according to its one-cell pattern, and fires
 * it with the normal dispense behaviour for that item.
 */
public class StorageDispenserBlock extends PatternDispenserBlock {
    public StorageDispenserBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StorageDispenserBlockEntity(pos, state);
    }

    /// Exposes [DispenserBlock#getDispenseMethod] to the block entity.
    public DispenseItemBehavior behaviourFor(Level level, ItemStack stack) {
        // getDispenseMethod is protected in DispenserBlock. This public wrapper lets the block
        // entity look up the behaviour for its loaded item.
        return getDispenseMethod(level, stack);
    }

    @Override
    protected void dispenseFrom(ServerLevel level, BlockState state, BlockPos pos) {
        // With no matching block entity the pulse does nothing, not even the failure click.
        if (!(level.getBlockEntity(pos) instanceof StorageDispenserBlockEntity dispenser)) return;
        // The failure click plays only when dispense reports that nothing went out.
        if (dispenser.dispense(level, state, this)) return;
        // Nothing dispensed: play the failure click, like a vanilla dispenser does.
        level.levelEvent(1001, pos, 0);
    }
}
