package com.ixlevio.bibliomania.Blocks.Book;

import com.ixlevio.mowlib.storage.StorageInteractions;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.transfer.item.ItemResource;

/**
 * A book that accepts any item but takes nothing by hand, and drops everything it holds when picked up.
 */
public class DeathBookBlock extends BookBlock {
    public static final int PAGES = 64;
    public static final int PAGE_CAPACITY = 64;

    public DeathBookBlock(BlockBehaviour.Properties properties) {
        super(properties, PAGE_CAPACITY, PAGES);
    }

    @Override
    public boolean accepts(ItemResource resource) {
        return true;
    }

    /** No manual insert at all. */
    @Override
    protected boolean allowsManualInsert() {
        return false;
    }

    /**
     * Every stored item is dropped into the world and the page reset before the book itself is picked up.
     */
    @Override
    public void pickUp(ServerLevel level, BlockPos pos, BlockState state, BookBlockEntity book,
                       Player player) {
        ItemStack stack;
        // Extracts until the storage returns empty. Integer.MAX_VALUE places no cap on each pass,
        // so the loop ends only when nothing is left.
        while (!(stack = StorageInteractions.extractStack(book.getItems(),
                Integer.MAX_VALUE)).isEmpty()) {
            // Dropped half a block up from the block's corner.
            Containers.dropItemStack(level, pos.getX(), pos.getY() + 0.5, pos.getZ(), stack);
        }
        // Reset so the picked-up book opens at the first page.
        book.setPage(0);
        // Runs after emptying, so the item form carries empty pages.
        super.pickUp(level, pos, state, book, player);
    }
}
