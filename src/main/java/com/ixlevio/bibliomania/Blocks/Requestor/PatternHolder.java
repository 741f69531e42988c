package com.ixlevio.bibliomania.Blocks.Requestor;

import net.minecraft.world.item.ItemStack;

/**
 * A block entity that keeps a pattern of what it can fetch.
 */
public interface PatternHolder {
    /**
     * This must return the live pattern. Callers edit it in place, so a copy would lose their
     * edits.
     */
    RequestPattern pattern();

    /**
     * The item this block currently holds; empty by default. The Dispenser reports its loading slot.
     */
    default ItemStack inUse() {
        return ItemStack.EMPTY;
    }
}
