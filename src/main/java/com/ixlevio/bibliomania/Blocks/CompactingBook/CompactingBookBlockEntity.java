/*
 * Keeps the state of one placed compacting book: its chain contents, a single-item filter, a
 * library priority and a picked-up flag. Inserts and extracts go through the Compacting helpers,
 * and every contents change passes through setContents, which saves, syncs clients and resizes the
 * cover to match fullness. The page methods expose the chain's tiers as pages, so turning a page
 * changes both the displayed item and the tier that extract draws from. The same three values are
 * written to both block data and item components, so a book keeps its contents, filter and
 * priority when picked up and placed again.
 */
package com.ixlevio.bibliomania.Blocks.CompactingBook;

import com.ixlevio.bibliomania.Blocks.Book.BookBlock;
import com.ixlevio.bibliomania.Blocks.Book.PickupableBook;
import com.ixlevio.bibliomania.Blocks.Library.LibraryPriority;
import com.ixlevio.bibliomania.Blocks.libBlockEntityRegistry;
import com.ixlevio.bibliomania.Items.DataComponentRegistry;
import com.ixlevio.mowlib.blockentity.CBSyncedBlockEntity;
import com.ixlevio.mowlib.compacting.Compacting;
import com.ixlevio.mowlib.compacting.CompactingContents;
import com.ixlevio.mowlib.paging.IPageHolder;
import com.ixlevio.mowlib.registry.MowLibDataComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.item.ItemResource;

/**
 * The compacting book in the world: one compacting chain, shown a tier at a
 * time. The open page is the tier on display and the tier extracted from; an
 * optional filter limits which chains it accepts, and a priority orders it
 * among a library's books.
 */
public class CompactingBookBlockEntity extends CBSyncedBlockEntity implements PickupableBook, IPageHolder, com.ixlevio.mowlib.display.ISpinningItemHolder, com.ixlevio.bibliomania.Blocks.Library.LibraryPriority.Holder, com.ixlevio.mowlib.filter.IFilterHolder {

    /**
     * Keys for saveAdditional and loadAdditional; a renamed key reads back as the default on
     * existing worlds.
     */
    private static final String TAG_CONTENTS = "compacting";
    private static final String TAG_PRIORITY = "priority";
    private static final String TAG_FILTER = "filter";

    private CompactingContents contents = CompactingContents.EMPTY;
    /**
     * Set by markPickedUp so that preRemoveSideEffects does not drop a second copy of a book that
     * was already picked up.
     */
    private boolean pickedUp;
    private int priority;
    // A single filter, or ItemStack.EMPTY when unset.
    private ItemStack filter = ItemStack.EMPTY;

    public CompactingBookBlockEntity(BlockPos pos, BlockState state) {
        super(libBlockEntityRegistry.COMPACTING_BOOK.get(), pos, state);
    }

    public CompactingContents contents() {
        return contents;
    }

    /** Stores as much of the stack as fits, returning how many were taken. */
    public int insert(ItemStack stack) {
        // The filter is checked per chain, and at most CompactingBookItem.CAPACITY is held;
        // result.count() is how many were accepted.
        var result = Compacting.insert(contents, ItemResource.of(stack), stack.getCount(), CompactingBookItem.CAPACITY,
                chain -> com.ixlevio.mowlib.compacting.CompactingChains.filterAllows(filter, chain));
        // Contents are replaced only when something went in, so a rejected insert causes no save
        // or client update.
        if (result.count() > 0) setContents(result.contents());
        return result.count();
    }

    /** Takes up to max items from the currently open tier. */
    public ItemStack extractOpenTier(int max) {
        // Always draws from contents.page(), the tier currently shown.
        var result = Compacting.extract(contents, contents.page(), max);
        if (!result.stack().isEmpty()) setContents(result.contents());
        return result.stack();
    }

    private void setContents(CompactingContents changed) {
        contents = changed;
        setChanged();
        // Without a level only the field and the dirty flag change; the sync and thickness update
        // run once the block is in a world.
        if (level == null) return;
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        // The new fullness resizes the cover, which getDisplayHeight then follows.
        if (getBlockState().getBlock() instanceof BookBlock book) {
            book.updateThickness(level, worldPosition, getBlockState(), contents.fullness());
        }
    }

    // IPageHolder: each tier of the chain is a page, and the open page is the open tier.
    public int getPageCount() {
        // An empty chain still reports one page, so size 0 gives 1 rather than 0.
        return Math.max(1, contents.size());
    }

    public int getPage() {
        return contents.page();
    }

    public void setPage(int page) {
        // Page requests are ignored until a chain is set.
        if (contents.isSet()) setContents(contents.withPage(page));
    }

    public ItemStack getDisplayedItem() {
        return contents.stack(contents.page(), 1);
    }

    /**
     * Example: a thickness of 4 gives (4 + 4) / 16 = 0.5 blocks.
     */
    public double getDisplayHeight() {
        // Follows the cover: it rises as the book fills, and the item rides
        // with it instead of poking through the top.
        return (getBlockState().getValue(BookBlock.THICKNESS) + 4) / 16.0;
    }

    public float getDisplayScale() {
        return 1.5F;
    }

    // IFilterHolder: the filter limits which chains the book accepts.
    public ItemStack getFilter() {
        return filter;
    }

    public boolean insertFilter(ItemStack stack) {
        // A second filter is refused while one is set; the caller must remove the old one first.
        if (filter.isEmpty() && com.ixlevio.mowlib.filter.HeldFilters.isFilter(stack)) {
            // split(1) takes one item off the player's stack, so the offhand shrinks by one and
            // the book keeps its own single item.
            filter = stack.split(1);
            filterChanged();
            return true;
        }
        return false;
    }

    public ItemStack removeFilter() {
        ItemStack removed = filter;
        filter = ItemStack.EMPTY;
        // Returns the old stack, which may be EMPTY; the save and sync happen only when a filter
        // was actually removed.
        if (!removed.isEmpty()) filterChanged();
        return removed;
    }

    private void filterChanged() {
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    // LibraryPriority.Holder
    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public int maxPriority() {
        return LibraryPriority.MAX_BOOK;
    }

    @Override
    public void setPriority(int newPriority) {
        // An unchanged value skips the save and client sync.
        if (newPriority == priority) return;
        priority = newPriority;
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    // PickupableBook
    @Override
    public ItemStack toItem() {
        ItemStack stack = new ItemStack(getBlockState().getBlock());
        // collectComponents gathers contents, priority and filter through
        // collectImplicitComponents, so the item carries everything the block held.
        stack.applyComponents(collectComponents());
        return stack;
    }

    public void markPickedUp() {
        pickedUp = true;
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        var saved = components.get(MowLibDataComponents.COMPACTING_CONTENTS.get());
        // A missing component resets the field to its default, so a plain item places as an empty,
        // unfiltered, priority-0 book.
        contents = saved == null ? CompactingContents.EMPTY : saved;
        Integer itemPriority = components.get(DataComponentRegistry.PRIORITY.get());
        priority = itemPriority == null ? 0 : itemPriority;
        var item = components.get(MowLibDataComponents.HELD_FILTER.get());
        filter = item == null ? ItemStack.EMPTY : item.create();
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Default values are left out; the null fallbacks in applyImplicitComponents restore them.
        if (contents.isSet()) components.set(MowLibDataComponents.COMPACTING_CONTENTS.get(), contents);
        if (priority > 0) components.set(DataComponentRegistry.PRIORITY.get(), priority);
        if (!filter.isEmpty()) components.set(MowLibDataComponents.HELD_FILTER.get(), ItemStackTemplate.fromNonEmptyStack(filter));
    }

    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Breaking drops the book as an item with its contents, on the server only, unless the
        // pickup path has already taken it.
        if (!pickedUp && level instanceof ServerLevel) Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), toItem());
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Contents are written only once set and otherwise load back as EMPTY; priority is always
        // written.
        if (contents.isSet()) output.store(TAG_CONTENTS, CompactingContents.CODEC, contents);
        output.putInt(TAG_PRIORITY, priority);
        if (!filter.isEmpty()) output.store(TAG_FILTER, ItemStack.OPTIONAL_CODEC, filter);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        contents = input.read(TAG_CONTENTS, CompactingContents.CODEC).orElse(CompactingContents.EMPTY);
        priority = input.getIntOr(TAG_PRIORITY, 0);
        filter = input.read(TAG_FILTER, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
    }
}
