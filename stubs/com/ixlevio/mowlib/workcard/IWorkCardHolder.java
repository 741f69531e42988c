// Replacement of mowlib's IWorkCardHolder, written from the mod's calls.
package com.ixlevio.mowlib.workcard;

/** A block entity that works over a work card's positions. */
public interface IWorkCardHolder {
    /** The largest area side length the holder works over. */
    int getMaxAreaSize();
}
