package com.ixlevio.bibliomania.Blocks.Bookcase;

import com.ixlevio.bibliomania.Blocks.Library.LibraryControllerBlockEntity;
import com.ixlevio.bibliomania.Blocks.Library.LibraryLink;
import com.ixlevio.bibliomania.Blocks.Library.LibraryMember;
import com.ixlevio.bibliomania.Blocks.Library.LibraryPriority;
import com.ixlevio.bibliomania.Blocks.libBlockEntityRegistry;
import com.ixlevio.mowlib.blockentity.CBSyncedBlockEntity;
import com.ixlevio.mowlib.tint.CBTintData;
import com.ixlevio.mowlib.tint.ITintHolder;
import com.ixlevio.mowlib.transport.TransportType;
import com.ixlevio.mowlib.transport.TransportTypes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.CombinedResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jetbrains.annotations.Nullable;

/**
 * The bookcase: six one-book slots. Shelved books may tick and expose their
 * storage as transfer handlers through the bookcase; the bookcase can belong
 * to a library and carries an input priority.
 */
public class BookcaseBlockEntity extends CBSyncedBlockEntity implements ITintHolder, LibraryMember, LibraryPriority.Holder {
    /**
     * BookcaseBlock's shelf layout assumes six slots: 0–2 upper, 3–5 lower.
     */
    public static final int SLOTS = 6;
    private static final String TAG_BOOKS = "books";

    private final CBTintData tints;

    /** The six shelved books as an item handler, one book per slot. */
    private class BookSlots extends ItemStacksResourceHandler {
        BookSlots() { super(SLOTS); }
        ItemStack get(int slot) { return stacks.get(slot); }
        @Override
        public boolean isValid(int slot, ItemResource resource) {
            return BookcaseBlock.isShelfBook(resource.toStack(1));
        }
        @Override
        protected int getCapacity(int slot, ItemResource resource) {
            // One book per slot whatever the item, matching the one-book rule for clicks.
            return 1;
        }
        @Override
        protected void onContentsChanged(int slot, ItemStack previousContents) {
            // Capabilities only need refreshing when the item in the slot changes.
            booksChanged(previousContents.getItem() != stacks.get(slot).getItem());
        }
    }

    private final BookSlots books = new BookSlots();

    /** Set when clients need an update; sent at most every fourth tick. */
    private boolean needsSync;
    /** Game time until which each slot's book doesn't tick. */
    private final long[] pausedUntil = new long[SLOTS];
    /** How long pause() holds a slot. */
    private static final int PAUSE_TICKS = 20;

    // Library this bookcase belongs to, and its lock.
    private final LibraryLink libraryLink = new LibraryLink(this::libraryChanged);
    // Input priority.
    private int priority;
    private static final String TAG_PRIORITY = "priority";

    public BookcaseBlockEntity(BlockPos pos, BlockState state) {
        super(libBlockEntityRegistry.BOOKCASE.get(), pos, state);
        // A single tint region.
        this.tints = new CBTintData(this, 1);
    }

    public ItemStack getBook(int slot) {
        return books.get(slot);
    }

    public void setBook(int slot, ItemStack stack) {
        // The slot amount is 0 for an empty stack and 1 otherwise, so any extra count is dropped.
        books.set(slot, ItemResource.of(stack), stack.isEmpty() ? 0 : 1);
    }

    public List<ItemStack> getBooks() {
        List<ItemStack> list = new java.util.ArrayList<>();
        for (int i = 0; i < SLOTS; i++) {
            list.add(books.get(i));
        }
        return list;
    }

    private void booksChanged(boolean capabilityChanged) {
        setChanged();
        needsSync = true;
        // Neighbours cache the capability built from the shelved books, so it is invalidated when
        // a book item changes. The level is null before the entity is placed or loaded.
        if (capabilityChanged && level != null) {
            level.invalidateCapabilities(worldPosition);
        }
    }

    /** Mean fullness of the shelved books that report one — what the
     *  comparator reads. -1 when no book reports a fullness. */
    public float fullness() {
        float sum = 0f;
        int storage = 0;
        for (int slot = 0; slot < SLOTS; slot++) {
            ItemStack book = books.get(slot);
            if (book.getItem() instanceof ShelvedBook s) {
                float f = s.shelfFullness(book);
                if (f < 0f) continue; // a book that can't report gives no signal
                sum += f;
                storage++;
            }
        }
        // -1 keeps "no book reports" apart from "all empty". Two books at 0.5 and 1.0 give 0.75.
        return storage == 0 ? -1f : sum / storage;
    }

    /** The shelved books' handlers of this type combined, highest book
     *  priority first; null when no book offers one. */
    @Nullable
    public <R extends Resource> ResourceHandler<R> handler(TransportType<R> type) {
        List<ResourceHandler<R>> parts = new java.util.ArrayList<>();
        // Parts are gathered highest book priority first, so the combined handler lists them in
        // that order.
        for (int slot : slotsByPriority()) {
            ItemStack book = books.get(slot);
            if (book.isEmpty() || !(book.getItem() instanceof ShelvedBook shelved)) {
                continue;
            }
            // The access is bound to this slot, so the book's handler writes its changes back into
            // the shelved stack.
            ResourceHandler<R> part = shelved.shelfHandler(type, ItemAccess.forHandlerIndexStrict(books, slot));
            if (part != null) {
                parts.add(part);
            }
        }
        // Null instead of an empty combined handler, so the capability is absent when no book
        // offers this type.
        return parts.isEmpty() ? null : new CombinedResourceHandler<>(parts);
    }

    /** One shelved book's handler of this type, or null. */
    @Nullable
    public <R extends Resource> ResourceHandler<R> bookHandler(int slot, TransportType<R> type) {
        ItemStack book = books.get(slot);
        if (!book.isEmpty() && book.getItem() instanceof ShelvedBook shelved) {
            return shelved.shelfHandler(type, ItemAccess.forHandlerIndexStrict(books, slot));
        }
        return null;
    }

    /** A book's contents changed through its own handler: save and resync. */
    public void bookUpdated(int slot) {
        booksChanged(false);
    }

    /** Stores all items in one transaction: through the library when the
     *  bookcase belongs to one, else into the shelved books. Returns false,
     *  storing nothing, when any item doesn't fit. */
    public boolean storeAll(List<ItemStack> items) {
        // Nothing to store counts as success, even with no library and no storage books.
        if (items.isEmpty()) {
            return true;
        }
        // When the bookcase is linked to a library, the library takes every item and the shelved
        // books are not used.
        LibraryControllerBlockEntity routed = library(level, worldPosition);
        ResourceHandler<ItemResource> drawers = routed != null ? null
                : handler(TransportTypes.ITEMS.get());
        if (routed == null && drawers == null) {
            return false;
        }
        // Returning before commit closes the transaction uncommitted, which undoes every insert
        // made so far.
        try (var tx = Transaction.openRoot()) {
            for (var item : items) {
                if (item.isEmpty()) continue;
                int inserted = routed != null
                        ? routed.insertItems(ItemResource.of(item), item.getCount(), tx)
                        : drawers.insert(ItemResource.of(item), item.getCount(), tx);
                if (inserted < item.getCount()) {
                    return false;
                }
            }
            tx.commit();
        }
        return true;
    }

    /** Stops a slot's book from ticking for PAUSE_TICKS. */
    public void pause(int slot) {
        if (level != null && slot >= 0 && slot < SLOTS) {
            // Paused at game time 100, the slot's book ticks again from 120.
            pausedUntil[slot] = level.getGameTime() + PAUSE_TICKS;
        }
    }

    /** Center of the block. */
    public net.minecraft.world.phys.Vec3 center() {
        return new net.minecraft.world.phys.Vec3(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5);
    }

    /**
     * Ticks the shelved books that aren't paused, then sends pending updates.
     */
    public void serverTick(ServerLevel level) {
        for (int slot = 0; slot < SLOTS; slot++) {
            ItemStack book = books.get(slot);
            if (level.getGameTime() < pausedUntil[slot]) {
                continue;
            }
            if (!book.isEmpty() && book.getItem() instanceof ShelvedBook shelved) {
                // shelfTick returns true when it changed something that must be saved and synced.
                if (shelved.shelfTick(book, level, this, slot)) {
                    setChanged();
                    needsSync = true;
                }
            }
        }
        // Changes made between sends build up under one flag, so clients get at most one update
        // every four ticks.
        if (needsSync && level.getGameTime() % 4 == 0) {
            needsSync = false;
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    // --- Input priority -------------------------------------------------

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void setPriority(int value) {
        // Setting the same value skips the save mark and the client update.
        if (value == priority) return;
        priority = value;
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    @Override
    public int maxPriority() {
        return LibraryPriority.MAX_CASE;
    }

    /** The six slots by descending book priority; ties keep slot order. */
    private java.util.List<Integer> slotsByPriority() {
        return java.util.stream.IntStream.range(0, SLOTS).boxed()
                .sorted(java.util.Comparator.comparingInt(i -> -LibraryPriority.ofBook(books.get(i))))
                .toList();
    }

    // --- Library link and lock ------------------------------------------

    @Override
    @Nullable
    public BlockPos getLibrary() {
        return libraryLink.library();
    }

    @Override
    public void setLibrary(@Nullable BlockPos controller) {
        libraryLink.setLibrary(controller);
    }

    @Override
    public boolean isLocked() {
        return libraryLink.locked();
    }

    @Override
    public void setLocked(boolean locked) {
        libraryLink.setLocked(locked);
    }

    private void libraryChanged() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    public int getColor(int region) { return tints.getColor(region); }
    public void setColor(int region, int color) { tints.setColor(region, color); }
    @Override
    public int getTint(int tintIndex) { return tints.getTint(tintIndex); }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        tints.applyItemColor(components, 0);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        tints.collectItemColor(components);
    }

    /** Books drop when the bookcase is removed. */
    public void preRemoveSideEffects(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        if (level == null) return;
        for (int slot = 0; slot < SLOTS; slot++) {
            ItemStack book = books.get(slot);
            if (!book.isEmpty()) {
                // Copies are dropped at the block's corner coordinates. The slots themselves are
                // not cleared here.
                net.minecraft.world.Containers.dropItemStack(level,
                        pos.getX(), pos.getY(), pos.getZ(), book.copy());
            }
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putChild(TAG_BOOKS, books);
        tints.save(output);
        libraryLink.save(output);
        output.putInt(TAG_PRIORITY, priority);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        books.deserialize(input.childOrEmpty(TAG_BOOKS));
        libraryLink.load(input);
        // Saves without a priority load as 0.
        priority = input.getIntOr(TAG_PRIORITY, 0);
        // On the client, tints are only reloaded when the color changed.
        if (level == null || !level.isClientSide() || input.getIntOr("color", -1) != tints.getColor(0)) {
            // On the server, or before a level is set, tints always load.
            tints.load(input);
        }
    }
}
