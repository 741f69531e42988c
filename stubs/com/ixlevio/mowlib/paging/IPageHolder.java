// Replacement of mowlib's IPageHolder, written from the mod's calls.
package com.ixlevio.mowlib.paging;

/** A block entity with pages; the page-scroll input and the page arrows call {@link #turnPage}. */
public interface IPageHolder {
    int getPageCount();

    int getPage();

    void setPage(int page);

    /** Turns {@code dir} pages, wrapping around. */
    default void turnPage(int dir) {
        int count = getPageCount();
        if (count > 0) setPage(Math.floorMod(getPage() + dir, count));
    }
}
