package com.ixlevio.bibliomania.Blocks.Library;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Anything linked to a library: it records the controller that feeds it and can resolve the
 * live, loaded controller behind that record.
 */
public interface LibraryMember extends LibraryLockable
{
    /** The connected library controller, or {@code null} when unclaimed. */
    @Nullable
    BlockPos getLibrary();

    /** Sets or clears the linked controller. */
    void setLibrary(@Nullable BlockPos controller);

    /**
     * Resolves the claimed controller from {@code level}, or {@code null} when there's no claim,
     * the controller's position isn't loaded, or the controller doesn't count {@code self} as a
     * member. Never force-loads anything.
     */
    @Nullable
    default LibraryControllerBlockEntity library(@Nullable Level level, BlockPos self)
    {
        BlockPos controller = getLibrary();
        // A null level or an unloaded position returns null before any block entity lookup. This
        // ordering is what keeps the lookup from loading chunks.
        if (level == null || controller == null || !level.isLoaded(controller)) return null;
        // Only a controller that still lists this position as a member counts.
        return level.getBlockEntity(controller) instanceof LibraryControllerBlockEntity library
            && library.isMember(self) ? library : null;
    }
}
