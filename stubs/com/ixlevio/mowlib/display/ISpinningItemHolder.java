// Replacement of mowlib's ISpinningItemHolder, written from the mod's calls.
package com.ixlevio.mowlib.display;

import net.minecraft.world.item.ItemStack;

/** A block entity that shows an item spinning above it. */
public interface ISpinningItemHolder {
    ItemStack getDisplayedItem();

    /** Height of the item above the block's base, in blocks. */
    double getDisplayHeight();

    default float getDisplayScale() { return 1.0F; }
}
