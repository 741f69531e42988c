package com.ixlevio.bibliomania.Reading;

import com.ixlevio.bibliomania.Blocks.Book.PickupableBook;
import com.ixlevio.bibliomania.Blocks.Bookcase.BookcaseBlock;
import com.ixlevio.bibliomania.Blocks.Bookcase.BookcaseBlockEntity;
import com.ixlevio.bibliomania.Blocks.Bookcase.ShelvedBook;
import com.ixlevio.bibliomania.Blocks.CardCatalog.CardCatalogBlock;
import com.ixlevio.bibliomania.Blocks.CardCatalog.CardCatalogBlockEntity;
import com.ixlevio.bibliomania.Blocks.CardCatalog.DrawerEntry;
import com.ixlevio.bibliomania.Blocks.Deposit.StorageAccessPointBlockEntity;
import com.ixlevio.bibliomania.Blocks.Deposit.StorageDepositBlockEntity;
import com.ixlevio.bibliomania.Blocks.Lectern.ReadingLecternBlockEntity;
import com.ixlevio.bibliomania.Blocks.Library.LibraryControllerBlockEntity;
import com.ixlevio.bibliomania.Blocks.Library.LibraryCosts;
import com.ixlevio.bibliomania.Blocks.Requestor.PatternDispenserBlock;
import com.ixlevio.bibliomania.Blocks.Requestor.PatternHolder;
import com.ixlevio.bibliomania.Blocks.Requestor.RequestPattern;
import com.ixlevio.bibliomania.Blocks.Requestor.StorageDispenserBlockEntity;
import com.ixlevio.mowlib.reading.ReadingContext;
import com.ixlevio.mowlib.reading.ReadingPaper;
import com.ixlevio.mowlib.reading.ReadingPapers;
import com.ixlevio.mowlib.reading.ReadingRegistry;
import com.ixlevio.mowlib.transport.TransportType;
import com.ixlevio.mowlib.transport.TransportTypes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

import org.jetbrains.annotations.Nullable;

/**
 * Bibliomania's block reader for the {@link ReadingRegistry}, returning a
 * {@link ReadingPaper} for:
 * <ul>
 *   <li><b>Drawers</b>: the entry of the drawer that was hit. A trade drawer
 *       spells out both of its stacks.
 *   <li><b>Pickupable books</b>: read as the item they stand for.
 *   <li><b>Dispensers</b>: the request pattern.
 *   <li><b>Access points and controllers</b>: only the block's name.
 *   <li><b>Deposits</b>: the transport types they accept.
 *   <li><b>Reading lecterns</b>: the page on display.
 *   <li><b>Shelves</b>: the book that was hit, or every book on the shelf
 *       with its fullness.
 * </ul>
 * Also builds the library controller summaries.
 */
public final class BibliomaniaReadings {

    /** Cap on the number of lines in a library summary. */
    private static final int MAX_LINES = 16;

    private BibliomaniaReadings() {
    }

    /** Hooks the block reader into the registry. */
    public static void register() {
        ReadingRegistry.addBlockReader(BibliomaniaReadings::read);
    }

    /**
     * Decide what, if anything, this block says when read. Returns
     * {@code null} for blocks this reader does not handle.
     */
    @Nullable
    private static ReadingPaper read(ReadingContext context) {
        Level level = context.level();
        Player player = context.player();
        BlockState state = context.state();
        BlockEntity blockEntity = context.blockEntity();

        // Checks run in this order and the first match wins, so a block entity that fits several
        // cases is read by the earliest one.
        if (blockEntity instanceof CardCatalogBlockEntity catalog
                && state.getBlock() instanceof CardCatalogBlock catalogBlock) {
            // No entry in the drawer that was hit gives null, the same result as a block this
            // reader does not handle.
            DrawerEntry entry = catalog.drawer(catalogBlock.drawerAt(state, context.hit()));
            return entry == null ? null : ReadingPaper.of(readDrawer(entry, level, player));
        }
        if (blockEntity instanceof PickupableBook placed) {
            return ReadingPapers.item(placed.toItem(), level, player);
        }
        if (blockEntity instanceof PatternHolder holder
                && state.getBlock() instanceof PatternDispenserBlock) {
            return ReadingPaper.of(readPattern(state, holder,
                    PatternDispenserBlock.cellAt(state, context.hit(), holder), level, player));
        }
        if (blockEntity instanceof StorageAccessPointBlockEntity
                || blockEntity instanceof LibraryControllerBlockEntity) {
            // Access points and controllers only show their name here.
            return ReadingPaper.fromServer(List.of(state.getBlock().getName()));
        }
        if (blockEntity instanceof StorageDepositBlockEntity) {
            return ReadingPaper.of(readDeposit(state));
        }
        if (blockEntity instanceof ReadingLecternBlockEntity lectern) {
            return ReadingPaper.of(readLectern(state, lectern, level, player));
        }
        // The book under the cursor reads as an item; otherwise the whole
        // shelf is summarised.
        if (blockEntity instanceof BookcaseBlockEntity shelf
                && state.getBlock() instanceof BookcaseBlock bookcase) {
            int slot = bookcase.slotAt(state, context.hit(), shelf);
            // A negative slot means no book slot was hit, so the whole shelf is summarised
            // instead.
            ItemStack shelved = slot >= 0 ? shelf.getBook(slot) : ItemStack.EMPTY;
            return shelved.isEmpty()
                    ? ReadingPaper.of(readShelf(state, shelf))
                    : ReadingPapers.item(shelved.copy(), level, player);
        }
        return null;
    }

    /** Name, fullness and priority, then one row per occupied shelf slot. */
    private static List<Component> readShelf(BlockState state, BookcaseBlockEntity shelf) {
        List<Component> lines = new ArrayList<>();
        lines.add(state.getBlock().getName());
        float used = shelf.fullness();
        // A negative fullness means the shelf reports none, and the line is left out. For example,
        // 0.375 shows as 38.
        if (used >= 0) {
            lines.add(hud("shelf_used", Math.round(used * 100)));
        }
        if (shelf.getPriority() > 0) {
            lines.add(hud("priority", shelf.getPriority()));
        }
        boolean any = false;
        // Rows are numbered from 1 for display, so slot 0 shows as book 1.
        for (int slot = 0; slot < BookcaseBlockEntity.SLOTS; slot++) {
            ItemStack shelved = shelf.getBook(slot);
            if (shelved.isEmpty()) continue;
            any = true;
            // Books that track their own fill also report it. Books that
            // don't add no number.
            float fullness = shelved.getItem() instanceof ShelvedBook book
                    ? book.shelfFullness(shelved) : -1f;
            // The -1 sentinel set above selects the row without a percentage.
            lines.add(fullness >= 0
                    ? hud("shelf_book_full", slot + 1, shelved.getHoverName(), Math.round(fullness * 100))
                    : hud("shelf_book", slot + 1, shelved.getHoverName()));
        }
        if (!any) lines.add(hud("shelf_empty"));
        return lines;
    }

    /** The lines for one card catalog drawer entry, by its kind. */
    private static List<Component> readDrawer(DrawerEntry entry, Level level, Player player) {
        List<Component> lines = new ArrayList<>();
        switch (entry.kind()) {
            case ITEM -> lines.addAll(tooltip(entry.icon(), level, player));
            case TYPE -> {
                entry.title().ifPresent(lines::add);
                // The type name falls back to the title, then to an empty component, so this line
                // is always added.
                Component typeName = entry.subject()
                        .orElse(entry.title().orElse(Component.empty()));
                lines.add(hud("drawer_type", typeName));
            }
            case BOOK -> {
                entry.title().ifPresent(lines::add);
                entry.subject().ifPresent(lines::add);
                lines.add(hud("drawer_book"));
            }
            case TRADE -> {
                entry.title().ifPresent(lines::add);
                // Both stacks of the trade, badge first, with their counts.
                lines.add(hud("drawer_trade_line",
                        entry.badge().getCount(), entry.badge().getHoverName(),
                        entry.icon().getCount(), entry.icon().getHoverName()));
                lines.add(hud("drawer_trade"));
            }
        }
        return lines;
    }

    /** The deposit's name and every registered transport type it accepts. */
    private static List<Component> readDeposit(BlockState state) {
        List<Component> lines = new ArrayList<>();
        lines.add(state.getBlock().getName());
        MutableComponent types = Component.empty();
        boolean first = true;
        // Every registered type is listed. The deposit's own state is not consulted. The first
        // flag keeps a comma from leading the list, and an empty registry leaves the list blank.
        for (TransportType<?> type : TransportTypes.REGISTRY) {
            if (!first) types.append(", ");
            types.append(type.getName());
            first = false;
        }
        lines.add(hud("deposit_accepts", types));
        return lines;
    }

    /**
     * Read a dispenser: the pattern item in use, then either its fluid mode
     * or its match mode and items. When the pattern has several items and
     * the clicked cell holds one, only that cell is named.
     */
    private static List<Component> readPattern(
            BlockState state, PatternHolder holder, int cell, Level level, Player player) {
        List<Component> lines = new ArrayList<>();
        lines.add(state.getBlock().getName());

        RequestPattern pattern = holder.pattern();
        if (!holder.inUse().isEmpty()) {
            lines.add(hud("pattern_in_use", holder.inUse().getHoverName()));
            // Remaining durability of the item in use, once it is damaged.
            if (holder.inUse().isDamaged()) {
                // Remaining uses over maximum. For example, max 250 with 40 damage shows 210 /
                // 250.
                lines.add(hud("pattern_durability",
                        holder.inUse().getMaxDamage() - holder.inUse().getDamageValue(),
                        holder.inUse().getMaxDamage()));
            }
        }

        // An empty pattern still shows the in-use item above, but no match mode.
        if (pattern.isEmpty()) {
            lines.add(hud("pattern_empty"));
            return lines;
        }

        // Fluid mode applies only when the pattern holds exactly one item and that item is a fluid
        // book. Any other pattern falls through to match mode.
        if (pattern.size() == 1
                && StorageDispenserBlockEntity.isFluidBook(pattern.item(0))) {
            FluidResource fluid = StorageDispenserBlockEntity.bookFluid(pattern.item(0));
            // An empty fluid book pumps instead of placing.
            lines.add(fluid.isEmpty()
                    ? hud("dispenser_pump")
                    : hud("dispenser_place", fluid.getHoverName()));
            return lines;
        }

        lines.add(hud(pattern.exact() ? "pattern_match_exact" : "pattern_match_fuzzy"));
        // A single-item pattern, or a click on an empty cell, lists every non-empty item instead.
        if (!pattern.item(cell).isEmpty() && pattern.size() > 1) {
            lines.add(hud("page_item", pattern.count(cell), pattern.item(cell).getHoverName()));
        } else {
            for (int slot = 0; slot < pattern.size(); slot++) {
                if (!pattern.item(slot).isEmpty()) {
                    lines.add(hud("page_item", pattern.count(slot), pattern.item(slot).getHoverName()));
                }
            }
        }
        return lines;
    }

    /**
     * The lectern's current page: a missing card or empty library is named,
     * otherwise the page number followed by what the page shows.
     */
    private static List<Component> readLectern(
            BlockState state, ReadingLecternBlockEntity lectern, Level level, Player player) {
        List<Component> lines = new ArrayList<>();
        Component name = state.getBlock().getName();
        // Both must be missing. A lectern with a library but no card goes on to its pages.
        if (!lectern.hasCard() && lectern.getLibrary() == null) {
            lines.add(name);
            lines.add(hud("lectern_no_card"));
            return lines;
        }
        if (lectern.getPageCount() <= 0) {
            lines.add(name);
            lines.add(hud("lectern_no_cases"));
            return lines;
        }

        // Pages are zero-based inside the lectern and one-based on screen. For example, page 0 of
        // 3 shows as 1/3.
        lines.add(Component.translatable("hud.bibliomania.page", name,
                lectern.getPage() + 1, lectern.getPageCount()));

        ItemStack book = lectern.getShownBook();
        if (lectern.showsType()) {
            // A view of the whole library, not of one book: name what is on
            // display and its amount against the capacity.
            lines.add(lectern.getShown().getHoverName());
            lines.add(hud("lectern_type_amount",
                    lectern.getShownAmount(), lectern.getShownCapacity()));
            lines.add(hud("lectern_whole_library"));
        } else if (lectern.getShownBookPage() == ReadingLecternBlockEntity.WHOLE_LIBRARY) {
            // A single item drawn from the whole library, with its match mode.
            ItemStack item = lectern.getShown();
            lines.add(hud("page_item", lectern.getShownAmount(), item.getHoverName()));
            lines.add(hud(lectern.isExact()
                    ? "pattern_match_exact" : "pattern_match_fuzzy"));
            if (worthReading(item)) {
                // The empty component is a blank separator line before the tooltip.
                lines.add(Component.empty());
                lines.addAll(tooltip(item, level, player));
            }
            lines.add(hud("lectern_whole_library"));
        } else if (lectern.showsWholeBook()) {
            // The whole book is on display: read the book itself.
            lines.addAll(tooltip(book, level, player));
        } else {
            ItemStack shown = lectern.getShown();
            if (shown.isEmpty()) {
                lines.add(hud("empty_page"));
            } else {
                lines.add(hud("page_item", lectern.getShownAmount(), shown.getHoverName()));
                if (worthReading(shown)) {
                    lines.add(Component.empty());
                    lines.addAll(tooltip(shown, level, player));
                }
            }
            if (!book.isEmpty()) {
                // The book page is zero-based and shown from 1.
                lines.add(hud("lectern_in", book.getHoverName(), lectern.getShownBookPage() + 1));
            }
        }
        return lines;
    }

    // ==============================================================
    // Controllers
    // ==============================================================

    /**
     * Per-type totals of the library: what it stores and how much room is
     * left. Stops adding types once {@value #MAX_LINES} lines are reached.
     */
    public static List<Component> libraryTotals(@Nullable LibraryControllerBlockEntity library) {
        List<Component> lines = new ArrayList<>();
        if (library == null) {
            lines.add(hud("no_library"));
            return lines;
        }
        for (TransportType<?> type : TransportTypes.REGISTRY) {
            // Index 0 is treated as the amount stored and index 1 as the capacity, judging by the
            // free-percentage sum below.
            long[] totals = library.typeTotals(type, null);
            // Types with neither capacity nor contents are left out entirely.
            if (totals[1] <= 0 && totals[0] <= 0) continue;
            // The %,d format groups digits in the default locale. For example, 1234567 becomes
            // 1,234,567.
            lines.add(hud("library_type_total", type.getName(),
                    String.format("%,d", totals[0]), String.format("%,d", totals[1]))
                    .withStyle(type.getColor()));
            // Zero capacity gives 0 and avoids dividing by zero. Storing more than the capacity
            // clamps to 0 rather than going negative. For example, a capacity of 1,000 with 250
            // stored gives floor(100 * 750 / 1000) = 75.
            int left = totals[1] <= 0
                    ? 0
                    : (int) Math.floor(100.0 * Math.max(0L, totals[1] - totals[0]) / totals[1]);
            lines.add(hud("library_type_free",
                    String.format("%,d", totals[3]), String.format("%,d", totals[2]), left)
                    .withStyle(ChatFormatting.GRAY));
            // Each type adds two lines and the list starts empty, so breaking here stops at
            // exactly MAX_LINES.
            if (lines.size() >= MAX_LINES) break;
        }
        // The list is empty only when no type was listed.
        if (lines.isEmpty()) lines.add(hud("library_no_storage"));
        return lines;
    }

    /**
     * The controller's summary: knowledge when costs are enabled, the storage
     * totals, then the membership list of loaded members, most common block
     * first, capped at {@value #MAX_LINES} lines.
     */
    public static List<Component> libraryMembers(
            ServerLevel level, LibraryControllerBlockEntity controller) {
        // A LinkedHashMap keeps first-seen order. Stream sorting is stable, so blocks with equal
        // counts stay in member order.
        Map<Block, Integer> counts = new LinkedHashMap<>();
        for (BlockPos member : controller.members()) {
            // Unloaded members are skipped, so no block state is read from an unloaded position.
            // The per-block counts can then add up to less than the member total shown below.
            if (!level.isLoaded(member)) continue;
            counts.merge(level.getBlockState(member).getBlock(), 1, Integer::sum);
        }

        List<Component> lines = new ArrayList<>();
        // Knowledge first, when the system is on, colored so a glance says
        // "fed" or not.
        if (LibraryCosts.enabled()) {
            lines.add(controller.isFueled()
                    ? hud("library_knowledge", String.format("%,d", controller.getKnowledge()))
                            .withStyle(ChatFormatting.AQUA)
                    : hud("library_no_knowledge").withStyle(ChatFormatting.RED));
        }
        // The totals can take up to MAX_LINES on their own, so with the knowledge and member-count
        // lines the cut below can drop every member row.
        lines.addAll(libraryTotals(controller));
        lines.add(hud("library_members", controller.members().size()));
        counts.entrySet().stream()
                .sorted(Map.Entry.<Block, Integer>comparingByValue().reversed())
                .forEach(entry -> {
                    lines.add(hud("library_member", entry.getValue(), entry.getKey().getName()));
                });
        // The cut keeps the leading lines, so the least common members go first. The result is a
        // view backed by the full list.
        if (lines.size() > MAX_LINES) return lines.subList(0, MAX_LINES);
        return lines;
    }

    // ==============================================================
    // Primitives
    // ==============================================================

    /** A translatable Bibliomania HUD component from {@code hud.bibliomania.<key>}. */
    static MutableComponent hud(String key, Object... args) {
        // Every key gets this prefix, so callers pass only the last part, such as "priority".
        return Component.translatable("hud.bibliomania." + key, args);
    }

    /**
     * An item's full reading, through the shared helpers (see
     * {@link ReadingPapers}).
     */
    private static List<Component> tooltip(ItemStack stack,
            Level level, Player player) {
        return ReadingPapers.tooltip(stack, level, player);
    }

    /** Whether the item's tooltip is worth adding below its page line. */
    private static boolean worthReading(ItemStack stack) {
        return ReadingPapers.worthReading(stack);
    }
}
