/*
 * Tests the crop book, which holds a soil, a seed, boosts, yield items and water, and grows and
 * harvests a crop while placed, carried or shelved. Each test places or builds its own book and
 * drives it with use clicks, inventory clicks, left clicks, ticks and bone meal through the shared
 * BookPlay helpers. The expected numbers pin down the growth maths: a base chance scaled by boosts
 * up to certainty, and an inventory interval that each boost shortens down to a floor. Because the
 * level and player are shared, putBack restores the held items and the random tick speed after
 * every test.
 */
package com.ixlevio.bibliomania;

import static com.ixlevio.bibliomania.BookPlay.*;
import static com.ixlevio.bibliomania.TestGame.item;
import static com.ixlevio.bibliomania.TestGame.stack;
import static org.junit.jupiter.api.Assertions.*;

import com.ixlevio.bibliomania.Blocks.BlockRegistry;
import com.ixlevio.bibliomania.Blocks.CropBook.CropBookActions;
import com.ixlevio.bibliomania.Blocks.CropBook.CropBookBlockEntity;
import com.ixlevio.bibliomania.Blocks.CropBook.CropBookItem;
import com.ixlevio.bibliomania.Blocks.CropBook.CropContents;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** F1-F3: the crop book (Farmer's Almanac) placed, carried and clicked in the inventory. */
class CropBookTest
{
    private final StandInLauncher.Game game = TestGame.game();
    private final ServerLevel level = game.overworld();
    private final ServerPlayer player = game.player();

    @AfterEach
    void putBack()
    {
        BookPlay.putBack();
        // f2 raises randomTickSpeed to force growth, so it is set back to 3 here in case that test
        // fails before restoring it.
        level.randomTickSpeed = 3;
    }

    /**
     * Reads the contents of the placed book's block entity; pos must still hold a crop book.
     */
    CropContents placed(BlockPos pos)
    {
        return ((CropBookBlockEntity) level.getBlockEntity(pos)).getContents();
    }

    static ItemStack book()
    {
        return new ItemStack(BlockRegistry.CROP_BOOK.get());
    }

    @Test
    void f1InsertsSoilSeedUpgradesWaterAndBoneMealByHandAndInInventory()
    {
        // Filling order matters: farmland goes in first, since a seed is refused until the book
        // has soil.
        BlockPos pos = place(book());
        assertEquals(InteractionResult.SUCCESS, use(pos, stack("farmland", 1)));
        ItemStack seeds = stack("wheat_seeds", 2);
        use(pos, seeds);
        // Only one of the two seeds is taken, and the bone meal below drops from 3 to 2 while
        // advancing the crop by one stage.
        assertEquals(1, seeds.getCount());
        // The nether star counts as a boost and the heavy core as a yield item, as the boosts()
        // and yields() checks further down confirm.
        use(pos, stack("nether_star", 1));
        use(pos, stack("heavy_core", 1));
        use(pos, new ItemStack(Items.WATER_BUCKET));
        assertTrue(player.getMainHandItem().is(Items.BUCKET));
        ItemStack meal = new ItemStack(Items.BONE_MEAL, 3);
        use(pos, meal);
        assertEquals(2, meal.getCount());
        CropContents contents = placed(pos);
        assertEquals(Blocks.FARMLAND, contents.soil().orElseThrow());
        assertEquals(item("wheat_seeds"), contents.seed().orElseThrow());
        assertEquals(1, contents.boosts());
        assertEquals(1, contents.yields());
        assertTrue(contents.water());
        assertEquals(1, contents.stage());

        // In the inventory: the book in a slot, the item on the cursor.
        player.getInventory().setItem(9, book());
        click(9, stack("dirt", 1));
        click(9, stack("glow_berries", 1));
        CropContents carried = CropBookItem.contentsOf(player.getInventory().getItem(9));
        assertEquals(Blocks.DIRT, carried.soil().orElseThrow());
        assertEquals(item("glow_berries"), carried.seed().orElseThrow());
        // A secondary click with an empty cursor takes the seed back out.
        player.inventoryMenu.clicked(9, ClickAction.SECONDARY, player);
        assertTrue(player.inventoryMenu.getCarried().is(item("glow_berries")));
        assertTrue(CropBookItem.contentsOf(player.getInventory().getItem(9)).seed().isEmpty());
    }

    /**
     * Puts cursor on the mouse and primary-clicks the slot; the assertion requires the whole
     * cursor stack to be taken, then the cursor is emptied again.
     */
    void click(int slot, ItemStack cursor)
    {
        player.inventoryMenu.setCarried(cursor);
        player.inventoryMenu.clicked(slot, ClickAction.PRIMARY, player);
        assertTrue(cursor.isEmpty(), cursor.toString());
        player.inventoryMenu.setCarried(ItemStack.EMPTY);
    }

    @Test
    void f2GrowsPlacedOnRandomTicksCarriedAndShelvedOnItsInterval()
    {
        BlockPos pos = planted("farmland", "wheat_seeds");
        // At 4096 random ticks per chunk section, 200 ticks are enough for the wheat to ripen.
        level.randomTickSpeed = 4096;
        game.tick(200);
        level.randomTickSpeed = 3;
        assertTrue(placed(pos).grown(), placed(pos).toString());

        // Carried: 21 boosts make every chance grow, every 131 ticks; the ripe berries go to the player.
        CropContents berries = new CropContents(Optional.of(Blocks.DIRT), Optional.of(item("glow_berries")), 0, 0L, 21, 0, 0, false);
        ItemStack carried = book();
        CropBookItem.setContents(carried, berries);
        player.getInventory().setItem(9, carried);
        game.tick(2 * 131);
        assertTrue(carried(item("glow_berries")) > 0);
        player.getInventory().clearContent();

        // Shelved beside a storage book: the harvest goes into the shelf.
        BlockPos shelfPos = bookcase();
        ItemStack shelved = book();
        CropBookItem.setContents(shelved, berries);
        shelve(shelfPos, shelved);
        shelve(shelfPos, new ItemStack(BlockRegistry.GRASS_BOOK.get()));
        game.tick(2 * 131);
        // The harvest ends up in the shelf rather than in the player's inventory; stored counts
        // what the shelf holds.
        assertTrue(stored(shelfPos, item("glow_berries")) > 0);
    }

    /** A placed book with this soil and seed. */
    BlockPos planted(String soil, String seed)
    {
        BlockPos pos = place(book());
        use(pos, stack(soil, 1));
        use(pos, stack(seed, 1));
        return pos;
    }

    /** Bone meal until the crop is ripe (trees take it at a chance). */
    void ripen(BlockPos pos)
    {
        // The loop stops at 200 uses so that a tree that never rolls its chance fails the
        // assertion instead of looping forever.
        for (int i = 0; i < 200 && !placed(pos).grown(); i++) use(pos, new ItemStack(Items.BONE_MEAL));
        assertTrue(placed(pos).grown(), placed(pos).toString());
    }

    /** A left-click (past the click cooldown) with {@code tool}; what it dropped. */
    List<ItemStack> leftClick(BlockPos pos, ItemStack tool)
    {
        // Five ticks pass the click cooldown, and the first pickUp clears any earlier drops, so
        // the returned list holds only what this click dropped.
        game.tick(5);
        pickUp(pos);
        TestGame.hold(tool);
        player.gameMode.handleBlockBreakAction(pos, LeftClickBlock.Action.START);
        return pickUp(pos);
    }

    @Test
    void f3HarvestsByLeftClickAndAnAxeStripsAGrownTree()
    {
        BlockPos pos = planted("farmland", "wheat_seeds");
        ripen(pos);
        List<ItemStack> drops = leftClick(pos, ItemStack.EMPTY);
        assertEquals(1, count(drops, item("wheat")), drops.toString());
        // Harvesting resets the stage to 0 but leaves the soil and seed, so the book stays in
        // place, ready to grow again.
        assertEquals(0, placed(pos).stage());
        assertTrue(level.getBlockState(pos).is(BlockRegistry.CROP_BOOK.get()));

        BlockPos tree = planted("dirt", "oak_sapling");
        ripen(tree);
        ItemStack axe = stack("iron_axe", 1);
        // A use click with an axe on a grown tree gives 4 stripped logs, costs 1 durability and
        // resets the stage.
        use(tree, axe);
        List<ItemStack> logs = pickUp(tree);
        assertEquals(4, count(logs, item("stripped_oak_log")), logs.toString());
        assertEquals(1, axe.getDamageValue());
        assertEquals(0, placed(tree).stage());
    }

    // ── Rules ──

    @Test
    void soilFirstAndEachPlantOnlyOnItsSoils()
    {
        BlockPos pos = place(book());
        // A seed without soil is refused, and stone is not a soil, so the book stays equal to
        // EMPTY.
        use(pos, stack("wheat_seeds", 1));
        // Stone is no soil.
        use(pos, new ItemStack(Items.STONE));
        assertEquals(CropContents.EMPTY, placed(pos));
        use(pos, stack("dirt", 1));
        // Crops need farmland; nether wart soul sand.
        use(pos, stack("wheat_seeds", 1));
        use(pos, stack("nether_wart", 1));
        assertTrue(placed(pos).seed().isEmpty());
        use(pos, stack("oak_sapling", 1));
        assertEquals(item("oak_sapling"), placed(pos).seed().orElseThrow());

        // Sand takes only the plants whose rule names it.
        BlockPos sand = planted("sand", "oak_sapling");
        assertTrue(placed(sand).seed().isEmpty());
        use(sand, stack("cactus", 1));
        assertEquals(item("cactus"), placed(sand).seed().orElseThrow());
    }

    @Test
    void growChanceRisesWithBoostsUpToCertainty()
    {
        BlockPos pos = planted("farmland", "wheat_seeds");
        assertEquals(0.33f, CropBookActions.growChance(placed(pos)), 1e-6);
        use(pos, stack("nether_star", 1));
        use(pos, stack("nether_star", 1));
        // Each boost adds 10% of the base chance: 2 boosts give 0.33 × 1.2.
        assertEquals(0.33f * 1.2f, CropBookActions.growChance(placed(pos)), 1e-6);
        // Trees roll the tree chance.
        assertEquals(0.1f, CropBookActions.growChance(placed(planted("dirt", "oak_sapling"))), 1e-6);
        CropContents boosted = new CropContents(Optional.of(Blocks.FARMLAND), Optional.of(item("wheat_seeds")), 0, 0L, 30, 0, 0, false);
        // 30 boosts would give 0.33 × 4, so the result shows the cap at 1.
        assertEquals(1f, CropBookActions.growChance(boosted));
        // Each boost takes 10% off what is left of the inventory interval, down to 20 ticks.
        assertEquals(972, CropBookActions.inventoryInterval(placed(pos)));
        assertEquals(20, CropBookActions.inventoryInterval(boosted.withBoost().withBoost().withBoost().withBoost()
                .withBoost().withBoost().withBoost().withBoost().withBoost().withBoost()));
    }

    @Test
    void treesHarvestOnlyWithAnAxeOrShears()
    {
        BlockPos tree = planted("dirt", "oak_sapling");
        ripen(tree);
        // A bare hand on a grown tree drops nothing and leaves the tree grown; shears then give 8
        // leaves and reset it.
        assertTrue(leftClick(tree, ItemStack.EMPTY).isEmpty());
        assertTrue(placed(tree).grown());
        List<ItemStack> leaves = leftClick(tree, stack("shears", 1));
        assertEquals(8, count(leaves, item("oak_leaves")), leaves.toString());
        assertFalse(placed(tree).grown());
    }

    @Test
    void yieldItemsMultiplyTheHarvest()
    {
        BlockPos pos = planted("dirt", "cocoa_beans");
        for (int i = 0; i < 4; i++) use(pos, stack("heavy_core", 1));
        ripen(pos);
        // Ripe cocoa gives two beans (crop_drops); four cores at 25% double that.
        assertEquals(4, count(leftClick(pos, ItemStack.EMPTY), item("cocoa_beans")));
    }

    @Test
    void boneMealDropsAFlowerAndIsKeptOnARipeCrop()
    {
        BlockPos flower = planted("dirt", "poppy");
        use(flower, new ItemStack(Items.BONE_MEAL));
        // Bone meal on a flower drops one copy and keeps the seed, so the flower can be duplicated
        // again.
        assertEquals(1, count(pickUp(flower), item("poppy")));
        assertEquals(item("poppy"), placed(flower).seed().orElseThrow());

        BlockPos pos = planted("farmland", "wheat_seeds");
        ripen(pos);
        ItemStack meal = new ItemStack(Items.BONE_MEAL);
        use(pos, meal);
        // On a ripe crop the bone meal is not used up.
        assertEquals(1, meal.getCount());
    }

    @Test
    void waterPlantsGrowOnlyWatered()
    {
        BlockPos pos = planted("sand", "kelp");
        ItemStack meal = new ItemStack(Items.BONE_MEAL);
        use(pos, meal);
        // Unwatered kelp does not take bone meal; after the water bucket it ripens and drops 2
        // kelp.
        assertEquals(1, meal.getCount());
        use(pos, new ItemStack(Items.WATER_BUCKET));
        ripen(pos);
        assertEquals(2, count(leftClick(pos, ItemStack.EMPTY), item("kelp")));
        // An empty bucket drains the book again.
        use(pos, new ItemStack(Items.BUCKET));
        assertTrue(player.getMainHandItem().is(Items.WATER_BUCKET));
        assertFalse(placed(pos).water());
    }
}
