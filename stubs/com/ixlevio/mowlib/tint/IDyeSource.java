// Replacement of mowlib's IDyeSource, written from the mod's calls.
package com.ixlevio.mowlib.tint;

/** Marker of items that dye books (their DYE component gives the colour). */
public interface IDyeSource {
}
