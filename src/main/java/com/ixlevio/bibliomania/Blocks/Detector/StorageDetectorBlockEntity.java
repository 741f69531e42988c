/*
 * Holds one single-item filter per face of a storage detector and sets each face's state from
 * whether the linked library holds that item. A check runs on a staggered 20-tick schedule and
 * also right after a filter changes on the server. Each face becomes NONE with no filter, OFF with
 * a filter but no library or with the item present, and ON when the library holds none of it. The
 * results go to StorageDetectorBlock.setFaces together. Library link state lives in a LibraryLink
 * built with this entity's sync callback, and non-empty filters are saved under one tag per face.
 */
package com.ixlevio.bibliomania.Blocks.Detector;

import com.ixlevio.bibliomania.Blocks.Library.LibraryControllerBlockEntity;
import com.ixlevio.bibliomania.Blocks.Library.LibraryLink;
import com.ixlevio.bibliomania.Blocks.Library.LibraryMember;
import com.ixlevio.bibliomania.Blocks.libBlockEntityRegistry;
import com.ixlevio.mowlib.blockentity.CBSyncedBlockEntity;
import com.ixlevio.mowlib.transport.TransportTypes;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.Nullable;

/**
 * One filter item per face (down, up, north, south, west, east).
 */
public class StorageDetectorBlockEntity extends CBSyncedBlockEntity implements LibraryMember
{
    private static final int CHECK_TICKS = 20;
    /**
     * Tag order follows Direction.get3DDataValue (down 0, up 1, north 2, south 3, west 4, east 5),
     * so TAGS[i] names the face stored in items[i].
     */
    private static final String[] TAGS = {"down", "up", "north", "south", "west", "east"};

    /**
     * Indexed by get3DDataValue and never null: empty slots hold ItemStack.EMPTY.
     */
    private final ItemStack[] items = new ItemStack[6];
    private final LibraryLink libraryLink = new LibraryLink(this::sync);

    public StorageDetectorBlockEntity(BlockPos pos, BlockState state)
    {
        super(libBlockEntityRegistry.STORAGE_DETECTOR.get(), pos, state);
        // Without this fill the slots would start null, and item(face).isEmpty() in check would
        // throw.
        Arrays.fill(items, ItemStack.EMPTY);
    }

    /** The filter item for {@code face} (empty = none). */
    public ItemStack item(Direction face)
    {
        return items[face.get3DDataValue()];
    }

    public void setItem(Direction face, ItemStack stack)
    {
        // Stores a one-count copy, so a later change to the caller's stack can't alter the filter,
        // and any empty stack is normalised to EMPTY.
        items[face.get3DDataValue()] = stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
        sync();
        // Re-checks at once on the server so the faces reflect the new filter without waiting for
        // the next scheduled check.
        if (level instanceof ServerLevel serverLevel)
            check(serverLevel);
    }

    public void serverTick(ServerLevel level)
    {
        // Adding the packed position spreads detectors over the 20 ticks: with asLong 7, a check
        // runs when game time is 13, 33, 53 and so on, since 13 + 7 = 20.
        if ((level.getGameTime() + worldPosition.asLong()) % CHECK_TICKS == 0)
            check(level);
    }

    private void check(ServerLevel level)
    {
        // A null result means no usable library, which turns every filtered face OFF.
        LibraryControllerBlockEntity library = library(level, worldPosition);
        DetectorFace[] states = new DetectorFace[6];
        for (Direction direction : Direction.values())
        {
            ItemStack filter = item(direction);
            DetectorFace state;
            // An empty filter gives NONE even when there is no library.
            if (filter.isEmpty())
                state = DetectorFace.NONE;
            else if (library == null)
                state = DetectorFace.OFF;
            else
            {
                // Only the first element of the totals is read; with a count of 5 the face is OFF,
                // and with 0 it is ON.
                long inLibrary = library.typeTotals(TransportTypes.ITEMS.get(), ItemResource.of(filter))[0];
                state = inLibrary > 0 ? DetectorFace.OFF : DetectorFace.ON;
            }
            // Indexed like items, so setFaces receives the states in down, up, north, south, west,
            // east order.
            states[direction.get3DDataValue()] = state;
        }
        StorageDetectorBlock.setFaces(level, worldPosition, getBlockState(), states);
    }

    // ---- library link ----

    @Override
    public @Nullable BlockPos getLibrary()
    {
        // The four LibraryMember methods below only forward to libraryLink.
        return libraryLink.library();
    }

    @Override
    public void setLibrary(@Nullable BlockPos controller)
    {
        libraryLink.setLibrary(controller);
    }

    @Override
    public boolean isLocked()
    {
        return libraryLink.locked();
    }

    @Override
    public void setLocked(boolean locked)
    {
        libraryLink.setLocked(locked);
    }

    // ---- persistence ----

    @Override
    protected void saveAdditional(ValueOutput output)
    {
        super.saveAdditional(output);
        // Empty faces write no tag; loading reads a missing tag as EMPTY, so the round trip keeps
        // them empty.
        for (int i = 0; i < 6; i++)
            if (!items[i].isEmpty())
                output.store(TAGS[i], ItemStack.OPTIONAL_CODEC, items[i]);
        libraryLink.save(output);
    }

    @Override
    protected void loadAdditional(ValueInput input)
    {
        super.loadAdditional(input);
        for (int i = 0; i < 6; i++)
            items[i] = input.read(TAGS[i], ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        libraryLink.load(input);
    }
}
