// Replacement of mowlib's IFilterHolder, written from the mod's calls.
package com.ixlevio.mowlib.filter;

import net.minecraft.world.item.ItemStack;

/** A block entity that can hold one filter. */
public interface IFilterHolder {
    /** The held filter, or empty. */
    ItemStack getFilter();

    /** Takes one filter from {@code held} if none is held yet; whether it was taken. */
    boolean insertFilter(ItemStack held);

    /** Takes the filter back out; empty when none was held. */
    ItemStack removeFilter();
}
