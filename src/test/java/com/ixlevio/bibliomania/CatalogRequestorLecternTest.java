/*
 * Builds small libraries in the world and drives card catalogs, storage requestors and dispensers,
 * and reading lecterns through simulated right- and left-clicks at computed hit points, then
 * advances game ticks and checks block and library state. Helper methods stack on one another:
 * book, waterBook, compacting and captured make filled books; bookcase and library shelve those
 * books in a bookcase east of a controller; every right-click goes through click, where the hit
 * point picks the drawer, grid cell, shelf or page arrow. pulse drives the requestor and dispenser
 * by giving a storage detector a filter and then clearing it. The player is reused by every test,
 * so putBack restores its position, pitch, sneaking, inventory, cursor and experience. The config
 * test rewrites a copy of the server config and reloads the original in a finally block.
 */
package com.ixlevio.bibliomania;

import static com.ixlevio.bibliomania.TestGame.item;
import static com.ixlevio.bibliomania.TestGame.stack;
import static org.junit.jupiter.api.Assertions.*;

import com.ixlevio.bibliomania.Blocks.BarterBook.BarterBookItem;
import com.ixlevio.bibliomania.Blocks.BlockRegistry;
import com.ixlevio.bibliomania.Blocks.Bookcase.BookcaseBlockEntity;
import com.ixlevio.bibliomania.Blocks.CardCatalog.CardCatalogBlock;
import com.ixlevio.bibliomania.Blocks.CardCatalog.CardCatalogBlockEntity;
import com.ixlevio.bibliomania.Blocks.CardCatalog.CardCatalogLayout;
import com.ixlevio.bibliomania.Blocks.CardCatalog.DrawerEntry;
import com.ixlevio.bibliomania.Blocks.CropBook.CropBookItem;
import com.ixlevio.bibliomania.Blocks.Lectern.ReadingLecternBlock;
import com.ixlevio.bibliomania.Blocks.Lectern.ReadingLecternBlockEntity;
import com.ixlevio.bibliomania.Blocks.Library.LibraryControllerBlockEntity;
import com.ixlevio.bibliomania.Blocks.Requestor.RequestorGrid;
import com.ixlevio.bibliomania.Blocks.Requestor.StorageRequestorBlockEntity;
import com.ixlevio.bibliomania.Blocks.VillagerBook.VillagerBookItem;
import com.ixlevio.bibliomania.Items.ItemRegistry;
import com.ixlevio.mowlib.MowLib;
import com.ixlevio.mowlib.paging.IPageable;
import com.ixlevio.mowlib.transport.ItemTransportStorage;
import com.ixlevio.mowlib.transport.TransportTypes;
import com.ixlevio.mowlib.util.MowLibXpUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** K1-K2, R1-R3 and T1-T5: card catalogs, the requestor and dispenser, and the reading lectern in a library. */
class CatalogRequestorLecternTest
{
    private final StandInLauncher.Game game = TestGame.game();
    private final ServerLevel level = game.overworld();
    private final ServerPlayer player = game.player();
    /**
     * JUnit 5 creates a new instance for each test by default, so this holds the player's position
     * at the start of the current test; r1 and t1 move or rely on the player, and putBack moves it
     * back here.
     */
    private final Vec3 start = player.position();

    @AfterEach
    void putBack()
    {
        player.setShiftKeyDown(false);
        player.getInventory().clearContent();
        player.inventoryMenu.setCarried(ItemStack.EMPTY);
        player.setPos(start);
        player.setXRot(0);
        // t5 gives the player 50 experience, which is reset here so later experience checks start
        // from zero.
        MowLibXpUtils.setPlayerExperience(player, 0);
    }

    InteractionResult click(ItemStack held, BlockPos target, Vec3 at, Direction face)
    {
        TestGame.hold(held);
        // The hit location, not only the block, picks the part of the block that is used, such as
        // a drawer, a grid cell, a shelf row or a page arrow; insideBlock is false, as for a hit
        // on the block's surface.
        return player.gameMode.useItemOn(player, level, held, InteractionHand.MAIN_HAND, new BlockHitResult(at, face, target, false));
    }

    /** A leather book holding {@code stacks}, put in by inventory clicks. */
    ItemStack book(ItemStack... stacks)
    {
        ItemStack book = new ItemStack(BlockRegistry.LEATHER_BOOK.get());
        // Inventory index 9 is the first main-inventory slot, and menu slot 9 of the player's
        // inventory menu is the same slot, so each click below drops the carried stack onto the
        // book.
        player.getInventory().setItem(9, book);
        for (ItemStack each : stacks)
        {
            player.inventoryMenu.setCarried(each);
            player.inventoryMenu.clicked(9, ClickAction.PRIMARY, player);
        }
        player.inventoryMenu.setCarried(ItemStack.EMPTY);
        // The slot is cleared so the player no longer holds the book, while the returned stack
        // reference keeps its contents.
        player.getInventory().setItem(9, ItemStack.EMPTY);
        return book;
    }

    /** A fluid book holding a bucket of water: activated by a sneaking use, then filled by an inventory click. */
    ItemStack waterBook()
    {
        ItemStack water = new ItemStack(BlockRegistry.FLUID_BOOK.get());
        TestGame.hold(water);
        player.setShiftKeyDown(true);
        // A sneaking use comes first; only after it is the bucket click expected to fill the book.
        player.gameMode.useItem(player, level, water, InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
        player.getInventory().setItem(9, water);
        player.inventoryMenu.setCarried(new ItemStack(Items.WATER_BUCKET));
        // The water bucket on the cursor is clicked onto the book, the same menu-slot-9 route as
        // in book.
        player.inventoryMenu.clicked(9, ClickAction.PRIMARY, player);
        player.inventoryMenu.setCarried(ItemStack.EMPTY);
        player.getInventory().setItem(9, ItemStack.EMPTY);
        return water;
    }

    /** A bookcase at {@code pos} (facing north) with {@code books} shelved by clicks on its front, upper shelf first. */
    BookcaseBlockEntity bookcase(BlockPos pos, ItemStack... books)
    {
        // An existing bookcase is reused, so a later call with the library's bookcase position
        // adds books after the ones already shelved, as k2 does.
        if (!(level.getBlockEntity(pos) instanceof BookcaseBlockEntity))
            level.setBlock(pos, BlockRegistry.BOOKCASE.get().defaultBlockState(), 3);
        BookcaseBlockEntity shelf = (BookcaseBlockEntity) level.getBlockEntity(pos);
        for (ItemStack book : books)
        {
            // Slots 0 to 2 are the upper shelf; once all three hold a book, the click moves from
            // 0.25 above the centre to 0.25 below it, which hits the lower shelf. The -0.5 on z
            // puts the hit on the north face.
            boolean upperFull = !shelf.getBook(0).isEmpty() && !shelf.getBook(1).isEmpty() && !shelf.getBook(2).isEmpty();
            click(book, pos, Vec3.atCenterOf(pos).add(0, upperFull ? -0.25 : 0.25, -0.5), Direction.NORTH);
        }
        return shelf;
    }

    /** A controller at {@code pos} and a bookcase east of it holding {@code books}. */
    LibraryControllerBlockEntity library(BlockPos pos, ItemStack... books)
    {
        level.setBlock(pos, BlockRegistry.LIBRARY_CONTROLLER.get().defaultBlockState(), 3);
        // The bookcase sits directly east of the controller, which is where shelf looks for it.
        bookcase(pos.relative(Direction.EAST), books);
        return (LibraryControllerBlockEntity) level.getBlockEntity(pos);
    }

    BookcaseBlockEntity shelf(LibraryControllerBlockEntity library)
    {
        return (BookcaseBlockEntity) level.getBlockEntity(library.getBlockPos().relative(Direction.EAST));
    }

    long held(LibraryControllerBlockEntity library, String id)
    {
        // Counts the library's stock of a single item of this id, so held(library, "stone") after
        // a request of 3 from 10 is 7.
        return library.countMatching(new ItemStack(item(id)), false);
    }

    // ---- card catalog ----

    CardCatalogBlockEntity catalog(BlockPos pos, int drawers)
    {
        // The catalog blocks are registered by size, so index drawers - 1 picks the catalog with
        // that many drawers; k1 uses index 3 for four drawers.
        level.setBlock(pos, BlockRegistry.CARD_CATALOGS.get(drawers - 1).get().defaultBlockState(), 3);
        return (CardCatalogBlockEntity) level.getBlockEntity(pos);
    }

    /** Where drawer {@code drawer} of a catalog facing {@code facing} is hit on its front. */
    static Vec3 drawerHit(BlockPos pos, Direction facing, int size, int drawer)
    {
        // Each drawer's rectangle comes in sixteenths of a block.
        float[] r = CardCatalogLayout.drawers(size)[drawer];
        // Averaging two coordinates and dividing by 16 gives a block fraction: for example 2 and 6
        // give (2 + 6) / 32 = 0.25.
        double across = (r[0] + r[2]) / 32, up = (r[1] + r[3]) / 32;
        // The front face lies on the side the catalog faces, and across is mirrored for south and
        // west so the same drawer is hit on the same side as seen from in front; NORTH and any
        // other facing fall to the default, the z = 0 face.
        Vec3 local = switch (facing)
        {
            case SOUTH -> new Vec3(1 - across, up, 1);
            case EAST -> new Vec3(1, up, across);
            case WEST -> new Vec3(0, up, 1 - across);
            default -> new Vec3(across, up, 0);
        };
        return local.add(pos.getX(), pos.getY(), pos.getZ());
    }

    InteractionResult clickDrawer(ItemStack held, CardCatalogBlockEntity catalog, int drawer)
    {
        BlockPos pos = catalog.getBlockPos();
        Direction facing = catalog.getBlockState().getValue(CardCatalogBlock.FACING);
        // The hit face is the catalog's facing, matching the face the local point lies on.
        return click(held, pos, drawerHit(pos, facing, catalog.size(), drawer), facing);
    }

    static int open(CardCatalogBlockEntity catalog)
    {
        // Reads the block's OPEN value; these tests read 0 as closed and 1 as open.
        return catalog.getBlockState().getValue(CardCatalogBlock.OPEN);
    }

    ReadingLecternBlockEntity lectern(BlockPos pos)
    {
        level.setBlock(pos, BlockRegistry.READING_LECTERN.get().defaultBlockState(), 3);
        return (ReadingLecternBlockEntity) level.getBlockEntity(pos);
    }

    @Test
    void k1LabelRelabelClearAndDyeDrawers()
    {
        BlockPos pos = TestGame.freshPos();
        library(pos, book(stack("stone", 5)));
        CardCatalogBlockEntity catalog = catalog(pos.relative(Direction.WEST), 4);
        game.tick(1);

        // A stack of 3 labels the drawer, but the icon keeps a count of 1.
        clickDrawer(stack("stone", 3), catalog, 2);
        DrawerEntry entry = catalog.drawer(2);
        assertEquals(DrawerEntry.Kind.ITEM, entry.kind());
        assertTrue(entry.icon().is(item("stone")));
        assertEquals(1, entry.icon().getCount());

        player.setShiftKeyDown(true);
        // While sneaking, a click with another item replaces the label instead of leaving it.
        clickDrawer(stack("diamond", 1), catalog, 2);
        assertTrue(catalog.drawer(2).icon().is(item("diamond")), "relabelled sneaking");
        clickDrawer(ItemStack.EMPTY, catalog, 2);
        assertNull(catalog.drawer(2), "cleared by sneak + empty hand");
        player.setShiftKeyDown(false);

        ItemStack dye = stack("red_dye", 2);
        clickDrawer(dye, catalog, 1);
        // Dye on drawer 1 tints colour region 2; a colour of -1 means untinted, which region 0
        // still is.
        assertNotEquals(-1, catalog.getColor(2), "drawer 1 is tint region 2");
        assertEquals(-1, catalog.getColor(0));
        BlockPos at = catalog.getBlockPos();
        // A hit 0.01 from the lower corner of the north face misses every drawer, so the dye goes
        // to the frame, region 0; the two dye clicks use up both dye items.
        click(dye, at, new Vec3(at.getX() + 0.01, at.getY() + 0.01, at.getZ()), Direction.NORTH);
        assertEquals(catalog.getColor(2), catalog.getColor(0), "the frame is the cabinet");
        assertEquals(0, dye.getCount());
    }

    @Test
    void k2OpenSelectsOnLecternsClosesOthersAndMarksMissing()
    {
        BlockPos pos = TestGame.freshPos();
        library(pos, book(stack("stone", 5)));
        CardCatalogBlockEntity first = catalog(pos.relative(Direction.WEST), 4);
        CardCatalogBlockEntity second = catalog(pos.relative(Direction.NORTH), 1);
        // The controller has catalogs on its west and north and the lectern on its south, so all
        // three belong to the same library.
        ReadingLecternBlockEntity lectern = lectern(pos.relative(Direction.SOUTH));
        game.tick(1);
        clickDrawer(stack("stone", 1), first, 0);
        clickDrawer(stack("diamond", 1), first, 1);
        clickDrawer(stack("stone", 1), second, 0);
        // The library holds stone but no diamond, so only drawer 1 is marked missing.
        assertTrue(first.isMissing(1), "no diamond in the library");
        assertFalse(first.isMissing(0));

        clickDrawer(ItemStack.EMPTY, first, 0);
        assertEquals(1, open(first));
        // Opening the stone drawer selects stone on the lectern, showing all 5 in the library.
        assertTrue(lectern.getShown().is(item("stone")));
        assertEquals(5, lectern.getShownAmount());

        clickDrawer(ItemStack.EMPTY, first, 1);
        assertEquals(1, open(first), "a missing drawer does not open");

        // Opening a drawer on the second catalog closes the first, so only one drawer in the
        // library is open at a time.
        clickDrawer(ItemStack.EMPTY, second, 0);
        assertEquals(0, open(first), "the library's other drawers close");
        assertEquals(1, open(second));
        // A second click on the open drawer closes it.
        clickDrawer(ItemStack.EMPTY, second, 0);
        assertEquals(0, open(second));
        assertNotEquals(ReadingLecternBlockEntity.WHOLE_LIBRARY, lectern.getShownBookPage(), "closing clears the selection");

        // Book and trade drawers: labelled with the book in hand, which is shelved afterwards.
        ItemStack crops = new ItemStack(BlockRegistry.CROP_BOOK.get());
        ItemStack ledger = captured(new ItemStack(BlockRegistry.VILLAGER_BOOK.get()), EntityType.WANDERING_TRADER);
        clickDrawer(crops, first, 2);
        clickDrawer(ledger, first, 3);
        assertEquals(DrawerEntry.Kind.BOOK, first.drawer(2).kind());
        assertEquals(DrawerEntry.Kind.TRADE, first.drawer(3).kind());
        // The library's bookcase already holds the leather book in slot 0, so the crop book lands
        // in slot 1 and the ledger in slot 2.
        BookcaseBlockEntity shelf = bookcase(pos.relative(Direction.EAST), crops, ledger);
        clickDrawer(ItemStack.EMPTY, first, 2);
        assertTrue(lectern.getShown().is(BlockRegistry.CROP_BOOK.get().asItem()));
        // A plain forward click moves the lectern to the next page; the sneaking one after it
        // turns the shown ledger's own page, from 0 to 1.
        forward(lectern.getBlockPos());
        player.setShiftKeyDown(true);
        forward(lectern.getBlockPos());
        player.setShiftKeyDown(false);
        assertEquals(1, VillagerBookItem.getContents(shelf.getBook(2)).page());
        clickDrawer(ItemStack.EMPTY, first, 3);
        // Opening the trade drawer turns the ledger back to the page of the trade it was labelled
        // with.
        assertEquals(0, VillagerBookItem.getContents(shelf.getBook(2)).page(), "the ledger turns to the drawer's trade");
        assertTrue(lectern.getShown().is(BlockRegistry.VILLAGER_BOOK.get().asItem()));

        // The books leave the library: their drawers are marked missing at the next check.
        for (int slot = 0; slot < 3; slot++)
            click(ItemStack.EMPTY, shelf.getBlockPos(), Vec3.atCenterOf(shelf.getBlockPos()).add(0.4, 0.25, -0.5), Direction.NORTH);
        // Forty ticks give the catalog time for its next check for missing entries.
        game.tick(40);
        assertTrue(first.isMissing(0) && first.isMissing(2) && first.isMissing(3));
    }

    // ---- requestor and dispenser ----

    /**
     * A pattern block west of the library's controller, facing south (its grid on top, its front south of it), with
     * a storage detector west of it as the redstone source.
     */
    BlockPos patternBlock(LibraryControllerBlockEntity library, Block block)
    {
        BlockPos at = library.getBlockPos().relative(Direction.WEST);
        // The pattern block's facing is set through DispenserBlock.FACING, pointing south, so its
        // front is the block south of it.
        level.setBlock(at, block.defaultBlockState().setValue(DispenserBlock.FACING, Direction.SOUTH), 3);
        level.setBlock(at.relative(Direction.WEST), BlockRegistry.STORAGE_DETECTOR.get().defaultBlockState(), 3);
        // One tick lets the new blocks settle before the grid is clicked.
        game.tick(1);
        return at;
    }

    /** Clicks cell {@code cell} of a south-facing requestor's grid. */
    InteractionResult clickCell(ItemStack held, BlockPos pos, int cell)
    {
        // cell % 3 picks the column and cell / 3 the row of the 3×3 grid, both taken from
        // RequestorGrid in sixteenths, and y + 1 puts the hit on the top face; cell 5 is column 2,
        // row 1.
        Vec3 at = new Vec3(pos.getX() + RequestorGrid.CELL_X[cell % 3] / 16, pos.getY() + 1, pos.getZ() + RequestorGrid.CELL_Z[cell / 3] / 16);
        return click(held, pos, at, Direction.UP);
    }

    /**
     * A redstone pulse into the pattern block at {@code at}: the detector west of it gets a filter the library lacks
     * on its east face (signal on), then loses it (off). Returns the items thrown out meanwhile.
     */
    List<ItemStack> pulse(BlockPos at)
    {
        BlockPos detector = at.relative(Direction.WEST);
        // Item entities within 100 blocks are snapshotted first so only stacks thrown by this
        // pulse are returned.
        AABB around = new AABB(detector).inflate(100);
        List<ItemEntity> before = level.getEntitiesOfClass(ItemEntity.class, around);
        Vec3 east = Vec3.atCenterOf(detector).add(0.5, 0, 0);
        // A barrier filter on the detector's east face is something the library lacks, which turns
        // the signal on; the empty-hand click below removes it again.
        click(stack("barrier", 1), detector, east, Direction.EAST);
        game.tick(30);
        click(ItemStack.EMPTY, detector, east, Direction.EAST);
        game.tick(30);
        // Entities are compared by identity against the snapshot, so stacks thrown by earlier
        // pulses are left out.
        return level.getEntitiesOfClass(ItemEntity.class, around, e -> !before.contains(e)).stream().map(ItemEntity::getItem).toList();
    }

    static int count(Container container, String id)
    {
        int count = 0;
        for (int slot = 0; slot < container.getContainerSize(); slot++)
            if (container.getItem(slot).is(item(id))) count += container.getItem(slot).getCount();
        return count;
    }

    static int count(List<ItemStack> stacks, String id)
    {
        return stacks.stream().filter(stack -> stack.is(item(id))).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void r1PatternCellsSetClearedToggledAndCountedByScroll()
    {
        BlockPos pos = TestGame.freshPos();
        BlockPos at = patternBlock(library(pos), BlockRegistry.STORAGE_REQUESTOR.get());
        StorageRequestorBlockEntity requestor = (StorageRequestorBlockEntity) level.getBlockEntity(at);

        ItemStack stone = stack("stone", 12);
        // Clicking a cell with a stack sets its item and count from the stack without taking it.
        clickCell(stone, at, 5);
        assertTrue(requestor.pattern().item(5).is(item("stone")));
        assertEquals(12, requestor.pattern().count(5));
        assertEquals(12, stone.getCount(), "the held stack stays");

        clickCell(ItemStack.EMPTY, at, 5);
        assertTrue(requestor.pattern().item(5).isEmpty());

        // The filter tool on any cell toggles exact matching for the whole pattern, as
        // pattern().exact() reports.
        clickCell(new ItemStack(MowLib.FILTER_TOOL.get()), at, 0);
        assertTrue(requestor.pattern().exact());

        clickCell(stack("stone", 3), at, 4);
        // The player stands two blocks above the grid and looks straight down (pitch 90) while
        // sneaking, so the scrolls below act on cell 4.
        player.setPos(at.getX() + 0.5, at.getY() + 2, at.getZ() + 0.5);
        player.setXRot(90);
        player.setShiftKeyDown(true);
        game.tick(1);
        Minecraft.getInstance().scroll(-1);
        // A sneaking scroll of -1 adds 8: 3 + 8 = 11.
        assertEquals(11, requestor.pattern().count(4), "a sneaking scroll adds 8");
        Minecraft.getInstance().scroll(1);
        Minecraft.getInstance().scroll(1);
        // Two sneaking scrolls of +1 go 11 to 3, then 3 to 1, since the count is clamped at 1.
        assertEquals(1, requestor.pattern().count(4), "never below 1");
    }

    @Test
    void r2PulseRequestsEveryCellIntoTheBlockInFrontOrOntoTheGround()
    {
        BlockPos pos = TestGame.freshPos();
        LibraryControllerBlockEntity library = library(pos, book(stack("stone", 10), stack("diamond", 4)));
        BlockPos at = patternBlock(library, BlockRegistry.STORAGE_REQUESTOR.get()), front = at.relative(Direction.SOUTH);
        level.setBlock(front, Blocks.DISPENSER.defaultBlockState(), 3);
        clickCell(stack("stone", 3), at, 0);
        clickCell(stack("diamond", 2), at, 8);

        // The first pulse fills the dispenser in front: 3 stone and 2 diamond leave the library,
        // leaving 7 and 2.
        pulse(at);
        Container inFront = (Container) level.getBlockEntity(front);
        assertEquals(3, count(inFront, "stone"));
        assertEquals(2, count(inFront, "diamond"));
        assertEquals(7, held(library, "stone"));
        assertEquals(2, held(library, "diamond"));

        level.removeBlock(front, false);
        // With nothing in front, the same request is thrown onto the ground; both remaining
        // diamonds leave the library.
        List<ItemStack> thrown = pulse(at);
        assertEquals(3, count(thrown, "stone"));
        assertEquals(2, count(thrown, "diamond"));
        assertEquals(0, held(library, "diamond"));
    }

    @Test
    void r3DispenserLoadsAndFiresOnePatternItemAndWorksFluidWithAFluidBook()
    {
        BlockPos pos = TestGame.freshPos();
        // The blank fluid book shelved with the leather book is where the library keeps the fluid
        // picked up below.
        LibraryControllerBlockEntity library = library(pos, book(stack("stone", 10)), new ItemStack(BlockRegistry.FLUID_BOOK.get()));
        BlockPos at = patternBlock(library, BlockRegistry.STORAGE_DISPENSER.get()), front = at.relative(Direction.SOUTH);
        Vec3 top = Vec3.atCenterOf(at).add(0.3, 0.5, 0.3);

        // A click on the dispenser's top with 5 stone sets the item, but a pulse fires a single
        // one, printed by ItemStack.toString as "1 minecraft:stone", leaving 9.
        click(stack("stone", 5), at, top, Direction.UP);
        assertEquals(List.of("1 minecraft:stone"), pulse(at).stream().map(ItemStack::toString).toList());
        assertEquals(9, held(library, "stone"));

        level.setBlock(front, Blocks.WATER.defaultBlockState(), 3);
        click(new ItemStack(BlockRegistry.FLUID_BOOK.get()), at, top, Direction.UP);
        pulse(at);
        assertTrue(level.getBlockState(front).isAir(), "a blank fluid book picks up the water");
        // The source picked up is counted as 1000 in the library's first fluid total.
        assertEquals(1000, library.typeTotals(TransportTypes.FLUIDS.get(), null)[0]);

        click(waterBook(), at, top, Direction.UP);
        pulse(at);
        assertTrue(level.getFluidState(front).isSource(), "a water book places a bucket of it");
        // Placing the water source used up the 1000 held by the library.
        assertEquals(0, library.typeTotals(TransportTypes.FLUIDS.get(), null)[0]);
    }

    @Test
    void r3WaterBucketPatternPlacesWaterAndTheEmptyBucketGoesBackToTheLibrary()
    {
        LibraryControllerBlockEntity library = library(TestGame.freshPos(), book(stack("water_bucket", 1)));
        BlockPos at = patternBlock(library, BlockRegistry.STORAGE_DISPENSER.get());
        click(stack("water_bucket", 1), at, Vec3.atCenterOf(at).add(0.3, 0.5, 0.3), Direction.UP);
        // The water is placed instead of the bucket being thrown, and the empty bucket is returned
        // to the library as a plain bucket.
        assertTrue(pulse(at).isEmpty(), "nothing is thrown out");
        assertTrue(level.getFluidState(at.relative(Direction.SOUTH)).isSource());
        assertEquals(0, held(library, "water_bucket"));
        assertEquals(1, held(library, "bucket"));
    }

    /** Rule: a request moves all of its cells or nothing; exact cells refuse damaged items that fuzzy cells take. */
    @Test
    void requestsAreAllOrNothingAndMatchExactOrFuzzy()
    {
        BlockPos pos = TestGame.freshPos();
        ItemStack worn = stack("iron_sword", 1);
        worn.setDamageValue(10);
        LibraryControllerBlockEntity library = library(pos, book(stack("stone", 10), stack("diamond", 1), worn));
        BlockPos at = patternBlock(library, BlockRegistry.STORAGE_REQUESTOR.get()), front = at.relative(Direction.SOUTH);
        clickCell(stack("stone", 3), at, 0);
        clickCell(stack("diamond", 2), at, 1);
        // Cell 1 asks for 2 diamonds while the library holds 1, so neither cell is served and
        // nothing is thrown.
        assertEquals(List.of(), pulse(at));
        assertEquals(10, held(library, "stone"), "one short cell: nothing moves");

        level.setBlock(front, Blocks.DISPENSER.defaultBlockState(), 3);
        Container full = (Container) level.getBlockEntity(front);
        for (int slot = 0; slot < full.getContainerSize(); slot++)
            full.setItem(slot, stack(slot == 0 ? "stone" : "dirt", slot == 0 ? 63 : 64));
        // Cell 1 is lowered to the one diamond the library has, so only lack of room can block the
        // request now.
        clickCell(stack("diamond", 1), at, 1);
        pulse(at);
        assertEquals(10, held(library, "stone"), "the block in front takes one of three: nothing moves");
        assertEquals(1, held(library, "diamond"));
        level.removeBlock(front, false);

        // Clicking with an empty hand clears both cells so only the sword cell is left.
        clickCell(ItemStack.EMPTY, at, 0);
        clickCell(ItemStack.EMPTY, at, 1);
        clickCell(stack("iron_sword", 1), at, 4);
        // The filter tool switches the pattern to exact matching.
        clickCell(new ItemStack(MowLib.FILTER_TOOL.get()), at, 4);
        // With exact matching a new sword does not match the sword with 10 damage, so nothing is
        // thrown.
        assertEquals(List.of(), pulse(at), "exact: the worn sword is another item");
        clickCell(new ItemStack(MowLib.FILTER_TOOL.get()), at, 4);
        // The second filter tool click switches back to fuzzy, and the damaged sword is thrown.
        assertEquals(1, count(pulse(at), "iron_sword"), "fuzzy: damage is ignored");
    }

    // ---- reading lectern ----

    /** Right-click on the lectern's desk. */
    void useDesk(ItemStack held, BlockPos lectern)
    {
        // The hit is 0.3 above the centre on the top face, which is the desk.
        click(held, lectern, Vec3.atCenterOf(lectern).add(0, 0.3, 0), Direction.UP);
    }

    /** Right-click low on the (north) front, away from the desk and the arrows: storing. */
    void useFront(ItemStack held, BlockPos lectern)
    {
        // The hit is low on the north face, 0.3 below the centre, which the lectern treats as
        // storing.
        click(held, lectern, Vec3.atCenterOf(lectern).add(0, -0.3, -0.5), Direction.NORTH);
    }

    /** A click on the forward page arrow of a north-facing lectern. */
    void forward(BlockPos lectern)
    {
        // The hit is 3.5/16 across and 3/16 deep on the top face, at three quarters of the height;
        // the back arrow used in the page rule test sits at 12.5/16 across.
        click(ItemStack.EMPTY, lectern, new Vec3(lectern.getX() + 3.5 / 16, lectern.getY() + 0.75, lectern.getZ() + 3.0 / 16), Direction.UP);
    }

    void leftClick(BlockPos pos)
    {
        game.tick(5);
        // START of a block break action is the server side of a left-click on the block; five
        // ticks pass before each one.
        player.gameMode.handleBlockBreakAction(pos, LeftClickBlock.Action.START);
    }

    /** A compacting book holding {@code stack}, placed, filled by a click and picked up again. */
    ItemStack compacting(ItemStack stack)
    {
        BlockPos pos = TestGame.freshPos();
        // The compacting book is placed by a click on the top face of the block below pos, the
        // same way BookPlay.place does.
        click(new ItemStack(BlockRegistry.COMPACTING_BOOK.get()), pos.relative(Direction.DOWN), Vec3.atCenterOf(pos).add(0, -0.5, 0), Direction.UP);
        click(stack, pos, Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP);
        player.setShiftKeyDown(true);
        // A sneaking click with an empty hand takes the placed book back into the main hand, which
        // is returned.
        click(ItemStack.EMPTY, pos, Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP);
        player.setShiftKeyDown(false);
        return player.getMainHandItem();
    }

    @Test
    void t1WorkCardInTheOffhandSetsTheAreaAndALibraryReplacesIt()
    {
        BlockPos pos = TestGame.freshPos();
        // This bookcase stands two blocks east of the lectern and is not part of any library yet.
        BookcaseBlockEntity loose = bookcase(pos.relative(Direction.EAST, 2), book(stack("stone", 5)));
        ReadingLecternBlockEntity lectern = lectern(pos);
        BlockPos at = lectern.getBlockPos();

        ItemStack card = new ItemStack(MowLib.WORK_CARD.get());
        player.setShiftKeyDown(true);
        // Both sneaking clicks hit the same bookcase, so both corners of the card's area are that
        // one block.
        for (int corner = 0; corner < 2; corner++)
            click(card, loose.getBlockPos(), Vec3.atCenterOf(loose.getBlockPos()).add(0, 0.5, 0), Direction.UP);
        player.setShiftKeyDown(false);
        player.setItemInHand(InteractionHand.OFF_HAND, card);
        // With the card in the offhand, an empty-hand use on the front moves it into the lectern.
        useFront(ItemStack.EMPTY, at);
        assertTrue(lectern.hasCard());
        assertTrue(player.getOffhandItem().isEmpty());
        game.tick(10);
        assertTrue(lectern.getShown().is(item("stone")), "the card's bookcase");

        // A library placed south of the lectern takes over from the card's area; its one bookcase
        // gives a single page.
        library(pos.relative(Direction.SOUTH), book(stack("diamond", 2)));
        game.tick(10);
        assertTrue(lectern.getShown().is(item("diamond")), "the library's bookcases");
        assertEquals(1, lectern.getPageCount());

        player.setShiftKeyDown(true);
        useFront(ItemStack.EMPTY, at);
        // While sneaking, the same empty-hand front click gives the card back.
        assertFalse(lectern.hasCard(), "sneaking with an empty hand takes the card back");
    }

    @Test
    void t2ArrowsPageThroughShelvedBooksAndSneakingTurnsTheShownBook()
    {
        BlockPos pos = TestGame.freshPos();
        // Nine iron ingots go into the compacting book, so it has a page of its own to turn.
        ItemStack iron = compacting(stack("iron_ingot", 9));
        library(pos, book(stack("stone", 3), stack("dirt", 2)), iron);
        ReadingLecternBlockEntity lectern = lectern(pos.relative(Direction.WEST));
        BlockPos at = lectern.getBlockPos();
        game.tick(10);
        // Three pages: stone and dirt from the leather book, then the compacting book shown whole
        // as a single page.
        assertEquals(3, lectern.getPageCount());
        assertTrue(lectern.getShown().is(item("stone")));

        forward(at);
        assertTrue(lectern.getShown().is(item("dirt")));
        forward(at);
        assertTrue(lectern.getShown().is(BlockRegistry.COMPACTING_BOOK.get().asItem()));
        // A shown book page of -1 marks a book shown whole rather than one of its pages.
        assertEquals(-1, lectern.getShownBookPage(), "a whole book");

        ItemStack shelved = lectern.getShownBook();
        // The shown book's own page is read through IPageable before the sneaking click.
        int tier = ((IPageable) shelved.getItem()).getPage(shelved);
        player.setShiftKeyDown(true);
        forward(at);
        player.setShiftKeyDown(false);
        ItemStack turned = lectern.getShownBook();
        assertNotEquals(tier, ((IPageable) turned.getItem()).getPage(turned), "the book's own page turned");
        // The sneaking click turned the book's page but left the lectern on its page 2.
        assertEquals(2, lectern.getPage());

        forward(at);
        // One more forward click past the last page wraps back to page 0, the stone.
        assertTrue(lectern.getShown().is(item("stone")), "wraps");
    }

    @Test
    void t3StoresHeldItemsAndLeftClickTakesShownOnes()
    {
        BlockPos pos = TestGame.freshPos();
        LibraryControllerBlockEntity library = library(pos, book(stack("stone", 3)));
        BlockPos at = lectern(pos.relative(Direction.WEST)).getBlockPos();
        game.tick(10);

        ItemStack dirt = stack("dirt", 10);
        // A front click stores the whole held stack of 10 dirt in the library.
        useFront(dirt, at);
        assertEquals(0, dirt.getCount());
        assertEquals(10, held(library, "dirt"));

        TestGame.hold(ItemStack.EMPTY);
        // A plain left-click takes one of the shown stone.
        leftClick(at);
        assertEquals(1, count(player.getInventory(), "stone"));
        player.setShiftKeyDown(true);
        leftClick(at);
        // A sneaking left-click takes the remaining 2, for 3 in the inventory and none left in the
        // library.
        assertEquals(3, count(player.getInventory(), "stone"));
        assertEquals(0, held(library, "stone"));
    }

    /** A {@code book} that captured a freshly spawned {@code type} by an entity click. */
    ItemStack captured(ItemStack book, EntityType<?> type)
    {
        Entity mob = type.create(level, EntitySpawnReason.TRIGGERED);
        // The mob is spawned at the player's position so the entity click below reaches it.
        mob.setPos(player.position());
        level.addFreshEntity(mob);
        TestGame.hold(book);
        player.interactOn(mob, InteractionHand.MAIN_HAND);
        // Returns the stack that was passed in rather than the main-hand item.
        return book;
    }

    @Test
    void t4ShownBooksAreUsedRemotelyAsIfClicked()
    {
        BlockPos pos = TestGame.freshPos();
        LibraryControllerBlockEntity library = library(pos, new ItemStack(BlockRegistry.CROP_BOOK.get()),
                captured(new ItemStack(BlockRegistry.BARTER_BOOK.get()), EntityType.PIGLIN),
                new ItemStack(BlockRegistry.FLUID_BOOK.get()),
                captured(new ItemStack(BlockRegistry.VILLAGER_BOOK.get()), EntityType.WANDERING_TRADER));
        // Books were shelved in argument order, so slots 0 to 3 hold the crop, barter, fluid and
        // villager books.
        BookcaseBlockEntity shelf = shelf(library);
        BlockPos at = lectern(pos.relative(Direction.WEST)).getBlockPos();
        game.tick(10);

        // Desk uses act on the shown crop book as if it were clicked: farmland first, then the
        // seed, which the book records.
        useDesk(stack("farmland", 1), at);
        useDesk(stack("wheat_seeds", 1), at);
        assertEquals(item("wheat_seeds"), CropBookItem.contentsOf(shelf.getBook(0)).seed().orElseThrow());

        forward(at);
        ItemStack gold = stack("gold_ingot", 3);
        useDesk(gold, at);
        // Paging forward shows the barter book, and the 3 gold on the desk all go into it.
        assertEquals(3, BarterBookItem.getContents(shelf.getBook(1)).gold());
        assertEquals(0, gold.getCount());

        forward(at);
        useDesk(new ItemStack(Items.WATER_BUCKET), at);
        assertEquals(1000, ItemTransportStorage.open(shelf.getBook(2)).amount());
        // The fluid book takes the bucket's 1000 and the player is left holding an empty bucket.
        assertTrue(player.getMainHandItem().is(Items.BUCKET));

        forward(at);
        ItemStack emeralds = stack("emerald", 5);
        // The trade's result is read before paying so it can be looked for in the inventory
        // afterwards.
        ItemStack result = VillagerBookItem.getContents(shelf.getBook(3)).currentOffer().getResult();
        useDesk(emeralds, at);
        assertTrue(emeralds.getCount() < 5, "the price is paid");
        assertTrue(count(player.getInventory(), BuiltInRegistries.ITEM.getKey(result.getItem()).getPath()) >= result.getCount());
    }

    @Test
    void t5TypeAndItemViewsFromDrawersExactToggleDyeAndLock()
    {
        BlockPos pos = TestGame.freshPos();
        ItemStack worn = stack("iron_sword", 2);
        worn.setDamageValue(10);
        ItemStack xpBook = new ItemStack(BlockRegistry.EXPERIENCE_BOOK.get());
        // The leather book holds 3 stone and the two worn swords; the water book and two
        // experience books give the library fluid and experience contents.
        LibraryControllerBlockEntity library = library(pos, book(stack("stone", 3), worn), waterBook(), xpBook, xpBook.copy());
        ReadingLecternBlockEntity lectern = lectern(pos.relative(Direction.WEST));
        BlockPos at = lectern.getBlockPos();
        CardCatalogBlockEntity catalog = catalog(pos.relative(Direction.NORTH), 3);
        game.tick(10);
        // A water book in hand labels a TYPE drawer, while the sword labels an item drawer.
        clickDrawer(waterBook(), catalog, 0);
        clickDrawer(stack("iron_sword", 1), catalog, 1);
        assertEquals(DrawerEntry.Kind.TYPE, catalog.drawer(0).kind());

        clickDrawer(ItemStack.EMPTY, catalog, 0);
        assertTrue(lectern.showsType());
        // A type view shows the fluid capacity and the 1000 the water book holds.
        assertEquals(TestGame.FLUID_CAPACITY, lectern.getShownCapacity());
        assertEquals(1000, lectern.getShownAmount());
        useDesk(new ItemStack(Items.BUCKET), at);
        assertTrue(player.getMainHandItem().is(Items.WATER_BUCKET), "the type's books fill the bucket");
        // The bucket on the desk was filled from the library, which now holds no fluid.
        assertEquals(0, library.typeTotals(TransportTypes.FLUIDS.get(), null)[0]);

        clickDrawer(new ItemStack(BlockRegistry.EXPERIENCE_BOOK.get()), catalog, 2);
        clickDrawer(ItemStack.EMPTY, catalog, 2);
        player.giveExperiencePoints(50);
        useDesk(new ItemStack(Items.EXPERIENCE_BOTTLE), at);
        // The player's 50 experience is unchanged after the bottle is used on the desk.
        assertEquals(50, MowLibXpUtils.getPlayerExperience(player), "the one bottle is the only thing offered");

        clickDrawer(ItemStack.EMPTY, catalog, 1);
        assertFalse(lectern.showsType());
        assertTrue(lectern.getShown().is(item("iron_sword")));
        // The item view starts fuzzy, so both worn swords count toward the shown 2.
        assertEquals(2, lectern.getShownAmount(), "fuzzy: the worn swords count");
        TestGame.hold(ItemStack.EMPTY);
        leftClick(at);
        assertEquals(1, count(player.getInventory(), "iron_sword"), "left-click takes one from the library");
        assertEquals(1, lectern.getShownAmount());
        useDesk(new ItemStack(MowLib.FILTER_TOOL.get()), at);
        assertTrue(lectern.isExact());
        // After the filter tool switches to exact matching, the remaining worn sword no longer
        // counts, so 0 is shown.
        assertEquals(0, lectern.getShownAmount(), "exact: it does not");

        useDesk(stack("red_dye", 1), at);
        assertNotEquals(-1, lectern.getColor(0));
        // Dye on the desk tints colour region 0 and sets the block's DYED property.
        assertTrue(lectern.getBlockState().getValue(ReadingLecternBlock.DYED));

        useDesk(new ItemStack(ItemRegistry.LIBRARY_SEAL.get()), at);
        assertTrue(lectern.getBlockState().getValue(ReadingLecternBlock.LOCKED));
        clickDrawer(ItemStack.EMPTY, catalog, 1);
        assertEquals(0, open(catalog));
        // After the seal locks the lectern, closing the catalog drawer leaves its sword view in
        // place.
        assertTrue(lectern.getShown().is(item("iron_sword")), "a locked lectern keeps its view");
        useDesk(new ItemStack(MowLib.FILTER_TOOL.get()), at);
        // The filter tool no longer toggles the match mode either, so it stays exact.
        assertTrue(lectern.isExact(), "and its match mode");
    }

    // ---- rules ----

    /** Rule: every drawer of a catalog is labelled by a click on its own face, whatever the size and facing. */
    @Test
    void drawerHitsMapToTheirDrawersForEverySizeAndFacing()
    {
        // Sixteen distinct labels, one per drawer of the largest size tested.
        String[] labels = {"stone", "dirt", "diamond", "emerald", "coal", "flint", "bone", "stick", "paper", "feather",
                "leather", "string", "apple", "bread", "clay_ball", "redstone"};
        int[] sizes = {1, 3, 7, 13, 16};
        // Facings repeat so every direction is tried; the 16-drawer catalog faces north again.
        Direction[] facings = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.NORTH};
        for (int n = 0; n < sizes.length; n++)
        {
            BlockPos pos = TestGame.freshPos();
            level.setBlock(pos, BlockRegistry.CARD_CATALOGS.get(sizes[n] - 1).get().defaultBlockState()
                    .setValue(CardCatalogBlock.FACING, facings[n]), 3);
            CardCatalogBlockEntity catalog = (CardCatalogBlockEntity) level.getBlockEntity(pos);
            for (int drawer = 0; drawer < sizes[n]; drawer++)
                clickDrawer(stack(labels[drawer], 1), catalog, drawer);
            for (int drawer = 0; drawer < sizes[n]; drawer++)
                assertTrue(catalog.drawer(drawer).icon().is(item(labels[drawer])), sizes[n] + " drawers, drawer " + drawer);
            // A click on the top face hits no drawer, so the index one past the last drawer stays
            // empty; for size 1 that is drawer(1).
            click(stack("stone", 1), pos, Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP);
            assertNull(catalog.drawer(sizes[n]), "a hit off the front labels nothing");
        }
    }

    /**
     * Rule: the lectern walks every shown page of every case in order (a paged book's filled pages, a whole book
     * as one page; empty books and atlases give none) and wraps both ways.
     */
    @Test
    void lecternPagesWalkAcrossCasesAndWrap()
    {
        BlockPos pos = TestGame.freshPos();
        // The atlas and the empty leather book give no pages, so only the stone, the dirt and the
        // barter book count here.
        library(pos, book(stack("stone", 1), stack("dirt", 1)),
                new ItemStack(ItemRegistry.ATLAS.get()), book(), captured(new ItemStack(BlockRegistry.BARTER_BOOK.get()), EntityType.PIGLIN));
        // This bookcase stands directly east of the library's bookcase, and its diamond book is
        // walked as the library's last page.
        bookcase(pos.relative(Direction.EAST, 2), book(stack("diamond", 1)));
        ReadingLecternBlockEntity lectern = lectern(pos.relative(Direction.WEST));
        BlockPos at = lectern.getBlockPos();
        game.tick(10);
        // Four pages: stone, dirt, the barter book shown whole, then diamond.
        assertEquals(4, lectern.getPageCount());

        List<Item> walked = new java.util.ArrayList<>(List.of(lectern.getShown().getItem()));
        for (int page = 0; page < 4; page++)
        {
            forward(at);
            walked.add(lectern.getShown().getItem());
        }
        // Four forward clicks from the stone walk the other three pages and wrap back to the
        // stone.
        assertEquals(List.of(item("stone"), item("dirt"), BlockRegistry.BARTER_BOOK.get().asItem(), item("diamond"), item("stone")), walked);
        // The back arrow on the first page goes to the last, the diamond.
        click(ItemStack.EMPTY, at, new Vec3(at.getX() + 12.5 / 16, at.getY() + 0.75, at.getZ() + 3.0 / 16), Direction.UP);
        assertTrue(lectern.getShown().is(item("diamond")), "back from the first page is the last");
    }

    /** Rule: a store a library cannot pay for is rolled back; with fuel it is paid. */
    @Test
    void unpaidStoreIsRolledBackAndAFueledOnePays() throws IOException
    {
        BlockPos pos = TestGame.freshPos();
        // The water book gives the library fluid it can burn once fuel is configured.
        LibraryControllerBlockEntity library = library(pos, book(), waterBook());
        BlockPos at = lectern(pos.relative(Direction.WEST)).getBlockPos();
        game.tick(10);
        try
        {
            libraryConfig("insertCost = 5", "fuel = []");
            ItemStack dirt = stack("dirt", 4);
            useFront(dirt, at);
            // With an insert cost and no fuel the store is refused: the dirt stays in hand and the
            // library is not fueled.
            assertEquals(4, dirt.getCount(), "nothing stored");
            assertEquals(0, held(library, "dirt"));
            assertFalse(library.isFueled());

            libraryConfig("insertCost = 5", "fuel = [\"mowlib:fluids/minecraft:water=100:50\"]");
            // Forty ticks pass before storing again so the library can take up the new fuel
            // setting.
            game.tick(40);
            useFront(dirt, at);
            assertEquals(0, dirt.getCount());
            assertEquals(4, held(library, "dirt"));
            assertEquals(900, library.typeTotals(TransportTypes.FLUIDS.get(), null)[0], "a unit of water pays the 20 KP");
            // The asserts expect 1000 - 100 = 900 water left and a knowledge of 30 after the 20
            // charged for four dirt at five each.
            assertEquals(30, library.getKnowledge());
        }
        finally
        {
            // Reloading the unedited file restores the config for later tests even if an assertion
            // above fails.
            ServerConfig.SPEC.load(SERVER_CONFIG);
        }
    }

    /**
     * A relative path, resolved from the working directory of the test run.
     */
    private static final Path SERVER_CONFIG = Path.of("target", "test-run", "config", "bibliomania-server.toml");

    /** The server config read again from its file with these {@code key = value} lines of [library] changed. */
    private static void libraryConfig(String... lines) throws IOException
    {
        String text = Files.readString(SERVER_CONFIG);
        // Edits start at the [library] header, so keys of the same name in sections before it are
        // left untouched.
        int library = text.indexOf("[library]");
        String head = text.substring(0, library), tail = text.substring(library);
        for (String line : lines)
            tail = tail.replaceFirst("(?m)^\\s*" + line.substring(0, line.indexOf(' ')) + " = .*$", Matcher.quoteReplacement(line));
        // The edited text goes to a sibling file so the original stays unchanged for the reload in
        // the finally block.
        Path edited = SERVER_CONFIG.resolveSibling("catalog-test.toml");
        Files.writeString(edited, head + tail);
        ServerConfig.SPEC.load(edited);
    }
}
