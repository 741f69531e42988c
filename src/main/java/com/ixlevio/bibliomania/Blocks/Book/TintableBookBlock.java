/*
 * Book block with a single colourable tint region; BookBlockEntity sizes its CBTintData from
 * getTintRegionCount, so this book keeps one stored colour.
 */
package com.ixlevio.bibliomania.Blocks.Book;

import com.ixlevio.mowlib.tint.IColorableBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A {@link BookBlock} with one colourable tint region.
 */
public class TintableBookBlock extends BookBlock implements IColorableBlock {
    public TintableBookBlock(BlockBehaviour.Properties properties, int pageCapacity, int defaultPages) {
        super(properties, pageCapacity, defaultPages);
    }

    @Override
    public int getTintRegionCount() {
        return 1;
    }

    public boolean usesTintBlockEntity() {
        return false;
    }
}
