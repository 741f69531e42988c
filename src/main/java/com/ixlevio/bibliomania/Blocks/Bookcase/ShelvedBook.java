package com.ixlevio.bibliomania.Blocks.Bookcase;

import com.ixlevio.mowlib.reading.IReadableItem;
import com.ixlevio.mowlib.reading.ReadingPaper;
import com.ixlevio.mowlib.transport.TransportType;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.resource.Resource;

import org.jetbrains.annotations.Nullable;

/**
 * Shelf-side face of a book. The defaults read nothing, serve no handlers,
 * and do nothing per tick. Override them to add behaviour.
 */
public interface ShelvedBook extends IReadableItem
{
    /**
     * Null means the book gives nothing to read.
     */
    @Nullable
    default ReadingPaper read(ItemStack stack, Level level, Player player)
    {
        return null;
    }

    /** The handler this book projects onto the shelf, if any. A null return
     *  projects no handler for that category. */
    @Nullable
    default <R extends Resource> ResourceHandler<R> shelfHandler(TransportType<R> type, ItemAccess access)
    {
        // The returned handler must carry the same resource type R as the requested type; callers
        // treat null as no handler for that category.
        return null;
    }

    /** Server-side tick while this book sits on a shelf. The default does
     *  nothing and returns false. */
    default boolean shelfTick(ItemStack book, ServerLevel level, BookcaseBlockEntity shelf, int slot)
    {
        return false;
    }

    /** Fullness for the shelf slot; the default is -1. */
    default float shelfFullness(ItemStack book)
    {
        return -1F;
    }
}
