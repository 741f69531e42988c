package com.ixlevio.bibliomania.Blocks.Book;

import com.ixlevio.bibliomania.Blocks.Library.LibraryPriority;
import com.ixlevio.bibliomania.Blocks.libBlockEntityRegistry;
import com.ixlevio.bibliomania.Items.DataComponentRegistry;
import com.ixlevio.mowlib.blockentity.CBSyncedBlockEntity;
import com.ixlevio.mowlib.display.ISpinningItemHolder;
import com.ixlevio.mowlib.filter.HeldFilters;
import com.ixlevio.mowlib.filter.IFilterHolder;
import com.ixlevio.mowlib.paging.IPageHolder;
import com.ixlevio.mowlib.paging.PagedContents;
import com.ixlevio.mowlib.paging.PagedStorage;
import com.ixlevio.mowlib.registry.MowLibDataComponents;
import com.ixlevio.mowlib.storage.CBBulkItemHandler;
import com.ixlevio.mowlib.tint.CBTintData;
import com.ixlevio.mowlib.tint.ITintHolder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A paged book placed in the world. Holds the book's paged storage, its optional {@link HeldFilters filter},
 * its priority and its tint, and carries them to and from the item form through implicit components.
 */
public class BookBlockEntity extends CBSyncedBlockEntity implements ITintHolder, IPageHolder, ISpinningItemHolder, PickupableBook, IFilterHolder, LibraryPriority.Holder {
    private final CBTintData tints;
    private final PagedStorage pages;
    /**
     * Set when the book is picked up: its item form already carries the contents, so
     * {@link #preRemoveSideEffects} must not drop another copy.
     */
    private boolean pickedUp = false;
    /** The filter this book holds; empty when none is set. */
    private ItemStack filter = ItemStack.EMPTY;

    private static final String TAG_FILTER = "filter";

    private int priority;

    private static final String TAG_PRIORITY = "priority";

    public BookBlockEntity(BlockPos pos, BlockState state) {
        super(libBlockEntityRegistry.BOOK.get(), pos, state);
        // Every size here comes from the block: tint region count, page capacity and default
        // pages. A BOOK block entity on a block that is not a BookBlock fails this cast.
        BookBlock block = (BookBlock) state.getBlock();
        this.tints = new CBTintData(this, block.getTintRegionCount());
        // The insert rule reads the filter field each time it runs, so a filter installed or
        // removed later applies at once without rebuilding the storage. The block must also accept
        // the item.
        this.pages = new PagedStorage(
                this,
                block.pageCapacity(),
                block.defaultPages(),
                resource -> block.accepts(resource) && HeldFilters.allows(filter, resource),
                this::onItemsChanged
        );
    }

    private BookBlock block() {
        return (BookBlock) getBlockState().getBlock();
    }

    public CBBulkItemHandler getItems() { return pages.getItems(); }
    public int getPage() { return pages.getPage(); }
    public int getPageCount() { return pages.getPageCount(); }
    public void setPage(int page) { pages.setPage(page); }
    public ItemStack getOpenPageStack() { return pages.getOpenPageStack(); }
    public int insertIntoOpenPage(ItemStack incoming) { return pages.insertIntoOpenPage(incoming); }
    public ItemStack extractFromOpenPage(int maxAmount) { return pages.extractFromOpenPage(maxAmount); }
    /** {@link ISpinningItemHolder}: the stack on the open page. */
    public ItemStack getDisplayedItem() { return pages.getOpenPageStack(); }
    /** {@link ISpinningItemHolder}: just above the book's current thickness. */
    public double getDisplayHeight() { return (getBlockState().getValue(BookBlock.THICKNESS) + 4) / 16.0; }
    public float getDisplayScale() { return 1.5F; }

    /** The book's thickness follows how full its pages are; updated on the server only. */
    private void onItemsChanged() {
        // Thickness is block state, so only the server changes it. Clients get the new state from
        // the server rather than computing their own.
        if (level != null && !level.isClientSide()) block().updateThickness(level, worldPosition, getBlockState(), pages.getItems().fullness());
    }

    public int getColor(int tintIndex) { return tints.getColor(tintIndex); }
    public void setColor(int tintIndex, int rgb) { tints.setColor(tintIndex, rgb); }
    public int getTint(int tintIndex) { return tints.getTint(tintIndex); }

    /** The item this book filters to, or empty. */
    public ItemStack getFilter() { return filter; }

    /**
     * Install a filter taken from {@code held} (one item used), if no filter is set yet, {@code held} is a
     * filter and the block allows manual insert.
     */
    public boolean insertFilter(ItemStack held) {
        // Only one filter at a time. A second one is refused, not swapped in, and nothing is taken
        // from the held stack.
        if (!filter.isEmpty() || !HeldFilters.isFilter(held) || !block().allowsManualInsert()) return false;
        // split(1) shrinks the player's held stack by one and keeps that single item as the
        // filter.
        filter = held.split(1);
        filterChanged();
        return true;
    }

    /** Take the filter back out; returns empty when none was set. */
    public ItemStack removeFilter() {
        ItemStack removed = filter;
        filter = ItemStack.EMPTY;
        // Nothing is saved or sent to clients when there was no filter to remove.
        if (!removed.isEmpty()) filterChanged();
        return removed;
    }

    private void filterChanged() {
        setChanged();
        // The level is null before the block entity is placed. Clients need the update to see the
        // filter change.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    @Override public int getPriority() { return priority; }

    @Override
    public void setPriority(int newPriority) {
        // An unchanged priority skips the save mark and the client update.
        if (newPriority == priority) return;
        priority = newPriority;
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    /** Hands the pickup to this book's block. */
    public void pickUp(ServerLevel level, BlockPos pos, BlockState state, Player player) {
        // A state whose block is not a BookBlock makes this do nothing.
        if (state.getBlock() instanceof BookBlock book) book.pickUp(level, pos, state, this, player);
    }

    /**
     * Upper bound of the priority range this holder reports.
     */
    @Override public int maxPriority() { return LibraryPriority.MAX_BOOK; }

    /** This book as an item, carrying its implicit components. */
    @Override
    public ItemStack toItem() {
        ItemStack stack = new ItemStack(getBlockState().getBlock());
        stack.applyComponents(collectComponents());
        return stack;
    }

    /**
     * The block was just picked up: the item that replaces it carries the contents, so
     * {@link #preRemoveSideEffects} must not also drop them.
     */
    public void markPickedUp() {
        pickedUp = true;
    }

    /** Reads pages, filter, priority and colour from the item's components. */
    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        PagedContents contents = components.get(MowLibDataComponents.PAGED_CONTENTS.get());
        // Without a contents component the pages stay as the constructor built them.
        if (contents != null) pages.load(contents);
        ItemStackTemplate itemFilter = components.get(MowLibDataComponents.HELD_FILTER.get());
        // Filter and priority are always overwritten. When the component is absent they reset to
        // empty and 0 rather than keeping an earlier value.
        filter = itemFilter == null ? ItemStack.EMPTY : itemFilter.create();
        Integer itemPriority = components.get(DataComponentRegistry.PRIORITY.get());
        priority = itemPriority == null ? 0 : itemPriority;
        tints.applyItemColor(components, 0);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        components.set(MowLibDataComponents.PAGED_CONTENTS.get(), pages.toContents());
        // Only a set filter and a positive priority are written. Reading maps their absence back
        // to empty and 0. A negative priority therefore reads back as 0 after a trip through item
        // form.
        if (!filter.isEmpty()) components.set(MowLibDataComponents.HELD_FILTER.get(), ItemStackTemplate.fromNonEmptyStack(filter));
        if (priority > 0) components.set(DataComponentRegistry.PRIORITY.get(), priority);
        tints.collectItemColor(components);
    }

    /** Unless the book was picked up, drops it as an item, contents included, on the server. */
    public void preRemoveSideEffects(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        // After a pickup the item already holds the contents, so dropping here would duplicate
        // them. Clients skip this too, so the drop happens only once.
        if (pickedUp || !(this.level instanceof ServerLevel)) return;
        // The dropped item carries the pages, filter, priority and colour, so the contents are not
        // spilled.
        Containers.dropItemStack(this.level, pos.getX(), pos.getY(), pos.getZ(), toItem());
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        tints.save(output);
        pages.save(output);
        // The optional codec also writes an empty filter, so saving needs no separate branch for
        // it.
        output.store(TAG_FILTER, ItemStack.OPTIONAL_CODEC, filter);
        output.putInt(TAG_PRIORITY, priority);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        tints.load(input);
        pages.load(input);
        // A missing or unreadable tag leaves no filter.
        filter = input.read(TAG_FILTER, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        // Older saves without the tag load with priority 0.
        priority = input.getIntOr(TAG_PRIORITY, 0);
    }
}
