package com.ixlevio.bibliomania;

import static org.junit.jupiter.api.Assertions.*;

import com.ixlevio.bibliomania.Blocks.BlockRegistry;
import com.ixlevio.bibliomania.Blocks.Bookcase.BookcaseBlockEntity;
import com.ixlevio.mowlib.transport.TransportTypes;
import com.ixlevio.bibliomania.Blocks.CropBook.CropBookActions;
import com.ixlevio.bibliomania.Blocks.CropBook.CropBookBlockEntity;
import com.ixlevio.bibliomania.Blocks.CropBook.CropBookItem;
import com.ixlevio.bibliomania.Blocks.CropBook.CropContents;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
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
        player.getInventory().clearContent();
        player.inventoryMenu.setCarried(ItemStack.EMPTY);
        player.setShiftKeyDown(false);
        level.randomTickSpeed = 3;
    }

    static Item item(String id)
    {
        return BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(id));
    }

    InteractionResult use(BlockPos pos, ItemStack stack)
    {
        TestGame.hold(stack);
        return player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** The player places {@code book} on a fresh floor; its position. */
    BlockPos place(ItemStack book)
    {
        BlockPos pos = TestGame.freshPos();
        assertEquals(InteractionResult.SUCCESS, use(pos.relative(Direction.DOWN), book));
        return pos;
    }

    CropContents placed(BlockPos pos)
    {
        return ((CropBookBlockEntity) level.getBlockEntity(pos)).getContents();
    }

    /** Everything lying around {@code pos}, picked up (the item entities go). */
    List<ItemStack> pickUp(BlockPos pos)
    {
        List<ItemEntity> entities = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1));
        entities.forEach(ItemEntity::discard);
        return entities.stream().map(ItemEntity::getItem).toList();
    }

    static int count(List<ItemStack> stacks, Item item)
    {
        return stacks.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    int carried(Item item)
    {
        int total = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++)
            if (player.getInventory().getItem(slot).is(item)) total += player.getInventory().getItem(slot).getCount();
        return total;
    }

    static ItemStack book()
    {
        return new ItemStack(BlockRegistry.CROP_BOOK.get());
    }

    @Test
    void f1InsertsSoilSeedUpgradesWaterAndBoneMealByHandAndInInventory()
    {
        BlockPos pos = place(book());
        assertEquals(InteractionResult.SUCCESS, use(pos, new ItemStack(item("farmland"))));
        ItemStack seeds = new ItemStack(item("wheat_seeds"), 2);
        use(pos, seeds);
        assertEquals(1, seeds.getCount());
        use(pos, new ItemStack(item("nether_star")));
        use(pos, new ItemStack(item("heavy_core")));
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
        click(9, new ItemStack(item("dirt")));
        click(9, new ItemStack(item("glow_berries")));
        CropContents carried = CropBookItem.contentsOf(player.getInventory().getItem(9));
        assertEquals(Blocks.DIRT, carried.soil().orElseThrow());
        assertEquals(item("glow_berries"), carried.seed().orElseThrow());
        // A secondary click with an empty cursor takes the seed back out.
        player.inventoryMenu.clicked(9, ClickAction.SECONDARY, player);
        assertTrue(player.inventoryMenu.getCarried().is(item("glow_berries")));
        assertTrue(CropBookItem.contentsOf(player.getInventory().getItem(9)).seed().isEmpty());
    }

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
        BlockPos pos = place(book());
        use(pos, new ItemStack(item("farmland")));
        use(pos, new ItemStack(item("wheat_seeds")));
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
        BlockPos shelfPos = TestGame.freshPos();
        level.setBlock(shelfPos, BlockRegistry.BOOKCASE.get().defaultBlockState(), 3);
        ItemStack shelved = book();
        CropBookItem.setContents(shelved, berries);
        shelve(shelfPos, shelved);
        shelve(shelfPos, new ItemStack(BlockRegistry.GRASS_BOOK.get()));
        game.tick(2 * 131);
        BookcaseBlockEntity shelf = (BookcaseBlockEntity) level.getBlockEntity(shelfPos);
        assertTrue(stored(shelf, item("glow_berries")) > 0);
    }

    void shelve(BlockPos shelf, ItemStack book)
    {
        TestGame.hold(book);
        player.gameMode.useItemOn(player, level, book, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(shelf.getX() + 0.2, shelf.getY() + 0.75, shelf.getZ()), Direction.NORTH, shelf, false));
        assertTrue(book.isEmpty());
    }

    static int stored(BookcaseBlockEntity shelf, Item item)
    {
        ResourceHandler<ItemResource> items = shelf.handler(TransportTypes.ITEMS.get());
        int total = 0;
        for (int i = 0; i < items.size(); i++)
            if (items.getResource(i).is(item)) total += items.getAmountAsInt(i);
        return total;
    }

    /** A placed book with this soil and seed. */
    BlockPos planted(String soil, String seed)
    {
        BlockPos pos = place(book());
        use(pos, new ItemStack(item(soil)));
        use(pos, new ItemStack(item(seed)));
        return pos;
    }

    /** Bone meal until the crop is ripe (trees take it at a chance). */
    void ripen(BlockPos pos)
    {
        for (int i = 0; i < 200 && !placed(pos).grown(); i++) use(pos, new ItemStack(Items.BONE_MEAL));
        assertTrue(placed(pos).grown(), placed(pos).toString());
    }

    /** A left-click (past the click cooldown) with {@code tool}; what it dropped. */
    List<ItemStack> leftClick(BlockPos pos, ItemStack tool)
    {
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
        assertEquals(0, placed(pos).stage());
        assertTrue(level.getBlockState(pos).is(BlockRegistry.CROP_BOOK.get()));

        BlockPos tree = planted("dirt", "oak_sapling");
        ripen(tree);
        ItemStack axe = new ItemStack(item("iron_axe"));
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
        use(pos, new ItemStack(item("wheat_seeds")));
        // Stone is no soil.
        use(pos, new ItemStack(Items.STONE));
        assertEquals(CropContents.EMPTY, placed(pos));
        use(pos, new ItemStack(item("dirt")));
        // Crops need farmland; nether wart soul sand.
        use(pos, new ItemStack(item("wheat_seeds")));
        use(pos, new ItemStack(item("nether_wart")));
        assertTrue(placed(pos).seed().isEmpty());
        use(pos, new ItemStack(item("oak_sapling")));
        assertEquals(item("oak_sapling"), placed(pos).seed().orElseThrow());

        // Sand takes only the plants whose rule names it.
        BlockPos sand = planted("sand", "oak_sapling");
        assertTrue(placed(sand).seed().isEmpty());
        use(sand, new ItemStack(item("cactus")));
        assertEquals(item("cactus"), placed(sand).seed().orElseThrow());
    }

    @Test
    void growChanceRisesWithBoostsUpToCertainty()
    {
        BlockPos pos = planted("farmland", "wheat_seeds");
        assertEquals(0.33f, CropBookActions.growChance(placed(pos)), 1e-6);
        use(pos, new ItemStack(item("nether_star")));
        use(pos, new ItemStack(item("nether_star")));
        assertEquals(0.33f * 1.2f, CropBookActions.growChance(placed(pos)), 1e-6);
        // Trees roll the tree chance.
        assertEquals(0.1f, CropBookActions.growChance(placed(planted("dirt", "oak_sapling"))), 1e-6);
        CropContents boosted = new CropContents(Optional.of(Blocks.FARMLAND), Optional.of(item("wheat_seeds")), 0, 0L, 30, 0, 0, false);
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
        assertTrue(leftClick(tree, ItemStack.EMPTY).isEmpty());
        assertTrue(placed(tree).grown());
        List<ItemStack> leaves = leftClick(tree, new ItemStack(item("shears")));
        assertEquals(8, count(leaves, item("oak_leaves")), leaves.toString());
        assertFalse(placed(tree).grown());
    }

    @Test
    void yieldItemsMultiplyTheHarvest()
    {
        BlockPos pos = planted("dirt", "cocoa_beans");
        for (int i = 0; i < 4; i++) use(pos, new ItemStack(item("heavy_core")));
        ripen(pos);
        // Ripe cocoa gives two beans (crop_drops); four cores at 25% double that.
        assertEquals(4, count(leftClick(pos, ItemStack.EMPTY), item("cocoa_beans")));
    }

    @Test
    void waterPlantsGrowOnlyWatered()
    {
        BlockPos pos = planted("sand", "kelp");
        ItemStack meal = new ItemStack(Items.BONE_MEAL);
        use(pos, meal);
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
