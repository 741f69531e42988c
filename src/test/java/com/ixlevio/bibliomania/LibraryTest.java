/*
 * Drives the library blocks through a live game the way a player and automation would, then checks
 * block entities, block states, redstone signals and chat messages. Each test places blocks at a
 * fresh position in the shared overworld and acts through the player's game mode (clicks, block
 * breaks, a held stack) or through transfer capabilities inside transactions. It then advances
 * ticks so scans and block ticks can run. Helpers build a controller with a bookcase east of it
 * and gather it with one tick. libraryConfig reloads an edited copy of the server config, and
 * putBack reloads the original after every test.
 */
package com.ixlevio.bibliomania;

import static org.junit.jupiter.api.Assertions.*;

import com.ixlevio.bibliomania.Blocks.BarterBook.BarterBookItem;
import com.ixlevio.bibliomania.Blocks.BarterBook.BarterContents;
import com.ixlevio.bibliomania.Blocks.BlockRegistry;
import com.ixlevio.bibliomania.Blocks.Bookcase.BookcaseBlock;
import com.ixlevio.bibliomania.Blocks.Bookcase.BookcaseBlockEntity;
import com.ixlevio.bibliomania.Blocks.Deposit.StorageAccessPointBlockEntity;
import com.ixlevio.bibliomania.Blocks.Detector.DetectorFace;
import com.ixlevio.bibliomania.Blocks.Detector.StorageDetectorBlock;
import com.ixlevio.bibliomania.Blocks.Library.LibraryControllerBlock;
import com.ixlevio.bibliomania.Blocks.Library.LibraryControllerBlockEntity;
import com.ixlevio.bibliomania.Blocks.Library.LibraryPriority;
import com.ixlevio.bibliomania.Items.DataComponentRegistry;
import com.ixlevio.bibliomania.Items.ItemRegistry;
import com.ixlevio.mowlib.paging.IPagedStorageItem;
import com.ixlevio.mowlib.paging.PagedContents;
import com.ixlevio.mowlib.registry.MowLibDataComponents;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;
import java.util.function.Supplier;
import java.util.regex.Matcher;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChiseledBookShelfBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.resource.ResourceStack;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** L1-L9 and G7: the library, run the way a player and the game run it. */
class LibraryTest
{
    /**
     * The level and player come from this game and are changed by the tests, so putBack has to put
     * the player's shared state back.
     */
    private final StandInLauncher.Game game = TestGame.game();
    private final ServerLevel level = game.overworld();
    private final ServerPlayer player = game.player();

    /** The server config file the start wrote; the host reads it again after each test. */
    private static final Path SERVER_CONFIG = Path.of("target", "test-run", "config", "bibliomania-server.toml");

    /**
     * Runs after each test so that sneaking, the held stack and config edits don't carry over. The
     * helpers read the main hand and the sneak flag, and libraryConfig loads a different file, so
     * all three have to be reset.
     */
    @AfterEach
    void putBack() throws IOException
    {
        player.setShiftKeyDown(false);
        TestGame.hold(ItemStack.EMPTY);
        ServerConfig.SPEC.load(SERVER_CONFIG);
    }

    /** The host reads the server config again, as after its file was edited, with {@code lines}
     *  ("key = value") replacing those of the [library] section. */
    private static void libraryConfig(String... lines) throws IOException
    {
        // Reads the untouched start file each time, so a call overrides only the lines it is given
        // and undoes any earlier libraryConfig edits.
        String text = Files.readString(SERVER_CONFIG);
        // Everything from the section header to the end of the file is edited. If the header were
        // absent, indexOf would give -1 and substring would throw.
        int at = text.indexOf("[library]");
        String library = text.substring(at);
        // The key is the text before the first space, e.g. "insertCost" from "insertCost = 10".
        // The multiline pattern matches a whole line of that key, keeps its indentation through $1
        // and replaces only the first match, which is the library section's own. quoteReplacement
        // stops a '$' or backslash in the value from being read as a group reference. A key that
        // matches no line is left out without notice.
        for (String line : lines)
            library = library.replaceFirst("(?m)^(\\s*)" + line.split(" ")[0] + " = .*$", "$1" + Matcher.quoteReplacement(line));
        // The edit goes to a sibling file, so the start file stays as putBack needs it.
        Path edited = SERVER_CONFIG.resolveSibling("library-test.toml");
        Files.writeString(edited, text.substring(0, at) + library);
        ServerConfig.SPEC.load(edited);
    }

    private static Item item(String id)
    {
        return BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
    }

    private static ItemStack stack(String id, int count)
    {
        return new ItemStack(item(id), count);
    }

    private static ItemStack leather()
    {
        return new ItemStack(BlockRegistry.LEATHER_BOOK.get());
    }

    /**
     * Works only for items that implement IPagedStorageItem, and the cast fails for any other
     * book. The total over all pages is narrowed to int.
     */
    private static int stored(ItemStack book)
    {
        return (int)((IPagedStorageItem)book.getItem()).contents(book).totalAmount();
    }

    /** A north-facing bookcase (front to the north) at {@code pos}. */
    private BookcaseBlockEntity bookcase(BlockPos pos, Block block)
    {
        // Flag 3 notifies neighbours and sends the change to clients. The default state is the
        // north-facing one that useUpperShelf aims at.
        level.setBlock(pos, block.defaultBlockState(), 3);
        return (BookcaseBlockEntity)level.getBlockEntity(pos);
    }

    private BookcaseBlockEntity bookcaseAt(BlockPos pos)
    {
        return (BookcaseBlockEntity)level.getBlockEntity(pos);
    }

    private LibraryControllerBlockEntity controller(BlockPos pos)
    {
        level.setBlock(pos, BlockRegistry.LIBRARY_CONTROLLER.get().defaultBlockState(), 3);
        return (LibraryControllerBlockEntity)level.getBlockEntity(pos);
    }

    /** A controller at {@code pos} with a bookcase east of it holding {@code books}, gathered by its first scan. */
    private LibraryControllerBlockEntity library(BlockPos pos, ItemStack... books)
    {
        // Books are placed before the tick, so the controller's first scan, which runs within one
        // tick, already sees them. Slot i of the bookcase gets books[i].
        LibraryControllerBlockEntity controller = controller(pos);
        BookcaseBlockEntity bookcase = bookcase(pos.offset(1, 0, 0), BlockRegistry.BOOKCASE.get());
        for (int slot = 0; slot < books.length; slot++) bookcase.setBook(slot, books[slot]);
        game.tick(1);
        return controller;
    }

    private void placeDeposit(BlockPos pos)
    {
        level.setBlock(pos, BlockRegistry.STORAGE_DEPOSIT.get().defaultBlockState(), 3);
    }

    /** Right-click {@code pos} on its {@code face} at the point (x, y, z) inside the block, with the main hand. */
    private InteractionResult use(BlockPos pos, Direction face, double x, double y, double z)
    {
        // The hit point is the block's lower corner plus (x, y, z), so (0.5, 1, 0.5) is the centre
        // of the top. useItemOn gives the held item and the block the same handling as a real
        // click.
        BlockHitResult hit = new BlockHitResult(Vec3.atLowerCornerOf(pos).add(x, y, z), face, pos, false);
        return player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
    }

    /** Right-click anywhere on the block's top with the held stack. */
    private InteractionResult use(BlockPos pos)
    {
        return use(pos, Direction.UP, 0.5, 1, 0.5);
    }

    /** Breaks the block as the survival player and takes up what it dropped. */
    private List<ItemStack> breakForDrops(BlockPos pos)
    {
        // The STOP action finishes a break through the player's survival game mode, so tool rules
        // for drops apply. The drop entities are discarded so they don't linger in the level, and
        // only their stacks are returned.
        player.gameMode.handleBlockBreakAction(pos, PlayerInteractEvent.LeftClickBlock.Action.STOP);
        List<ItemEntity> entities = PagedBookTest.dropsAt(level, pos);
        entities.forEach(ItemEntity::discard);
        return entities.stream().map(ItemEntity::getItem).toList();
    }

    /** Right-click the upper shelf of a north-facing bookcase, near its left end. */
    private InteractionResult useUpperShelf(BlockPos pos)
    {
        // Seen from the north, the bookcase's left end lies at high x, so x = 0.9 is near it. y =
        // 0.75 is the upper half, and z = 0 is the plane of the north face.
        return use(pos, Direction.NORTH, 0.9, 0.75, 0);
    }

    private long fluidIn(BlockPos bookcase)
    {
        // Reads tank 0 from the block's fluid capability with no side. In these tests that is the
        // fluid book shelved in the bookcase.
        return level.getCapability(Capabilities.Fluid.BLOCK, bookcase, null).getAmountAsLong(0);
    }

    private Component lastMessage()
    {
        // The text of the newest chat message the player received. It is compared against the
        // translatable components built below.
        return player.getMessages().getLast().text();
    }

    private static Component library(String key)
    {
        // Builds the component for a library message key, so assertions can compare the key rather
        // than translated text.
        return Component.translatable("message.bibliomania.library." + key);
    }

    @Test
    void l1ShelveTakeDyeComparatorAndCapability()
    {
        // The same steps run for the full and the half bookcase, each at its own fresh position.
        for (Block block : new Block[] {BlockRegistry.BOOKCASE.get(), BlockRegistry.HALF_BOOKCASE.get()})
        {
            BlockPos pos = TestGame.freshPos();
            BookcaseBlockEntity bookcase = bookcase(pos, block);
            BlockState state = level.getBlockState(pos);

            TestGame.hold(leather());
            // Shelving uses up the held book: the hand is left empty and the book sits in slot 0.
            assertEquals(InteractionResult.SUCCESS, useUpperShelf(pos));
            assertTrue(player.getMainHandItem().isEmpty());
            assertTrue(bookcase.getBook(0).is(BlockRegistry.LEATHER_BOOK.get().asItem()));
            // No book reports fullness yet: an empty paged book reads 0.
            assertEquals(0, state.getAnalogOutputSignal(level, pos, Direction.NORTH));

            // Automation fills the shelved book through the bookcase's item capability.
            ResourceHandler<ItemResource> items = level.getCapability(Capabilities.Item.BLOCK, pos, Direction.UP);
            try (Transaction transaction = Transaction.openRoot())
            {
                // Inserting from above reaches the shelved book, and all 128 stone are accepted.
                assertEquals(128, items.insert(ItemResource.of(Items.STONE), 128, transaction));
                transaction.commit();
            }
            // Half of the book's 8 x 32 items: ceil(0.5 * 15) = 8.
            assertEquals(8, level.getBlockState(pos).getAnalogOutputSignal(level, pos, Direction.NORTH));

            // Dye: the bookcase takes the colour and is marked dyed.
            TestGame.hold(stack("minecraft:red_dye", 1));
            assertEquals(InteractionResult.SUCCESS, useUpperShelf(pos));
            assertTrue(level.getBlockState(pos).getValue(BookcaseBlock.DYED));
            // -1 is the colour value of an undyed bookcase (the locked case below keeps -1).
            assertNotEquals(-1, bookcase.getColor(0));

            // An empty hand takes the book back with its contents.
            TestGame.hold(ItemStack.EMPTY);
            assertEquals(InteractionResult.SUCCESS, useUpperShelf(pos));
            assertEquals(128, stored(player.getMainHandItem()));
            assertTrue(bookcase.getBook(0).isEmpty());

            // A boss book is thick on the shelf (4.55 px): a click 3 px in still hits it, and a held
            // book takes its place.
            TestGame.hold(new ItemStack(BlockRegistry.BOSS_BOOK.get()));
            useUpperShelf(pos);
            TestGame.hold(leather());
            use(pos, Direction.NORTH, 0.75, 0.75, 0);
            assertTrue(player.getMainHandItem().is(BlockRegistry.BOSS_BOOK.get().asItem()));
            assertTrue(bookcase.getBook(0).is(BlockRegistry.LEATHER_BOOK.get().asItem()));
            // An atlas goes on the lower shelf.
            TestGame.hold(new ItemStack(ItemRegistry.ATLAS.get()));
            // The centre of the lower half hits the slot the bookcase numbers 3.
            use(pos, Direction.NORTH, 0.5, 0.25, 0);
            assertTrue(bookcase.getBook(3).is(ItemRegistry.ATLAS.get()));
        }
    }

    @Test
    void l1BrokenDyedBookcaseDropsItselfDyedBesideItsBook()
    {
        BlockPos pos = TestGame.freshPos();
        BookcaseBlockEntity bookcase = bookcase(pos, BlockRegistry.BOOKCASE.get());
        bookcase.setBook(0, leather());
        TestGame.hold(stack("minecraft:red_dye", 1));
        useUpperShelf(pos);
        int red = bookcase.getColor(0);

        TestGame.hold(ItemStack.EMPTY);
        List<ItemStack> drops = breakForDrops(pos);
        // Exactly two drops: the shelved book and the bookcase itself.
        assertEquals(2, drops.size());
        assertTrue(drops.stream().anyMatch(drop -> drop.is(BlockRegistry.LEATHER_BOOK.get().asItem())));
        ItemStack dropped = drops.stream().filter(drop -> drop.is(BlockRegistry.BOOKCASE.get().asItem())).findFirst().orElseThrow();
        assertEquals(1, dropped.getCount());
        // The dropped bookcase carries the shelf colour as its DYED_COLOR component.
        assertEquals(red, dropped.get(DataComponents.DYED_COLOR).rgb());

        // Placed again, it is dyed that colour.
        TestGame.hold(dropped);
        PagedBookTest.placeAt(player, pos);
        assertTrue(level.getBlockState(pos).getValue(BookcaseBlock.DYED));
        assertEquals(red, bookcaseAt(pos).getColor(0));
    }

    @Test
    void l1DyedAccessPointDropsItselfDyedOnlyToAPickaxe()
    {
        BlockPos point = TestGame.freshPos();
        // Each pass places the access point again at the same position, first breaking it by hand
        // and then with an iron pickaxe.
        for (ItemStack tool : List.of(ItemStack.EMPTY, stack("minecraft:iron_pickaxe", 1)))
        {
            level.setBlock(point, BlockRegistry.STORAGE_ACCESS_POINT.get().defaultBlockState(), 3);
            TestGame.hold(stack("minecraft:purple_dye", 1));
            use(point);
            // The colour is read after dyeing, so the dropped item can be checked against it.
            int purple = ((StorageAccessPointBlockEntity)level.getBlockEntity(point)).getColor(0);

            TestGame.hold(tool);
            List<ItemStack> drops = breakForDrops(point);
            assertTrue(level.getBlockState(point).isAir());
            if (tool.isEmpty())
            {
                // By hand it is lost.
                assertEquals(List.of(), drops);
                continue;
            }
            assertEquals(1, drops.size());
            ItemStack dropped = drops.get(0);
            assertTrue(dropped.is(BlockRegistry.STORAGE_ACCESS_POINT.get().asItem()));
            assertEquals(1, dropped.getCount());
            assertEquals(purple, dropped.get(DataComponents.DYED_COLOR).rgb());
        }
    }

    @Test
    void l1ShelvedBookTicksAndStoresItsOutput()
    {
        BlockPos pos = TestGame.freshPos();
        BookcaseBlockEntity bookcase = bookcase(pos, BlockRegistry.BOOKCASE.get());
        // A barter book whose piglin holds one gold, beside an empty leather book.
        ItemStack barter = new ItemStack(BlockRegistry.BARTER_BOOK.get());
        // The piglin holds one gold, as the contents are set here; the other fields are left at
        // zero.
        BarterBookItem.setContents(barter, new BarterContents(true, 1, 0L, 0, 0));
        bookcase.setBook(0, barter);
        bookcase.setBook(1, leather());

        // Two ticks beyond the configured barter interval give the shelved book's tick a margin to
        // complete one barter.
        game.tick(ServerConfig.barterInterval() + 2);

        assertEquals(0, BarterBookItem.getContents(bookcase.getBook(0)).gold());
        // The barter output lands in the leather book on the same shelf.
        assertTrue(stored(bookcase.getBook(1)) > 0);
    }

    @Test
    void l2ControllerGathersMembersEvery40Ticks()
    {
        BlockPos pos = TestGame.freshPos();
        LibraryControllerBlockEntity controller = controller(pos);
        bookcase(pos.offset(1, 0, 0), BlockRegistry.BOOKCASE.get());
        bookcase(pos.offset(2, 0, 0), BlockRegistry.HALF_BOOKCASE.get());
        level.setBlock(pos.offset(3, 0, 0), Blocks.CHISELED_BOOKSHELF.defaultBlockState(), 3);
        // Past a plain block the flood stops.
        level.setBlock(pos.offset(4, 0, 0), Blocks.STONE.defaultBlockState(), 3);
        bookcase(pos.offset(5, 0, 0), BlockRegistry.BOOKCASE.get());
        // The controller has a display book before any scan has run.
        assertFalse(controller.getDisplayBook().isEmpty());

        game.tick(1);
        // Members are listed in flood order outward from the controller. The chiseled bookshelf
        // counts as a member, and the stone ends the flood, so the bookcase at +5 is never
        // reached.
        assertEquals(List.of(pos.offset(1, 0, 0), pos.offset(2, 0, 0), pos.offset(3, 0, 0)), controller.members());
        assertEquals(3, controller.getBookcaseCount());
        assertEquals(pos, bookcaseAt(pos.offset(1, 0, 0)).getLibrary());
        assertNull(bookcaseAt(pos.offset(5, 0, 0)).getLibrary());
        assertTrue(controller.isFueled());

        // A bookcase put down now joins at the next scan, 40 ticks after the last.
        bookcase(pos.offset(-1, 0, 0), BlockRegistry.BOOKCASE.get());
        // The first scan ran on the tick after placing, so 39 ticks later the new bookcase is
        // still outside and the 40th brings it in.
        game.tick(39);
        assertFalse(controller.isMember(pos.offset(-1, 0, 0)));
        game.tick(1);
        assertTrue(controller.isMember(pos.offset(-1, 0, 0)));

        // Breaking the controller releases its members.
        level.destroyBlock(pos, false);
        assertNull(bookcaseAt(pos.offset(1, 0, 0)).getLibrary());
    }

    @Test
    void l3QuillLinksUnlinksExcludesAndRestores()
    {
        BlockPos pos = TestGame.freshPos();
        LibraryControllerBlockEntity controller = library(pos);
        BlockPos apart = pos.offset(0, 0, 3);
        bookcase(apart, BlockRegistry.BOOKCASE.get());

        TestGame.hold(new ItemStack(ItemRegistry.LIBRARY_QUILL.get()));
        // Clicking the controller stores its position on the quill as the link.
        use(pos);
        assertEquals(pos, player.getMainHandItem().get(DataComponentRegistry.LIBRARY_LINK.get()));

        // The bookcase three blocks south doesn't touch the flood. The first click links it by
        // hand and the second unlinks it.
        use(apart);
        assertEquals(library("quill.linked"), lastMessage());
        assertTrue(controller.isMember(apart));
        use(apart);
        assertEquals(library("quill.unlinked"), lastMessage());
        assertFalse(controller.isMember(apart));

        // Clicking a flooded member excludes it and clears its library; a second click restores
        // it.
        use(pos.offset(1, 0, 0));
        assertEquals(library("quill.removed"), lastMessage());
        assertFalse(controller.isMember(pos.offset(1, 0, 0)));
        assertNull(bookcaseAt(pos.offset(1, 0, 0)).getLibrary());
        use(pos.offset(1, 0, 0));
        assertEquals(library("quill.restored"), lastMessage());
        assertTrue(controller.isMember(pos.offset(1, 0, 0)));

        // Whatever sits below the controller is no member, and the quill reports that instead of
        // linking.
        use(pos.offset(0, -1, 0));
        assertEquals(library("quill.not_a_member"), lastMessage());

        player.setShiftKeyDown(true);
        // A sneaking use in the air, not on a block, clears the stored link.
        player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertFalse(player.getMainHandItem().has(DataComponentRegistry.LIBRARY_LINK.get()));
        assertEquals(library("quill.cleared"), lastMessage());
    }

    @Test
    void l4PaidTransfersTakeFuelFromTheLibraryAndRefuseWithoutKnowledge() throws IOException
    {
        // Each inserted item costs 10 KP, and each 100 mB of lava is worth 20 KP.
        libraryConfig("insertCost = 10", "fuel = [\"mowlib:fluids/minecraft:lava=100:20\"]");
        BlockPos pos = TestGame.freshPos();
        BlockPos deposit = pos.offset(-1, 0, 0);
        placeDeposit(deposit);
        // Slot 0 of the bookcase holds the fluid book that takes the fuel, and slot 1 the leather
        // book that takes the items.
        LibraryControllerBlockEntity controller = library(pos, new ItemStack(BlockRegistry.FLUID_BOOK.get()), leather());
        BookcaseBlockEntity bookcase = bookcaseAt(pos.offset(1, 0, 0));

        // Fuel goes in free.
        TestGame.hold(stack("minecraft:lava_bucket", 1));
        // Inserting lava itself costs nothing, so the 1000 mB land in the fluid book and knowledge
        // stays at 0.
        use(deposit);
        assertEquals(1000, fluidIn(bookcase.getBlockPos()));
        assertEquals(0, controller.getKnowledge());

        // 3 items at 10 KP each: two units of lava (40 KP) are turned into knowledge, 10 is left.
        TestGame.hold(stack("minecraft:stone", 3));
        use(deposit);
        assertEquals(3, stored(bookcase.getBook(1)));
        assertEquals(800, fluidIn(bookcase.getBlockPos()));
        assertEquals(10, controller.getKnowledge());

        // 640 KP is more than all the fuel gives: refused.
        TestGame.hold(stack("minecraft:stone", 64));
        // Available worth is 10 KP plus 800 mB / 100 × 20 = 170 KP, which is short of 640. The
        // stack stays whole in the hand.
        use(deposit);
        assertEquals(64, player.getMainHandItem().getCount());
        assertEquals(Component.translatable("message.bibliomania.deposit.no_knowledge"), lastMessage());
        // A refused payment marks the library unfueled until the next scan.
        assertFalse(controller.isFueled());
        // The next scan finds knowledge left, so the library counts as fueled again.
        game.tick(40);
        assertTrue(controller.isFueled());
    }

    @Test
    void l5DepositStoresHeldItemsBookContentsAndBucketsAndOnlyTakesInserts()
    {
        BlockPos pos = TestGame.freshPos();
        // Both deposits touch the controller: the plain one to the west and the full one to the
        // south.
        BlockPos deposit = pos.offset(-1, 0, 0), full = pos.offset(0, 0, 1);
        placeDeposit(deposit);
        level.setBlock(full, BlockRegistry.STORAGE_DEPOSIT_FULL.get().defaultBlockState(), 3);
        // The chiseled bookshelf sits directly above the controller, so the flood makes it a
        // member.
        level.setBlock(pos.above(), Blocks.CHISELED_BOOKSHELF.defaultBlockState(), 3);
        library(pos, new ItemStack(BlockRegistry.FLUID_BOOK.get()), leather());
        BookcaseBlockEntity bookcase = bookcaseAt(pos.offset(1, 0, 0));

        TestGame.hold(stack("minecraft:stone", 20));
        use(deposit);
        assertTrue(player.getMainHandItem().isEmpty());
        assertEquals(20, stored(bookcase.getBook(1)));
        // Shelf books go to the chiseled bookshelf (above the controller), which comes first.
        TestGame.hold(stack("minecraft:book", 2));
        use(deposit);
        ChiseledBookShelfBlockEntity chiseled = (ChiseledBookShelfBlockEntity)level.getBlockEntity(pos.above());
        // The two books go to its first two slots rather than into the leather book.
        assertTrue(chiseled.getItem(0).is(Items.BOOK) && chiseled.getItem(1).is(Items.BOOK));

        // A held book is emptied into the library and stays in the hand.
        ItemStack grass = new ItemStack(BlockRegistry.GRASS_BOOK.get());
        grass.set(MowLibDataComponents.PAGED_CONTENTS.get(),
                new PagedContents(8, 0, List.of(new ResourceStack<>(ItemResource.of(Items.STONE), 5))));
        TestGame.hold(grass);
        use(deposit);
        // The grass book's 5 stone join the 20 already stored, giving 25.
        assertEquals(25, stored(bookcase.getBook(1)));
        assertEquals(0, stored(player.getMainHandItem()));

        TestGame.hold(new ItemStack(Items.WATER_BUCKET));
        use(full);
        assertEquals(1000, fluidIn(bookcase.getBlockPos()));
        // The full deposit takes bucketed fluid into the fluid book and hands back an empty
        // bucket.
        assertTrue(player.getMainHandItem().is(Items.BUCKET));

        // Automation may insert through a deposit but never take out.
        ResourceHandler<ItemResource> items = level.getCapability(Capabilities.Item.BLOCK, full, Direction.UP);
        ResourceHandler<FluidResource> fluids = level.getCapability(Capabilities.Fluid.BLOCK, deposit, Direction.UP);
        try (Transaction transaction = Transaction.openRoot())
        {
            // Each insert succeeds while each extract in the same transaction moves nothing.
            assertEquals(7, items.insert(ItemResource.of(Items.STONE), 7, transaction));
            assertEquals(0, items.extract(ItemResource.of(Items.STONE), 7, transaction));
            assertEquals(500, fluids.insert(FluidResource.of(Fluids.WATER), 500, transaction));
            assertEquals(0, fluids.extract(FluidResource.of(Fluids.WATER), 500, transaction));
            transaction.commit();
        }
        // After the commit: 25 + 7 = 32 items and 1000 + 500 = 1500 mB.
        assertEquals(32, stored(bookcase.getBook(1)));
        assertEquals(1500, fluidIn(bookcase.getBlockPos()));

        // A deposit outside any library refuses.
        BlockPos alone = TestGame.freshPos();
        placeDeposit(alone);
        TestGame.hold(stack("minecraft:stone", 1));
        use(alone);
        assertEquals(Component.translatable("message.bibliomania.deposit.no_library"), lastMessage());
    }

    @Test
    void l6AccessPointGivesFullAccessIsDyedAndReadsTotals()
    {
        BlockPos pos = TestGame.freshPos();
        BlockPos point = pos.offset(0, 0, -1);
        level.setBlock(point, BlockRegistry.STORAGE_ACCESS_POINT.get().defaultBlockState(), 3);
        library(pos, leather());
        BookcaseBlockEntity bookcase = bookcaseAt(pos.offset(1, 0, 0));

        ResourceHandler<ItemResource> items = level.getCapability(Capabilities.Item.BLOCK, point, Direction.UP);
        try (Transaction transaction = Transaction.openRoot())
        {
            // The access point allows both directions: 10 in and 4 out leave 6 stored.
            assertEquals(10, items.insert(ItemResource.of(Items.STONE), 10, transaction));
            assertEquals(4, items.extract(ItemResource.of(Items.STONE), 4, transaction));
            transaction.commit();
        }
        assertEquals(6, stored(bookcase.getBook(0)));

        TestGame.hold(stack("minecraft:red_dye", 1));
        use(point);
        assertNotEquals(-1, ((StorageAccessPointBlockEntity)level.getBlockEntity(point)).getColor(0));

        // Wearing reading glasses and looking at it from the north shows the library's totals.
        TestGame.hold(ItemStack.EMPTY);
        Vec3 was = player.position();
        float yRot = player.getYRot(), xRot = player.getXRot();
        ItemStack head = player.getItemBySlot(EquipmentSlot.HEAD);
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ItemRegistry.READING_GLASSES.get()));
        // Puts the eye at the height of the point's centre, 1.5 blocks north of its north edge.
        // With yaw 0 the player faces south, straight at its north face.
        player.setPos(point.getX() + 0.5, point.getY() + 0.5 - player.getEyeHeight(), point.getZ() - 1.5);
        player.setYRot(0);
        player.setXRot(0);
        try
        {
            // Ten ticks give the glasses time to post their reading. 256 is the capacity shown for
            // the single leather book.
            game.tick(10);
            assertTrue(lastMessage().getString().contains("Items: 6 / 256"), lastMessage().getString());
        }
        finally
        {
            // Restored in finally so that a failed assertion still leaves the shared player as it
            // was.
            player.setItemSlot(EquipmentSlot.HEAD, head);
            player.setPos(was);
            player.setYRot(yRot);
            player.setXRot(xRot);
        }
    }

    @Test
    void l7DetectorFaceSignalsWhileTheLibraryLacksItsItem()
    {
        BlockPos pos = TestGame.freshPos();
        BlockPos detector = pos.offset(0, 0, -1);
        level.setBlock(detector, BlockRegistry.STORAGE_DETECTOR.get().defaultBlockState(), 3);
        library(pos, leather());

        TestGame.hold(stack("minecraft:stone", 3));
        // Clicking the top with stone sets that face's filter without using up the held stack.
        use(detector);
        assertEquals(3, player.getMainHandItem().getCount());
        // Up gives a signal to the block above; the other faces have no filter.
        assertEquals(15, level.getSignal(detector, Direction.DOWN));
        assertEquals(0, level.getSignal(detector, Direction.UP));

        ResourceHandler<ItemResource> items = level.getCapability(Capabilities.Item.BLOCK, pos.offset(1, 0, 0), null);
        try (Transaction transaction = Transaction.openRoot())
        {
            // Stone is put straight into the bookcase, not through the detector.
            items.insert(ItemResource.of(Items.STONE), 1, transaction);
            transaction.commit();
        }
        // The detector updates within 20 ticks, and the face goes dark once the library holds
        // stone.
        game.tick(20);
        assertEquals(0, level.getSignal(detector, Direction.DOWN));

        TestGame.hold(ItemStack.EMPTY);
        // An empty-hand click clears the filter on the clicked top face.
        use(detector);
        assertEquals(DetectorFace.NONE, level.getBlockState(detector).getValue(StorageDetectorBlock.FACES[Direction.UP.get3DDataValue()]));
    }

    @Test
    void l8PriorityScrollRaisesAndLowersAndTheLibraryFillsHighestFirst()
    {
        BlockPos pos = TestGame.freshPos();
        BlockPos deposit = pos.offset(-1, 0, 0), second = pos.offset(2, 0, 0);
        placeDeposit(deposit);
        bookcase(second, BlockRegistry.BOOKCASE.get()).setBook(0, leather());
        library(pos, leather());

        TestGame.hold(new ItemStack(ItemRegistry.PRIORITY_SCROLL.get()));
        // One plain click raises the default 0 to 1, and the message carries 1 and 1000 as its
        // arguments.
        use(second);
        assertEquals(1, bookcaseAt(second).getPriority());
        assertEquals(Component.translatable("message.bibliomania.priority", 1, 1000), lastMessage());
        player.setShiftKeyDown(true);
        // A sneaking click raises by 10 (1 to 11), and a sneaking left-click start lowers by 10
        // (back to 1).
        use(second);
        assertEquals(11, bookcaseAt(second).getPriority());
        player.gameMode.handleBlockBreakAction(second, PlayerInteractEvent.LeftClickBlock.Action.START);
        assertEquals(1, bookcaseAt(second).getPriority());
        player.setShiftKeyDown(false);

        // The second bookcase now comes first.
        TestGame.hold(stack("minecraft:stone", 5));
        // With priority 1 against the first bookcase's 0, all 5 stone go to the second bookcase.
        use(deposit);
        assertEquals(5, stored(bookcaseAt(second).getBook(0)));
        assertEquals(0, stored(bookcaseAt(pos.offset(1, 0, 0)).getBook(0)));

        // A placed book and a chiseled bookshelf carry priorities too.
        BlockPos book = pos.offset(0, 0, 2), chiseled = pos.offset(0, 0, 3);
        level.setBlock(book, BlockRegistry.LEATHER_BOOK.get().defaultBlockState(), 3);
        level.setBlock(chiseled, Blocks.CHISELED_BOOKSHELF.defaultBlockState(), 3);
        TestGame.hold(new ItemStack(ItemRegistry.PRIORITY_SCROLL.get()));
        // One plain click on the placed book gives it 1. The chiseled bookshelf, clicked once and
        // then left-clicked twice without sneaking, ends at 99 as asserted.
        use(book);
        use(chiseled);
        player.gameMode.handleBlockBreakAction(chiseled, PlayerInteractEvent.LeftClickBlock.Action.START);
        player.gameMode.handleBlockBreakAction(chiseled, PlayerInteractEvent.LeftClickBlock.Action.START);
        assertEquals(1, LibraryPriority.of(level.getBlockEntity(book)));
        assertEquals(99, LibraryPriority.of(level.getBlockEntity(chiseled)));

        // Picked up and shelved beside the first book, the raised book fills before it.
        TestGame.hold(ItemStack.EMPTY);
        player.setShiftKeyDown(true);
        // A sneaking empty-hand click picks up the placed book with its priority.
        use(book);
        player.setShiftKeyDown(false);
        // x = 0.3 on the upper shelf hits the slot beside the first book, index 1, and puts the
        // raised book there.
        use(second, Direction.NORTH, 0.3, 0.75, 0);
        TestGame.hold(stack("minecraft:dirt", 4));
        use(deposit);
        // The dirt lands in the book with priority 1, not in slot 0.
        assertEquals(4, stored(bookcaseAt(second).getBook(1)));
    }

    @Test
    void l9SealLocksAndLockedBlocksRefuseEdits()
    {
        BlockPos pos = TestGame.freshPos();
        LibraryControllerBlockEntity controller = library(pos);
        BlockPos shelf = pos.offset(1, 0, 0);
        BookcaseBlockEntity bookcase = bookcaseAt(shelf);

        TestGame.hold(new ItemStack(ItemRegistry.LIBRARY_SEAL.get()));
        // The seal toggles the lock and says which way it went.
        use(shelf);
        assertTrue(bookcase.isLocked());
        assertEquals(library("sealed"), lastMessage());

        TestGame.hold(stack("minecraft:red_dye", 1));
        // Dyeing a locked bookcase is refused, and its colour stays at -1.
        useUpperShelf(shelf);
        assertEquals(-1, bookcase.getColor(0));
        TestGame.hold(new ItemStack(ItemRegistry.PRIORITY_SCROLL.get()));
        use(shelf);
        // The scroll leaves the priority at its default 0 and reports the lock.
        assertEquals(0, bookcase.getPriority());
        assertEquals(library("locked"), lastMessage());
        TestGame.hold(new ItemStack(ItemRegistry.LIBRARY_QUILL.get()));
        // The quill links to the controller first, so the click on the shelf is a real unlink
        // attempt; it is refused and membership stays.
        use(pos);
        use(shelf);
        assertEquals(library("locked"), lastMessage());
        assertTrue(controller.isMember(shelf));

        TestGame.hold(new ItemStack(ItemRegistry.LIBRARY_SEAL.get()));
        use(shelf);
        assertFalse(bookcase.isLocked());
        assertEquals(library("unsealed"), lastMessage());
    }

    @Test
    void g7BoneFolderTurnsToTheClickedFaceOrAwayFromItSneaking()
    {
        BlockPos pos = TestGame.freshPos();
        BlockPos shelf = pos.offset(1, 0, 0);
        library(pos);
        TestGame.hold(new ItemStack(ItemRegistry.BONE_FOLDER.get()));

        // The click lands on the east face at (1, 0.5, 0.5), and the bookcase turns to face east.
        // A sneaking click on the same face turns it west.
        use(shelf, Direction.EAST, 1, 0.5, 0.5);
        assertEquals(Direction.EAST, level.getBlockState(shelf).getValue(BookcaseBlock.FACING));
        player.setShiftKeyDown(true);
        use(shelf, Direction.EAST, 1, 0.5, 0.5);
        assertEquals(Direction.WEST, level.getBlockState(shelf).getValue(BookcaseBlock.FACING));
        player.setShiftKeyDown(false);
        // The controller faces all six ways.
        use(pos, Direction.DOWN, 0.5, 0, 0.5);
        assertEquals(Direction.DOWN, level.getBlockState(pos).getValue(LibraryControllerBlock.FACING));

        // Not on a locked block.
        bookcaseAt(shelf).setLocked(true);
        // The block is locked directly, so the folder is refused and the facing stays west.
        use(shelf, Direction.NORTH, 0.5, 0.5, 0);
        assertEquals(Direction.WEST, level.getBlockState(shelf).getValue(BookcaseBlock.FACING));
        assertEquals(library("locked"), lastMessage());
    }

    // ==== rules the jobs rest on ====

    // -- membership --

    @Test
    void floodStopsAtTheMemberLimit() throws IOException
    {
        // With a limit of two, the flood takes the first two bookcases in order and the third
        // stays unclaimed.
        libraryConfig("maxMembers = 2");
        BlockPos pos = TestGame.freshPos();
        LibraryControllerBlockEntity controller = controller(pos);
        for (int x = 1; x <= 3; x++) bookcase(pos.offset(x, 0, 0), BlockRegistry.BOOKCASE.get());
        game.tick(1);
        assertEquals(List.of(pos.offset(1, 0, 0), pos.offset(2, 0, 0)), controller.members());
        assertNull(bookcaseAt(pos.offset(3, 0, 0)).getLibrary());
    }

    @Test
    void anotherControllersMembersStopTheFlood()
    {
        BlockPos pos = TestGame.freshPos();
        // The first library gathers +1 on its first scan and +2 on the next scan, 40 ticks later.
        LibraryControllerBlockEntity first = library(pos);
        bookcase(pos.offset(2, 0, 0), BlockRegistry.BOOKCASE.get());
        game.tick(40);
        // The second controller at +3 touches +2, a member of the first library. Its flood neither
        // takes +2 nor passes through it.
        LibraryControllerBlockEntity second = controller(pos.offset(3, 0, 0));
        bookcase(pos.offset(4, 0, 0), BlockRegistry.BOOKCASE.get());
        game.tick(1);
        assertEquals(List.of(pos.offset(4, 0, 0)), second.members());
        assertEquals(List.of(pos.offset(1, 0, 0), pos.offset(2, 0, 0)), first.members());
        assertEquals(pos, bookcaseAt(pos.offset(2, 0, 0)).getLibrary());
    }

    @Test
    void linkRangeIsCheckedPerAxis()
    {
        BlockPos pos = TestGame.freshPos();
        LibraryControllerBlockEntity controller = controller(pos);
        TestGame.hold(new ItemStack(ItemRegistry.LIBRARY_QUILL.get()));
        // The quill is linked to the controller before the range checks.
        use(pos);
        // 64 on two axes at once is in reach; 65 on any one axis is not.
        BlockPos corner = pos.offset(0, 64, -64);
        bookcase(corner, BlockRegistry.BOOKCASE.get());
        use(corner);
        assertTrue(controller.isMember(corner));
        for (BlockPos far : List.of(pos.offset(-65, 0, 40), pos.offset(0, -65, 0), pos.offset(0, 0, 65)))
        {
            bookcase(far, BlockRegistry.BOOKCASE.get());
            use(far);
            assertEquals(library("quill.too_far"), lastMessage());
            assertFalse(controller.isMember(far));
        }
    }

    // -- costs --

    private static final String LAVA = "fuel = [\"mowlib:fluids/minecraft:lava=100:20\"]";

    @Test
    void costModesAndDistanceMarkup() throws IOException
    {
        // The array is kept, so its cost-mode entry can be swapped and the whole set loaded again.
        String[] config = {"insertCost = 2", "costMode = \"PER_TRANSFER\"", "distanceFree = 2", "distancePercentPerBlock = 50", LAVA};
        libraryConfig(config);
        BlockPos pos = TestGame.freshPos();
        // The near deposit touches the controller; the far one at +4 is reached through the
        // bookcases at +1 to +3.
        BlockPos near = pos.offset(-1, 0, 0), far = pos.offset(4, 0, 0);
        placeDeposit(near);
        bookcase(pos.offset(2, 0, 0), BlockRegistry.BOOKCASE.get());
        bookcase(pos.offset(3, 0, 0), BlockRegistry.BOOKCASE.get());
        placeDeposit(far);
        LibraryControllerBlockEntity controller = library(pos, new ItemStack(BlockRegistry.FLUID_BOOK.get()), leather());
        BlockPos fuel = pos.offset(1, 0, 0);
        TestGame.hold(stack("minecraft:lava_bucket", 1));
        use(near);
        // Knowledge the library holds or can make: 20 KP per 100 mB of lava.
        LongSupplier worth = () -> controller.getKnowledge() + fluidIn(fuel) / 5;
        assertEquals(200, worth.getAsLong());

        // One payment per transfer: 2 within distanceFree, plus 50% per block past it (4 - 2 blocks).
        TestGame.hold(stack("minecraft:stone", 10));
        use(near);
        assertEquals(198, worth.getAsLong());
        TestGame.hold(stack("minecraft:stone", 10));
        // From +4, 2 blocks lie past distanceFree, and 2 × 50% doubles the fee of 2 to 4, so 198
        // falls to 194.
        use(far);
        assertEquals(194, worth.getAsLong());

        // Per unit: 10 items cost 20, doubled by the distance.
        config[1] = "costMode = \"PER_UNIT\"";
        libraryConfig(config);
        TestGame.hold(stack("minecraft:stone", 10));
        use(far);
        // 10 items × 2 KP = 20, doubled by the same distance to 40, so 194 falls to 154.
        assertEquals(154, worth.getAsLong());
    }

    @Test
    void fuelConversionIsRolledBackWithItsTransaction() throws IOException
    {
        // Only extraction is priced, at 10 KP per item.
        libraryConfig("extractCost = 10", LAVA);
        BlockPos pos = TestGame.freshPos();
        BlockPos point = pos.offset(0, 0, -1);
        level.setBlock(point, BlockRegistry.STORAGE_ACCESS_POINT.get().defaultBlockState(), 3);
        LibraryControllerBlockEntity controller = library(pos, new ItemStack(BlockRegistry.FLUID_BOOK.get()), leather());
        BookcaseBlockEntity bookcase = bookcaseAt(pos.offset(1, 0, 0));
        ResourceHandler<ItemResource> items = level.getCapability(Capabilities.Item.BLOCK, point, null);
        ResourceHandler<FluidResource> fluids = level.getCapability(Capabilities.Fluid.BLOCK, point, null);
        try (Transaction transaction = Transaction.openRoot())
        {
            // The lava enters through the access point's fluid capability and the stone through
            // its item capability, in one committed transaction.
            fluids.insert(FluidResource.of(Fluids.LAVA), 100, transaction);
            items.insert(ItemResource.of(Items.STONE), 5, transaction);
            transaction.commit();
        }

        // 5 items cost 50 KP; the one unit of lava makes only 20: nothing leaves, the lava stays.
        try (Transaction transaction = Transaction.openRoot())
        {
            // Committing a refused extraction leaves no trace: the lava isn't converted and
            // knowledge stays at 0.
            assertEquals(0, items.extract(ItemResource.of(Items.STONE), 5, transaction));
            transaction.commit();
        }
        assertEquals(5, stored(bookcase.getBook(1)));
        assertEquals(100, fluidIn(bookcase.getBlockPos()));
        assertEquals(0, controller.getKnowledge());

        // 2 items cost 20: the lava pays for them.
        try (Transaction transaction = Transaction.openRoot())
        {
            // 2 items cost 20 KP, exactly one 100 mB unit, so the tank empties.
            assertEquals(2, items.extract(ItemResource.of(Items.STONE), 2, transaction));
            transaction.commit();
        }
        assertEquals(0, fluidIn(bookcase.getBlockPos()));
    }

    // -- priority --

    @Test
    void priorityBandsFillTogetherBeforeLowerOnes()
    {
        BlockPos pos = TestGame.freshPos();
        BlockPos deposit = pos.offset(-1, 0, 0);
        placeDeposit(deposit);
        // Grass books (8 pages of 8): the first empty, the second and third holding 5 stone.
        ItemStack holding = new ItemStack(BlockRegistry.GRASS_BOOK.get());
        holding.set(MowLibDataComponents.PAGED_CONTENTS.get(),
                new PagedContents(8, 0, List.of(new ResourceStack<>(ItemResource.of(Items.STONE), 5))));
        // Bookcases +2 and +3 each get their own copy of the book holding 5 stone. The library
        // helper then places the controller and bookcase +1 with an empty grass book.
        bookcase(pos.offset(2, 0, 0), BlockRegistry.BOOKCASE.get()).setBook(0, holding.copy());
        bookcase(pos.offset(3, 0, 0), BlockRegistry.BOOKCASE.get()).setBook(0, holding.copy());
        library(pos, new ItemStack(BlockRegistry.GRASS_BOOK.get()));
        // The priorities go to bookcases +1, +2 and +3 in that order, so +1 and +2 form the top
        // band.
        int[] priorities = {5, 5, 2};
        IntSupplier[] held = new IntSupplier[3];
        for (int i = 0; i < 3; i++)
        {
            BlockPos at = pos.offset(i + 1, 0, 0);
            bookcaseAt(at).setPriority(priorities[i]);
            // Each supplier captures its own position and reads the block entity again on every
            // call, so it gives current amounts.
            held[i] = () -> stored(bookcaseAt(at).getBook(0));
        }
        Supplier<List<Integer>> amounts = () -> List.of(held[0].getAsInt(), held[1].getAsInt(), held[2].getAsInt());

        ResourceHandler<ItemResource> items = level.getCapability(Capabilities.Item.BLOCK, deposit, null);
        // The top band (5, 5) tops up its own stack, then uses its empty pages, before the lower
        // band's stack gets any.
        try (Transaction transaction = Transaction.openRoot())
        {
            items.insert(ItemResource.of(Items.STONE), 6, transaction);
            transaction.commit();
        }
        // Of the 6 stone, 3 top up +2's stack from 5 to 8, and the other 3 go to +1's empty book.
        // +3 keeps its 5.
        assertEquals(List.of(3, 8, 5), amounts.get());
        // The lower band only takes what the top band cannot.
        try (Transaction transaction = Transaction.openRoot())
        {
            items.insert(ItemResource.of(Items.STONE), 130, transaction);
            transaction.commit();
        }
        // The top band takes 61 + 56 = 117 to reach 64 each, and the remaining 13 bring +3 from 5
        // to 18.
        assertEquals(List.of(64, 64, 18), amounts.get());
    }

    // -- detector --

    @Test
    void detectorFaceIsOffWithoutALibraryOnWhenItLacksTheItemNoneWithoutFilter()
    {
        BlockPos detector = TestGame.freshPos();
        level.setBlock(detector, BlockRegistry.STORAGE_DETECTOR.get().defaultBlockState(), 3);
        TestGame.hold(stack("minecraft:stone", 1));
        // The filter is set on the top face while no library is near, so that face reads OFF and
        // gives no signal.
        use(detector);
        Function<Direction, DetectorFace> face = side -> level.getBlockState(detector)
                .getValue(StorageDetectorBlock.FACES[side.get3DDataValue()]);
        assertEquals(DetectorFace.OFF, face.apply(Direction.UP));
        assertEquals(0, level.getSignal(detector, Direction.DOWN));

        // The controller is placed south of the detector with its bookcase east of it, which puts
        // the detector beside the library.
        library(detector.offset(0, 0, 1), leather());
        // After 20 ticks the detector sees the library lacks stone and turns the filtered face ON.
        // The north face, which has no filter, stays NONE.
        game.tick(20);
        assertEquals(DetectorFace.ON, face.apply(Direction.UP));
        assertEquals(DetectorFace.NONE, face.apply(Direction.NORTH));
    }
}
