package com.ixlevio.bibliomania;

import static org.junit.jupiter.api.Assertions.*;

import com.ixlevio.bibliomania.Blocks.BarterBook.BarterBookItem;
import com.ixlevio.bibliomania.Blocks.BarterBook.BarterContents;
import com.ixlevio.bibliomania.Blocks.BlockRegistry;
import com.ixlevio.bibliomania.Blocks.Bookcase.BookcaseBlock;
import com.ixlevio.bibliomania.Blocks.Bookcase.BookcaseBlockEntity;
import com.ixlevio.bibliomania.Blocks.Library.LibraryControllerBlockEntity;
import com.ixlevio.bibliomania.Items.DataComponentRegistry;
import com.ixlevio.bibliomania.Items.ItemRegistry;
import com.ixlevio.mowlib.paging.IPagedStorageItem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** L1-L9 and G7: the library, run the way a player and the game run it. */
class LibraryTest
{
    private final StandInLauncher.Game game = TestGame.game();
    private final ServerLevel level = game.overworld();
    private final ServerPlayer player = game.player();

    @AfterEach
    void putBack()
    {
        player.setShiftKeyDown(false);
        TestGame.hold(ItemStack.EMPTY);
        player.getMessages().clear();
    }

    static Item item(String id)
    {
        return BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
    }

    /** A north-facing bookcase (front to the north) at {@code pos}. */
    private BookcaseBlockEntity bookcase(BlockPos pos, Block block)
    {
        level.setBlock(pos, block.defaultBlockState(), 3);
        return (BookcaseBlockEntity)level.getBlockEntity(pos);
    }

    /** Right-click {@code pos} on its {@code face} at the point (x, y, z) inside the block, with the main hand. */
    private InteractionResult use(BlockPos pos, Direction face, double x, double y, double z)
    {
        BlockHitResult hit = new BlockHitResult(Vec3.atLowerCornerOf(pos).add(x, y, z), face, pos, false);
        return player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
    }

    /** Right-click the upper shelf of a north-facing bookcase, near its left end. */
    private InteractionResult useUpperShelf(BlockPos pos)
    {
        return use(pos, Direction.NORTH, 0.9, 0.75, 0);
    }

    @Test
    void l1ShelveTakeDyeComparatorAndCapability()
    {
        for (Block block : new Block[] {BlockRegistry.BOOKCASE.get(), BlockRegistry.HALF_BOOKCASE.get()})
        {
            BlockPos pos = TestGame.freshPos();
            BookcaseBlockEntity bookcase = bookcase(pos, block);
            BlockState state = level.getBlockState(pos);

            TestGame.hold(new ItemStack(BlockRegistry.LEATHER_BOOK.get()));
            assertEquals(InteractionResult.SUCCESS, useUpperShelf(pos));
            assertTrue(player.getMainHandItem().isEmpty());
            assertTrue(bookcase.getBook(0).is(BlockRegistry.LEATHER_BOOK.get().asItem()));
            // No book reports fullness yet: an empty paged book reads 0.
            assertEquals(0, state.getAnalogOutputSignal(level, pos, Direction.NORTH));

            // Automation fills the shelved book through the bookcase's item capability.
            ResourceHandler<ItemResource> items = level.getCapability(Capabilities.Item.BLOCK, pos, Direction.UP);
            try (Transaction transaction = Transaction.openRoot())
            {
                assertEquals(128, items.insert(ItemResource.of(Items.STONE), 128, transaction));
                transaction.commit();
            }
            // Half of the book's 8 x 32 items: ceil(0.5 * 15) = 8.
            assertEquals(8, level.getBlockState(pos).getAnalogOutputSignal(level, pos, Direction.NORTH));

            // Dye: the bookcase takes the colour and is marked dyed.
            TestGame.hold(new ItemStack(item("minecraft:red_dye")));
            assertEquals(InteractionResult.SUCCESS, useUpperShelf(pos));
            assertTrue(level.getBlockState(pos).getValue(BookcaseBlock.DYED));
            assertNotEquals(-1, bookcase.getColor(0));

            // An empty hand takes the book back with its contents.
            TestGame.hold(ItemStack.EMPTY);
            assertEquals(InteractionResult.SUCCESS, useUpperShelf(pos));
            ItemStack taken = player.getMainHandItem();
            assertEquals(128, ((IPagedStorageItem)taken.getItem()).contents(taken).totalAmount());
            assertTrue(bookcase.getBook(0).isEmpty());
        }
    }

    @Test
    void l1ShelvedBookTicksAndStoresItsOutput()
    {
        BlockPos pos = TestGame.freshPos();
        BookcaseBlockEntity bookcase = bookcase(pos, BlockRegistry.BOOKCASE.get());
        // A barter book whose piglin holds one gold, beside an empty leather book.
        ItemStack barter = new ItemStack(BlockRegistry.BARTER_BOOK.get());
        BarterBookItem.setContents(barter, new BarterContents(true, 1, 0L, 0, 0));
        bookcase.setBook(0, barter);
        bookcase.setBook(1, new ItemStack(BlockRegistry.LEATHER_BOOK.get()));

        game.tick(ServerConfig.barterInterval() + 2);

        assertEquals(0, BarterBookItem.getContents(bookcase.getBook(0)).gold());
        ItemStack leather = bookcase.getBook(1);
        assertTrue(((IPagedStorageItem)leather.getItem()).contents(leather).totalAmount() > 0);
    }

    // ---- a library ----

    private LibraryControllerBlockEntity controller(BlockPos pos)
    {
        level.setBlock(pos, BlockRegistry.LIBRARY_CONTROLLER.get().defaultBlockState(), 3);
        return (LibraryControllerBlockEntity)level.getBlockEntity(pos);
    }

    /** A controller at {@code pos} with a bookcase east of it holding {@code books}, gathered by its first scan. */
    private LibraryControllerBlockEntity library(BlockPos pos, ItemStack... books)
    {
        LibraryControllerBlockEntity controller = controller(pos);
        BookcaseBlockEntity bookcase = bookcase(pos.offset(1, 0, 0), BlockRegistry.BOOKCASE.get());
        for (int slot = 0; slot < books.length; slot++) bookcase.setBook(slot, books[slot]);
        game.tick(1);
        return controller;
    }

    private BookcaseBlockEntity bookcaseAt(BlockPos pos)
    {
        return (BookcaseBlockEntity)level.getBlockEntity(pos);
    }

    private static ItemStack leather()
    {
        return new ItemStack(BlockRegistry.LEATHER_BOOK.get());
    }

    private static int stored(ItemStack book)
    {
        return (int)((IPagedStorageItem)book.getItem()).contents(book).totalAmount();
    }

    private Component lastMessage()
    {
        return player.getMessages().getLast().text();
    }

    private static Component library(String key)
    {
        return Component.translatable("message.bibliomania.library." + key);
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
        assertFalse(controller.getDisplayBook().isEmpty());

        game.tick(1);
        assertEquals(List.of(pos.offset(1, 0, 0), pos.offset(2, 0, 0), pos.offset(3, 0, 0)), controller.members());
        assertEquals(3, controller.getBookcaseCount());
        assertEquals(pos, bookcaseAt(pos.offset(1, 0, 0)).getLibrary());
        assertNull(bookcaseAt(pos.offset(5, 0, 0)).getLibrary());
        assertTrue(controller.isFueled());

        // A bookcase put down now joins at the next scan, 40 ticks after the last.
        bookcase(pos.offset(-1, 0, 0), BlockRegistry.BOOKCASE.get());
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
        use(pos, Direction.UP, 0.5, 1, 0.5);
        assertEquals(pos, player.getMainHandItem().get(DataComponentRegistry.LIBRARY_LINK.get()));

        use(apart, Direction.UP, 0.5, 1, 0.5);
        assertEquals(library("quill.linked"), lastMessage());
        assertTrue(controller.isMember(apart));
        use(apart, Direction.UP, 0.5, 1, 0.5);
        assertEquals(library("quill.unlinked"), lastMessage());
        assertFalse(controller.isMember(apart));

        use(pos.offset(1, 0, 0), Direction.UP, 0.5, 1, 0.5);
        assertEquals(library("quill.removed"), lastMessage());
        assertFalse(controller.isMember(pos.offset(1, 0, 0)));
        assertNull(bookcaseAt(pos.offset(1, 0, 0)).getLibrary());
        use(pos.offset(1, 0, 0), Direction.UP, 0.5, 1, 0.5);
        assertEquals(library("quill.restored"), lastMessage());
        assertTrue(controller.isMember(pos.offset(1, 0, 0)));

        use(pos.offset(0, -1, 0), Direction.UP, 0.5, 1, 0.5);
        assertEquals(library("quill.not_a_member"), lastMessage());

        player.setShiftKeyDown(true);
        player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertFalse(player.getMainHandItem().has(DataComponentRegistry.LIBRARY_LINK.get()));
        assertEquals(library("quill.cleared"), lastMessage());
    }
}
