/*
 * Holds a surface's claimed library controller position and lock flag, runs the owner's callback
 * only when either really changes, and persists both under fixed keys.
 */
package com.ixlevio.bibliomania.Blocks.Library;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * The library link inside a surface: which library controller it belongs to ({@code null} when
 * unclaimed) and whether that link is locked.
 */
public final class LibraryLink
{
    private static final String TAG_LIBRARY = "library";
    private static final String TAG_LOCKED = "locked";

    @Nullable
    private BlockPos library;
    private boolean locked;
    private final Runnable onChanged;

    /** @param onChanged fired whenever either field actually changes. */
    public LibraryLink(Runnable onChanged)
    {
        this.onChanged = onChanged;
    }

    @Nullable
    public BlockPos library()
    {
        return library;
    }

    public void setLibrary(@Nullable BlockPos controller)
    {
        // Null-aware equality, so setting the same controller again or clearing an empty link runs
        // no callback.
        if (controller == null ? library == null : controller.equals(library)) return;
        // Stores an immutable position so a mutable one passed in cannot shift the link later.
        this.library = controller == null ? null : controller.immutable();
        onChanged.run();
    }

    public boolean locked()
    {
        return locked;
    }

    public void setLocked(boolean locked)
    {
        if (this.locked == locked) return;
        this.locked = locked;
        onChanged.run();
    }

    public void save(ValueOutput output)
    {
        // An unclaimed link writes no library key; load reads that absence back as null.
        if (library != null) output.store(TAG_LIBRARY, BlockPos.CODEC, library);
        output.putBoolean(TAG_LOCKED, locked);
    }

    public void load(ValueInput input)
    {
        // Assigns fields directly, so loading never runs the callback; a missing lock key reads as
        // unlocked.
        library = input.read(TAG_LIBRARY, BlockPos.CODEC).orElse(null);
        locked = input.getBooleanOr(TAG_LOCKED, false);
    }
}
