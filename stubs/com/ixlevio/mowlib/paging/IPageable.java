// Replacement of mowlib's IPageable, written from the mod's calls.
package com.ixlevio.mowlib.paging;

import net.minecraft.world.item.ItemStack;

/** An item with pages. */
public interface IPageable {
    int getPageCount(ItemStack stack);

    int getPage(ItemStack stack);

    void setPage(ItemStack stack, int page);

    /** The page {@code dir} pages on, wrapping around. */
    default int nextPage(ItemStack stack, int dir) {
        int count = getPageCount(stack);
        return count <= 0 ? 0 : Math.floorMod(getPage(stack) + dir, count);
    }
}
