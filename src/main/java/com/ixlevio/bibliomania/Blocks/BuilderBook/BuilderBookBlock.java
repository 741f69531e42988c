package com.ixlevio.bibliomania.Blocks.BuilderBook;

import com.ixlevio.bibliomania.Blocks.Book.BookBlock;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.transfer.item.ItemResource;

/** A book block whose pages store building blocks. */
public class BuilderBookBlock extends BookBlock {
    public static final int PAGES = 8;
    public static final int PAGE_CAPACITY = 64;

    public BuilderBookBlock(BlockBehaviour.Properties properties) {
        // The superclass takes the page capacity before the page count.
        super(properties, PAGE_CAPACITY, PAGES);
    }

    /** Any block item except another book block. */
    @Override
    public boolean accepts(ItemResource resource) {
        // Rejecting every book block keeps a book from being stored on another book's pages.
        return resource.getItem() instanceof BlockItem bi && !(bi.getBlock() instanceof BookBlock);
    }
}
