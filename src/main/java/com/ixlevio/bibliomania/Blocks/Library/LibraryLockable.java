package com.ixlevio.bibliomania.Blocks.Library;

/**
 * A surface whose library connection can be locked.
 */
public interface LibraryLockable
{
    /**
     * True while the surface's library connection is locked.
     */
    boolean isLocked();

    void setLocked(boolean locked);
}
