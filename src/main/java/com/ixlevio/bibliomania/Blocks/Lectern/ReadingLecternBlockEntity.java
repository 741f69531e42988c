package com.ixlevio.bibliomania.Blocks.Lectern;

import com.ixlevio.bibliomania.Atlas.AtlasItem;
import com.ixlevio.bibliomania.Blocks.Book.BookBlock;
import com.ixlevio.bibliomania.Blocks.Bookcase.BookcaseBlockEntity;
import com.ixlevio.bibliomania.Blocks.Bookcase.ShelvedBook;
import com.ixlevio.bibliomania.Blocks.CardCatalog.DrawerEntry;
import com.ixlevio.bibliomania.Blocks.Library.LibraryControllerBlockEntity;
import com.ixlevio.bibliomania.Blocks.Library.LibraryCosts;
import com.ixlevio.bibliomania.Blocks.Library.LibraryLink;
import com.ixlevio.bibliomania.Blocks.Library.LibraryMember;
import com.ixlevio.bibliomania.Blocks.libBlockEntityRegistry;
import com.ixlevio.mowlib.blockentity.CBSyncedBlockEntity;
import com.ixlevio.mowlib.display.ISpinningItemHolder;
import com.ixlevio.mowlib.paging.IPageHolder;
import com.ixlevio.mowlib.paging.IPagedStorageItem;
import com.ixlevio.mowlib.paging.PagedContents;
import com.ixlevio.mowlib.tint.CBTintData;
import com.ixlevio.mowlib.tint.ITintHolder;
import com.ixlevio.mowlib.transport.TransportTypes;
import com.ixlevio.mowlib.workcard.IWorkCard;
import com.ixlevio.mowlib.workcard.IWorkCardHolder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.resource.ResourceStack;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jetbrains.annotations.Nullable;

/**
 * The block entity of a {@linkplain ReadingLecternBlock reading lectern}. It
 * pages through the books shelved in the bookcases its work card covers (or,
 * when linked, the bookcases of its library) and shows the current page's item.
 * A lectern may also show a library-wide selection of one item or one type.
 */
public class ReadingLecternBlockEntity extends CBSyncedBlockEntity implements ITintHolder, IWorkCardHolder, IPageHolder, ISpinningItemHolder, LibraryMember
{
	/** <p>Range handed to the work card when collecting positions.</p> */
	public static final int RANGE = 16;

	/** <p>Ticks between rescans of the card's area.</p> */
	private static final int RESCAN_TICKS = 100;

	/** <p>How often, in ticks, the shown page is refreshed.</p> */
	private static final int REFRESH_TICKS = 10;

	private static final String TAG_CARD = "card";
	private static final String TAG_PAGE = "page";
	private static final String TAG_PAGES = "pages";
	private static final String TAG_SHOWN = "shown";
	private static final String TAG_AMOUNT = "amount";
	private static final String TAG_BOOK = "book";
	private static final String TAG_BOOK_PAGE = "book_page";
	private static final String TAG_SELECTED_ITEM = "selected_item";
	private static final String TAG_SELECTED_TYPE = "selected_type";

	private final CBTintData tints;
	private final LibraryLink libraryLink = new LibraryLink(this::libraryChanged);

	/** <p>The card. Empty lectern combs nothing.</p> */
	private ItemStack card = ItemStack.EMPTY;

	/** <p>Which page of the whole sheaf is showing.</p> */
	private int page;

	/** <p>Bookcase positions found by the last rescan.</p> */
	private List<BlockPos> cases = List.of();

	public ReadingLecternBlockEntity(BlockPos pos, BlockState state)
	{
		super(libBlockEntityRegistry.READING_LECTERN.get(), pos, state);
		tints = new CBTintData(this, 1);
	}

	/**
	 * bookPage is -1 when a whole book is shown, otherwise a page index of that book.
	 */
	public record Page(BookcaseBlockEntity shelf, int slot, int bookPage) {}

	public ItemStack getCard() { return card; }

	public boolean hasCard() { return !card.isEmpty(); }

	/** <p>Swap the card and return the previous one. The area is rescanned on
	 * the next tick.</p> */
	public ItemStack swapCard(ItemStack newCard)
	{
		ItemStack old = card;
		card = newCard;
		// Zero makes the next server tick rescan. The refresh below still uses the old scan unless
		// the lectern is linked.
		nextScan = 0L;
		if (level instanceof ServerLevel serverLevel) refresh(serverLevel, true);
		setChanged();
		return old;
	}

	/**
	 * The full width of the card's area is 32.
	 */
	public int getMaxAreaSize() { return RANGE * 2; }

	/** <p>The bookcases this lectern pages through: the library's when linked,
	 * otherwise the loaded ones found by the last rescan.</p> */
	public List<BookcaseBlockEntity> cases()
	{
		LibraryControllerBlockEntity library = library(level, worldPosition);
		// A linked library replaces the card's area entirely.
		if (library != null) return library.bookcases();
		List<BookcaseBlockEntity> found = new ArrayList<>();
		if (level == null) return found;
		for (BlockPos pos : cases)
		{
			// Unloaded positions are skipped, so cases in unloaded chunks drop out of paging until
			// loaded again.
			if (!level.isLoaded(pos)) continue;
			if (level.getBlockEntity(pos) instanceof BookcaseBlockEntity shelf) found.add(shelf);
		}
		return found;
	}

	/** <p>Sweep the card's region and keep the cases inside it, in the order
	 * the card lists them.</p> */
	private void rescan()
	{
		if (level == null || !(card.getItem() instanceof IWorkCard workCard))
		{
			cases = List.of();
			return;
		}
		// A linked set keeps the card's order and drops duplicate positions; positions are made
		// immutable before they are kept.
		Set<BlockPos> found = new LinkedHashSet<>();
		for (BlockPos pos : workCard.getPositions(card, this, RANGE))
		{
			if (!level.isLoaded(pos)) continue;
			if (level.getBlockEntity(pos) instanceof BookcaseBlockEntity)
				found.add(pos.immutable());
		}
		cases = List.copyOf(found);
	}

	/** <p>The pages a book shows its reader, in order.</p>
	 * <ul>
	 *   <li>An {@link IPagedStorageItem} book shows its non-empty pages.</li>
	 *   <li>Any other book shows itself as one whole book, {@code -1}.</li>
	 *   <li>An empty slot or an atlas shows no pages at all.</li>
	 * </ul> */
	private static List<Integer> shownPages(ItemStack book)
	{
		// Atlases count as no pages, so they are skipped in counting and paging.
		if (book.isEmpty() || book.getItem() instanceof AtlasItem) return List.of();
		if (book.getItem() instanceof IPagedStorageItem paged)
		{
			PagedContents contents = paged.contents(book);
			List<Integer> pages = new ArrayList<>();
			for (int page = 0; page < contents.pages(); page++)
			{
				if (!contents.stack(page).isEmpty()) pages.add(page);
			}
			return pages;
		}
		return List.of(-1);
	}

	/** <p>How many pages a book shows its reader. No pages, no page: an empty
	 * slot, and an atlas.</p> */
	private static int pagesOf(ItemStack book)
	{
		return shownPages(book).size();
	}

	private int countPages()
	{
		int total = 0;
		for (BookcaseBlockEntity shelf : cases())
		{
			// Every case is read as six slots. countPages, resolve and showBook must walk the same
			// cases and slots in the same order, or page indexes stop matching.
			for (int slot = 0; slot < BookcaseBlockEntity.SLOTS; slot++)
			{
				total += pagesOf(shelf.getBook(slot));
			}
		}
		return total;
	}

	/** <p>Walk {@code index} pages across every shelf, in card order.</p> */
	@Nullable
	public Page resolve(int index)
	{
		if (index < 0) return null;
		int remaining = index;
		for (BookcaseBlockEntity shelf : cases())
		{
			for (int slot = 0; slot < BookcaseBlockEntity.SLOTS; slot++)
			{
				List<Integer> pages = shownPages(shelf.getBook(slot));
				// Pages are counted per slot in case order. With slots showing 3, 0 and 1 pages,
				// index 3 lands on the third slot's whole book (-1).
				if (remaining < pages.size()) return new Page(shelf, slot, pages.get(remaining));
				remaining -= pages.size();
			}
		}
		return null;
	}

	/** <p>The page we are on, if it still exists.</p> */
	@Nullable
	public Page currentPage() { return resolve(page); }

	// ==========
	// Withdrawal
	// ==========

	@Nullable private ItemStack selectedItem;
	private boolean exact;
	@Nullable private DrawerEntry selectedType;

	/** <p>Whether a selected item is matched exactly. Default false.</p> */
	public boolean isExact() { return exact; }

	public boolean toggleExact()
	{
		exact = !exact;
		if (level instanceof ServerLevel serverLevel) refresh(serverLevel, true);
		else setChanged();
		return exact;
	}

	/** <p>The whole library, filtered to one item. {@link #take} pulls from
	 * wherever in the library that item is.</p> */
	public void selectItem(ServerLevel level, ItemStack item)
	{
		selectedType = null;
		// A one-count copy is the match key, so later changes to the given stack do not affect the
		// selection.
		selectedItem = item.copyWithCount(1);
		refresh(level, true);
	}

	/** <p>One type the library shelves, named by a card catalogue entry.</p> */
	public void selectType(ServerLevel level, DrawerEntry entry)
	{
		selectedItem = null;
		selectedType = entry;
		refresh(level, true);
	}

	@Nullable
	public DrawerEntry typeSelection() { return selectedType != null && library(level, worldPosition) != null ? selectedType : null; }

	public boolean showsType() { return shownCapacity >= 0L; }

	/** <p>The capacity reported for the selected type, or {@code -1} when no
	 * type is shown.</p> */
	public long getShownCapacity() { return shownCapacity; }

	/** <p>Drop any selection and turn to the first page of the book in the
	 * given slot of the given case.</p> */
	public void showBook(ServerLevel level, BookcaseBlockEntity shelf, int slot)
	{
		selectedItem = null;
		selectedType = null;
		int index = 0;
		for (BookcaseBlockEntity each : cases())
		{
			for (int s = 0; s < BookcaseBlockEntity.SLOTS; s++)
			{
				// The index is taken before this slot's pages are added, so it is the book's first
				// page. If the slot is not found, the page stays as it was.
				if (each == shelf && s == slot) { page = index; refresh(level, true); return; }
				index += pagesOf(each.getBook(s));
			}
		}
		refresh(level, true);
	}

	public void clearSelection(ServerLevel level)
	{
		if (selectedItem == null && selectedType == null) return;
		selectedItem = null;
		selectedType = null;
		refresh(level, true);
	}

	/** <p>Whether the lectern shows a whole book rather than one page of it or
	 * a library selection.</p> */
	public boolean showsWholeBook()
	{
		// WHOLE_LIBRARY is -2, so a library selection never counts as a whole book here.
		return shownBookPage == -1;
	}

	/** <p>Whether the current page is a whole book, and no library selection
	 * is active.</p> */
	public boolean isBookOpen(ServerLevel level)
	{
		// A stored selection hides the book only while the lectern is linked to a library.
		if ((selectedItem != null || selectedType != null) && library(level, worldPosition) != null) return false;
		Page current = currentPage();
		return current != null && current.bookPage() < 0;
	}

	@Override
	public void turnPage(int direction)
	{
		// A locked lectern ignores page turns, sneaking or not.
		if (isLocked()) return;
		// A sneaking reader turns the book on the lectern.
		if (level instanceof ServerLevel serverLevel
			&& sneakingReader(serverLevel)
			&& LecternActions.turnBookPage(serverLevel, direction, this))
		{
			return;
		}
		// Otherwise, or when the book cannot turn, the lectern's own page turns.
		IPageHolder.super.turnPage(direction);
	}

	/** <p>Whether a sneaking player within eight blocks is looking at this
	 * lectern.</p> */
	private boolean sneakingReader(ServerLevel level)
	{
		for (Player player : level.players())
		{
			if (!player.isShiftKeyDown()) continue;
			// Squared distances are compared, so 8 blocks is 64.
			if (player.distanceToSqr(center()) > 8D * 8D) continue;
			// The pick ignores fluids and uses the player's own reach.
			if (!(player.pick(player.blockInteractionRange(), 1F, false) instanceof BlockHitResult hit)) continue;
			if (hit.getBlockPos().equals(worldPosition)) return true;
		}
		return false;
	}

	private Vec3 center() { return new Vec3(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5); }

	public int getPageCount() { return pageCount; }

	public int getPage() { return page; }

	public void setPage(int newPage)
	{
		selectedItem = null;
		selectedType = null;
		// floorMod wraps both ways. With 5 pages, -1 becomes 4 and 5 becomes 0; with no pages the
		// page is 0.
		page = pageCount <= 0 ? 0 : Math.floorMod(newPage, pageCount);
		setChanged();
		if (level instanceof ServerLevel serverLevel) refresh(serverLevel, true);
	}

	/** <p>What we last worked out about the book on the lectern; synced to the
	 * client for rendering.</p> */
	private int pageCount;
	private ItemStack shown = ItemStack.EMPTY;
	private int shownAmount;
	/** <p>The book this lectern shows.</p> */
	private ItemStack shownBook = ItemStack.EMPTY;
	private int shownBookPage = -1;
	private long shownCapacity = -1L;

	/** <p>{@link #shownBookPage} while a library-wide selection is shown.</p> */
	public static final int WHOLE_LIBRARY = -2;

	public ItemStack getShown() { return shown; }

	/** <p>How many of the shown item there are, from the last refresh.</p> */
	public int getShownAmount() { return shownAmount; }

	/** <p>The book the lectern shows — the current book as it stands, or the
	 * book built for a selected type.</p> */
	public ItemStack getShownBook() { return shownBook; }

	/** <p>{@code -1} for a whole book, {@link #WHOLE_LIBRARY} for a library
	 * selection, otherwise the page of the book shown.</p> */
	public int getShownBookPage() { return shownBookPage; }

	public ItemStack getDisplayedItem() { return shown; }

	public double getDisplayHeight()
	{
		// The displayed item floats at 1.25 blocks.
		return 1D + 0.25D;
	}

	/** <p>The stack the cached display book was built from.</p> */
	private ItemStack displayBookStack = ItemStack.EMPTY;

	/** <p>A block entity built from the shown book, for rendering it on the
	 * lectern. Cached per shown stack and carrying the item's components.
	 * </p><p>{@code null} when there is no level, nothing is shown, a single
	 * page is shown, or the book is not a block with a block entity.</p> */
	@Nullable
	public BlockEntity getDisplayBook()
	{
		// Only a whole book (-1) or a type selection is rendered as a book; single pages and item
		// selections are not.
		if (level == null || (shownBookPage != -1 && !showsType()) || shownBook.isEmpty()) return null;
		// The cache is kept only while the shown stack still matches the stack it was built from.
		if (displayBook != null && ItemStack.matches(displayBookStack, shownBook)) return displayBook;
		displayBookStack = shownBook.copy();
		// The old entity is dropped before any early return, so a stale book is never reused for a
		// different stack.
		displayBook = null;
		if (!(shownBook.getItem() instanceof BlockItem item)) return null;
		if (!(item.getBlock() instanceof EntityBlock entityBlock)) return null;
		// The book faces the way the lectern does.
		BlockState state = item.getBlock().defaultBlockState();
		if (state.hasProperty(BookBlock.FACING)) state = state.setValue(BookBlock.FACING, getBlockState().getValue(ReadingLecternBlock.FACING));
		if (state.hasProperty(BookBlock.THICKNESS) && shownBook.getItem() instanceof ShelvedBook shelved)
		{
			float fullness = shelved.shelfFullness(shownBook);
			// A negative fullness leaves the block's default thickness.
			if (fullness >= 0F) state = state.setValue(BookBlock.THICKNESS, BookBlock.thicknessFor(fullness));
		}
		BlockEntity book = entityBlock.newBlockEntity(worldPosition, state);
		if (book == null) return null;
		book.setLevel(level);
		book.applyComponentsFromItemStack(shownBook);
		displayBook = book;
		return book;
	}

	@Nullable private BlockEntity displayBook;

	// ====
	// Tick
	// ====

	public void serverTick(ServerLevel level)
	{
		long now = level.getGameTime();
		// nextScan starts at 0, so the first tick after load always rescans.
		if (now >= nextScan)
		{
			nextScan = now + RESCAN_TICKS;
			rescan();
		}
		// Refreshes fall on game times divisible by 10, not ten ticks after the last forced
		// refresh.
		if (now % REFRESH_TICKS == 0L) refresh(level, false);
	}

	public void refresh(ServerLevel level, boolean force)
	{
		// The page count is kept current even while a selection is shown, so clearing the
		// selection pages correctly.
		int count = countPages();
		// A selection only applies while the lectern belongs to a library.
		LibraryControllerBlockEntity library = library(level, worldPosition);
		// A type entry without a transport type falls through to the item or page view.
		if (selectedType != null && library != null && selectedType.transportType() != null)
		{
			// The glint marks the shown icon as a library selection rather than a page.
			ItemStack glinting = selectedType.icon().copyWithCount(1);
			glinting.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
			// Computed once: the shown book is built from the same totals.
			long[] totals = library.typeTotals(selectedType.transportType(), selectedType.filter());
			// Totals are longs but the shown amount is an int, so large totals are capped;
			// 3,000,000,000 becomes 2,147,483,647.
			int total = (int) Math.min(Integer.MAX_VALUE, totals[0]);
			ItemStack book = library.typeDisplayBook(
				selectedType.transportType(), selectedType.filter(), totals);
			boolean changed = force || count != pageCount || total != shownAmount
				|| totals[1] != shownCapacity
				|| shownBookPage != WHOLE_LIBRARY
				|| !ItemStack.matches(glinting, shown) || !ItemStack.matches(book, shownBook);
			pageCount = count;
			shown = glinting;
			shownAmount = total;
			shownCapacity = totals[1];
			shownBook = book;
			shownBookPage = WHOLE_LIBRARY;
			if (changed)
			{
				setChanged();
				level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
			}
			return;
		}
		// -1 means no type is shown, so showsType turns false for every other view.
		shownCapacity = -1L;
		if (selectedItem != null && library != null)
		{
			ItemStack glinting = selectedItem.copyWithCount(1);
			glinting.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
			int total = (int) Math.min(Integer.MAX_VALUE, library.countMatching(selectedItem, exact));
			boolean changed = force || count != pageCount || total != shownAmount
				|| shownBookPage != WHOLE_LIBRARY
				|| !ItemStack.matches(glinting, shown);
			pageCount = count;
			shown = glinting;
			shownAmount = total;
			// With no book and a page of WHOLE_LIBRARY, getDisplayBook returns null for an item
			// selection.
			shownBook = ItemStack.EMPTY;
			shownBookPage = WHOLE_LIBRARY;
			if (changed)
			{
				setChanged();
				level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
			}
			return;
		}
		// No selection: show the current page, clamped to the pages that exist.
		int open = count <= 0 ? 0 : Math.min(page, count - 1);
		Page current = resolve(open);
		ItemStack newShown = ItemStack.EMPTY;
		int newAmount = 0;
		ItemStack newBook = ItemStack.EMPTY;
		int newBookPage = -1;
		if (current != null)
		{
			ItemStack book = current.shelf().getBook(current.slot());
			newBook = book.copy();
			newBookPage = current.bookPage();
			if (newBookPage < 0)
			{
				newShown = book.copyWithCount(1);
				newAmount = 1;
			}
			else if (book.getItem() instanceof IPagedStorageItem paged)
			{
				PagedContents contents = paged.contents(book);
				ResourceStack<ItemResource> stack = contents.stack(newBookPage);
				newShown = stack.isEmpty() ? ItemStack.EMPTY : stack.resource().toStack(1);
				newAmount = stack.amount();
			}
		}
		// open != page makes a clamped page get saved and synced even when nothing shown has
		// changed.
		boolean changed = force || count != pageCount || open != page
			|| newAmount != shownAmount || newBookPage != shownBookPage
			|| !ItemStack.matches(newShown, shown) || !ItemStack.matches(newBook, shownBook);
		pageCount = count;
		page = open;
		shown = newShown;
		shownAmount = newAmount;
		shownBook = newBook;
		shownBookPage = newBookPage;
		if (changed)
		{
			setChanged();
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
		}
	}

	private long nextScan;

	// ===
	// Use
	// ===

	/**
	 * <p>Insert the given stack into the bookcases, one case after another.
	 * Consumes from the given stack and returns how much was stored.</p>
	 */
	public int store(ItemStack stack)
	{
		if (stack.isEmpty()) return 0;
		int stored = 0;
		for (BookcaseBlockEntity shelf : cases())
		{
			ResourceHandler<ItemResource> items = shelf.handler(TransportTypes.ITEMS.get());
			if (items == null) continue;
			// Pay for exactly what this call inserts; if the library cannot be
			// paid, the insertion is rolled back and storing stops.
			try (Transaction transaction = Transaction.openRoot())
			{
				// Each case is offered only what is still unstored.
				int inserted = items.insert(ItemResource.of(stack), stack.getCount() - stored, transaction);
				LibraryControllerBlockEntity library = level == null ? null : library(level, worldPosition);
				if (inserted > 0 && library != null && !library.payFor(
					LibraryCosts.Operation.INSERT, TransportTypes.ITEMS.get(),
					ItemResource.of(stack), inserted, worldPosition, transaction)) break;
				stored += inserted;
				transaction.commit();
			}
			if (stored >= stack.getCount()) break;
		}
		// The stack shrinks only after the loop; the loop relies on its original count.
		stack.shrink(stored);
		if (stored > 0 && level instanceof ServerLevel serverLevel) refresh(serverLevel, false);
		return stored;
	}

	/**
	 * <p>Take up to {@code amount} of what this lectern displays ({@link #getShown}).
	 * A selected item is extracted wherever the library holds it; otherwise only
	 * the current page of a paged book can be taken from.
	 * </p>Returns what was taken ({@link ItemStack#EMPTY} when nothing is).
	 */
	public ItemStack take(int amount)
	{
		LibraryControllerBlockEntity library = level instanceof ServerLevel ? library(level, worldPosition) : null;
		if (selectedItem != null && library != null)
		{
			// One call takes at most one stack of the selected item.
			ItemStack taken = library.extractMatching(selectedItem, Math.min(amount,
				selectedItem.getMaxStackSize()), exact, worldPosition);
			if (level instanceof ServerLevel serverLevel) refresh(serverLevel, false);
			return taken;
		}
		Page current = currentPage();
		// A whole book has no page contents to take from.
		if (current == null || current.bookPage() < 0) return ItemStack.EMPTY;
		ResourceHandler<ItemResource> items = current.shelf().bookHandler(current.slot(), TransportTypes.ITEMS.get());
		// The page index may exceed what the book's handler holds; that yields nothing.
		if (items == null || current.bookPage() >= items.size()) return ItemStack.EMPTY;
		ItemResource resource = items.getResource(current.bookPage());
		if (resource.isEmpty()) return ItemStack.EMPTY;
		// Extraction and payment share one transaction; an unpaid extraction is
		// rolled back.
		int extracted;
		try (Transaction transaction = Transaction.openRoot())
		{
			extracted = items.extract(current.bookPage(), resource,
				Math.min(amount, resource.toStack(1).getMaxStackSize()), transaction);
			LibraryControllerBlockEntity paying = level == null ? null : library(level, worldPosition);
			if (extracted > 0 && paying != null && !paying.payFor(
				LibraryCosts.Operation.EXTRACT, TransportTypes.ITEMS.get(),
				resource, extracted, worldPosition, transaction)) extracted = 0;
			else transaction.commit();
		}
		if (level instanceof ServerLevel serverLevel) refresh(serverLevel, false);
		return extracted > 0 ? resource.toStack(extracted) : ItemStack.EMPTY;
	}

	// =======
	// Library
	// =======

	@Override
	@Nullable
	public BlockPos getLibrary() { return libraryLink.library(); }

	@Override
	public void setLibrary(@Nullable BlockPos controller) { libraryLink.setLibrary(controller); }

	@Override
	public boolean isLocked() { return libraryLink.locked(); }

	/** <p>Also keeps the block's {@code LOCKED} state in step on the server.</p> */
	@Override
	public void setLocked(boolean locked)
	{
		libraryLink.setLocked(locked);
		// Only the server changes the block state, and only when it differs; UPDATE_ALL updates
		// neighbours and clients.
		if (level != null && !level.isClientSide() && getBlockState().hasProperty(ReadingLecternBlock.LOCKED)
			&& getBlockState().getValue(ReadingLecternBlock.LOCKED) != locked)
		{
			level.setBlock(worldPosition, getBlockState().setValue(ReadingLecternBlock.LOCKED, locked), Block.UPDATE_ALL);
		}
	}

	private void libraryChanged()
	{
		setChanged();
		if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
	}

	// ====
	// Palette (see ITintHolder)
	// ====

	public int getColor(int region) { return tints.getColor(region); }

	public void setColor(int region, int color) { tints.setColor(region, color); }

	public int getTint(int tintIndex) { return tints.getTint(tintIndex); }

	@Override
	protected void applyImplicitComponents(DataComponentGetter components)
	{
		super.applyImplicitComponents(components);
		tints.applyItemColor(components, 0);
	}

	@Override
	protected void collectImplicitComponents(DataComponentMap.Builder components)
	{
		super.collectImplicitComponents(components);
		tints.collectItemColor(components);
	}

	/** <p>Drops the card when the lectern is removed.</p> */
	public void preRemoveSideEffects(BlockPos pos, BlockState state)
	{
		// A copy is dropped; the card field itself is left as it is.
		if (level == null || card.isEmpty()) return;
		Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), card.copy());
	}

	// ====
	// Save & sync
	// ====

	@Override
	protected void saveAdditional(ValueOutput output)
	{
		super.saveAdditional(output);
		output.store(TAG_CARD, ItemStack.OPTIONAL_CODEC, card);
		output.putInt(TAG_PAGE, page);
		output.putInt(TAG_PAGES, pageCount);
		output.store(TAG_SHOWN, ItemStack.OPTIONAL_CODEC, shown);
		output.putInt(TAG_AMOUNT, shownAmount);
		output.store(TAG_BOOK, ItemStack.OPTIONAL_CODEC, shownBook);
		output.putInt(TAG_BOOK_PAGE, shownBookPage);
		output.putLong("capacity", shownCapacity);
		output.putBoolean("exact", exact);
		// Selections are written only when set, so a missing key reads back as no selection.
		if (selectedItem != null) output.store(TAG_SELECTED_ITEM, ItemStack.CODEC, selectedItem);
		if (selectedType != null) output.store(TAG_SELECTED_TYPE, DrawerEntry.CODEC, selectedType);
		tints.save(output);
		libraryLink.save(output);
	}

	@Override
	protected void loadAdditional(ValueInput input)
	{
		super.loadAdditional(input);
		card = input.read(TAG_CARD, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
		page = input.getIntOr(TAG_PAGE, 0);
		pageCount = input.getIntOr(TAG_PAGES, 0);
		shown = input.read(TAG_SHOWN, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
		shownAmount = input.getIntOr(TAG_AMOUNT, 0);
		shownBook = input.read(TAG_BOOK, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
		shownBookPage = input.getIntOr(TAG_BOOK_PAGE, -1);
		shownCapacity = input.getLongOr("capacity", -1L);
		exact = input.getBooleanOr("exact", false);
		selectedItem = input.read(TAG_SELECTED_ITEM, ItemStack.CODEC).orElse(null);
		selectedType = input.read(TAG_SELECTED_TYPE, DrawerEntry.CODEC).orElse(null);
		libraryLink.load(input);
		// On the client the tints are only reloaded when the synced color
		// differs from the current one.
		if (level == null || !level.isClientSide() || input.getIntOr("color", -1) != tints.getColor(0))
		{
			tints.load(input);
		}
	}
}
