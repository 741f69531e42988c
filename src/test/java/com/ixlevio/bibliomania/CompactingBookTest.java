/*
 * Tests the compacting book, which stores one item chain (nugget, ingot, block) as a single count
 * of smallest-tier units and shows one tier per page. The first test puts the book through hand
 * insertion, page turning, taking, filters, picking it up as an item, shelving it in a bookcase
 * and feeding it through the bookcase's item capability. The second test checks the capacity
 * limit, the refusal of a second chain, page wrap-around and breaking up tiers on withdrawal. Each
 * test places its own book at a fresh position; only the player is shared, and it is reset after
 * every test.
 */
package com.ixlevio.bibliomania;

import static com.ixlevio.bibliomania.PagedBookTest.*;
import static com.ixlevio.bibliomania.TestGame.item;
import static org.junit.jupiter.api.Assertions.*;

import com.ixlevio.bibliomania.Blocks.BlockRegistry;
import com.ixlevio.bibliomania.Blocks.Book.BookBlock;
import com.ixlevio.bibliomania.Blocks.CompactingBook.CompactingBookBlockEntity;
import com.ixlevio.mowlib.compacting.CompactingContents;
import com.ixlevio.mowlib.registry.MowLibDataComponents;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** C1: the compacting book, placed, carried and shelved; then its tiers and capacity. */
class CompactingBookTest
{
    private final StandInLauncher.Game game = TestGame.game();
    private final ServerPlayer player = game.player();
    private final ServerLevel level = game.overworld();
    /**
     * The nugget, ingot and block tiers of one chain; nine of each tier make one of the next, so a
     * block is 81 units.
     */
    private final Item nugget = item("iron_nugget"), ingot = item("iron_ingot"), block = item("iron_block");

    /**
     * Runs after each test, because the player outlives a single test and would otherwise carry
     * held items and sneaking state into the next one.
     */
    @AfterEach
    void reset()
    {
        resetPlayer(player);
    }

    /**
     * Places a compacting book at an unused position with flag 3, so its block entity exists for
     * contents() straight away.
     */
    private BlockPos placedBook()
    {
        BlockPos pos = TestGame.freshPos();
        level.setBlock(pos, BlockRegistry.COMPACTING_BOOK.get().defaultBlockState(), 3);
        return pos;
    }

    private CompactingContents contents(BlockPos pos)
    {
        // The cast holds only while pos still has a compacting book; after the book is picked up
        // this call would fail.
        return ((CompactingBookBlockEntity) level.getBlockEntity(pos)).contents();
    }

    @Test
    void c1StoresCompactsTurnsTiersTakesAndTravels()
    {
        BlockPos pos = placedBook();
        TestGame.hold(new ItemStack(nugget, 20));
        click(player, pos);
        TestGame.hold(new ItemStack(ingot, 2));
        click(player, pos);
        assertTrue(player.getMainHandItem().isEmpty());
        // 20 nuggets plus 2 ingots of 9 units each make 20 + 18 = 38 units.
        assertEquals(38, contents(pos).units());

        // The forward arrow shows ingots; a left-click takes one ingot, made of nine nuggets.
        click(player, pos, 16, 8);
        leftClick(player, pos);
        assertEquals(1, count(player, ingot));
        // 38 - 9 = 29, which is 3 ingots (27) and 2 loose nuggets, as the next two assertions
        // show.
        assertEquals(29, contents(pos).units());
        assertEquals(3, contents(pos).amountAt(1));
        assertEquals(2, contents(pos).amountAt(0));

        // A filter from the offhand goes in first and comes out first.
        player.setItemInHand(InteractionHand.OFF_HAND, filter(item("gold_nugget")));
        click(player, pos);
        assertTrue(player.getOffhandItem().isEmpty());
        TestGame.hold(new ItemStack(ingot));
        click(player, pos);
        // The ingot stays in hand while the filter is in the book; after the filter is taken back
        // out, the same click stores it and the total returns to 29 + 9 = 38.
        assertEquals(1, player.getMainHandItem().getCount());
        leftClick(player, pos);
        assertEquals(1, count(player, com.ixlevio.mowlib.MowLib.FILTER_TOOL.get()));
        click(player, pos);
        assertEquals(38, contents(pos).units());

        // Sneak + empty hand: the item keeps the chain; its tooltip lists it.
        TestGame.hold(ItemStack.EMPTY);
        player.setShiftKeyDown(true);
        click(player, pos);
        ItemStack book = player.getMainHandItem();
        assertTrue(level.getBlockState(pos).isAir());
        assertEquals(38, book.get(MowLibDataComponents.COMPACTING_CONTENTS.get()).units());
        List<Component> tooltip = book.getTooltipLines(Item.TooltipContext.of(level), player, TooltipFlag.NORMAL);
        // 38 units are 4 ingots and 2 nuggets, so one tooltip line starts with the ingot count.
        assertTrue(tooltip.stream().anyMatch(line -> line.getString().startsWith("4 x ")), tooltip.toString());

        // Shelved in a bookcase, automation fills it through the bookcase.
        player.setShiftKeyDown(false);
        BlockPos shelf = TestGame.freshPos();
        level.setBlock(shelf, BlockRegistry.BOOKCASE.get().defaultBlockState(), 3);
        // Uses the item on the bookcase's north face at the upper half, which shelves the book
        // instead of placing it.
        player.gameMode.useItemOn(player, level, book, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(shelf.getX() + 0.5, shelf.getY() + 0.75, shelf.getZ()), Direction.NORTH, shelf, false));
        assertTrue(player.getMainHandItem().isEmpty());
        ResourceHandler<ItemResource> items = level.getCapability(Capabilities.Item.BLOCK, shelf, Direction.NORTH);
        try (Transaction transaction = Transaction.openRoot())
        {
            // Inserting through the capability only lands once the root transaction commits; 9
            // nuggets take the stored total from 38 to 47.
            assertEquals(9, items.insert(ItemResource.of(nugget), 9, transaction));
            transaction.commit();
        }
        // Taken back from the left end of the upper shelf, where it stands.
        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(shelf.getX() + 0.875, shelf.getY() + 0.75, shelf.getZ()), Direction.NORTH, shelf, false));
        assertEquals(47, player.getMainHandItem().get(MowLibDataComponents.COMPACTING_CONTENTS.get()).units());
    }

    @Test
    void compactingTiersAndCapacity()
    {
        BlockPos pos = placedBook();
        // 13 blocks are 1053 nuggets: 12 fit in 1024.
        TestGame.hold(new ItemStack(block, 13));
        click(player, pos);
        assertEquals(1, player.getMainHandItem().getCount());
        assertEquals(972, contents(pos).units());
        TestGame.hold(new ItemStack(nugget, 64));
        click(player, pos);
        // Only 1024 - 972 = 52 of the 64 nuggets fit, leaving 12; the full book reports thickness
        // 5.
        assertEquals(12, player.getMainHandItem().getCount());
        assertEquals(5, level.getBlockState(pos).getValue(BookBlock.THICKNESS));
        // Another chain is refused while this one is held.
        TestGame.hold(new ItemStack(item("gold_nugget")));
        click(player, pos);
        assertEquals(1, player.getMainHandItem().getCount());

        // The block tier is open (first stored); the back arrow wraps past the nuggets to it again.
        assertEquals(2, contents(pos).page());
        // Three back-arrow clicks go from page 2 through 1 and 0 and wrap back to 2, proving the
        // tier pages cycle.
        click(player, pos, 0, 8);
        click(player, pos, 0, 8);
        click(player, pos, 0, 8);
        assertEquals(2, contents(pos).page());
        // Taking a whole stack of blocks breaks up as needed; the rest stays as smaller tiers.
        TestGame.hold(ItemStack.EMPTY);
        player.setShiftKeyDown(true);
        leftClick(player, pos);
        assertEquals(12, count(player, block));
        // Taking 12 blocks (972) from 1024 leaves 52 units, split as 5 ingots (45) plus 7 nuggets,
        // and the thickness drops to 0.
        assertEquals(52, contents(pos).units());
        assertEquals(5, contents(pos).amountAt(1));
        assertEquals(7, contents(pos).amountAt(0));
        assertEquals(0, level.getBlockState(pos).getValue(BookBlock.THICKNESS));
    }
}
