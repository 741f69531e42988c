/*
 * Plays a barter book through real player actions against the running game: an empty book used on
 * a spawned piglin captures it, the BookPlay helpers place the book, feed it gold and upgrade
 * items, and pick it up or shelve it, and game ticks are advanced to watch barters happen. The
 * game, level and player fields come from TestGame and are reused by every test, so each test
 * reads results from positions it made itself, and putBack after each one returns the player to an
 * empty inventory and cursor. Barters are counted by matching dropped or stored stacks against
 * LOOT, one stack per barter.
 */
package com.ixlevio.bibliomania;

import static com.ixlevio.bibliomania.BookPlay.*;
import static com.ixlevio.bibliomania.TestGame.item;
import static com.ixlevio.bibliomania.TestGame.stack;
import static org.junit.jupiter.api.Assertions.*;

import com.ixlevio.bibliomania.Blocks.BarterBook.BarterActions;
import com.ixlevio.bibliomania.Blocks.BarterBook.BarterBookBlockEntity;
import com.ixlevio.bibliomania.Blocks.BarterBook.BarterBookItem;
import com.ixlevio.bibliomania.Blocks.BarterBook.BarterContents;
import com.ixlevio.bibliomania.Blocks.BlockRegistry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** P1-P2: the barter book: a captured piglin fed gold barters over time, placed, carried and shelved. */
class BarterBookTest
{
    /** Every item the stand-in's piglin bartering table gives. */
    private static final List<String> LOOT = List.of("ender_pearl", "string", "quartz", "obsidian", "crying_obsidian",
            "leather", "soul_sand", "gravel", "iron_nugget");

    private final StandInLauncher.Game game = TestGame.game();
    private final ServerLevel level = game.overworld();
    private final ServerPlayer player = game.player();

    @AfterEach
    void putBack()
    {
        // The shared helper clears the inventory, empties the cursor and stops sneaking, so a book
        // or loot left by one test cannot reach the next.
        BookPlay.putBack();
    }

    Piglin piglin(boolean baby)
    {
        // NATURAL is only the spawn reason handed to create; the piglin is added to the level
        // below so interactOn finds a living entity.
        Piglin piglin = EntityType.PIGLIN.create(level, EntitySpawnReason.NATURAL);
        // The baby flag is set before the piglin enters the level, so the capture check in p1
        // already sees a baby.
        piglin.setBaby(baby);
        level.addFreshEntity(piglin);
        return piglin;
    }

    /** An empty book in hand, used on a piglin; the book. */
    ItemStack capture()
    {
        TestGame.hold(new ItemStack(BlockRegistry.BARTER_BOOK.get()));
        // The filled book is read back from the main hand afterwards rather than taken from the
        // stack that was held.
        assertEquals(InteractionResult.SUCCESS, player.interactOn(piglin(false), InteractionHand.MAIN_HAND));
        return player.getMainHandItem();
    }

    BarterBookBlockEntity placed(BlockPos pos)
    {
        // The cast expects a barter book block entity at pos; with no block entity there it yields
        // null.
        return (BarterBookBlockEntity) level.getBlockEntity(pos);
    }

    /** How many barters gave these stacks (one stack each). */
    static long loot(List<ItemStack> stacks)
    {
        // Counts stacks, not items: [ender pearl, string ×3, gold ingot] gives 2, since the string
        // stack is one barter and gold is not loot.
        return stacks.stream().filter(s -> LOOT.stream().anyMatch(id -> s.is(item(id)))).count();
    }

    @Test
    void p1CapturesAnAdultPiglinAndTakesGoldAndUpgrades()
    {
        Piglin baby = piglin(true);
        TestGame.hold(new ItemStack(BlockRegistry.BARTER_BOOK.get()));
        // A baby is refused: it stays in the world and the book still reports no piglin.
        player.interactOn(baby, InteractionHand.MAIN_HAND);
        assertFalse(baby.isRemoved());
        assertFalse(BarterBookItem.getContents(player.getMainHandItem()).piglin());
        // The refused baby is discarded so it does not linger near later positions; capture spawns
        // its own adult.
        baby.discard();

        BlockPos pos = place(capture());
        ItemStack ingots = new ItemStack(Items.GOLD_INGOT, 5);
        // All five ingots go in, and the gold block adds 9 more: 5 + 9 = 14 gold in the expected
        // contents.
        use(pos, ingots);
        assertTrue(ingots.isEmpty());
        use(pos, new ItemStack(Items.GOLD_BLOCK));
        use(pos, stack("nether_star", 1));
        use(pos, stack("heavy_core", 1));
        BarterContents contents = placed(pos).getContents();
        // nextDrop is copied from the actual value because it depends on when the book was placed;
        // the last two fields expect one of each upgrade item.
        assertEquals(new BarterContents(true, 14, contents.nextDrop(), 1, 1), contents);

        // In the inventory: gold on the cursor clicked onto the book.
        ItemStack book = pickUpBook(pos);
        player.inventoryMenu.setCarried(new ItemStack(Items.GOLD_INGOT, 3));
        player.inventoryMenu.clicked(player.getInventory().getSelectedSlot(), ClickAction.PRIMARY, player);
        assertTrue(player.inventoryMenu.getCarried().isEmpty());
        // The three ingots on the cursor join the 14 already in the book: 14 + 3 = 17.
        assertEquals(17, BarterBookItem.getContents(book).gold());
    }

    @Test
    void p2BartersPlacedCarriedAndShelvedThroughTheBarteringTable()
    {
        BlockPos pos = place(capture());
        use(pos, new ItemStack(Items.GOLD_INGOT, 2));
        // The extra tick is the one that schedules the first barter; after one more interval the
        // book spends one of its two gold and drops one stack of loot.
        game.tick(1 + BarterActions.interval(placed(pos).getContents()));
        assertEquals(1, loot(pickUp(pos)));
        assertEquals(1, placed(pos).getContents().gold());

        // Carried: the barter goes to the player.
        ItemStack book = pickUpBook(pos);
        // 120 is the interval with no upgrades, as the speed test asserts, so a carried book
        // spends its last gold within these ticks and the loot lands in the inventory.
        game.tick(1 + 120);
        assertEquals(0, BarterBookItem.getContents(book).gold());
        assertTrue(LOOT.stream().anyMatch(id -> carried(item(id)) > 0));
        player.getInventory().clearContent();

        // Shelved beside a storage book: the barter goes into the shelf.
        BlockPos shelf = bookcase();
        // The carried barter emptied the book, so one gold is put back to give the shelved book
        // something to barter.
        BarterBookItem.setContents(book, BarterBookItem.getContents(book).withGold(1));
        shelve(shelf, book);
        shelve(shelf, new ItemStack(BlockRegistry.GRASS_BOOK.get()));
        game.tick(1 + 120);
        assertTrue(LOOT.stream().anyMatch(id -> stored(shelf, item(id)) > 0));
        // The barter book was shelved first, so it sits in slot 0; its gold is spent and the loot
        // went into the grass book beside it.
        assertEquals(0, BarterBookItem.getContents(shelf(shelf).getBook(0)).gold());
    }

    // ── Rules ──

    @Test
    void goldStopsAtMaxGoldIngotByIngot()
    {
        BlockPos pos = place(capture());
        BarterBookBlockEntity book = placed(pos);
        // At 4,090 gold only 6 more fit under the 4,096 limit.
        book.setContents(book.getContents().withGold(4_090));
        // A block (9) no longer fits; six of ten ingots do.
        use(pos, new ItemStack(Items.GOLD_BLOCK));
        // The block is refused whole: none of its 9 gold goes in, and the gold stays at 4,090.
        assertEquals(4_090, book.getContents().gold());
        ItemStack ingots = new ItemStack(Items.GOLD_INGOT, 10);
        use(pos, ingots);
        // Ingots are taken one at a time until the limit: 6 of the 10 go in, leaving 4 in the
        // stack and 4,096 gold in the book.
        assertEquals(4, ingots.getCount());
        assertEquals(4_096, book.getContents().gold());
        // So much gold would barter on through later tests, popping loot beside theirs.
        book.setContents(book.getContents().withGold(0));
    }

    @Test
    void speedItemsShortenTheIntervalAndYieldItemsBarterMoreGoldAtOnce()
    {
        BlockPos pos = place(capture());
        // With no upgrades the interval is 120 ticks.
        assertEquals(120, BarterActions.interval(placed(pos).getContents()));
        for (int i = 0; i < 2; i++) use(pos, stack("nether_star", 1));
        // 120 × 0.95² = 108.3
        assertEquals(108, BarterActions.interval(placed(pos).getContents()));
        // This upgrade makes each barter spend two gold, as the ticks below show.
        use(pos, stack("heavy_core", 1));
        use(pos, new ItemStack(Items.GOLD_INGOT, 3));
        // The first tick with gold schedules; the barter comes one interval later and spends two gold.
        game.tick(1);
        // The first tick sets nextDrop to the current game time plus the 108-tick interval.
        long due = placed(pos).getContents().nextDrop();
        assertEquals(level.getGameTime() + 108, due);
        game.tick(107);
        // After 1 + 107 ticks the barter is still one tick away, so all 3 gold remain.
        assertEquals(3, placed(pos).getContents().gold());
        game.tick(1);
        assertEquals(1, placed(pos).getContents().gold());
        // One barter spent 2 gold, leaving 1, and produced two loot stacks.
        assertEquals(2, loot(pickUp(pos)));
        // The last gold barters alone, and the timer stops.
        game.tick(108);
        assertEquals(0, placed(pos).getContents().gold());
        // A nextDrop of 0 means no barter is scheduled once the gold runs out.
        assertEquals(0L, placed(pos).getContents().nextDrop());
    }
}
