package com.ixlevio.bibliomania.Blocks.Book;

import com.ixlevio.mowlib.keys.IPickupableBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

/**
 * A pickupable block that is a book.
 */
public interface PickupableBook extends IPickupableBlock {

    /**
     * Picks up the block at {@code pos} through {@link IPickupableBlock#pickUpAt}, but only if it is a
     * {@link BookBlock}.
     */
    static boolean pickUp(ServerLevel level, BlockPos pos, Player player) {
        // The block type is checked first so that a pickupable block which is not a book is left
        // alone and false is returned.
        if (!(level.getBlockState(pos).getBlock() instanceof BookBlock)) {
            return false;
        }
        return IPickupableBlock.pickUpAt(level, pos, player);
    }
}
