/*
 * Drives the paged book blocks and their item forms through the same server and client entry
 * points a real player uses: block right-clicks, left-click break actions, inventory menu clicks,
 * held item use, ticks, mouse scrolling and key mappings. Static helpers build filter tools, aim
 * right-clicks at pixel spots on a book's top face, pick books up and read back block entities,
 * drops and inventory counts, so other tests can reuse them with their own player and level. Each
 * test works at a fresh position from TestGame.freshPos. After every test, resetPlayer puts the
 * player's inventory, carried stack, sneaking, creative building, health, food, position, slot and
 * rotation back to fixed values.
 */
package com.ixlevio.bibliomania;

import static com.ixlevio.bibliomania.TestGame.item;
import static org.junit.jupiter.api.Assertions.*;

import com.ixlevio.bibliomania.Blocks.BlockRegistry;
import com.ixlevio.bibliomania.Blocks.Book.BookBlock;
import com.ixlevio.bibliomania.Blocks.Book.BookBlockEntity;
import com.ixlevio.bibliomania.Items.DataComponentRegistry;
import com.ixlevio.bibliomania.Items.ItemRegistry;
import com.ixlevio.mowlib.MowLib;
import com.ixlevio.mowlib.filter.HeldFilters;
import com.ixlevio.mowlib.paging.PagedContents;
import com.ixlevio.mowlib.registry.MowLibDataComponents;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.resource.ResourceStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** B1-B11: the paged books (six tiers, death, breakfast, builder), played through the player's entry points. */
class PagedBookTest
{
    /**
     * The game, its player and its overworld come from TestGame, and every helper call and
     * assertion in a test acts on these three.
     */
    private final StandInLauncher.Game game = TestGame.game();
    private final ServerPlayer player = game.player();
    private final ServerLevel level = game.overworld();

    /** A filter tool set to {@code sample}. */
    static ItemStack filter(Item sample)
    {
        ItemStack tool = new ItemStack(MowLib.FILTER_TOOL.get());
        // fromNonEmptyStack needs a non-empty stack, so sample must be a real item; the template
        // stored as HELD_FILTER is what HeldFilters later reads back as the filtered item.
        tool.set(MowLibDataComponents.HELD_FILTER.get(), ItemStackTemplate.fromNonEmptyStack(new ItemStack(sample)));
        return tool;
    }

    /** A north-facing block set at a fresh spot. */
    BlockPos placed(Block block)
    {
        BlockPos pos = TestGame.freshPos();
        // Flag 3 combines the standard block-update flags 1 and 2, so neighbours are notified and
        // clients are sent the change; the default state is what makes the book face north.
        level.setBlock(pos, block.defaultBlockState(), 3);
        return pos;
    }

    static BookBlockEntity book(ServerLevel level, BlockPos pos)
    {
        // The cast throws ClassCastException if some other block entity sits at pos, and the
        // result is null when there is none at all, which b9 checks with assertNotNull.
        return (BookBlockEntity) level.getBlockEntity(pos);
    }

    /** Right-click, main hand, on a north-facing book's top at pixel (x, z). */
    static void click(ServerPlayer player, BlockPos pos, double x, double z)
    {
        // Pixel coordinates run 0 to 16 across the block, so x / 16 and z / 16 give the offset
        // inside it: (0, 8) hits the middle of the west edge and turns back a page, (16, 8) hits
        // the east edge and turns forward, and (8, 8) hits the centre. This only holds for a
        // north-facing book.
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + x / 16, pos.getY() + 0.1, pos.getZ() + z / 16), Direction.UP, pos, false);
        // useItemOn is the server path for a right-click on a block, so the book's own use
        // handling runs before any use of the held item, exactly as for a player.
        player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
    }

    static void click(ServerPlayer player, BlockPos pos)
    {
        // The centre pixel keeps clear of the corner arrows, so this click stores or interacts
        // instead of turning a page.
        click(player, pos, 8, 8);
    }

    /** Right-click the top of the floor under {@code pos} with the main hand (places a held block item at pos). */
    static void placeAt(ServerPlayer player, BlockPos pos)
    {
        // Aiming at the centre of the floor's top face (centre plus 0.5 up) with face UP makes a
        // held block item land in the block above, which is pos.
        BlockPos floor = pos.relative(Direction.DOWN);
        player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(floor).add(0, 0.5, 0), Direction.UP, floor, false));
    }

    static void leftClick(ServerPlayer player, BlockPos pos)
    {
        // Only the START action is sent, which is what a single left-click sends; the book answers
        // it by handing out items, while a finished mining stroke is the separate STOP action used
        // in b6.
        player.gameMode.handleBlockBreakAction(pos, LeftClickBlock.Action.START);
    }

    static List<ItemEntity> dropsAt(ServerLevel level, BlockPos pos)
    {
        // The one-block box is grown by 1.5 on every side, giving a 4 by 4 by 4 search so drops
        // that scatter a little after spawning are still found.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1.5));
    }

    static int count(Player player, Item item)
    {
        // Sums the counts of every matching stack over every slot the inventory reports, so items
        // split across several slots add up, for example 1 stone plus 64 stone gives 65 in b4.
        int count = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++)
            if (player.getInventory().getItem(slot).is(item)) count += player.getInventory().getItem(slot).getCount();
        return count;
    }

    /** Puts the shared player back as it was. */
    @AfterEach
    void reset()
    {
        resetPlayer(player);
    }

    static void resetPlayer(ServerPlayer player)
    {
        // Clearing the inventory leaves the stack held on the cursor, so setCarried empties it
        // separately.
        player.getInventory().clearContent();
        player.containerMenu.setCarried(ItemStack.EMPTY);
        player.setShiftKeyDown(false);
        // Creative building off makes left-clicks and breaking act as in survival for the next
        // test.
        player.getAbilities().instabuild = false;
        // Ends any eating left running by a breakfast book test so the next useItem starts a fresh
        // use.
        player.stopUsingItem();
        player.setHealth(player.getMaxHealth());
        player.getFoodData().setFoodLevel(20);
        // Yaw 0 and pitch 0 are restored below; placeAt places books facing the player's look, so
        // a leftover yaw would change which corner pixels are the page arrows.
        player.setPos(0, 64, 0);
        player.getInventory().setSelectedSlot(0);
        player.setXRot(0);
        player.setYRot(0);
    }

    @Test
    void b1PlacedBookKeepsPagesFilterPriorityAndColour()
    {
        // Builds an item with 12 pages, page 3 open, 20 stone on page 0, a filter, priority 5 and
        // a dye colour, then checks that placing it moves each value into the block entity.
        ItemStack item = new ItemStack(BlockRegistry.LEATHER_BOOK.get());
        item.set(MowLibDataComponents.PAGED_CONTENTS.get(), new PagedContents(12, 3,
                List.of(new ResourceStack<>(ItemResource.of(Items.STONE), 20))));
        // The HELD_FILTER here wraps a whole filter tool, so after placement getFilter returns
        // that tool, as the assertion below expects.
        item.set(MowLibDataComponents.HELD_FILTER.get(), ItemStackTemplate.fromNonEmptyStack(filter(Items.STONE)));
        item.set(DataComponentRegistry.PRIORITY.get(), 5);
        item.set(DataComponents.DYED_COLOR, new DyedItemColor(0x123456));
        TestGame.hold(item);
        BlockPos pos = TestGame.freshPos();
        // With yaw 90 the player looks west, and the placed book takes that same facing.
        player.setYRot(90); // facing west
        placeAt(player, pos);

        // Placing in survival uses up the held book item, so the hand is empty afterwards.
        assertTrue(player.getMainHandItem().isEmpty());
        assertEquals(Direction.WEST, level.getBlockState(pos).getValue(BookBlock.FACING));
        BookBlockEntity book = book(level, pos);
        assertEquals(12, book.getPageCount());
        assertEquals(3, book.getPage());
        assertEquals(20, book.getItems().getAmountAsLong(0));
        assertTrue(book.getFilter().is(MowLib.FILTER_TOOL.get()));
        assertEquals(5, book.getPriority());
        assertEquals(0x123456, book.getColor(0));
    }

    @Test
    void b2RightClickStoresIntoOpenPageAndThickens()
    {
        BlockPos pos = placed(BlockRegistry.GRASS_BOOK.get());
        TestGame.hold(new ItemStack(Items.STONE, 10));
        click(player, pos);
        // A grass page holds 8: 2 stay in the hand; 8 of 64 makes the book one step thicker.
        assertEquals(2, player.getMainHandItem().getCount());
        assertEquals(8, book(level, pos).getOpenPageStack().getCount());
        assertEquals(1, level.getBlockState(pos).getValue(BookBlock.THICKNESS));

        // Another book never goes in.
        TestGame.hold(new ItemStack(BlockRegistry.WOOL_BOOK.get()));
        // Turning to the empty page 1 first rules out the one-kind-per-page rule, so the empty
        // page proves that a book is refused for being a book.
        click(player, pos, 16, 8);
        click(player, pos);
        assertTrue(book(level, pos).getOpenPageStack().isEmpty());
    }

    @Test
    void b3CornerArrowsTurnPagesAndWrap()
    {
        BlockPos pos = placed(BlockRegistry.GRASS_BOOK.get());
        TestGame.hold(new ItemStack(Items.STONE));
        // A fresh grass book has 8 pages, 0 to 7, opened at 0; the west arrow wraps 0 to 7 and the
        // east arrow wraps 7 back to 0.
        click(player, pos, 0, 8);
        assertEquals(7, book(level, pos).getPage());
        click(player, pos, 16, 8);
        assertEquals(0, book(level, pos).getPage());
        // The arrow turns the page instead of storing the held item.
        assertEquals(1, player.getMainHandItem().getCount());
    }

    @Test
    void b4LeftClickTakesOneOrAStackSneakingFilterFirst()
    {
        // A shulker page holds 128, so 64 and then 36 stone both fit on page 0, making 100.
        BlockPos pos = placed(BlockRegistry.SHULKER_BOOK.get());
        TestGame.hold(new ItemStack(Items.STONE, 64));
        click(player, pos);
        TestGame.hold(new ItemStack(Items.STONE, 36));
        click(player, pos);
        player.setItemInHand(InteractionHand.OFF_HAND, filter(Items.STONE));
        TestGame.hold(ItemStack.EMPTY);
        // With an empty main hand and a filter in the offhand, the click stores the filter in the
        // book.
        click(player, pos);
        assertTrue(player.getOffhandItem().isEmpty());

        // The first left-click returns the filter before any items, so the stone stays at 100.
        leftClick(player, pos);
        assertEquals(1, count(player, MowLib.FILTER_TOOL.get()));
        assertEquals(100, book(level, pos).getItems().getAmountAsLong(0));
        // A plain left-click then hands out a single stone, leaving 99.
        leftClick(player, pos);
        assertEquals(1, count(player, Items.STONE));
        player.setShiftKeyDown(true);
        // A sneaking left-click hands out a full stack of 64, so the player has 1 + 64 = 65 and
        // the book 100 - 1 - 64 = 35.
        leftClick(player, pos);
        assertEquals(65, count(player, Items.STONE));
        assertEquals(35, book(level, pos).getItems().getAmountAsLong(0));
    }

    @Test
    void b5OffhandFilterGoesInAndLimitsWhatIsStored()
    {
        BlockPos pos = placed(BlockRegistry.PHANTOM_BOOK.get());
        player.setItemInHand(InteractionHand.OFF_HAND, filter(Items.STONE));
        TestGame.hold(new ItemStack(item("dirt"), 5));
        // A phantom page holds 64; this one click goes to the offhand filter, so the 5 dirt stay
        // in the main hand.
        click(player, pos);
        // The filter click takes the filter, not the held dirt.
        assertTrue(player.getOffhandItem().isEmpty());
        assertEquals(5, player.getMainHandItem().getCount());
        assertFalse(book(level, pos).getFilter().isEmpty());

        // The book now filters for stone, so this second click refuses the dirt and the hand keeps
        // all 5.
        click(player, pos);
        assertEquals(5, player.getMainHandItem().getCount());
        TestGame.hold(new ItemStack(Items.STONE, 5));
        click(player, pos);
        assertTrue(player.getMainHandItem().isEmpty());
        assertEquals(5, book(level, pos).getOpenPageStack().getCount());
    }

    @Test
    void b6SneakEmptyHandPicksUpOtherRemovalDropsNoMining()
    {
        BlockPos pos = placed(BlockRegistry.BOSS_BOOK.get());
        TestGame.hold(new ItemStack(Items.STONE, 40));
        click(player, pos);

        // Survival mining neither breaks the book nor drops it.
        player.gameMode.handleBlockBreakAction(pos, LeftClickBlock.Action.STOP);
        assertInstanceOf(BookBlock.class, level.getBlockState(pos).getBlock());

        player.setShiftKeyDown(true);
        // Sneaking with an empty hand puts the book, with its 40 stone in PAGED_CONTENTS, straight
        // into the hand and leaves air and no drop entity behind.
        click(player, pos);
        assertTrue(level.getBlockState(pos).isAir());
        ItemStack picked = player.getMainHandItem();
        assertTrue(picked.is(BlockRegistry.BOSS_BOOK.get().asItem()));
        assertEquals(40, contents(picked).totalAmount());
        assertTrue(dropsAt(level, pos).isEmpty());

        // Removed any other way, even with drops, it drops once, as an item that keeps its contents.
        player.setShiftKeyDown(false);
        // The picked-up book is still in the main hand, so this places it back before it is
        // destroyed with drops enabled.
        placeAt(player, pos);
        level.destroyBlock(pos, true);
        List<ItemEntity> drops = dropsAt(level, pos);
        assertEquals(1, drops.size());
        assertEquals(40, contents(drops.get(0).getItem()).totalAmount());
        // The drop is removed after it has been checked.
        drops.get(0).discard();
    }

    @Test
    void b7DyeRecoloursWoolBookAndTravelsWithItem()
    {
        BlockPos pos = placed(BlockRegistry.WOOL_BOOK.get());
        TestGame.hold(new ItemStack(item("blue_dye"), 2));
        // One of the two dyes is used up, the colour changes from -1, and the dye is not stored as
        // a page item.
        click(player, pos);
        assertEquals(1, player.getMainHandItem().getCount());
        int blue = book(level, pos).getColor(0);
        assertNotEquals(-1, blue);
        assertTrue(book(level, pos).getOpenPageStack().isEmpty());

        TestGame.hold(ItemStack.EMPTY);
        player.setShiftKeyDown(true);
        // Picking the book up copies its colour into the item's DYED_COLOR, which must equal the
        // colour read from the block.
        click(player, pos);
        assertEquals(blue, player.getMainHandItem().get(DataComponents.DYED_COLOR).rgb());
    }

    @Test
    void b8InventoryClicksTooltipHeldFilterAndReading()
    {
        ItemStack book = new ItemStack(BlockRegistry.GRASS_BOOK.get());
        player.getInventory().setItem(9, book);
        player.containerMenu.setCarried(new ItemStack(Items.STONE, 5));
        // A primary click with 5 stone carried onto the book in slot 9 stores them all in it,
        // leaving the cursor empty.
        player.containerMenu.clicked(9, ClickAction.PRIMARY, player);
        assertTrue(player.containerMenu.getCarried().isEmpty());
        // A secondary click on the same book gives the 5 stone back to the cursor.
        player.containerMenu.clicked(9, ClickAction.SECONDARY, player);
        assertEquals(5, player.containerMenu.getCarried().getCount());
        // Carried onto a slot of stone, the book takes it.
        player.getInventory().setItem(10, player.containerMenu.getCarried());
        player.containerMenu.setCarried(player.getInventory().getItem(9));
        player.getInventory().setItem(9, ItemStack.EMPTY);
        // The reverse case: carrying the book onto slot 10, which holds the 5 stone, pulls them
        // into the carried book and empties the slot.
        player.containerMenu.clicked(10, ClickAction.PRIMARY, player);
        assertTrue(player.getInventory().getItem(10).isEmpty());
        book = player.containerMenu.getCarried();
        // Its tooltip image, drawn on the client, shows the page's 5 stone.
        GuiGraphicsExtractor gui = new GuiGraphicsExtractor(800, 600);
        gui.setTooltipForNextFrame(Minecraft.getInstance().font, book, 10, 10);
        assertTrue(gui.drawn().stream().anyMatch(d -> d instanceof GuiGraphicsExtractor.Item item
                && item.stack().is(Items.STONE) && "5".equals(item.decoration())));

        // Held use with a filter in the offhand puts it in; sneaking with the offhand empty takes it out.
        player.containerMenu.setCarried(ItemStack.EMPTY);
        TestGame.hold(book);
        player.setItemInHand(InteractionHand.OFF_HAND, filter(Items.STONE));
        // Held use with a filter in the offhand moves it into the book's HELD_FILTER and empties
        // the offhand.
        player.gameMode.useItem(player, level, book, InteractionHand.MAIN_HAND);
        assertTrue(player.getOffhandItem().isEmpty());
        assertTrue(book.has(MowLibDataComponents.HELD_FILTER.get()));
        player.setShiftKeyDown(true);
        // Sneaking held use with an empty offhand takes the filter out again and gives it back as
        // one filter tool.
        player.gameMode.useItem(player, level, book, InteractionHand.MAIN_HAND);
        assertFalse(book.has(MowLibDataComponents.HELD_FILTER.get()));
        assertEquals(1, count(player, MowLib.FILTER_TOOL.get()));

        // Reading glasses on, looking at a placed book: its pages and priority.
        player.setShiftKeyDown(false);
        BlockPos pos = TestGame.freshPos();
        book.set(DataComponentRegistry.PRIORITY.get(), 4);
        placeAt(player, pos);
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ItemRegistry.READING_GLASSES.get()));
        // The player stands 1.5 blocks north of the book's centre; at a pitch of 42 degrees and a
        // standing eye height of 1.62, the line of sight drops about 1.35 blocks over that run,
        // down to the book's block.
        player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() - 1.5);
        player.setXRot(42);
        // Ten ticks let the reading glasses see the looked-at book and send their message; the
        // test expects the priority 4 and the entry "1: 5 x" for the stored stone.
        game.tick(10);
        String read = player.getMessages().getLast().text().getString();
        assertTrue(read.contains("4") && read.contains("1: 5 x"), read);
    }

    @Test
    void b9DeathPlacesDeathBookWithHeadAndDrops()
    {
        BlockPos pos = TestGame.freshPos();
        player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        player.getInventory().setItem(0, new ItemStack(BlockRegistry.DEATH_BOOK.get()));
        player.getInventory().setItem(1, new ItemStack(Items.STONE, 30));
        player.getInventory().setItem(2, new ItemStack(Items.EMERALD, 3));
        // The death book sits in slot 0, 30 stone in slot 1 and 3 emeralds in slot 2; on death the
        // book is placed at the player's position with a player head that has lore on page 0,
        // while stone and emeralds land on pages 1 and 2.
        player.kill(level);

        BookBlockEntity book = book(level, pos);
        assertNotNull(book);
        assertTrue(book.getOpenPageStack().is(Items.PLAYER_HEAD));
        assertFalse(book.getOpenPageStack().get(DataComponents.LORE).lines().isEmpty());
        assertEquals(30, book.getItems().getAmountAsLong(1));
        assertEquals(3, book.getItems().getAmountAsLong(2));
        assertTrue(dropsAt(level, pos).isEmpty());

        // Nothing goes in by hand; picking it up spills everything.
        player.setHealth(player.getMaxHealth());
        TestGame.hold(new ItemStack(Items.EMERALD));
        // A death book takes nothing by hand, so the held emerald stays.
        click(player, pos);
        assertEquals(1, player.getMainHandItem().getCount());
        TestGame.hold(ItemStack.EMPTY);
        player.setShiftKeyDown(true);
        click(player, pos);
        assertTrue(player.getMainHandItem().is(BlockRegistry.DEATH_BOOK.get().asItem()));
        List<ItemEntity> spilled = dropsAt(level, pos);
        // Picking the book up spills its three page stacks (head, stone, emeralds) as three item
        // entities.
        assertEquals(3, spilled.size());
        spilled.forEach(ItemEntity::discard);
    }

    @Test
    void b10BreakfastBookEatsSelectedFoodAndCakeSlices()
    {
        BlockPos pos = placed(BlockRegistry.BREAKFAST_BOOK.get());
        TestGame.hold(new ItemStack(Items.EMERALD));
        click(player, pos);
        // An emerald is not food, so the breakfast book refuses it.
        assertEquals(1, player.getMainHandItem().getCount());
        TestGame.hold(new ItemStack(item("bread"), 3));
        click(player, pos);
        TestGame.hold(new ItemStack(item("cake")));
        // Bread goes onto page 0, then the east arrow opens page 1 for the cake, and the west
        // arrow below turns back to the bread.
        click(player, pos, 16, 8);
        click(player, pos);
        assertTrue(player.getMainHandItem().isEmpty());
        click(player, pos, 0, 8);

        // Bread on the open page: eaten like bread.
        player.setYRot(180); // placed back facing north
        ItemStack book = pickUp(player, pos);
        player.getFoodData().setFoodLevel(10);
        player.gameMode.useItem(player, level, book, InteractionHand.MAIN_HAND);
        assertTrue(player.isUsingItem());
        // Forty ticks let the bread finish; food goes from 10 to 15 and the bread page from 3 to
        // 2.
        game.tick(40);
        assertEquals(15, player.getFoodData().getFoodLevel());
        assertEquals(2, contents(book).stack(0).amount());

        // Cake on the open page: one slice, six left; the half-eaten cake stays in.
        placeAt(player, pos);
        click(player, pos, 16, 8);
        book = pickUp(player, pos);
        player.gameMode.useItem(player, level, book, InteractionHand.MAIN_HAND);
        game.tick(40);
        // One cake slice raises food from 15 to 17. USES_LEFT holds one number per page: 0 for the
        // bread page and 6 slices left for page 1.
        assertEquals(17, player.getFoodData().getFoodLevel());
        assertEquals(List.of(0, 6), book.get(DataComponentRegistry.USES_LEFT.get()));
        placeAt(player, pos);
        // The left-click on the half-eaten cake's page hands out no cake, and the page keeps its
        // single cake.
        leftClick(player, pos);
        assertEquals(0, count(player, item("cake")));
        assertEquals(1, book(level, pos).getOpenPageStack().getCount());
    }

    static PagedContents contents(ItemStack book)
    {
        return book.get(MowLibDataComponents.PAGED_CONTENTS.get());
    }

    /** Sneak + empty hand on the book: it comes into the main hand. */
    static ItemStack pickUp(ServerPlayer player, BlockPos pos)
    {
        TestGame.hold(ItemStack.EMPTY);
        player.setShiftKeyDown(true);
        click(player, pos);
        // Sneaking is switched off again so that later clicks by the caller do not pick the book
        // up.
        player.setShiftKeyDown(false);
        return player.getMainHandItem();
    }

    @Test
    void b11BuilderBookPlacesFromPageTogglesRandomAndPlacesByKey()
    {
        BlockPos pos = placed(BlockRegistry.BUILDER_BOOK.get());
        TestGame.hold(new ItemStack(item("dirt"), 2));
        click(player, pos);
        TestGame.hold(new ItemStack(item("apple")));
        // The builder book refuses the apple, so the hand keeps it.
        click(player, pos);
        assertEquals(1, player.getMainHandItem().getCount());
        TestGame.hold(ItemStack.EMPTY);
        player.setShiftKeyDown(true);
        click(player, pos);
        ItemStack book = player.getMainHandItem();

        // Right-click on a block face places one dirt from the selected page.
        player.setShiftKeyDown(false);
        BlockPos target = TestGame.freshPos();
        placeAt(player, target);
        assertTrue(level.getBlockState(target).is(Blocks.DIRT));
        assertEquals(1, contents(book).totalAmount());
        // Building takes one dirt from the item's contents while the same stack object stays in
        // the hand; the book itself is not used up.
        assertSame(book, player.getMainHandItem());

        // Sneak-use toggles random mode, with a message and the glint; an empty selected page then
        // still builds from the block pages.
        player.setShiftKeyDown(true);
        player.gameMode.useItem(player, level, book, InteractionHand.MAIN_HAND);
        assertTrue(book.getItem().isFoil(book));
        assertTrue(player.getMessages().getLast().text().getString().contains("ctivated"));
        player.setShiftKeyDown(false);
        // Only the open page changes, to the empty page 5; the stacks stay, so the next placement
        // can only succeed through random mode drawing from page 0.
        book.set(MowLibDataComponents.PAGED_CONTENTS.get(), new PagedContents(8, 5, contents(book).stacks()));
        placeAt(player, target.above());
        assertTrue(level.getBlockState(target.above()).is(Blocks.DIRT));
        assertEquals(0, contents(book).totalAmount());

        // The place key puts the book itself down where the player looks.
        player.setShiftKeyDown(false);
        BlockPos spot = TestGame.freshPos();
        player.setPos(spot.getX() + 0.5, spot.getY(), spot.getZ() - 1.5);
        player.setXRot(45);
        // A tick before and after the key click lets the client update what the player is looking
        // at, then send and handle the place action.
        game.tick(1);
        KeyMapping place = Minecraft.getInstance().options.keyMappings.stream()
                .filter(key -> key.getName().equals("key.mowlib.place")).findFirst().orElseThrow();
        place.click();
        game.tick(1);
        assertTrue(level.getBlockState(spot).is(BlockRegistry.BUILDER_BOOK.get()));
    }

    // ---- rules ----

    @Test
    void pageCapacityPerTierAndOneKindPerPage()
    {
        List<Block> tiers = List.of(BlockRegistry.GRASS_BOOK.get(), BlockRegistry.WOOL_BOOK.get(), BlockRegistry.LEATHER_BOOK.get(),
                BlockRegistry.PHANTOM_BOOK.get(), BlockRegistry.SHULKER_BOOK.get(), BlockRegistry.BOSS_BOOK.get());
        // Capacity starts at 8 for grass and doubles each tier: 8, 16, 32, 64, 128, 256. Five
        // clicks of 64 offer 320 stone, more than the largest page holds, so page 0 always ends
        // exactly full.
        int capacity = 8;
        for (Block tier : tiers)
        {
            BlockPos pos = placed(tier);
            for (int clicks = 0; clicks < 5; clicks++)
            {
                TestGame.hold(new ItemStack(Items.STONE, 64));
                click(player, pos);
            }
            assertEquals(capacity, book(level, pos).getItems().getAmountAsLong(0), tier.toString());
            TestGame.hold(new ItemStack(Items.EMERALD, 64));
            // Page 0 already holds stone, so the 64 emeralds are refused and the hand keeps all of
            // them.
            click(player, pos);
            assertEquals(64, player.getMainHandItem().getCount(), "one kind per page");
            capacity *= 2;
        }
    }

    @Test
    void sneakScrollTurnsLookedAtBookAndWraps()
    {
        BlockPos pos = placed(BlockRegistry.GRASS_BOOK.get());
        player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() - 1.5);
        player.setXRot(42);
        player.setShiftKeyDown(true);
        // One tick lets the client pick up that the player is looking at the book while sneaking.
        game.tick(1);
        // Scrolling by +1 turns the page back, wrapping 0 to 7; two scrolls by -1 then go 7 to 0
        // to 1, and the hotbar slot never moves because the book takes the scroll.
        Minecraft.getInstance().scroll(1);
        assertEquals(7, book(level, pos).getPage());
        Minecraft.getInstance().scroll(-1);
        Minecraft.getInstance().scroll(-1);
        assertEquals(1, book(level, pos).getPage());
        assertEquals(0, player.getInventory().getSelectedSlot());
    }

    @Test
    void filterRefusals()
    {
        // A second filter is refused and stays in the offhand.
        BlockPos pos = placed(BlockRegistry.GRASS_BOOK.get());
        player.setItemInHand(InteractionHand.OFF_HAND, filter(Items.STONE));
        click(player, pos);
        player.setItemInHand(InteractionHand.OFF_HAND, filter(Items.EMERALD));
        // The book already holds a stone filter, so this emerald filter is refused and stays in
        // the offhand.
        click(player, pos);
        assertEquals(1, player.getOffhandItem().getCount());
        assertTrue(HeldFilters.get(book(level, pos).getFilter()).is(Items.STONE));
        // The death book takes none.
        BlockPos death = placed(BlockRegistry.DEATH_BOOK.get());
        // The offhand still holds the refused filter, but a death book does not take it.
        click(player, death);
        assertTrue(book(level, death).getFilter().isEmpty());
        // A carried book holding a stone filter refuses emeralds clicked onto it.
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        ItemStack item = new ItemStack(BlockRegistry.GRASS_BOOK.get());
        item.set(MowLibDataComponents.HELD_FILTER.get(), ItemStackTemplate.fromNonEmptyStack(filter(Items.STONE)));
        player.getInventory().setItem(9, item);
        player.containerMenu.setCarried(new ItemStack(Items.EMERALD, 3));
        // The carried emeralds do not pass the book's stone filter, so all 3 are still counted in
        // the player's inventory.
        player.containerMenu.clicked(9, ClickAction.PRIMARY, player);
        assertEquals(3, count(player, Items.EMERALD));
    }

    @Test
    void thicknessStepsWithFullness()
    {
        BlockPos pos = placed(BlockRegistry.GRASS_BOOK.get());
        // Each pass fills one more 8-item page and then turns the page. The expected values equal
        // ceil(5 × filled pages / 8), for example 3 pages gives ceil(1.875) = 2 and 5 pages gives
        // ceil(3.125) = 4.
        int[] expected = {1, 2, 2, 3, 4, 4, 5, 5};
        for (int page = 0; page < 8; page++)
        {
            TestGame.hold(new ItemStack(Items.STONE, 8));
            click(player, pos);
            assertEquals(expected[page], level.getBlockState(pos).getValue(BookBlock.THICKNESS), "pages filled: " + (page + 1));
            click(player, pos, 16, 8);
        }
    }

    @Test
    void creativeLeftClickTakesOneAndKeepsTheBook()
    {
        BlockPos pos = placed(BlockRegistry.GRASS_BOOK.get());
        TestGame.hold(new ItemStack(Items.STONE, 5));
        click(player, pos);
        player.getAbilities().instabuild = true;
        TestGame.hold(ItemStack.EMPTY);
        // In creative, a left-click still hands out one item (5 leaves 4), and the book is still
        // there to be read afterwards.
        leftClick(player, pos);
        assertEquals(4, book(level, pos).getItems().getAmountAsLong(0));
    }

    @Test
    void cakeGivesSevenSlicesThenOneCakeIsGone()
    {
        ItemStack book = new ItemStack(BlockRegistry.BREAKFAST_BOOK.get());
        book.set(MowLibDataComponents.PAGED_CONTENTS.get(), new PagedContents(8, 0,
                List.of(new ResourceStack<>(ItemResource.of(item("cake")), 2))));
        TestGame.hold(book);
        // Starting at food 0 means no restored hunger is lost: seven slices of 2 each give the 14
        // checked below.
        player.getFoodData().setFoodLevel(0);
        for (int slice = 1; slice <= 7; slice++)
        {
            player.gameMode.useItem(player, level, book, InteractionHand.MAIN_HAND);
            game.tick(33);
            // The tooltip counts the slices left.
            if (slice == 1)
                assertTrue(book.getTooltipLines(Item.TooltipContext.of(level), player, TooltipFlag.NORMAL).stream()
                        .anyMatch(line -> line.getString().contains("6") && line.getString().contains("7")));
        }
        assertEquals(14, player.getFoodData().getFoodLevel());
        // The seventh slice uses up the first cake: one cake is left and its USES_LEFT entry is
        // back to 0.
        assertEquals(1, contents(book).stack(0).amount());
        assertEquals(0, (int) book.get(DataComponentRegistry.USES_LEFT.get()).get(0));
    }

    @Test
    void deathBookTakesFirstFreeSpotUpToEightAboveElseDropsStay()
    {
        // With free = 8, stone fills heights 0 to 7, so the first free spot is 8 blocks up and the
        // book goes there. With free = -1, all nine heights 0 to 8 are stone, so the book is not
        // placed.
        for (int free : new int[] {8, -1})
        {
            BlockPos pos = TestGame.freshPos();
            for (int up = 0; up <= 8; up++)
                if (up != free) level.setBlock(pos.offset(0, up, 0), Blocks.STONE.defaultBlockState(), 3);
            // Health is restored before each kill because the previous pass already killed the
            // player.
            player.setHealth(player.getMaxHealth());
            player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
            player.getInventory().setItem(0, new ItemStack(BlockRegistry.DEATH_BOOK.get()));
            player.getInventory().setItem(1, new ItemStack(Items.EMERALD, 3));
            player.kill(level);
            List<ItemEntity> drops = dropsAt(level, pos);
            if (free > 0)
            {
                assertTrue(level.getBlockState(pos.offset(0, free, 0)).is(BlockRegistry.DEATH_BOOK.get()));
                assertTrue(drops.isEmpty());
            }
            else
            {
                // With no free spot, the plain drops are the death book and the emeralds: 2
                // entities.
                assertEquals(2, drops.size());
                assertTrue(drops.stream().anyMatch(drop -> drop.getItem().is(BlockRegistry.DEATH_BOOK.get().asItem())));
                drops.forEach(ItemEntity::discard);
            }
        }
    }

    @Test
    void eatenStewLeavesItsBowlToThePlayerThenOnTheEmptiedPage()
    {
        ItemStack book = new ItemStack(BlockRegistry.BREAKFAST_BOOK.get());
        book.set(MowLibDataComponents.PAGED_CONTENTS.get(), new PagedContents(8, 0,
                List.of(new ResourceStack<>(ItemResource.of(item("mushroom_stew")), 2))));
        TestGame.hold(book);
        player.getFoodData().setFoodLevel(0);
        player.gameMode.useItem(player, level, book, InteractionHand.MAIN_HAND);
        game.tick(33);
        // Mushroom stew restores 6 food from 0. The first bowl goes to the player because one stew
        // is still on the page.
        assertEquals(6, player.getFoodData().getFoodLevel());
        assertEquals(1, count(player, item("bowl")));
        assertEquals(1, contents(book).stack(0).amount());
        player.gameMode.useItem(player, level, book, InteractionHand.MAIN_HAND);
        game.tick(33);
        // The second stew empties the page, so its bowl is stored there and the player still has
        // only one bowl.
        assertEquals(1, count(player, item("bowl")));
        assertTrue(contents(book).stack(0).resource().is(item("bowl")));
    }
}
