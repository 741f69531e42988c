/*
 * Drives the fluid, experience and energy storage books through the shared player as a user would:
 * placing them, right- and left-clicking them, using them held and active, and clicking them in
 * the inventory menu. It then reads the amounts through the placed books' block capabilities or,
 * for stacks, through mowlib's ItemTransportStorage. Automation is simulated with NeoForge
 * transactions on the books' ResourceHandlers. Every test starts from what putBackPlayer leaves:
 * no sneaking, an empty inventory and cursor, zero experience, and the player back at the start
 * with a level gaze. Capacities come from the file TestGame writes, so the fluid book holds 4000.
 */
package com.ixlevio.bibliomania;

import static org.junit.jupiter.api.Assertions.*;

import com.ixlevio.bibliomania.Blocks.BlockRegistry;
import com.ixlevio.mowlib.transport.ExperienceTransportType;
import com.ixlevio.mowlib.transport.ItemTransportStorage;
import com.ixlevio.mowlib.transport.TransportTypes;
import com.ixlevio.mowlib.util.MowLibXpUtils;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** S1-S5: the fluid, experience and energy books, placed, held and in the inventory. */
class StorageBookTest
{
    /**
     * These fields are set for each test instance, but the game, level and player are the same
     * objects in every test; start is where the player stood when the instance was made, and the
     * player is moved back there.
     */
    private final StandInLauncher.Game game = TestGame.game();
    private final ServerLevel level = game.overworld();
    private final ServerPlayer player = game.player();
    private final Vec3 start = player.position();

    /** Mowlib's capabilities of its own amount types, asked by name as automation does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockCapability<ResourceHandler<Resource>, Direction> mowlibCapability(String name)
    {
        // A raw cast, because ResourceHandler.class cannot carry a type argument; it asks for a
        // sided capability by mowlib's name and the handler type, and the lookups below fail if
        // this does not reach the capability the books answer.
        return (BlockCapability) BlockCapability.createSided(Identifier.fromNamespaceAndPath("mowlib", name), ResourceHandler.class);
    }

    /**
     * XP and ENERGY are mowlib's two capabilities; the fluid book uses NeoForge's own
     * Capabilities.Fluid.BLOCK.
     */
    private static final BlockCapability<ResourceHandler<Resource>, Direction> XP = mowlibCapability("experience");
    private static final BlockCapability<ResourceHandler<Resource>, Direction> ENERGY = mowlibCapability("energy");

    @AfterEach
    void putBackPlayer()
    {
        // Undoes what a test may leave on the shared player, namely sneak flag, inventory, cursor
        // stack, experience, position and pitch, so the next test's counts start from zero.
        player.setShiftKeyDown(false);
        player.getInventory().clearContent();
        player.containerMenu.setCarried(ItemStack.EMPTY);
        MowLibXpUtils.setPlayerExperience(player, 0);
        player.setPos(start);
        player.setXRot(0);
        // Lets the held book's swing cooldown run out.
        game.tick(5);
    }

    /** The player places {@code book} on a fresh floor, the way a block item is placed; returns where it stands. */
    private BlockPos place(ItemStack book)
    {
        // freshPos puts stone under pos, so clicking the top face of that stone places the book at
        // pos.
        BlockPos pos = TestGame.freshPos();
        player.setShiftKeyDown(false);
        // Clicks the floor below, not pos, because a block item is placed against the face that is
        // hit.
        rightClick(pos.relative(Direction.DOWN), book, false);
        // Only a block entity at pos counts as placed, so a click that placed nothing fails here.
        assertTrue(level.getBlockEntity(pos) != null, "placed");
        return pos;
    }

    private void rightClick(BlockPos pos, ItemStack held, boolean sneaking)
    {
        // The stack goes into the hand and the same object is passed to useItemOn, so whatever the
        // interaction swaps into the hand shows through getMainHandItem.
        TestGame.hold(held);
        player.setShiftKeyDown(sneaking);
        // The hit point is the centre of the top face, half a block above the block's middle,
        // matching Direction.UP.
        player.gameMode.useItemOn(player, level, held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false));
        // Sneaking is reset at once so it never carries into a later action.
        player.setShiftKeyDown(false);
    }

    /** Right-click in the air (or at what the player looks at) with the held item. */
    private void use(boolean sneaking)
    {
        player.setShiftKeyDown(sneaking);
        // Uses whatever the main hand holds now, because earlier actions may have replaced the
        // held stack.
        player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
    }

    private void leftClick(BlockPos pos, boolean sneaking)
    {
        // Five ticks first so the left click is not swallowed by the held book's swing cooldown
        // from the previous action.
        game.tick(5);
        player.setShiftKeyDown(sneaking);
        // The START of a block break is the left click the book reacts to.
        player.gameMode.handleBlockBreakAction(pos, LeftClickBlock.Action.START);
        player.setShiftKeyDown(false);
    }

    /** The player floats two blocks above {@code pos}, looking straight down at it. */
    private void lookDownAt(BlockPos pos)
    {
        // Two blocks up with pitch 90, straight down, so a use in the air targets the block at
        // pos.
        player.setPos(pos.getX() + 0.5, pos.getY() + 2, pos.getZ() + 0.5);
        player.setXRot(90);
    }

    private void click(int slot, ClickAction action)
    {
        // PRIMARY is a left click and SECONDARY a right click, applied with whatever the menu
        // carries on the cursor.
        player.inventoryMenu.clicked(slot, action, player);
    }

    private int count(Item item)
    {
        // Sums counts over every slot, so stacks split across slots count together.
        int count = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++)
            if (player.getInventory().getItem(slot).is(item))
                count += player.getInventory().getItem(slot).getCount();
        return count;
    }

    private static ItemStack waterBottle()
    {
        // A water potion, the vanilla water bottle.
        return PotionContents.createItemStack(Items.POTION, Potions.WATER);
    }

    private static long stored(ItemStack book)
    {
        // Reads the amount from the stack itself, for books held or in slots rather than placed.
        return ItemTransportStorage.open(book).amount();
    }

    private long stored(BlockPos pos, BlockCapability<? extends ResourceHandler<?>, Direction> capability)
    {
        // Reads slot 0 through the top face; a missing capability throws here.
        return level.getCapability(capability, pos, Direction.UP).getAmountAsLong(0);
    }

    private long fluid(BlockPos pos)
    {
        return stored(pos, Capabilities.Fluid.BLOCK);
    }

    /** Sneaking with an empty hand picks the placed book up into the hand. */
    private ItemStack pickUp(BlockPos pos)
    {
        // Sneaking with an empty hand picks the book up, and the block must then be gone.
        rightClick(pos, ItemStack.EMPTY, true);
        assertTrue(level.getBlockState(pos).isAir(), "picked up");
        return player.getMainHandItem();
    }

    private static ItemStack book(Supplier<? extends Block> block)
    {
        // A fresh single stack from the block's item.
        return new ItemStack(block.get());
    }

    @Test
    void s1FluidBookFillsAndDrainsPlacedHeldAndInInventory()
    {
        BlockPos pos = place(book(BlockRegistry.FLUID_BOOK));
        // A bucket adds 1000 and a bottle 250, so the amount runs 1000, 1250, back to 1000 and
        // then 0 as a bucket takes the full 1000 out; each step also checks the container swapped
        // into the hand.
        rightClick(pos, new ItemStack(Items.WATER_BUCKET), false);
        assertEquals(1000, fluid(pos));
        assertTrue(player.getMainHandItem().is(Items.BUCKET));
        rightClick(pos, waterBottle(), false);
        assertEquals(1250, fluid(pos));
        assertTrue(player.getMainHandItem().is(Items.GLASS_BOTTLE));
        rightClick(pos, new ItemStack(Items.GLASS_BOTTLE), false);
        assertEquals(1000, fluid(pos));
        // The bottle filled from the book must hold water, not just any potion.
        assertEquals(Potions.WATER.value(), player.getMainHandItem().get(DataComponents.POTION_CONTENTS).potion().get().value());
        rightClick(pos, new ItemStack(Items.BUCKET), false);
        assertEquals(0, fluid(pos));
        assertTrue(player.getMainHandItem().is(Items.WATER_BUCKET));

        // Held and active: picks up a source, places it back, drains and fills cauldrons.
        rightClick(pos, new ItemStack(Items.WATER_BUCKET), false);
        // The picked-up stack keeps the 1000 poured in just before.
        ItemStack book = pickUp(pos);
        assertEquals(1000, stored(book));
        // Sneak use activates the held book; it must be active to act on the world.
        use(true);
        BlockPos spot = TestGame.freshPos();
        // A water source at a new spot for the active book to take up.
        level.setBlock(spot, Blocks.WATER.defaultBlockState(), 3);
        lookDownAt(spot);
        // Taking the source adds 1000: 1000 + 1000 = 2000.
        use(false);
        assertTrue(level.getBlockState(spot).isAir());
        assertEquals(2000, stored(player.getMainHandItem()));
        // Looking at the stone below spot makes the book pour onto its top, refilling spot with a
        // source and dropping back to 1000.
        lookDownAt(spot.relative(Direction.DOWN));
        use(false);
        assertTrue(level.getFluidState(spot).isSource());
        assertEquals(1000, stored(player.getMainHandItem()));

        // A level 3 cauldron holds a bucket's worth: draining it adds 1000 and leaves a plain
        // cauldron, and the next use fills it back to level 3.
        BlockPos cauldron = TestGame.freshPos();
        level.setBlock(cauldron, Blocks.WATER_CAULDRON.defaultBlockState().setValue(BlockStateProperties.LEVEL_CAULDRON, 3), 3);
        lookDownAt(cauldron);
        use(false);
        assertTrue(level.getBlockState(cauldron).is(Blocks.CAULDRON));
        assertEquals(2000, stored(player.getMainHandItem()));
        use(false);
        assertEquals(3, level.getBlockState(cauldron).getValue(BlockStateProperties.LEVEL_CAULDRON));
        assertEquals(1000, stored(player.getMainHandItem()));

        // In the inventory: a bucket on the cursor is stored with a left click, filled with a right click.
        player.getInventory().setItem(9, player.getMainHandItem());
        // The book has moved to inventory slot 9; the hand is emptied and a water bucket goes onto
        // the cursor.
        TestGame.hold(ItemStack.EMPTY);
        player.containerMenu.setCarried(new ItemStack(Items.WATER_BUCKET));
        // A left click stores the carried bucket's 1000, giving 2000 and an empty bucket; the
        // right click below fills that bucket back, giving 1000.
        click(9, ClickAction.PRIMARY);
        assertEquals(2000, stored(player.getInventory().getItem(9)));
        assertTrue(player.containerMenu.getCarried().is(Items.BUCKET));
        click(9, ClickAction.SECONDARY);
        assertEquals(1000, stored(player.getInventory().getItem(9)));
        assertTrue(player.containerMenu.getCarried().is(Items.WATER_BUCKET));

        // Lava has a cauldron too: a full one drains into an active book, an empty one takes it back.
        level.setBlock(cauldron, Blocks.LAVA_CAULDRON.defaultBlockState(), 3);
        // A new empty fluid book, once activated, still looks down at the cauldron from the water
        // steps; one use drains the lava cauldron to 1000 stored, the next returns it.
        TestGame.hold(book(BlockRegistry.FLUID_BOOK));
        use(true);
        use(false);
        assertEquals(1000, stored(player.getMainHandItem()));
        use(false);
        assertTrue(level.getBlockState(cauldron).is(Blocks.LAVA_CAULDRON));
    }

    @Test
    void s2ExperienceBookBanksGivesBottlesAndPullsOrbs()
    {
        BlockPos pos = place(book(BlockRegistry.EXPERIENCE_BOOK));
        // Sixteen bottles bank 112 points, 7 each, and leave sixteen glass bottles in the
        // inventory.
        rightClick(pos, new ItemStack(Items.EXPERIENCE_BOTTLE, 16), false);
        assertEquals(112, stored(pos, XP));
        assertEquals(16, count(Items.GLASS_BOTTLE));
        // Clears the empty bottles so later counts start at zero.
        player.getInventory().clearContent();

        player.giveExperiencePoints(100);
        // An empty-hand right click banks all the player's points: 112 + 100 = 212.
        rightClick(pos, ItemStack.EMPTY, false);
        assertEquals(212, stored(pos, XP));
        assertEquals(0, MowLibXpUtils.getPlayerExperience(player));

        // A left click withdraws one level, 7 points (212 - 7 = 205); the sneaking one withdraws
        // ten, from level 1 to 11, so the book loses pointsForLevel(11) minus the 7 already paid.
        leftClick(pos, false);
        assertEquals(1, player.experienceLevel);
        assertEquals(205, stored(pos, XP));
        leftClick(pos, true);
        assertEquals(11, player.experienceLevel);
        assertEquals(212 - MowLibXpUtils.pointsForLevel(11), stored(pos, XP));
        // With five glass bottles in hand, a left click fills two experience bottles, leaving
        // three empty ones and 3 points in the book.
        TestGame.hold(new ItemStack(Items.GLASS_BOTTLE, 5));
        leftClick(pos, false);
        assertEquals(2, count(Items.EXPERIENCE_BOTTLE));
        assertEquals(3, player.getMainHandItem().getCount());
        assertEquals(3, stored(pos, XP));

        // Orbs within the pull range drift in and are stored; one beyond it stays put.
        player.setPos(pos.getX(), pos.getY(), pos.getZ() + 40);
        ExperienceOrb near = new ExperienceOrb(level, pos.getX() + 4.5, pos.getY(), pos.getZ() + 0.5, 100);
        ExperienceOrb far = new ExperienceOrb(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 12.5, 30);
        level.addFreshEntity(near);
        level.addFreshEntity(far);
        // Sixty ticks let the near orb's 100 points reach the book (3 + 100 = 103), while the far
        // orb has not moved along z.
        game.tick(60);
        assertTrue(near.isRemoved());
        assertEquals(103, stored(pos, XP));
        assertEquals(pos.getZ() + 12.5, far.getZ());
        // Removes the far orb so it does not linger into later tests.
        far.discard();

        // Held and active: a right-click banks, a swing gives a level; in the inventory, clicks bank and withdraw.
        ItemStack book = pickUp(pos);
        // Activates the held book; setting 20 points and using it banks them: 103 + 20 = 123.
        use(true);
        MowLibXpUtils.setPlayerExperience(player, 20);
        use(false);
        assertEquals(123, stored(book));
        assertEquals(0, MowLibXpUtils.getPlayerExperience(player));
        // Two ticks pass so this swing is not the one belonging to the right-click; it withdraws
        // level 1, 7 points, leaving 116.
        game.tick(2);
        player.swing(InteractionHand.MAIN_HAND);
        assertEquals(1, player.experienceLevel);
        assertEquals(116, stored(book));

        // In slot 9, a left click banks the player's 7 points back (123) and a right click
        // withdraws five levels.
        player.getInventory().setItem(9, book);
        TestGame.hold(ItemStack.EMPTY);
        click(9, ClickAction.PRIMARY);
        assertEquals(123, stored(player.getInventory().getItem(9)));
        click(9, ClickAction.SECONDARY);
        assertEquals(5, player.experienceLevel);
        assertEquals(123 - MowLibXpUtils.pointsForLevel(5), stored(player.getInventory().getItem(9)));
    }

    @Test
    void s3EnergyBookMovesEnergyPlacedAndInInventoryAndCharges()
    {
        // Automation charges a placed book; picked up, it empties into another placed book.
        BlockPos first = place(book(BlockRegistry.ENERGY_BOOK));
        // The insert only lasts because the root transaction is committed before it closes.
        try (Transaction transaction = Transaction.openRoot())
        {
            // The placed book is asked with a null side.
            level.getCapability(ENERGY, first, null).insert(TransportTypes.ENERGY_RESOURCE, 50_000, transaction);
            transaction.commit();
        }
        ItemStack a = pickUp(first);
        assertEquals(50_000, stored(a));
        BlockPos second = place(book(BlockRegistry.ENERGY_BOOK));
        // Right-clicking the second placed book with the full held one moves all 50000 across and
        // empties the held stack.
        rightClick(second, a, false);
        assertEquals(50_000, stored(second, ENERGY));
        assertEquals(0, stored(player.getMainHandItem()));

        // In the inventory: the carried book right-clicked onto another fills it.
        player.getInventory().setItem(9, player.getMainHandItem());
        // Slot 9 keeps the now-empty first book; the second book is picked up onto the cursor, and
        // the hand is emptied again because pickUp leaves the book there.
        TestGame.hold(ItemStack.EMPTY);
        player.containerMenu.setCarried(pickUp(second));
        TestGame.hold(ItemStack.EMPTY);
        // Right-clicking the carried full book onto the empty one in slot 9 moves all 50000 into
        // it.
        click(9, ClickAction.SECONDARY);
        assertEquals(50_000, stored(player.getInventory().getItem(9)));
        assertEquals(0, stored(player.containerMenu.getCarried()));

        // Carried in the inventory, it charges another item by at most the charge rate a tick.
        player.getInventory().setItem(0, player.containerMenu.getCarried());
        // The empty book goes to hotbar slot 0 and one tick passes; the full book in slot 9
        // charges it by exactly energyChargeRate.
        player.containerMenu.setCarried(ItemStack.EMPTY);
        game.tick(1);
        assertEquals(ServerConfig.energyChargeRate(), stored(player.getInventory().getItem(0)));
        assertEquals(50_000 - ServerConfig.energyChargeRate(), stored(player.getInventory().getItem(9)));
    }

    @Test
    void s4SneakUseTogglesFluidAndExperienceBooksAndInactiveBooksPlace()
    {
        // Both toggling books run the same steps; the energy book is not among them.
        for (Supplier<? extends Block> block : List.of(BlockRegistry.FLUID_BOOK, BlockRegistry.EXPERIENCE_BOOK))
        {
            TestGame.hold(book(block));
            use(true);
            // The checks below read held after later toggles, so they rely on the toggle changing
            // this stack rather than replacing it.
            ItemStack held = player.getMainHandItem();
            assertTrue(held.isFoil());
            String name = held.getHoverName().getString();
            // The chat message is the hover name plus " activated" or " deactivated".
            assertEquals(name + " activated", player.getMessages().getLast().text().getString());
            // Active, a right-click on a block does not place the book.
            BlockPos pos = TestGame.freshPos();
            rightClick(pos.relative(Direction.DOWN), held, false);
            assertTrue(level.getBlockState(pos).isAir());
            use(true);
            assertFalse(held.isFoil());
            assertEquals(name + " deactivated", player.getMessages().getLast().text().getString());
            // Deactivated, the same click on the floor now places the book at pos.
            rightClick(pos.relative(Direction.DOWN), held, false);
            assertTrue(level.getBlockState(pos).is(block.get()));
        }
    }

    @Test
    void s5EveryPlacedStorageBookAnswersItsOwnCapability()
    {
        BlockPos fluids = place(book(BlockRegistry.FLUID_BOOK));
        BlockPos xp = place(book(BlockRegistry.EXPERIENCE_BOOK));
        BlockPos energy = place(book(BlockRegistry.ENERGY_BOOK));
        // Each book is asked from a different side, north, none and down; the fluid capacity is
        // the file's 4000.
        assertEquals(TestGame.FLUID_CAPACITY, automate(level.getCapability(Capabilities.Fluid.BLOCK, fluids, Direction.NORTH),
                WATER));
        assertEquals(ServerConfig.experienceCapacity(), automate(level.getCapability(XP, xp, null),
                ExperienceTransportType.EXPERIENCE));
        assertEquals(ServerConfig.energyCapacity(), automate(level.getCapability(ENERGY, energy, Direction.DOWN), TransportTypes.ENERGY_RESOURCE));
    }

    /**
     * Fills the handler the way automation does: a nested insert rolled back leaves the outer one, which
     * commits; the book holds what went in and no more than its capacity. Returns the capacity.
     */
    private static <R extends Resource> long automate(ResourceHandler<R> handler, R resource)
    {
        // Capacity is read before anything goes in.
        long capacity = handler.getCapacityAsLong(0, resource);
        try (Transaction outer = Transaction.openRoot())
        {
            // The outer insert of 100 must be taken whole.
            assertEquals(100, handler.insert(resource, 100, outer));
            try (Transaction inner = Transaction.open(outer))
            {
                // Asking for Integer.MAX_VALUE must be capped at capacity - 100, filling the book
                // exactly.
                assertEquals(capacity - 100, handler.insert(resource, Integer.MAX_VALUE, inner));
                assertEquals(capacity, handler.getAmountAsLong(0));
            }
            // Closing the inner transaction without a commit rolls it back, so only the outer 100
            // remains, and committing the outer one keeps it.
            assertEquals(100, handler.getAmountAsLong(0));
            outer.commit();
        }
        assertEquals(100, handler.getAmountAsLong(0));
        return capacity;
    }

    /** Automation puts {@code amount} into the placed book at {@code pos}. */
    private <R extends Resource> void fill(BlockCapability<? extends ResourceHandler<?>, Direction> capability, BlockPos pos, R resource, int amount)
    {
        // Unchecked cast, since the capability comes with a wildcard handler type.
        @SuppressWarnings("unchecked")
        ResourceHandler<R> handler = (ResourceHandler<R>) level.getCapability(capability, pos, null);
        try (Transaction transaction = Transaction.openRoot())
        {
            // The whole amount must be accepted or the fill fails.
            assertEquals(amount, handler.insert(resource, amount, transaction));
            transaction.commit();
        }
    }

    /**
     * One water resource shared by the fill and automate calls.
     */
    private static final FluidResource WATER = FluidResource.of(Fluids.WATER);

    @Test
    void bottleAndExperienceMovesAreAllOrNothing()
    {
        // A bottle's worth that does not fit whole is refused: book and bottle stay as they were.
        BlockPos fluids = place(book(BlockRegistry.FLUID_BOOK));
        // Leaves 100 of room; a bottle's 250 does not fit, so nothing moves and the potion stays.
        fill(Capabilities.Fluid.BLOCK, fluids, WATER, TestGame.FLUID_CAPACITY - 100);
        rightClick(fluids, waterBottle(), false);
        assertEquals(TestGame.FLUID_CAPACITY - 100, fluid(fluids));
        assertTrue(player.getMainHandItem().is(Items.POTION));

        // Experience bottles whose points do not all fit are not stored at all.
        BlockPos xp = place(book(BlockRegistry.EXPERIENCE_BOOK));
        // 50 points of room against the 112 from sixteen bottles: none are taken and none become
        // glass bottles.
        fill(XP, xp, ExperienceTransportType.EXPERIENCE, ServerConfig.experienceCapacity() - 50);
        rightClick(xp, new ItemStack(Items.EXPERIENCE_BOTTLE, 16), false);
        assertEquals(ServerConfig.experienceCapacity() - 50, stored(xp, XP));
        assertEquals(16, player.getMainHandItem().getCount());
        assertEquals(0, count(Items.GLASS_BOTTLE));
    }

    @Test
    void booksHoldNoMoreThanTheirCapacity()
    {
        // A bucket that does not fit whole stays full in the hand.
        BlockPos fluids = place(book(BlockRegistry.FLUID_BOOK));
        // 500 of room is less than a bucket's 1000, so the bucket is refused whole.
        fill(Capabilities.Fluid.BLOCK, fluids, WATER, TestGame.FLUID_CAPACITY - 500);
        rightClick(fluids, new ItemStack(Items.WATER_BUCKET), false);
        assertEquals(TestGame.FLUID_CAPACITY - 500, fluid(fluids));
        assertTrue(player.getMainHandItem().is(Items.WATER_BUCKET));

        // Banking takes only the room left; the player keeps the rest.
        BlockPos xp = place(book(BlockRegistry.EXPERIENCE_BOOK));
        // 30 points of room: banking 100 stores 30 and leaves the player 70.
        fill(XP, xp, ExperienceTransportType.EXPERIENCE, ServerConfig.experienceCapacity() - 30);
        player.giveExperiencePoints(100);
        rightClick(xp, ItemStack.EMPTY, false);
        assertEquals(ServerConfig.experienceCapacity(), stored(xp, XP));
        assertEquals(70, MowLibXpUtils.getPlayerExperience(player));
    }

    @Test
    void experienceFollowsTheVanillaLevelCurve()
    {
        BlockPos pos = place(book(BlockRegistry.EXPERIENCE_BOOK));
        // Thirty levels are 1395 points; banking them all leaves level 0.
        player.giveExperienceLevels(30);
        rightClick(pos, ItemStack.EMPTY, false);
        assertEquals(1395, stored(pos, XP));
        assertEquals(0, player.experienceLevel);
        // Ten levels at a time, across the curve's bends at 16 and 31.
        leftClick(pos, true);
        assertEquals(10, player.experienceLevel);
        assertEquals(1395 - 160, stored(pos, XP));
        leftClick(pos, true);
        assertEquals(20, player.experienceLevel);
        assertEquals(1395 - 550, stored(pos, XP));
        leftClick(pos, true);
        assertEquals(30, player.experienceLevel);
        assertEquals(0F, player.experienceProgress);
        assertEquals(0, stored(pos, XP));
    }

    @Test
    void aSwingRightAfterARightClickOrWithinTheCooldownGivesNothing()
    {
        TestGame.hold(book(BlockRegistry.EXPERIENCE_BOOK));
        // Activates the book, then banks 500 points with an unsneaking use.
        use(true);
        player.giveExperiencePoints(500);
        use(false);
        assertEquals(500, stored(player.getMainHandItem()));
        // The swing that comes with a right-click belongs to it.
        player.swing(InteractionHand.MAIN_HAND);
        assertEquals(0, player.experienceLevel);
        // After two ticks a swing gives one level; a second swing at once gives nothing, and after
        // five more ticks the next one gives another.
        game.tick(2);
        player.swing(InteractionHand.MAIN_HAND);
        assertEquals(1, player.experienceLevel);
        player.swing(InteractionHand.MAIN_HAND);
        assertEquals(1, player.experienceLevel);
        game.tick(5);
        player.swing(InteractionHand.MAIN_HAND);
        assertEquals(2, player.experienceLevel);
    }

    @Test
    void aPlacedBookAnswersNoOtherTypesCapability()
    {
        BlockPos fluids = place(book(BlockRegistry.FLUID_BOOK));
        BlockPos xp = place(book(BlockRegistry.EXPERIENCE_BOOK));
        BlockPos energy = place(book(BlockRegistry.ENERGY_BOOK));
        // Each placed book answers only its own capability; every other lookup, the item handler
        // included, is null.
        assertNull(level.getCapability(XP, fluids, null));
        assertNull(level.getCapability(ENERGY, fluids, null));
        assertNull(level.getCapability(Capabilities.Item.BLOCK, fluids, null));
        assertNull(level.getCapability(Capabilities.Fluid.BLOCK, xp, null));
        assertNull(level.getCapability(ENERGY, xp, null));
        assertNull(level.getCapability(Capabilities.Fluid.BLOCK, energy, null));
        assertNull(level.getCapability(XP, energy, null));
    }
}
