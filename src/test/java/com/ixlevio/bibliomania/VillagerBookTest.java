/*
 * Exercises the villager book end to end in a running game. Each test spawns a villager or
 * wandering trader and captures it by using an empty book on it. Most tests then place the book
 * with the statically imported BookPlay helpers and read VillagerContents back from the block
 * entity or the item stack. Those reads check pages, trades, xp and levels, restock timing,
 * discounts, speed-ups, profession changes and the crafting recipe. The level and player come from
 * TestGame and are shared by the local helpers and the BookPlay calls, and game time moves only
 * through game.tick, which is how restock deadlines are reached.
 */
package com.ixlevio.bibliomania;

import static com.ixlevio.bibliomania.BookPlay.*;
import static com.ixlevio.bibliomania.TestGame.item;
import static com.ixlevio.bibliomania.TestGame.stack;
import static org.junit.jupiter.api.Assertions.*;

import com.ixlevio.bibliomania.Blocks.BlockRegistry;
import com.ixlevio.bibliomania.Blocks.VillagerBook.VillagerBookActions;
import com.ixlevio.bibliomania.Blocks.VillagerBook.VillagerBookBlockEntity;
import com.ixlevio.bibliomania.Blocks.VillagerBook.VillagerBookItem;
import com.ixlevio.bibliomania.Blocks.VillagerBook.VillagerContents;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** V1-V5: the villager book (Trader's Ledger): capture, pages, trades, upgrades, professions and its recipe. */
class VillagerBookTest
{
    /**
     * JUnit builds a fresh test instance for each test method by default, so these three fields
     * are fetched again from TestGame for every test.
     */
    private final StandInLauncher.Game game = TestGame.game();
    private final ServerLevel level = game.overworld();
    private final ServerPlayer player = game.player();

    @AfterEach
    void putBack()
    {
        // Hands cleanup to BookPlay; JUnit runs this after each test even when its assertions
        // fail.
        BookPlay.putBack();
    }

    /** A villager of this profession and level standing in the world. */
    Villager villager(ResourceKey<VillagerProfession> profession, int villagerLevel)
    {
        Villager villager = EntityType.VILLAGER.create(level, EntitySpawnReason.NATURAL);
        // The profession key is resolved with getOrThrow, so an unregistered key fails here rather
        // than giving a jobless villager; the level is set directly, with no xp behind it.
        villager.setVillagerData(new VillagerData(BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(profession), villagerLevel));
        // The villager must be in the level for player.interactOn to reach it and for isRemoved to
        // show a capture.
        level.addFreshEntity(villager);
        return villager;
    }

    /** An empty book in hand, used on {@code trader}; the book. */
    ItemStack capture(AbstractVillager trader)
    {
        ItemStack book = new ItemStack(BlockRegistry.VILLAGER_BOOK.get());
        TestGame.hold(book);
        // Asserting SUCCESS makes a refused capture fail the test here rather than later on empty
        // contents.
        assertEquals(InteractionResult.SUCCESS, player.interactOn(trader, InteractionHand.MAIN_HAND));
        // The book is read back from the main hand, so callers get whatever stack the hand holds
        // after the interaction, not necessarily the one built above.
        return player.getMainHandItem();
    }

    VillagerContents placed(BlockPos pos)
    {
        // The cast throws if the block at pos is not a villager book entity, and a missing entity
        // leads to a NullPointerException on getContents.
        return ((VillagerBookBlockEntity) level.getBlockEntity(pos)).getContents();
    }

    @Test
    void v1CapturesAVillagerOrAWanderingTrader()
    {
        Villager farmer = villager(VillagerProfession.FARMER, 1);
        // The offers are copied before capture, because afterwards the villager is removed and
        // only this snapshot gives the count to compare with.
        List<MerchantOffer> offers = List.copyOf(farmer.getOffers());
        VillagerContents contents = VillagerBookItem.getContents(capture(farmer));
        assertTrue(farmer.isRemoved());
        assertEquals(farmer.getVillagerData(), contents.villager().orElseThrow());
        assertEquals(offers.size(), contents.offers().size());
        assertEquals(Blocks.COMPOSTER, contents.workstation().orElseThrow());
        assertFalse(contents.wandering());

        AbstractVillager trader = wanderingTrader();
        VillagerContents wandering = VillagerBookItem.getContents(capture(trader));
        assertTrue(wandering.wandering());
        assertEquals(5, wandering.offers().size());
        assertTrue(trader.isRemoved());

        // A full book takes no second trader.
        Villager second = villager(VillagerProfession.FARMER, 1);
        // The hand still holds the filled book from the previous capture; the result is not
        // asserted, only that the villager stays in the world.
        player.interactOn(second, InteractionHand.MAIN_HAND);
        assertFalse(second.isRemoved());
        // Removes the leftover villager so it does not stay in the level after this test.
        second.discard();
    }

    AbstractVillager wanderingTrader()
    {
        AbstractVillager trader = EntityType.WANDERING_TRADER.create(level, EntitySpawnReason.NATURAL);
        level.addFreshEntity(trader);
        return trader;
    }

    @Test
    void v2TurnsTheOfferPageAtTheArrowsAndWraps()
    {
        // The player faces south, so the book faces south: its forward arrow is on the west edge.
        BlockPos pos = place(capture(wanderingTrader()));
        // Both hit points sit low on the block and centred in z; 0.03 and 0.97 put them at the
        // west and east edges, where the arrows are.
        Vec3 west = new Vec3(pos.getX() + 0.03, pos.getY() + 0.2, pos.getZ() + 0.5);
        Vec3 east = new Vec3(pos.getX() + 0.97, pos.getY() + 0.2, pos.getZ() + 0.5);
        use(pos, ItemStack.EMPTY, west);
        assertEquals(1, placed(pos).page());
        use(pos, ItemStack.EMPTY, east);
        use(pos, ItemStack.EMPTY, east);
        // From page 1, two backward turns reach 0 and then wrap to 4, the last of the trader's
        // five offers.
        assertEquals(4, placed(pos).page());
        // A held price is not used when an arrow is hit.
        ItemStack emeralds = new ItemStack(Items.EMERALD, 64);
        use(pos, emeralds, west);
        // Forward from the last page wraps back to 0, and the 64 emeralds are untouched because
        // the arrow hit takes priority over trading.
        assertEquals(0, placed(pos).page());
        assertEquals(64, emeralds.getCount());
    }

    @Test
    void v3TradesPlacedAndInTheInventoryAndLevelsUp()
    {
        // A farmer's first page buys 20 wheat for an emerald (7 xp); its second sells 6 bread for one.
        BlockPos pos = place(capture(villager(VillagerProfession.FARMER, 1)));
        ItemStack wheat = stack("wheat", 40);
        use(pos, wheat);
        // The first use takes exactly one price of 20 from the 40 held, leaving 20 for the second
        // trade.
        assertEquals(20, wheat.getCount());
        assertEquals(1, count(pickUp(pos), Items.EMERALD));
        use(pos, wheat);
        VillagerContents contents = placed(pos);
        // Two trades at 7 xp each give 14, which passes the level-2 threshold of 10; level 2 adds
        // two trades to the farmer's first two, giving four offers.
        assertEquals(14, contents.xp());
        assertEquals(2, contents.level());
        assertEquals(4, contents.offers().size());
        assertEquals(2, contents.offers().get(0).getUses());

        // In the inventory, on the bread page: a secondary click pays from the inventory and hands the bread over.
        use(pos, ItemStack.EMPTY, new Vec3(pos.getX() + 0.03, pos.getY() + 0.2, pos.getZ() + 0.5));
        ItemStack book = pickUpBook(pos);
        // Two emeralds are placed in a main-inventory slot so the secondary click has a price to
        // take from the inventory instead of the cursor.
        player.getInventory().setItem(10, new ItemStack(Items.EMERALD, 2));
        player.inventoryMenu.clicked(0, ClickAction.SECONDARY, player);
        assertTrue(player.inventoryMenu.getCarried().is(item("bread")));
        assertEquals(1, carried(Items.EMERALD));
        // A primary click with the price on the cursor pays from it.
        player.inventoryMenu.setCarried(new ItemStack(Items.EMERALD));
        player.inventoryMenu.clicked(0, ClickAction.PRIMARY, player);
        assertTrue(player.inventoryMenu.getCarried().isEmpty());
        assertEquals(6, carried(item("bread")));
        // The stack held in book is the one the clicks acted on, so its contents show both
        // inventory trades counted against the bread offer.
        assertEquals(2, VillagerBookItem.getContents(book).offers().get(1).getUses());
    }

    @Test
    void v3RestocksPlacedCarriedAndShelvedWhenDue()
    {
        BlockPos pos = place(capture(villager(VillagerProfession.FARMER, 1)));
        use(pos, stack("wheat", 20));
        VillagerBookBlockEntity placed = (VillagerBookBlockEntity) level.getBlockEntity(pos);
        // The restock is forced two ticks ahead instead of waiting for the scheduled delay.
        placed.setContents(placed.getContents().withRestockAt(level.getGameTime() + 2));
        game.tick(1);
        assertEquals(1, placed(pos).offers().get(0).getUses());
        game.tick(1);
        assertEquals(0, placed(pos).offers().get(0).getUses());
        // After one tick the deadline is not yet reached; after the second the uses are reset and
        // restockAt returns to 0, the value read here as nothing pending.
        assertEquals(0L, placed(pos).restockAt());

        // Carried and shelved books restock on their own ticks.
        use(pos, stack("wheat", 20));
        ItemStack carried = pickUpBook(pos);
        VillagerBookItem.setContents(carried, VillagerBookItem.getContents(carried).withRestockAt(level.getGameTime() + 1));
        // The copy is taken before ticking, so it keeps one use and the same deadline for the
        // shelf check.
        ItemStack shelved = carried.copy();
        game.tick(1);
        assertEquals(0, VillagerBookItem.getContents(carried).offers().get(0).getUses());

        BlockPos shelfPos = bookcase();
        shelve(shelfPos, shelved);
        // The shelved copy's deadline has already passed when it goes on the bookcase, so its
        // first tick there restocks it.
        game.tick(1);
        assertEquals(0, VillagerBookItem.getContents(shelf(shelfPos).getBook(0)).offers().get(0).getUses());
    }

    @Test
    void v4UpgradesAndChangesProfessionByWorkstation()
    {
        // A level 3 farmer sells 18 cookies for 3 emeralds.
        BlockPos pos = place(capture(villager(VillagerProfession.FARMER, 3)));
        use(pos, stack("enchanted_golden_apple", 1));
        use(pos, stack("nether_star", 1));
        VillagerContents contents = placed(pos);
        assertEquals(1, contents.discounts());
        assertEquals(1, contents.speedUps());
        // One discount lowers the cookie price from 3 emeralds to 2.
        assertEquals(2, contents.offers().get(1).getCostA().getCount());

        // A workstation makes it a novice of that profession with fresh trades.
        ItemStack cauldron = new ItemStack(item("cauldron"), 2);
        use(pos, cauldron);
        // Only one cauldron of the two is consumed by the profession change.
        assertEquals(1, cauldron.getCount());
        contents = placed(pos);
        assertEquals(VillagerProfession.LEATHERWORKER, contents.villager().orElseThrow().profession().unwrapKey().orElseThrow());
        assertEquals(1, contents.level());
        assertTrue(contents.offers().get(0).getBaseCostA().is(item("leather")));
        assertEquals(Blocks.CAULDRON, contents.workstation().orElseThrow());
        // The discount count survives the change of profession while level, trades and workstation
        // are replaced.
        assertEquals(1, contents.discounts());

        // Carried, the book takes the profession of the workstation it is used on.
        ItemStack book = pickUpBook(pos);
        BlockPos composter = TestGame.freshPos();
        // Flag 3 both notifies neighbours and sends the change to clients.
        level.setBlock(composter, Blocks.COMPOSTER.defaultBlockState(), 3);
        use(composter, book);
        assertEquals(VillagerProfession.FARMER, VillagerBookItem.getContents(book).villager().orElseThrow().profession().unwrapKey().orElseThrow());
        // The air above the composter shows that using the book on the workstation changed its
        // profession without placing the book there.
        assertTrue(level.getBlockState(composter.relative(Direction.UP)).isAir());
    }

    @Test
    void v5RecipeResetsOneBookAndCopiesTwoMaxedOnesIntoAnEmptyOne()
    {
        CraftingMenu grid = new CraftingMenu(player, game.recipes());
        // The copy keeps the grid's stack separate from the one the player is holding.
        grid.setItem(4, capture(villager(VillagerProfession.FARMER, 2)).copy());
        VillagerContents reset = VillagerBookItem.getContents(grid.takeResult());
        assertEquals(VillagerProfession.NONE, reset.villager().orElseThrow().profession().unwrapKey().orElseThrow());
        assertEquals(1, reset.level());
        assertTrue(reset.offers().isEmpty());
        // A lone book is consumed by the reset recipe.
        assertTrue(grid.getItem(4).isEmpty());

        ItemStack maxed = capture(villager(VillagerProfession.FARMER, 5)).copy();
        // The parent's contents are read before crafting so the check below can show the recipe
        // left them unchanged.
        VillagerContents parent = VillagerBookItem.getContents(maxed);
        grid.setItem(0, maxed);
        grid.setItem(1, capture(villager(VillagerProfession.FARMER, 5)).copy());
        // Two maxed books alone give no result; the copy recipe also needs an empty book.
        assertTrue(grid.getResult().isEmpty());
        grid.setItem(2, new ItemStack(BlockRegistry.VILLAGER_BOOK.get()));
        VillagerContents copy = VillagerBookItem.getContents(grid.takeResult());
        assertTrue(copy.hasVillager());
        assertEquals(1, copy.level());
        // Both maxed books stay in the grid.
        assertEquals(parent, VillagerBookItem.getContents(grid.getItem(0)));
        assertFalse(grid.getItem(1).isEmpty());
        // Only the empty book is consumed; it becomes the level-1 copy holding a villager.
        assertTrue(grid.getItem(2).isEmpty());
    }

    // ── Rules ──

    @Test
    void tradeCostIsTakenFromHandInventoryAndOffhandButNotArmour()
    {
        BlockPos pos = place(capture(villager(VillagerProfession.FARMER, 1)));
        player.getInventory().setItem(20, stack("wheat", 8));
        // Inventory slot 40 is the offhand and slot 36 is an armour slot, so the 64 wheat there
        // must not count toward the price.
        player.getInventory().setItem(40, stack("wheat", 4));
        player.getInventory().setItem(36, stack("wheat", 64));
        ItemStack held = stack("wheat", 7);
        // 19 in the hand, inventory and offhand: refused, nothing taken.
        use(pos, held);
        // Counting 7 in hand, 8 in the inventory and 4 in the offhand gives 19, one short of 20,
        // so the trade is refused and none of these stacks changes.
        assertEquals(7, held.getCount());
        assertEquals(0, placed(pos).offers().get(0).getUses());
        held.grow(1);
        use(pos, held);
        // With 8 in hand the sources add up to exactly 20, and all three are emptied while the
        // armour slot keeps its 64.
        assertTrue(held.isEmpty());
        assertTrue(player.getInventory().getItem(20).isEmpty());
        assertTrue(player.getInventory().getItem(40).isEmpty());
        assertEquals(64, player.getInventory().getItem(36).getCount());
        assertEquals(1, placed(pos).offers().get(0).getUses());
    }

    @Test
    void oneTradeMayPassSeveralLevelThresholds()
    {
        BlockPos pos = place(capture(villager(VillagerProfession.FARMER, 1)));
        VillagerBookBlockEntity book = (VillagerBookBlockEntity) level.getBlockEntity(pos);
        VillagerContents contents = book.getContents();
        // 65 xp and a 7 xp trade pass 10 and 70: level 3, with trades of levels 2 and 3.
        book.setContents(contents.withTrade(contents.villager().orElseThrow(), contents.offers(), 65));
        use(pos, stack("wheat", 20));
        assertEquals(3, placed(pos).level());
        // Three levels' worth of trades at two per level gives six offers.
        assertEquals(6, placed(pos).offers().size());
        // Level 2 runs from 10 to 70 xp, so 40 xp is (40 - 10) / (70 - 10), or 50 percent.
        assertEquals(50, VillagerBookActions.percentToNextLevel(2, 40));
        // At level 5, the top level, the progress reads 100 percent whatever the xp.
        assertEquals(100, VillagerBookActions.percentToNextLevel(5, 0));
    }

    @Test
    void restockIsScheduledByTheFirstTradeAndShortenedByRestockItems()
    {
        BlockPos pos = place(capture(villager(VillagerProfession.FARMER, 1)));
        long first = level.getGameTime();
        use(pos, stack("wheat", 20));
        // The first trade schedules the restock 12,000 ticks after it.
        assertEquals(first + 12_000, placed(pos).restockAt());
        game.tick(3);
        use(pos, stack("wheat", 20));
        // A later trade, three ticks on, leaves the deadline set by the first one.
        assertEquals(first + 12_000, placed(pos).restockAt());
        for (int i = 0; i < 10; i++) use(pos, stack("nether_star", 1));
        // After ten nether stars, the restock delay reported for the book is shorter than 12,000.
        assertEquals(10_853, VillagerBookActions.restockTicks(placed(pos)));
    }

    @Test
    void discountsStopAtTheMinimumPriceAndTheMaximumCount()
    {
        BlockPos pos = place(capture(villager(VillagerProfession.FARMER, 3)));
        for (int i = 0; i < 10; i++) use(pos, stack("enchanted_golden_apple", 1));
        // Ten apples bring the cookie price from 3 down to 1, and it goes no lower, so the price
        // floor is reached before the cap on discounts.
        assertEquals(1, placed(pos).offers().get(1).getCostA().getCount());
        ItemStack eleventh = stack("enchanted_golden_apple", 1);
        use(pos, eleventh);
        assertEquals(1, eleventh.getCount());
        // The eleventh apple is refused and stays in the stack, so 10 is the most discounts a book
        // takes.
        assertEquals(10, placed(pos).discounts());
    }
}
