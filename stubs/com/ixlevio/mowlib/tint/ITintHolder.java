// Replacement of mowlib's ITintHolder, written from the mod's calls.
package com.ixlevio.mowlib.tint;

/** A block entity with colourable regions. */
public interface ITintHolder {
    /** The set colour of a region, or -1 when unset. */
    int getColor(int region);

    void setColor(int region, int rgb);

    /** The colour a region shows: its set colour or the block's default. */
    int getTint(int region);
}
