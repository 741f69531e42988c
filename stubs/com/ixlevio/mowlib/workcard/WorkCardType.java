// Replacement of mowlib's WorkCardType, written from the mod's calls.
package com.ixlevio.mowlib.workcard;

/** What a work card names; AREA_OR_LOCATIONS accepts both. */
public enum WorkCardType {
    AREA, LOCATIONS, AREA_OR_LOCATIONS;

    public boolean accepts(WorkCardType type) {
        return type == this || this == AREA_OR_LOCATIONS && (type == AREA || type == LOCATIONS);
    }
}
