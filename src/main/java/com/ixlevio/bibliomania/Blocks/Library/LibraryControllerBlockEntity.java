/*
 * Runs a library controller that collects nearby storage blocks into one library, charges for work
 * done on that storage and steers the library's catalogs and lecterns. Every 40 ticks, and after
 * each manual link change, `scan` floods outward from the controller through blocks whose entity
 * is a `LibraryMember` or a vanilla chiseled bookshelf. It then rebuilds the `members` snapshot
 * that the query, transfer and terminal methods all read. Item and other transport storage of the
 * members is combined in descending priority order. Charges are paid from a `knowledge` balance,
 * which is topped up by turning fuel held in the library into knowledge inside the caller's
 * transaction.
 */
package com.ixlevio.bibliomania.Blocks.Library;

import com.ixlevio.bibliomania.BibliomaniaTags;
import com.ixlevio.bibliomania.Blocks.Bookcase.BookcaseBlockEntity;
import com.ixlevio.bibliomania.Blocks.CardCatalog.CardCatalogBlockEntity;
import com.ixlevio.bibliomania.Blocks.CardCatalog.DrawerEntry;
import com.ixlevio.bibliomania.Blocks.Lectern.ReadingLecternBlockEntity;
import com.ixlevio.bibliomania.Blocks.StorageBook.StorageBookItem;
import com.ixlevio.bibliomania.Blocks.VillagerBook.VillagerBookItem;
import com.ixlevio.bibliomania.Blocks.libBlockEntityRegistry;
import com.ixlevio.bibliomania.Reading.BibliomaniaReadings;
import com.ixlevio.bibliomania.ServerConfig;
import com.ixlevio.mowlib.blockentity.CBSyncedBlockEntity;
import com.ixlevio.mowlib.reading.IServerReadable;
import com.ixlevio.mowlib.tint.CBTintData;
import com.ixlevio.mowlib.tint.ITintHolder;
import com.ixlevio.mowlib.transport.ItemTransportStorage;
import com.ixlevio.mowlib.transport.TransportType;
import com.ixlevio.mowlib.transport.TransportTypes;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChiseledBookShelfBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

public class LibraryControllerBlockEntity extends CBSyncedBlockEntity implements LibraryLockable, ITintHolder, IServerReadable
{
    /**
     * Rescan interval in game ticks: `serverTick` scans once game time reaches `nextScan`, and
     * each scan, timed or from `toggle`, pushes `nextScan` this far ahead.
     */
    private static final int SCAN_TICKS = 40;
    /**
     * Keys shared by `saveAdditional` and `loadAdditional`; a field whose key is missing on load
     * falls back to the default given there.
     */
    private static final String TAG_LINKED = "linked";
    private static final String TAG_REMOVED = "removed";
    private static final String TAG_LOCKED = "locked";
    private static final String TAG_BOOKCASES = "bookcases";
    private static final String TAG_LECTERNS = "lecterns";

    /**
     * Cap on how many positions one scan may collect; the flood stops taking new positions once
     * `found` reaches it.
     */
    public static int maxMembers()
    {
        return ServerConfig.libraryMaxMembers();
    }

    /**
     * Per-axis limit used by `toggle`: each of the x, y and z offsets is checked on its own, so
     * with a range of 8 an offset of (8, 8, 8) is allowed but (9, 0, 0) is not.
     */
    public static int linkRange()
    {
        return ServerConfig.libraryLinkRange();
    }

    /**
     * Manual links that seed the flood in `scan`; the range is only checked when a link is added,
     * and a linked block that cannot join is skipped at scan time.
     */
    private final Set<BlockPos> linked = new LinkedHashSet<>();
    /**
     * Positions excluded from the flood even when it reaches them, by adjacency or by a link.
     */
    private final Set<BlockPos> removed = new LinkedHashSet<>();

    private boolean locked;
    /**
     * Result of the last scan in flood order, with `memberSet` holding the same positions for
     * lookups; both are replaced together at the end of `scan`. Neither is saved, so both stay
     * empty after loading until the first scan runs.
     */
    private List<BlockPos> members = List.of();
    private Set<BlockPos> memberSet = Set.of();
    /**
     * Not saved, so it starts at 0 and the first server tick after loading runs a scan.
     */
    private long nextScan;
    /**
     * Counts from the last scan, saved and synced so they are known before a scan runs; chiseled
     * shelves are counted as bookcases.
     */
    private int bookcaseCount;
    private int lecternCount;

    private static final String TAG_KNOWLEDGE = "knowledge";
    private static final String TAG_FUELED = "fueled";

    /** Knowledge the library has accumulated. */
    private long knowledge;

    /** False once an operation could not be paid for; rechecked on every scan. */
    private boolean fueled = true;

    /** Rolls knowledge back together with the transaction that changed it. */
    private final SnapshotJournal<Long> knowledgeJournal = new SnapshotJournal<>()
    {
        // The snapshot is the plain balance; reverting writes it back, so every change to
        // `knowledge` made under a transaction must be preceded by `updateSnapshots` on that
        // transaction.
        @Override
        protected Long createSnapshot()
        {
            return knowledge;
        }

        @Override
        protected void revertToSnapshot(Long snapshot)
        {
            knowledge = snapshot;
        }

        // Only a root commit that leaves a balance different from the one before the transaction
        // marks the block changed. The boxed snapshot is unboxed for the comparison, so a net-zero
        // change or a rolled-back transaction does not dirty the block.
        @Override
        protected void onRootCommit(Long originalState)
        {
            if(knowledge != originalState) LibraryControllerBlockEntity.this.setChanged();
        }
    };

    public long getKnowledge()
    {
        return knowledge;
    }

    public boolean isFueled()
    {
        return fueled;
    }

    /** Charges knowledge for one library operation, converting fuel when short.
     *  Inserting fuel itself is free. */
    public boolean payFor(LibraryCosts.Operation operation, TransportType<?> type, Resource resource,
        int amount, BlockPos at, TransactionContext transaction)
    {
        // Returns before any cost is looked up, so fuel can go in even while the balance is empty.
        if(operation == LibraryCosts.Operation.INSERT && LibraryCosts.isFuel(type, resource))
            return true;

        // The cost gets both the controller position and `at`; a result of zero or less charges
        // nothing.
        long cost = LibraryCosts.cost(operation, type, amount, worldPosition, at);
        if(cost <= 0)
            return true;

        // Converts only the shortfall: with 3 knowledge and a cost of 10, fuel worth 7 is
        // requested.
        if(knowledge < cost)
            convert(cost - knowledge, transaction);

        // Conversion can fall short. Nothing is deducted then and false is returned, and the
        // caller's transaction decides whether the fuel taken so far stays out. The `fueled` flag
        // is set outside the transaction and stays false until the next scan rechecks it.
        if(knowledge < cost)
        {
            setFueled(false);
            return false;
        }

        // The snapshot must be taken before the deduction so a rollback restores the balance as it
        // was.
        knowledgeJournal.updateSnapshots(transaction);
        knowledge -= cost;
        return true;
    }

    /** Turns fuel held by the library into knowledge, going through the fuels in
     *  their listed order until {@code needed} is covered. */
    private void convert(long needed, TransactionContext transaction)
    {
        // Fuels are tried in listed order. Each asks for whole units rounded up: with 7 still
        // needed and 3 points per unit, it asks for 3 units, gives 9 knowledge and keeps the
        // surplus 2. The unit count is capped at `Integer.MAX_VALUE / amount` so that `units *
        // amount` in `convertFuel` stays within an int, and `Math.max(1, ...)` keeps that division
        // off zero.
        long still = needed;
        for(LibraryCosts.Fuel fuel : LibraryCosts.fuels())
        {
            if(still <= 0) break;

            long units = (still + fuel.points() - 1) / fuel.points();
            int made = convertFuel(fuel, fuel.type(),
                    (int)Math.min(Integer.MAX_VALUE / Math.max(1, fuel.amount()), units), transaction);
            // This fuel produced nothing, so the next fuel in the list is tried with the same
            // shortfall.
            if(made <= 0) continue;

            knowledgeJournal.updateSnapshots(transaction);
            // Rounding up means `knowledge` can end above the requested amount; the surplus stays
            // in the balance.
            knowledge += (long)made * fuel.points();
            still -= (long)made * fuel.points();
        }
    }

    /**
     * Pulls fuel out of the library's combined storage for `type` and returns how many whole units
     * were taken. Each `extractFirst` pass takes from one matching resource, so the loop keeps
     * pulling until `wanted` is reached or a pass brings nothing. Only whole units count: with 4
     * per unit and 6 taken, 1 unit is returned and the leftover 2 are inserted back into the
     * library in the same transaction.
     */
    private <R extends net.neoforged.neoforge.transfer.resource.Resource> int convertFuel(
        LibraryCosts.Fuel fuel, TransportType<R> type, int units, TransactionContext transaction)
    {
        var handler = typeHandler(type);
        if(handler == null || units <= 0) return 0;

        int wanted = units * fuel.amount();
        int taken = 0;
        R kind = null;
        while(taken < wanted)
        {
            var got = net.neoforged.neoforge.transfer.ResourceHandlerUtil.extractFirst(handler,
                resource -> fuel.matches(type, resource), wanted - taken, transaction);
            if(got == null || got.amount() <= 0) break;
            kind = got.resource();
            taken += got.amount();
        }

        int leftover = taken % fuel.amount();
        if(leftover > 0 && kind != null)
            insert(type, kind, leftover, transaction);

        return taken / fuel.amount();
    }

    /** Whether there is knowledge left, or fuel enough for at least one conversion. */
    private boolean hasFuel()
    {
        // True whenever costs are disabled or any knowledge remains. Otherwise each slot is
        // checked on its own, and it must hold at least one unit's `amount` of a matching fuel.
        if(!LibraryCosts.enabled() || knowledge > 0) return true;

        for(LibraryCosts.Fuel fuel : LibraryCosts.fuels())
        {
            var handler = typeHandler(fuel.type());
            if(handler == null) continue;

            for(int index = 0; index < handler.size(); index++)
            {
                if(fuel.matches(fuel.type(), handler.getResource(index))
                    && handler.getAmountAsLong(index) >= fuel.amount())
                    return true;
            }
        }
        return false;
    }

    private void setFueled(boolean now)
    {
        // Syncs only on an actual change, so the check made on every scan causes no client update
        // while the state holds.
        if(fueled == now) return;

        fueled = now;
        sync();
    }

    private static final String TAG_DISPLAY_BOOK = "display_book";

    /**
     * Book shown on the controller; `setDisplayBook` keeps only its item and dye colour.
     */
    private net.minecraft.world.item.ItemStack displayBook
            = net.minecraft.world.item.ItemStack.EMPTY;

    public LibraryControllerBlockEntity(BlockPos pos, BlockState state)
    {
        super(libBlockEntityRegistry.LIBRARY_CONTROLLER.get(), pos, state);
    }

    public net.minecraft.world.item.ItemStack getDisplayBook()
    {
        return displayBook;
    }

    /**
     * Builds a new single stack from the item alone and copies over only `DYED_COLOR`, so other
     * components of the given book are not kept.
     */
    public void setDisplayBook(net.minecraft.world.item.ItemStack book)
    {
        displayBook = new net.minecraft.world.item.ItemStack(book.getItem());

        net.minecraft.world.item.component.DyedItemColor dyed
                = book.get(net.minecraft.core.component.DataComponents.DYED_COLOR);
        if(dyed != null) displayBook.set(net.minecraft.core.component.DataComponents.DYED_COLOR, dyed);

        sync();
    }

    /**
     * Every registered item in the `bibliomania` namespace that places a `BookBlock`, in registry
     * stream order.
     */
    public static java.util.List<net.minecraft.world.item.Item> bookItems()
    {
        return net.minecraft.core.registries.BuiltInRegistries.ITEM.stream()
                .filter(item -> item instanceof net.minecraft.world.item.BlockItem blockItem
                    && blockItem.getBlock() instanceof com.ixlevio.bibliomania.Blocks.Book.BookBlock)
                .filter(item -> net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item).getNamespace()
                    .equals("bibliomania")).toList();
    }

    /**
     * Only on the server and only while no display book is set, so a saved book survives reloads.
     * Otherwise a random entry of `bookItems` is chosen with the level's random source, and
     * nothing happens if that list is empty.
     */
    @Override
    public void onLoad()
    {
        super.onLoad();
        if(!displayBook.isEmpty() || !(level instanceof net.minecraft.server.level.ServerLevel serverLevel)) return;

        java.util.List<net.minecraft.world.item.Item> books = bookItems();
        if(!books.isEmpty())
            setDisplayBook(new net.minecraft.world.item.ItemStack(
                books.get(serverLevel.getRandom().nextInt(books.size()))));
    }

    /**
     * One tint region. Region 0 is filled from the placing item's colour component and written
     * back when the block's components are collected.
     */
    private final CBTintData tints = new CBTintData(this, 1);

    public int getColor(int region) { return tints.getColor(region); }
    public void setColor(int region, int color) { tints.setColor(region, color); }
    public int getTint(int tintIndex) { return tints.getTint(tintIndex); }

    @Override
    protected void applyImplicitComponents(net.minecraft.core.component.DataComponentGetter components)
    {
        super.applyImplicitComponents(components);
        tints.applyItemColor(components, 0);
    }

    @Override
    protected void collectImplicitComponents(net.minecraft.core.component.DataComponentMap.Builder components)
    {
        super.collectImplicitComponents(components);
        tints.collectItemColor(components);
    }

    // ======== Membership queries ========

    public boolean isMember(BlockPos pos)
    {
        // Reflects only the last scan, not live adjacency.
        return memberSet.contains(pos);
    }

    public List<BlockPos> members()
    {
        return members;
    }

    /** Member bookcases, highest library priority first. */
    public List<BookcaseBlockEntity> bookcases()
    {
        // Resolves live block entities for loaded member positions and skips the rest. The sort is
        // stable, so bookcases of equal priority keep flood order.
        List<BookcaseBlockEntity> found = new ArrayList<>();
        if(level == null) return found;
        for(BlockPos pos : members)
            if(level.isLoaded(pos) && level.getBlockEntity(pos) instanceof BookcaseBlockEntity bookcase)
                found.add(bookcase);

        found.sort(Comparator.comparingInt((BookcaseBlockEntity bookcase) -> -bookcase.getPriority()));
        return found;
    }

    /** Member vanilla chiseled bookshelves. */
    public List<ChiseledBookShelfBlockEntity> chiseledShelves()
    {
        // Kept in flood order, unsorted; unloaded positions are skipped.
        List<ChiseledBookShelfBlockEntity> found = new ArrayList<>();
        if(level == null) return found;
        for(BlockPos pos : members)
            if(level.isLoaded(pos) && level.getBlockEntity(pos) instanceof ChiseledBookShelfBlockEntity shelf)
                found.add(shelf);
        return found;
    }

    /** Whether a block entity can join a library: a library member or a vanilla
     *  chiseled bookshelf. */
    private static boolean joins(@Nullable BlockEntity blockEntity)
    {
        // A null entity fails both `instanceof` tests, so empty or unloaded positions never join.
        return blockEntity instanceof LibraryMember || blockEntity instanceof ChiseledBookShelfBlockEntity;
    }

    /**
     * Member lecterns in flood order, skipping unloaded positions.
     */
    public List<ReadingLecternBlockEntity> lecterns()
    {
        List<ReadingLecternBlockEntity> found = new ArrayList<>();
        if(level == null) return found;
        for(BlockPos pos : members)
            if(level.isLoaded(pos) && level.getBlockEntity(pos) instanceof ReadingLecternBlockEntity lectern)
                found.add(lectern);
        return found;
    }

    /** Member card catalogs. */
    public List<CardCatalogBlockEntity> catalogs()
    {
        // Unlike `bookcases`, left in flood order.
        List<CardCatalogBlockEntity> found = new ArrayList<>();
        if(level == null)return found;
        for(BlockPos pos : members)
        {
            if(level.isLoaded(pos)&&level.getBlockEntity(pos)instanceof CardCatalogBlockEntity catalog)found.add(catalog);
        }
        return found;
    }

    // ======== Book transfer ========

    /** Items of this exact variant across the library's item stores, chiseled
     *  shelves included. */
    public long countItem(net.minecraft.world.item.ItemStack item)
    {
        // `ItemResource.of` captures the item together with its components, so only identical
        // variants are summed, across every slot of every item store.
        net.neoforged.neoforge.transfer.item.ItemResource wanted
                = net.neoforged.neoforge.transfer.item.ItemResource.of(item);
        long total = 0;
        for(net.neoforged.neoforge.transfer.ResourceHandler<net.neoforged.neoforge.transfer.item.ItemResource> items
            : itemHandlers(true))
        {
            for(int index = 0; index < items.size(); index++)
                if(items.getResource(index).equals(wanted))
                    total += items.getAmountAsLong(index);
        }
        return total;
    }

    /** Items matching {@code item} across the library's item stores, chiseled
     *  shelves included. */
    public long countMatching(net.minecraft.world.item.ItemStack item, boolean exact)
    {
        // `LibraryDeposit.matches` decides per slot, with `exact` passed through; the sum covers
        // every store, chiseled shelves included.
        long total = 0;
        for(net.neoforged.neoforge.transfer.ResourceHandler<net.neoforged.neoforge.transfer.item.ItemResource> items
            : itemHandlers(true))
            for(int index = 0; index < items.size(); index++)
                if(LibraryDeposit.matches(items.getResource(index), item, exact))
                    total += items.getAmountAsLong(index);
        return total;
    }

    /** Takes up to {@code amount} of the first thing the library holds that matches
     *  {@code item}, paying the extraction cost. Empty if nothing matched or the
     *  cost could not be paid. */
    public net.minecraft.world.item.ItemStack extractMatching(net.minecraft.world.item.ItemStack item,
        int amount, boolean exact, net.minecraft.core.BlockPos at)
    {
        // Extraction and payment share one root transaction. Returning before `commit` closes it
        // uncommitted, which rolls back the extraction and any fuel conversion, so the items stay
        // put when payment fails. A non-positive amount or an absence of item storage returns
        // empty at once.
        var items = typeHandler(TransportTypes.ITEMS.get());
        if(items == null || amount <= 0) return net.minecraft.world.item.ItemStack.EMPTY;

        try(var transaction = net.neoforged.neoforge.transfer.transaction.Transaction.openRoot())
        {
            var got = net.neoforged.neoforge.transfer.ResourceHandlerUtil.extractFirst(items,
                resource -> LibraryDeposit.matches(resource, item, exact), amount, transaction);
            if(got == null || got.amount() <= 0) return net.minecraft.world.item.ItemStack.EMPTY;

            // The charge is for the amount that actually came out, which can be less than
            // `amount`.
            if(!payFor(LibraryCosts.Operation.EXTRACT, TransportTypes.ITEMS.get(), got.resource(),
                got.amount(), at, transaction)) return net.minecraft.world.item.ItemStack.EMPTY;

            transaction.commit();
            return got.resource().toStack(got.amount());
        }
    }

    /** Removes up to {@code amount} items of this exact variant, spread across
     *  the library's item stores. Returns how many actually came out. */
    public int extractItem(net.minecraft.world.item.ItemStack item, int amount)
    {
        // Walks stores from highest priority down without calling `payFor`. Each store gets its
        // own committed root transaction, so items taken from earlier stores stay out even if
        // later stores supply fewer than asked.
        net.neoforged.neoforge.transfer.item.ItemResource wanted
                = net.neoforged.neoforge.transfer.item.ItemResource.of(item);
        int taken = 0;
        for(net.neoforged.neoforge.transfer.ResourceHandler<net.neoforged.neoforge.transfer.item.ItemResource> items
                : itemHandlers(true))
        {
            if(taken >= amount) break;

            try(var transaction = net.neoforged.neoforge.transfer.transaction.Transaction.openRoot())
            {
                taken += items.extract(wanted, amount - taken, transaction);
                transaction.commit();
            }
        }
        return taken;
    }

    /** A book slot in a member bookcase. */
    public record BookPlace(BookcaseBlockEntity shelf, int slot)
    {
    }

    /** Finds a book in the member bookcases by its book id. */
    @Nullable
    public BookPlace findBook(java.util.UUID id)
    {
        // Bookcases are searched in priority order and slots in ascending order, and the first hit
        // wins. `id` must not be null; books without a `BOOK_ID` never match.
        for(BookcaseBlockEntity shelf : bookcases())
            for(int slot = 0; slot < BookcaseBlockEntity.SLOTS; slot++)
                if(id.equals(shelf.getBook(slot).get(
                    com.ixlevio.bibliomania.Items.DataComponentRegistry.BOOK_ID.get())))
                    return new BookPlace(shelf, slot);
        return null;
    }

    /**
     * Combines the members' handlers for one transport type into a single handler whose slots
     * follow the list order, so the highest-priority store's slots come first. Returns null when
     * no member offers the type. The cast for items holds only because `type` is the items type in
     * that branch.
     */
    @Nullable
    public <R extends Resource> ResourceHandler<R> typeHandler(TransportType<R> type)
    {
        List<ResourceHandler<R>> parts = new ArrayList<>();
        if(type == TransportTypes.ITEMS.get())
        {
            // Items come from every item store, chiseled shelves included, in priority order.
            for(ResourceHandler<net.neoforged.neoforge.transfer.item.ItemResource> part : itemHandlers(true))
                parts.add((ResourceHandler<R>) part);
        }
        else
        {
            // Other types come only from bookcases, already sorted by priority; a bookcase that
            // lacks the type returns a null handler and is left out.
            for(BookcaseBlockEntity shelf : bookcases())
            {
                ResourceHandler<R> part = shelf.handler(type);
                if(part != null) parts.add(part);
            }
        }
        return parts.isEmpty() ? null : new net.neoforged.neoforge.transfer.CombinedResourceHandler<>(parts);
    }

    /**
     * Pairs a handler with the priority used to sort it and to group it into bands on insertion.
     */
    private record Store<R extends Resource>(int priority, ResourceHandler<R> handler, boolean chiseled)
    {
    }

    /** Item stores of the member bookcases and, when asked, of the chiseled shelves,
     *  highest priority first. */
    private List<Store<net.neoforged.neoforge.transfer.item.ItemResource>> itemStores(boolean withChiseled)
    {
        // Skips unloaded members. Chiseled shelves are wrapped as item handlers through
        // `VanillaContainerWrapper` and ranked with `LibraryPriority.of`. The stable descending
        // sort keeps flood order within a priority.
        List<Store<net.neoforged.neoforge.transfer.item.ItemResource>> stores = new ArrayList<>();
        if(level == null) return stores;
        for(BlockPos pos : members)
        {
            if(!level.isLoaded(pos)) continue;
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if(blockEntity instanceof BookcaseBlockEntity shelf)
            {
                ResourceHandler<net.neoforged.neoforge.transfer.item.ItemResource> part
                        = shelf.handler(TransportTypes.ITEMS.get());
                if(part != null) stores.add(new Store<>(shelf.getPriority(), part, false));
            }
            else if(withChiseled && blockEntity instanceof ChiseledBookShelfBlockEntity chiseledShelf)
            {
                stores.add(new Store<>(LibraryPriority.of(chiseledShelf),
                    net.neoforged.neoforge.transfer.item.VanillaContainerWrapper.of(chiseledShelf), true));
            }
        }
        stores.sort(Comparator.comparingInt((Store<net.neoforged.neoforge.transfer.item.ItemResource> store)
            -> -store.priority()));
        return stores;
    }

    /**
     * Drops the priorities but keeps the sorted order.
     */
    private List<ResourceHandler<net.neoforged.neoforge.transfer.item.ItemResource>> itemHandlers(boolean withChiseled)
    {
        List<ResourceHandler<net.neoforged.neoforge.transfer.item.ItemResource>> handlers = new ArrayList<>();
        for(Store<net.neoforged.neoforge.transfer.item.ItemResource> store : itemStores(withChiseled))
            handlers.add(store.handler());
        return handlers;
    }

    /**
     * `stores` must be sorted by descending priority. Consecutive stores of equal priority form
     * one band, and the inner loop advances `index`, so the outer loop has no step of its own.
     * Each band gets everything still missing through `insertStacking` on the combined band: with
     * bands {5, 5} and {2}, if the first band takes 70 of 100, the second is asked for 30. The
     * loop stops once all is placed or the bands run out.
     */
    private static <R extends Resource> int insertByPriority(List<Store<R>> stores, R resource, int amount,
        TransactionContext transaction)
    {
        int inserted = 0;
        for(int index = 0; index < stores.size() && inserted < amount;)
        {
            int priority = stores.get(index).priority();
            List<ResourceHandler<R>> band = new ArrayList<>();
            while(index < stores.size() && stores.get(index).priority() == priority)
                band.add(stores.get(index++).handler());

            inserted += net.neoforged.neoforge.transfer.ResourceHandlerUtil.insertStacking(
                new net.neoforged.neoforge.transfer.CombinedResourceHandler<>(band), resource, amount - inserted, transaction);
        }
        return inserted;
    }

    /** Inserts items by priority; chiseled shelves only take items tagged as shelf books. */
    public int insertItems(net.neoforged.neoforge.transfer.item.ItemResource resource, int amount,
        TransactionContext transaction)
    {
        // Only items tagged as library shelf books consider chiseled shelves; every other item
        // goes to bookcases alone.
        if(resource.isEmpty()||amount<=0)return 0;
        boolean shelfBook=resource.toStack(1).is(BibliomaniaTags.LIBRARY_SHELF_BOOKS);
        return insertByPriority(itemStores(shelfBook),resource,amount,transaction);
    }

    /** Inserts into the member bookcases, filling each priority band before the
     *  next lower one. */
    public <R extends Resource> int insert(TransportType<R> type, R resource, int amount, TransactionContext transaction)
    {
        // Items are routed through `insertItems` so that the shelf-book rule applies; other types
        // use bookcases already sorted by `bookcases`, as `insertByPriority` needs.
        if(type == TransportTypes.ITEMS.get())
            return insertItems((net.neoforged.neoforge.transfer.item.ItemResource)resource,amount,transaction);
        if(resource.isEmpty() || amount <= 0) return 0;

        List<Store<R>> stores = new ArrayList<>();
        for(BookcaseBlockEntity shelf : bookcases())
        {
            ResourceHandler<R> part = shelf.handler(type);
            if(part != null) stores.add(new Store<>(shelf.getPriority(), part, false));
        }
        return insertByPriority(stores, resource, amount, transaction);
    }

    // ======== Card-drawer terminal queries ========

    /** Amount, capacity, slots and free slots of the library's storage of this type.
     *  With a {@code filter}, only empty slots and slots holding it count, and
     *  capacity is measured for the filter. */
    public long[] typeTotals(TransportType<?> type, @Nullable net.neoforged.neoforge.transfer.resource.Resource filter)
    {
        // Returns `{amount, capacity, slots, freeSlots}`. With a filter, slots holding anything
        // else are skipped and empty slots are measured for the filter. For example, slots holding
        // 10 of A, nothing, and 5 of B, each with a capacity of 64 for A, give `{10, 128, 2, 1}`
        // for filter A.
        @SuppressWarnings("unchecked")
        ResourceHandler<net.neoforged.neoforge.transfer.resource.Resource> handler
                = (ResourceHandler<net.neoforged.neoforge.transfer.resource.Resource>)typeHandler(type);

        long amount = 0, capacity = 0, slots = 0, freeSlots = 0;
        if(handler != null)
        {
            for(int index = 0; index < handler.size(); index++)
            {
                net.neoforged.neoforge.transfer.resource.Resource resource = handler.getResource(index);
                if(filter != null && !resource.isEmpty() && !resource.equals(filter)) continue;

                amount += handler.getAmountAsLong(index);
                // Empty slots without a filter are measured for the empty resource they hold.
                capacity += capacityOf(handler, index, filter != null ? filter : resource);
                slots++;
                if(resource.isEmpty()) freeSlots++;
            }
        }
        return new long[]{amount, capacity, slots, freeSlots};
    }

    /**
     * The unchecked cast lets a handler of unknown resource type be queried; `resource` must
     * belong to the handler's resource type.
     */
    @SuppressWarnings("unchecked")
    private static <R extends net.neoforged.neoforge.transfer.resource.Resource> long capacityOf(
        ResourceHandler<R> handler, int index, net.neoforged.neoforge.transfer.resource.Resource resource)
    {
        return handler.getCapacityAsLong(index, (R)resource);
    }

    /** Member storage books of this type: those holding {@code pick} (or anything,
     *  without a pick) first, then empty ones, then the rest. */
    public List<BookPlace> typeBooks(TransportType<?> type, @Nullable net.neoforged.neoforge.transfer.resource.Resource pick)
    {
        // Only `StorageBookItem` books whose type is `type` are considered, and only slot 0 of
        // each book's storage is read; an unreadable storage counts as empty. Each bucket keeps
        // bookcase priority order and then slot order. Without `pick`, every non-empty book lands
        // in `holding`.
        List<BookPlace> holding = new ArrayList<>();
        List<BookPlace> empty = new ArrayList<>();
        List<BookPlace> others = new ArrayList<>();
        for(BookcaseBlockEntity shelf : bookcases())
        {
            for(int slot = 0; slot < BookcaseBlockEntity.SLOTS; slot++)
            {
                net.minecraft.world.item.ItemStack book = shelf.getBook(slot);
                if(!(book.getItem() instanceof StorageBookItem storageBook) || storageBook.book().type() != type) continue;

                var storage = ItemTransportStorage.open(book);
                var resource = storage == null ? null : storage.storage().getResource(0);
                BookPlace place = new BookPlace(shelf, slot);
                if(resource == null || resource.isEmpty()) empty.add(place);
                else if(pick != null && !resource.equals(pick)) others.add(place);
                else holding.add(place);
            }
        }
        holding.addAll(empty);
        holding.addAll(others);
        return holding;
    }

    /** A fresh copy of the first book from {@link #typeBooks}, filled in proportion
     *  to how full the library's storage of this type is. */
    public net.minecraft.world.item.ItemStack typeDisplayBook(TransportType<?> type,
        @Nullable net.neoforged.neoforge.transfer.resource.Resource pick, long[] totals)
    {
        // The display is a new stack of the first book's item only, not a copy of its contents. It
        // stays unfilled when the library stores nothing of this type or `totals`, laid out as in
        // `typeTotals`, show no amount or capacity.
        java.util.List<BookPlace> books = typeBooks(type, pick);
        if(books.isEmpty()) return net.minecraft.world.item.ItemStack.EMPTY;

        net.minecraft.world.item.ItemStack display = new net.minecraft.world.item.ItemStack(
            books.getFirst().shelf().getBook(books.getFirst().slot()).getItem());
        var storage = ItemTransportStorage.open(display);
        ResourceHandler<?> handler = typeHandler(type);
        if(storage == null || handler == null || totals[1] <= 0 || totals[0] <= 0) return display;

        net.neoforged.neoforge.transfer.resource.Resource resource = null;
        // Fills with the first non-empty resource in combined slot order that matches `pick`, or
        // the first non-empty one when there is no pick.
        for(int index = 0; index < handler.size() && resource == null; index++)
        {
            net.neoforged.neoforge.transfer.resource.Resource each = handler.getResource(index);
            if(!each.isEmpty() && (pick == null || each.equals(pick))) resource = each;
        }
        if(resource == null) return display;

        // Scales the library's fill ratio to the book's capacity, at least 1: 300 of 1000 with a
        // 64 capacity gives round(19.2) = 19.
        int amount = (int)Math.max(1, Math.round((double)totals[0] / totals[1] * storage.capacity()));
        fill(storage, type, resource, amount);
        return display;
    }

    @SuppressWarnings("unchecked")
    private static <R extends net.neoforged.neoforge.transfer.resource.Resource> void fill(
        ItemTransportStorage storage, TransportType<R> type,
        net.neoforged.neoforge.transfer.resource.Resource resource, int amount)
    {
        // Inserts in its own committed root transaction; the cast assumes `resource` belongs to
        // `type`.
        try(var transaction = net.neoforged.neoforge.transfer.transaction.Transaction.openRoot())
        {
            storage.handler(type).insert((R)resource, amount, transaction);
            transaction.commit();
        }
    }

    /** Whether the library still holds what {@code entry} points to. */
    public boolean has(DrawerEntry entry)
    {
        // An item entry matches loosely (`exact` false). For book and trade entries, `findBook`
        // returning null leaves the Optional empty. A type entry only needs some member to offer
        // that type.
        return switch(entry.kind())
        {
            case ITEM -> countMatching(entry.icon(), false) > 0;
            case BOOK, TRADE -> entry.book().map(this::findBook).isPresent();
            case TYPE -> entry.transportType() != null && typeHandler(entry.transportType()) != null;
        };
    }

    /** Closes every open card catalog except the one at {@code keep}. */
    public void closeDrawers(ServerLevel level, net.minecraft.core.BlockPos keep)
    {
        // An `OPEN` value of 0 means closed, so closed catalogs and the one at `keep` are skipped.
        // The close sound is played with a null player, so every nearby player hears it.
        for(CardCatalogBlockEntity catalog : catalogs())
        {
            net.minecraft.core.BlockPos pos = catalog.getBlockPos();
            net.minecraft.world.level.block.state.BlockState state = catalog.getBlockState();
            if(pos.equals(keep) || state.getValue(com.ixlevio.bibliomania.Blocks.CardCatalog.CardCatalogBlock.OPEN) == 0)continue;
            // UPDATE_ALL both notifies neighbours and sends the new state to clients.
            level.setBlock(pos, state.setValue(com.ixlevio.bibliomania.Blocks.CardCatalog.CardCatalogBlock.OPEN, 0), Block.UPDATE_ALL);
            level.playSound(null, pos, net.minecraft.sounds.SoundEvents.BARREL_CLOSE, net.minecraft.sounds.SoundSource.BLOCKS, 0.8f, 1f);
        }
    }

    /** Points every unlocked lectern at the entry; a trade entry also turns its
     *  villager book to that trade. */
    public void select(ServerLevel level, DrawerEntry entry)
    {
        // The trade page is turned before the lecterns are updated, and `bookUpdated` tells the
        // shelf that its stored stack changed.
        BookPlace place = entry.book().map(this::findBook).orElse(null);
        if(entry.kind() == DrawerEntry.Kind.TRADE && place != null)
        {
            net.minecraft.world.item.ItemStack ledger = place.shelf().getBook(place.slot());
            if(ledger.getItem() instanceof VillagerBookItem villagerBook)
            {
                villagerBook.setPage(ledger, entry.trade());
                place.shelf().bookUpdated(place.slot());
            }
        }
        // Locked lecterns are skipped. Item and type entries pick by content, while book and trade
        // entries show the found book only when `findBook` located it.
        for(ReadingLecternBlockEntity lectern : lecterns())
        {
            if(lectern.isLocked())continue;
            if(entry.kind() == DrawerEntry.Kind.ITEM)lectern.selectItem(level,entry.icon());
            else if(entry.kind() == DrawerEntry.Kind.TYPE)lectern.selectType(level,entry);
            else if(place != null)lectern.showBook(level,place.shelf(),place.slot());
        }
    }

    /** Clears the selection of every unlocked lectern. */
    public void clearSelection(ServerLevel level)
    {
        // Locked lecterns keep their selection.
        for(ReadingLecternBlockEntity lectern : lecterns())if(!lectern.isLocked())lectern.clearSelection(level);
    }


    public int getBookcaseCount()
    {
        return bookcaseCount;
    }

    public int getLecternCount()
    {
        return lecternCount;
    }

    public void serverTick(ServerLevel level)
    {
        // Scans are timed by game time, not by counting ticks, so after loading the first tick
        // scans at once.
        if(level.getGameTime() >= nextScan)
            scan(level);
    }

    /** Breadth-first flood from the six neighbours and the manual links, stopping
     *  each branch at a block that cannot join or that another library holds. */
    public void scan(ServerLevel level)
    {
        // The next scan is scheduled first, so calls from `toggle` also reset the timer.
        nextScan = level.getGameTime() + SCAN_TICKS;

        Set<BlockPos> found = new LinkedHashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        // The six neighbours seed the flood; positions may be queued more than once, and the
        // checks after `poll` discard repeats.
        for(Direction direction : Direction.values())
            queue.add(worldPosition.relative(direction));
        // Manual links seed the flood — how a library reaches across a gap.
        queue.addAll(linked);

        // Stops collecting at `maxMembers`, leaving further queued positions unvisited.
        while(!queue.isEmpty() && found.size() < maxMembers())
        {
            BlockPos pos = queue.poll();
            // Excluded positions are dropped even when reached through a manual link, and the
            // controller's own position never joins.
            if(pos.equals(worldPosition) || found.contains(pos) || removed.contains(pos))
                continue;
            // Unloaded positions are skipped, which ends that branch without loading it.
            if(!level.isLoaded(pos))
                continue;

            BlockEntity blockEntity = level.getBlockEntity(pos);
            if(!joins(blockEntity))
                continue;
            // Owned by another library: stop this branch.
            if(blockEntity instanceof LibraryMember member && inOtherLibrary(level, member, pos))
                continue;

            found.add(pos.immutable());
            // Only joined blocks enqueue their neighbours, so the flood travels through members
            // alone; gaps can be crossed only through `linked`.
            for(Direction direction : Direction.values())
                queue.add(pos.relative(direction));
        }

        // Anything that just dropped out of the set releases its link.
        for(BlockPos old : members)
        {
            if(found.contains(old) || !level.isLoaded(old))
                continue;
            if(level.getBlockEntity(old) instanceof LibraryMember member && worldPosition.equals(member.getLibrary()))
                member.setLibrary(null);
        }

        int bookcases = 0;
        int lecterns = 0;
        for(BlockPos pos : found)
        {
            // Every found position was loaded during the flood; each member is told it belongs
            // here again on every scan.
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if(blockEntity instanceof LibraryMember member)
                member.setLibrary(worldPosition);
            // Chiseled shelves count as bookcases too.
            if(blockEntity instanceof BookcaseBlockEntity || blockEntity instanceof ChiseledBookShelfBlockEntity)
                bookcases++;
            if(blockEntity instanceof ReadingLecternBlockEntity)
                lecterns++;
        }

        // Both views are replaced together, and only after the released members were handled.
        members = List.copyOf(found);
        memberSet = Set.copyOf(found);

        // Rechecked on every scan, once the members are known.
        setFueled(hasFuel());

        // Syncs only when a count changed.
        if(bookcases != bookcaseCount || lecterns != lecternCount)
        {
            bookcaseCount = bookcases;
            lecternCount = lecterns;
            sync();
        }
    }

    /** True when {@code pos} belongs to a different, still-live controller. */
    private boolean inOtherLibrary(ServerLevel level, LibraryMember member, BlockPos pos)
    {
        BlockPos other = member.getLibrary();
        if(other == null || other.equals(worldPosition) || !level.isLoaded(other))
            return false;
        return level.getBlockEntity(other) instanceof LibraryControllerBlockEntity controller
                && controller.isMember(pos);
    }

    // ======== Manual linking ========

    public enum LinkChange
    {
        LINKED,
        UNLINKED,
        REMOVED,
        RESTORED,
        TOO_FAR,
        NOT_A_MEMBER
    }

    /** Linking a block reaches it even across an air gap. Linking one the
     *  auto-scan reaches excludes it instead, and re-linking restores it. */
    public LinkChange toggle(ServerLevel level, BlockPos pos)
    {
        BlockPos target = pos.immutable();
        LinkChange change;
        if(linked.remove(target))
            change = LinkChange.UNLINKED;
        else if(removed.remove(target))
            change = LinkChange.RESTORED;
        else if(memberSet.contains(target))
        {
            removed.add(target);
            change = LinkChange.REMOVED;
        }
        else
        {
            if(!joins(level.getBlockEntity(target)))
                return LinkChange.NOT_A_MEMBER;
            // Example: with a range of 8 and the controller at x = 0, a target at x = 9 is refused
            // whatever its y and z.
            if(Math.abs(target.getX() - worldPosition.getX()) > linkRange()
                    || Math.abs(target.getY() - worldPosition.getY()) > linkRange()
                    || Math.abs(target.getZ() - worldPosition.getZ()) > linkRange())
                return LinkChange.TOO_FAR;
            linked.add(target);
            change = LinkChange.LINKED;
        }

        setChanged();
        scan(level);
        return change;
    }

    @Override
    public boolean isLocked()
    {
        return locked;
    }

    @Override
    public void setLocked(boolean newLocked)
    {
        // Syncs on every call, even when the value does not change.
        locked = newLocked;
        sync();
    }

    /** Releases the members before this block is removed, so they are not left
     *  waiting for a scan to notice. */
    public void preRemoveSideEffects(BlockPos pos, BlockState state)
    {
        // Clears only members whose library is the given `pos`, so members already claimed by
        // another controller keep that claim.
        if(level == null)
            return;
        for(BlockPos member : members)
        {
            if(level.isLoaded(member)
                    && level.getBlockEntity(member) instanceof LibraryMember libraryMember
                    && pos.equals(libraryMember.getLibrary()))
                libraryMember.setLibrary(null);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output)
    {
        // `members`, `memberSet` and `nextScan` are not written; membership is rebuilt by the
        // first scan after loading.
        super.saveAdditional(output);
        output.store(TAG_LINKED, BlockPos.CODEC.listOf(), List.copyOf(linked));
        output.store(TAG_REMOVED, BlockPos.CODEC.listOf(), List.copyOf(removed));
        output.putBoolean(TAG_LOCKED, locked);
        output.putInt(TAG_BOOKCASES, bookcaseCount);
        output.putInt(TAG_LECTERNS, lecternCount);
        output.store(TAG_DISPLAY_BOOK, net.minecraft.world.item.ItemStack.OPTIONAL_CODEC, displayBook);
        output.putLong(TAG_KNOWLEDGE, knowledge);
        output.putBoolean(TAG_FUELED, fueled);
        tints.save(output);
    }

    @Override
    protected void loadAdditional(ValueInput input)
    {
        super.loadAdditional(input);
        // The sets are cleared before reading, so loading replaces the saved links and exclusions
        // instead of merging into them.
        linked.clear();
        linked.addAll(input.read(TAG_LINKED, BlockPos.CODEC.listOf()).orElse(List.of()));
        removed.clear();
        removed.addAll(input.read(TAG_REMOVED, BlockPos.CODEC.listOf()).orElse(List.of()));
        locked = input.getBooleanOr(TAG_LOCKED, false);
        bookcaseCount = input.getIntOr(TAG_BOOKCASES, 0);
        lecternCount = input.getIntOr(TAG_LECTERNS, 0);
        displayBook = input.read(TAG_DISPLAY_BOOK, net.minecraft.world.item.ItemStack.OPTIONAL_CODEC)
                        .orElse(net.minecraft.world.item.ItemStack.EMPTY);
        // Missing values default to an empty balance and to fueled.
        knowledge = input.getLongOr(TAG_KNOWLEDGE, 0);
        fueled = input.getBooleanOr(TAG_FUELED, true);
        // On the client, tints are only reloaded when the stored color differs.
        if(level == null || !level.isClientSide()
                || input.getIntOr("color", -1) != tints.getColor(0))
            tints.load(input);
    }

    /**
     * Hands the reading to `BibliomaniaReadings.libraryMembers`, which receives this controller.
     */
    public java.util.List<net.minecraft.network.chat.Component> readOnServer(net.minecraft.server.level.ServerLevel level,
        net.minecraft.core.BlockPos pos, net.minecraft.world.entity.player.Player player)
    {
        return BibliomaniaReadings.libraryMembers(level, this);
    }
}
