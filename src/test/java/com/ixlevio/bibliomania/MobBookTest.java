/*
 * Exercises mob books and essence books through the same actions a player uses. Entity clicks
 * capture or bind, block clicks place and feed, sword left-clicks kill, cursor clicks in the
 * inventory act on a carried book, and a bookcase, library controller and reading lectern reach a
 * shelved book. Fixtures are built the same way, except store and the full-book rule, which write
 * components directly. Counts depend on game ticks, so the order of ticks and clicks in each test
 * is part of what it checks. putBack undoes experience, items, cursor stack and sneaking after
 * every test.
 */
package com.ixlevio.bibliomania;

import static com.ixlevio.bibliomania.TestGame.item;
import static org.junit.jupiter.api.Assertions.*;

import com.ixlevio.bibliomania.Blocks.BlockRegistry;
import com.ixlevio.bibliomania.Blocks.Bookcase.BookcaseBlock;
import com.ixlevio.bibliomania.Blocks.Bookcase.BookcaseBlockEntity;
import com.ixlevio.bibliomania.Blocks.EssenceBook.EssenceBookBlockEntity;
import com.ixlevio.bibliomania.Blocks.EssenceBook.EssenceBookItem;
import com.ixlevio.bibliomania.Blocks.EssenceBook.EssenceContents;
import com.ixlevio.bibliomania.Blocks.MobBook.MobBookBlockEntity;
import com.ixlevio.bibliomania.Blocks.MobBook.MobBookContents;
import com.ixlevio.bibliomania.Blocks.MobBook.MobBookItem;
import com.ixlevio.bibliomania.Items.DataComponentRegistry;
import com.ixlevio.mowlib.registry.MowLibDataComponents;
import com.ixlevio.mowlib.util.MowLibXpUtils;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** M1-M6 and E1-E4: the mob book (Bestiary) and the essence book, used the way a player does. */
class MobBookTest
{
    private final StandInLauncher.Game game = TestGame.game();
    private final ServerLevel level = game.overworld();
    private final ServerPlayer player = game.player();
    /**
     * Read when the test instance is built, before its test method runs, so putBack can restore
     * the level the player had before that test.
     */
    private final int xpBefore = MowLibXpUtils.getPlayerExperience(player);

    @AfterEach
    void putBack()
    {
        MowLibXpUtils.setPlayerExperience(player, xpBefore);
        player.getInventory().clearContent();
        // Inventory clicks can leave a stack on the cursor, and clearContent does not touch it, so
        // it is emptied separately.
        player.inventoryMenu.setCarried(ItemStack.EMPTY);
        // Sneaking is switched on for pick-up and mass kills; leaving it on would change how later
        // clicks on books behave.
        player.setShiftKeyDown(false);
    }

    <T extends Entity> T spawn(EntityType<T> type)
    {
        // The mob is placed at the player's position so that interactOn can reach it without the
        // player moving.
        T mob = type.create(level, EntitySpawnReason.TRIGGERED);
        mob.setPos(player.position());
        level.addFreshEntity(mob);
        return mob;
    }

    /** A mob book that captured {@code count} freshly spawned mobs of {@code type} by entity clicks. */
    ItemStack capture(EntityType<?> type, int count)
    {
        // Every capture changes this same stack, so the returned reference carries all the stored
        // mobs, as m1 shows by reading contents(book) right after each click.
        ItemStack book = new ItemStack(BlockRegistry.MOB_BOOK.get());
        TestGame.hold(book);
        for (int i = 0; i < count; i++)
            player.interactOn(spawn(type), InteractionHand.MAIN_HAND);
        // The hand is emptied so the next click in a test does not use the captured book by
        // accident.
        TestGame.hold(ItemStack.EMPTY);
        return book;
    }

    static MobBookContents contents(ItemStack book)
    {
        return MobBookItem.contentsOf(book);
    }

    static EssenceContents essenceOf(ItemStack book)
    {
        return EssenceBookItem.getContents(book);
    }

    /** An essence book bound by clicking a spawner of {@code type} (complete at the default spawnerPercent). */
    ItemStack essence(EntityType<?> type)
    {
        BlockPos pos = TestGame.freshPos();
        // Flag 3 updates neighbours and clients; the block entity exists right after, which the
        // cast below relies on.
        level.setBlock(pos, Blocks.SPAWNER.defaultBlockState(), 3);
        ((SpawnerBlockEntity) level.getBlockEntity(pos)).setEntityId(type, level.getRandom());
        ItemStack book = new ItemStack(BlockRegistry.ESSENCE_BOOK.get());
        // Per e1, clicking the spawner binds the book to the spawner's type at
        // essenceSpawnerPercent and destroys the spawner, so each call uses up its own fresh
        // spawner.
        click(book, pos);
        TestGame.hold(ItemStack.EMPTY);
        return book;
    }

    /** Test data: the essence book holds {@code stored} mobs. */
    static void store(ItemStack book, int stored)
    {
        EssenceContents c = essenceOf(book);
        // EssenceContents is rebuilt field by field in constructor order, with only stored
        // replaced, so type, essence, timer and boosts stay as they were.
        EssenceBookItem.setContents(book, new EssenceContents(c.type(), c.appearance(), c.essence(), stored,
                c.nextSpawn(), c.speedUps(), c.minBonus(), c.maxBonus()));
    }

    InteractionResult click(ItemStack held, BlockPos target, Vec3 at, Direction face)
    {
        TestGame.hold(held);
        // The hit is built by hand: the last argument false means the click is not from inside the
        // block, and face and at choose where on the target the book or item lands.
        return player.gameMode.useItemOn(player, level, held, InteractionHand.MAIN_HAND, new BlockHitResult(at, face, target, false));
    }

    InteractionResult click(ItemStack held, BlockPos target)
    {
        // The default aims at the centre of the top face, which is what placing a book on the
        // block below needs.
        return click(held, target, Vec3.atCenterOf(target), Direction.UP);
    }

    /** Places {@code book} on a fresh spot and returns its block entity. */
    @SuppressWarnings("unchecked")
    <T> T place(ItemStack book)
    {
        BlockPos pos = TestGame.freshPos();
        // Clicking the top of the block under pos puts the book at pos itself; the unchecked cast
        // lets callers take MobBookBlockEntity or EssenceBookBlockEntity without casting.
        click(book, pos.relative(Direction.DOWN));
        return (T) level.getBlockEntity(pos);
    }

    /** A left-click a few ticks after the last (mowlib's LeftClickCooldown debounces START). */
    void leftClick(BlockPos pos)
    {
        game.tick(5);
        // START is the action a left-click on a block sends; the books react to it without the
        // block being broken, as m5 asserts.
        player.gameMode.handleBlockBreakAction(pos, LeftClickBlock.Action.START);
    }

    /** Clicks with the cursor stack {@code held} on inventory slot 9, which holds {@code book}. */
    void inventoryClick(ItemStack book, ItemStack held, ClickAction action)
    {
        // Container slot 9 and menu slot 9 are the same stack: in the player's inventory menu, 0-8
        // are crafting and armour slots and 9 starts the main inventory, while container 0-8 is
        // the hotbar.
        player.getInventory().setItem(9, book);
        player.inventoryMenu.setCarried(held);
        // PRIMARY is a left-click and SECONDARY a right-click with the cursor stack on that slot.
        player.inventoryMenu.clicked(9, action, player);
    }

    /** A bookcase, its books shelved by clicks on its front, with a library controller beside it. */
    BookcaseBlockEntity shelve(ItemStack... books)
    {
        BlockPos pos = TestGame.freshPos();
        level.setBlock(pos, BlockRegistry.BOOKCASE.get().defaultBlockState(), 3);
        // The front is read from the placed state, so the click point and face below follow
        // whatever default facing the bookcase has.
        Direction front = level.getBlockState(pos).getValue(BookcaseBlock.FACING);
        for (ItemStack book : books)
            click(book, pos, Vec3.atCenterOf(pos).add(front.getStepX() * 0.5, 0.25, front.getStepZ() * 0.5), front);
        return (BookcaseBlockEntity) level.getBlockEntity(pos);
    }

    /** A reading lectern open at {@code book}, shelved in a library (controller between case and lectern). */
    BlockPos lectern(ItemStack book)
    {
        BlockPos shelf = shelve(book).getBlockPos();
        // The line runs bookcase, controller, lectern from east to west, which is why m5 and e4
        // find the bookcase at lectern.relative(EAST, 2).
        BlockPos controller = shelf.relative(Direction.WEST), lectern = controller.relative(Direction.WEST);
        level.setBlock(controller, BlockRegistry.LIBRARY_CONTROLLER.get().defaultBlockState(), 3);
        level.setBlock(lectern, BlockRegistry.READING_LECTERN.get().defaultBlockState(), 3);
        game.tick(2);
        return lectern;
    }

    /** Right-click on the lectern's desk. */
    void useLectern(ItemStack held, BlockPos lectern)
    {
        // Aiming 0.3 above the centre lands the hit on the desk rather than the lower body.
        click(held, lectern, Vec3.atCenterOf(lectern).add(0, 0.3, 0), Direction.UP);
    }

    int around(BlockPos pos, Item item)
    {
        // AABB(pos) is the unit block; inflating by 1.5 on every side gives a 4-block cube, so
        // drops that land on the book's position or next to it are counted, summed over stack
        // sizes.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1.5)).stream()
                .filter(e -> e.getItem().is(item)).mapToInt(e -> e.getItem().getCount()).sum();
    }

    boolean orbAt(BlockPos pos)
    {
        return !level.getEntitiesOfClass(ExperienceOrb.class, new AABB(pos).inflate(1.5)).isEmpty();
    }

    int carried(Item item)
    {
        // The cursor stack is counted as well as every container slot, since inventory clicks can
        // leave results on the cursor or put them into slots.
        int n = player.inventoryMenu.getCarried().is(item) ? player.inventoryMenu.getCarried().getCount() : 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++)
            if (player.getInventory().getItem(i).is(item)) n += player.getInventory().getItem(i).getCount();
        return n;
    }

    @Test
    void m1CaptureStoresTheAnimalWithItsLookAndRemovesIt()
    {
        Sheep sheep = spawn(EntityType.SHEEP);
        sheep.setColor(DyeColor.RED);
        ItemStack book = new ItemStack(BlockRegistry.MOB_BOOK.get());
        TestGame.hold(book);
        // Capturing removes the sheep from the level and keeps its red colour in the book's
        // appearance component.
        assertEquals(InteractionResult.SUCCESS, player.interactOn(sheep, InteractionHand.MAIN_HAND));
        assertTrue(sheep.isRemoved());
        MobBookContents held = contents(book);
        assertEquals(EntityType.SHEEP, held.type().orElseThrow());
        assertEquals(1, held.adults());
        assertEquals(DyeColor.RED, held.appearance().get(DataComponents.SHEEP_COLOR));
        player.interactOn(spawn(EntityType.SHEEP), InteractionHand.MAIN_HAND);
        assertEquals(2, contents(book).adults(), "a second sheep joins the first");
    }

    @Test
    void m2EmptyBookRefusesPlacingAndAFilledOneIsPlacedAndPickedUp()
    {
        BlockPos pos = TestGame.freshPos();
        // An empty book is refused, leaves pos as air, and sends the player a message that is
        // checked below.
        assertEquals(InteractionResult.FAIL, click(new ItemStack(BlockRegistry.MOB_BOOK.get()), pos.relative(Direction.DOWN)));
        assertTrue(level.getBlockState(pos).isAir());
        String message = player.getMessages().getLast().text().getString();
        assertTrue(message.contains("cannot be placed"), message);

        ItemStack book = capture(EntityType.COW, 3);
        click(book, pos.relative(Direction.DOWN));
        assertEquals(3, ((MobBookBlockEntity) level.getBlockEntity(pos)).getContents().adults());
        // Placing uses up the held stack, so the cow book now exists only as the block.
        assertTrue(book.isEmpty());

        player.setShiftKeyDown(true);
        // A sneaking use with an empty hand picks the book up into the main hand, and around
        // confirms that no item copy drops as well.
        click(ItemStack.EMPTY, pos);
        assertTrue(level.getBlockState(pos).isAir());
        ItemStack back = player.getMainHandItem();
        assertEquals(EntityType.COW, contents(back).type().orElseThrow());
        assertEquals(3, contents(back).adults());
        assertEquals(0, around(pos, BlockRegistry.MOB_BOOK.get().asItem()), "no second copy dropped");
    }

    @Test
    void m3FeedingBreedsPairsPlacedInTheInventoryAndAtALectern()
    {
        MobBookBlockEntity placed = place(capture(EntityType.COW, 4));
        ItemStack wheat = new ItemStack(item("wheat"), 5);
        // Four cows eat four of the five wheat, leaving one, and make two babies, one per fed
        // pair.
        assertEquals(InteractionResult.SUCCESS, click(wheat, placed.getBlockPos()));
        assertEquals(1, wheat.getCount(), "one wheat per adult");
        assertEquals(2, placed.getContents().growing());
        game.tick(TestGame.BREEDING_COOLDOWN);
        // After the cooldown the two babies are adults: 4 + 2 = 6.
        assertEquals(6, placed.getContents().adults());
        assertEquals(0, placed.getContents().growing());

        ItemStack chickens = capture(EntityType.CHICKEN, 2);
        ItemStack seeds = new ItemStack(item("wheat_seeds"), 3);
        // Two chickens eat two of three seeds, leaving one, and make one baby, the same rule
        // applied to a carried book.
        inventoryClick(chickens, seeds, ClickAction.PRIMARY);
        assertEquals(1, seeds.getCount());
        assertEquals(1, contents(chickens).growing());

        BlockPos lectern = lectern(capture(EntityType.PIG, 2));
        ItemStack carrots = new ItemStack(item("carrot"), 4);
        // At the lectern, two pigs eat two of four carrots.
        useLectern(carrots, lectern);
        assertEquals(2, carrots.getCount());
    }

    @Test
    void m4DyeMilkShearAndShearKill()
    {
        MobBookBlockEntity sheep = place(capture(EntityType.SHEEP, 2));
        click(new ItemStack(item("blue_dye")), sheep.getBlockPos());
        assertEquals(DyeColor.BLUE, sheep.getContents().color());
        click(new ItemStack(item("shears")), sheep.getBlockPos());
        // Two sheep at one to three wool each give at least 2.
        assertTrue(around(sheep.getBlockPos(), item("blue_wool")) >= 2, "one to three wool per sheep");
        // Regrowth is measured against the level's game time.
        assertTrue(sheep.getContents().regrowing(level.getGameTime()));

        MobBookBlockEntity cows = place(capture(EntityType.COW, 2));
        // Two cows fill two of the three buckets; the third stays empty.
        click(new ItemStack(Items.BUCKET, 3), cows.getBlockPos());
        assertEquals(2, carried(item("milk_bucket")));

        // Mooshrooms are #mob_book_no_shear: shears kill one for its shear_kills drop.
        MobBookBlockEntity mooshrooms = place(capture(EntityType.MOOSHROOM, 2));
        click(new ItemStack(item("shears")), mooshrooms.getBlockPos());
        // Only the one killed mooshroom is lost, so 2 adults become 1.
        assertEquals(5, around(mooshrooms.getBlockPos(), item("red_mushroom")));
        assertEquals(1, mooshrooms.getContents().adults());
    }

    @Test
    void m5SwordKillsOneWithDropsAtThePlacedBookOrToThePlayer()
    {
        MobBookBlockEntity placed = place(capture(EntityType.SHEEP, 3));
        click(new ItemStack(item("red_dye")), placed.getBlockPos());
        TestGame.hold(new ItemStack(item("iron_sword")));
        // Killing one sheep of three leaves 2 and drops mutton, exactly one wool of the dyed
        // colour and an experience orb, while the placed book stays.
        leftClick(placed.getBlockPos());
        assertEquals(2, placed.getContents().adults());
        assertTrue(around(placed.getBlockPos(), item("mutton")) >= 1);
        assertEquals(1, around(placed.getBlockPos(), item("red_wool")), "wool of the book's colour");
        assertTrue(orbAt(placed.getBlockPos()));
        assertFalse(level.getBlockState(placed.getBlockPos()).isAir(), "the book stays");
        // Sheared, a killed sheep drops no wool.
        click(new ItemStack(item("shears")), placed.getBlockPos());
        // The wool count is taken after shearing, so the next kill is checked against it for no
        // further wool.
        int wool = around(placed.getBlockPos(), item("red_wool"));
        TestGame.hold(new ItemStack(item("iron_sword")));
        leftClick(placed.getBlockPos());
        assertEquals(wool, around(placed.getBlockPos(), item("red_wool")));

        ItemStack book = capture(EntityType.COW, 2);
        int xp = MowLibXpUtils.getPlayerExperience(player);
        // A right-click with a sword on the carried book kills one cow of two, gives beef and
        // raises the player's experience.
        inventoryClick(book, new ItemStack(item("iron_sword")), ClickAction.SECONDARY);
        assertEquals(1, contents(book).adults());
        assertTrue(carried(item("beef")) >= 1);
        assertTrue(MowLibXpUtils.getPlayerExperience(player) > xp);

        ItemStack shelved = capture(EntityType.COW, 2);
        BlockPos lectern = lectern(shelved);
        // The inventory is cleared first so the beef counted below can only come from the kill at
        // the lectern.
        player.getInventory().clearContent();
        TestGame.hold(new ItemStack(item("iron_sword")));
        leftClick(lectern);
        // The shelved book is reached through the lectern and loses one of its two cows.
        assertEquals(1, contents(((BookcaseBlockEntity) level.getBlockEntity(lectern.relative(Direction.EAST, 2))).getBook(0)).adults());
        assertTrue(carried(item("beef")) >= 1);
    }

    @Test
    void m6IntervalAndGrowUpDropsPlacedCarriedAndShelved()
    {
        MobBookBlockEntity placed = place(capture(EntityType.CHICKEN, 3));
        player.getInventory().setItem(9, capture(EntityType.CHICKEN, 2));
        BookcaseBlockEntity shelf = shelve(capture(EntityType.CHICKEN, 4), new ItemStack(BlockRegistry.GRASS_BOOK.get()));
        // Two ticks past the interval give every book time to produce. Three placed chickens give
        // three eggs, two carried give two, and four shelved give four, which go into the grass
        // book on the same shelf.
        game.tick(ServerConfig.dropInterval() + 2);
        assertEquals(3, around(placed.getBlockPos(), item("egg")));
        assertEquals(2, carried(item("egg")));
        assertEquals(4, shelf.getBook(1).get(MowLibDataComponents.PAGED_CONTENTS.get()).totalAmount(), "eggs in the grass book");

        MobBookBlockEntity turtles = place(capture(EntityType.TURTLE, 2));
        click(new ItemStack(item("seagrass"), 2), turtles.getBlockPos());
        // Two turtles fed two seagrass make one baby; when it grows up after the cooldown it drops
        // one scute.
        game.tick(TestGame.BREEDING_COOLDOWN + 1);
        assertEquals(1, around(turtles.getBlockPos(), Items.TURTLE_SCUTE));
    }

    @Test
    void e1BindsByEntityClickOrSpawnerWhichIsUsedUp()
    {
        ItemStack book = new ItemStack(BlockRegistry.ESSENCE_BOOK.get());
        TestGame.hold(book);
        Animal cow = spawn(EntityType.COW);
        player.interactOn(cow, InteractionHand.MAIN_HAND);
        // Binding refuses an animal but accepts a zombie, starting at zero essence and leaving the
        // mob alive.
        assertFalse(essenceOf(book).isSet(), "animals are refused");
        cow.discard();
        Mob zombie = spawn(EntityType.ZOMBIE);
        assertEquals(InteractionResult.SUCCESS, player.interactOn(zombie, InteractionHand.MAIN_HAND));
        assertEquals(EntityType.ZOMBIE, essenceOf(book).type().orElseThrow());
        assertEquals(0F, essenceOf(book).essence());
        assertFalse(zombie.isRemoved(), "binding leaves the mob");
        zombie.discard();

        BlockPos spawner = TestGame.freshPos();
        level.setBlock(spawner, Blocks.SPAWNER.defaultBlockState(), 3);
        ((SpawnerBlockEntity) level.getBlockEntity(spawner)).setEntityId(EntityType.SKELETON, level.getRandom());
        ItemStack fresh = new ItemStack(BlockRegistry.ESSENCE_BOOK.get());
        assertEquals(InteractionResult.SUCCESS, click(fresh, spawner));
        assertEquals(EntityType.SKELETON, essenceOf(fresh).type().orElseThrow());
        // A spawner bind starts the book at essenceSpawnerPercent as a fraction, e.g. 100 percent
        // gives 1.0F, and the spawner is destroyed.
        assertEquals(ServerConfig.essenceSpawnerPercent() / 100F, essenceOf(fresh).essence());
        assertTrue(level.getBlockState(spawner).isAir(), "the spawner is destroyed");
    }

    @Test
    void e2KillsOfTheBoundTypeChargeTheCarriedBook()
    {
        ItemStack book = new ItemStack(BlockRegistry.ESSENCE_BOOK.get());
        TestGame.hold(book);
        Mob bound = spawn(EntityType.ZOMBIE);
        player.interactOn(bound, InteractionHand.MAIN_HAND);
        bound.discard();
        // The bound book sits in slot 9, not in the hand, so the charge comes from carrying it.
        player.getInventory().setItem(9, book);
        TestGame.hold(ItemStack.EMPTY);
        for (EntityType<Mob> type : List.of(EntityType.ZOMBIE, EntityType.ZOMBIE, EntityType.SKELETON))
            spawn(type).hurtServer(level, level.damageSources().playerAttack(player), 1000F);
        // Only the two zombie kills charge the book, 2 / essenceKills; the skeleton does not match
        // the bound type.
        assertEquals(2F / ServerConfig.essenceKills(), essenceOf(book).essence(), 1E-6);
    }

    @Test
    void e3CompleteBookSpawnsEveryIntervalPlacedCarriedAndShelved()
    {
        EssenceBookBlockEntity placed = place(essence(EntityType.ZOMBIE));
        ItemStack carried = essence(EntityType.ZOMBIE);
        player.getInventory().setItem(9, carried);
        BookcaseBlockEntity shelf = shelve(essence(EntityType.ZOMBIE));
        // The three books are all built before this point, so the same tick count covers each of
        // them.
        game.tick(ServerConfig.essenceSpawnInterval());
        assertEquals(0, placed.getContents().stored(), "the first tick only arms the timer");
        game.tick(1);
        int stored = placed.getContents().stored();
        // One tick later a spawn lands between essenceSpawnMin and essenceSpawnMax.
        assertTrue(stored >= ServerConfig.essenceSpawnMin() && stored <= ServerConfig.essenceSpawnMax(), "spawned " + stored);
        assertTrue(essenceOf(carried).stored() >= 1);
        assertTrue(essenceOf(shelf.getBook(0)).stored() >= 1);
    }

    @Test
    void e4BoostsAndSwordKillsOfStoredMobsPlacedInTheInventoryAndAtALectern()
    {
        EssenceBookBlockEntity placed = place(essence(EntityType.SKELETON));
        click(new ItemStack(item("nether_star")), placed.getBlockPos());
        // A nether star adds one speed-up and a heavy core raises spawnMin by essenceMinIncrease.
        click(new ItemStack(item("heavy_core")), placed.getBlockPos());
        assertEquals(1, placed.getContents().speedUps());
        assertEquals(ServerConfig.essenceSpawnMin() + ServerConfig.essenceMinIncrease(), placed.getContents().spawnMin());
        TestGame.hold(new ItemStack(item("iron_sword")));
        // One tick more than the boosted interval gives the arming tick plus the first spawn.
        game.tick(placed.getContents().interval() + 1);
        int stored = placed.getContents().stored();
        assertTrue(stored >= placed.getContents().spawnMin(), "boosted spawn: " + stored);
        leftClick(placed.getBlockPos());
        // A sword kill removes exactly one stored mob and leaves an orb.
        assertEquals(stored - 1, placed.getContents().stored());
        assertTrue(orbAt(placed.getBlockPos()));

        ItemStack book = essence(EntityType.SKELETON);
        store(book, 2);
        int xp = MowLibXpUtils.getPlayerExperience(player);
        // With two stored, a sword right-click in the inventory leaves one and pays experience.
        inventoryClick(book, new ItemStack(item("iron_sword")), ClickAction.SECONDARY);
        assertEquals(1, essenceOf(book).stored());
        assertTrue(MowLibXpUtils.getPlayerExperience(player) > xp);

        ItemStack shelved = essence(EntityType.SKELETON);
        store(shelved, 2);
        BlockPos lectern = lectern(shelved);
        xp = MowLibXpUtils.getPlayerExperience(player);
        TestGame.hold(new ItemStack(item("iron_sword")));
        leftClick(lectern);
        // At the lectern the shelved book likewise drops from 2 to 1 stored.
        assertEquals(1, essenceOf(((BookcaseBlockEntity) level.getBlockEntity(lectern.relative(Direction.EAST, 2))).getBook(0)).stored());
        assertTrue(MowLibXpUtils.getPlayerExperience(player) > xp);
    }

    // ---- rules ----

    @Test
    void captureRefusesBabiesNamedTamedOtherTypesAndAFullBook()
    {
        ItemStack book = capture(EntityType.COW, 1);
        TestGame.hold(book);
        Animal baby = spawn(EntityType.COW);
        baby.setBaby(true);
        Animal named = spawn(EntityType.COW);
        named.setCustomName(Component.literal("Daisy"));
        @SuppressWarnings({"unchecked", "rawtypes"})
        TamableAnimal tamed = new TamableAnimal((EntityType) EntityType.COW, level, "wheat") {};
        tamed.tame(player);
        Animal pig = spawn(EntityType.PIG);
        // Each is refused for one reason: a baby, a custom name, an owner, or a pig in a cow book.
        for (Entity refused : List.of(baby, named, tamed, pig))
        {
            player.interactOn(refused, InteractionHand.MAIN_HAND);
            assertFalse(refused.isRemoved());
            refused.discard();
        }
        assertEquals(1, contents(book).adults());

        // The book is set to MAX_MOBS adults with every other count at 0, so a further capture has
        // no room.
        book.set(DataComponentRegistry.MOB_CONTENTS.get(), new MobBookContents(contents(book).type(), contents(book).appearance(),
                MobBookContents.MAX_MOBS, 0, 0, 0, 0, 0, 0, 0));
        Animal cow = spawn(EntityType.COW);
        player.interactOn(cow, InteractionHand.MAIN_HAND);
        assertFalse(cow.isRemoved());
        assertEquals(MobBookContents.MAX_MOBS, contents(book).adults());
        cow.discard();
    }

    @Test
    void breedingNeedsPairsAndWaitsForTheCooldown()
    {
        MobBookBlockEntity placed = place(capture(EntityType.PIG, 3));
        ItemStack carrots = new ItemStack(item("carrot"), 10);
        click(carrots, placed.getBlockPos());
        // Three pigs eat three of ten carrots, leaving 7, and make one baby, since three fed give
        // one pair.
        assertEquals(7, carrots.getCount());
        assertEquals(1, placed.getContents().growing(), "three fed make one baby");
        click(carrots, placed.getBlockPos());
        // While the baby grows every adult has already eaten, so nothing is taken.
        assertEquals(7, carrots.getCount(), "every adult ate: refused until the babies grew");
        game.tick(TestGame.BREEDING_COOLDOWN - 1);
        // One tick before the cooldown the baby is still growing; the next tick makes it the
        // fourth adult.
        assertEquals(3, placed.getContents().adults());
        game.tick(1);
        assertEquals(4, placed.getContents().adults());
        click(carrots, placed.getBlockPos());
        // Now all four adults eat again: 7 - 4 = 3.
        assertEquals(3, carrots.getCount());
    }

    @Test
    void milkingGivesOneBucketPerAdultAtMost()
    {
        ItemStack book = capture(EntityType.COW, 5);
        ItemStack buckets = new ItemStack(Items.BUCKET, 16);
        inventoryClick(book, buckets, ClickAction.SECONDARY);
        // Five cows fill five of sixteen buckets, leaving 11.
        assertEquals(11, buckets.getCount());
        assertEquals(5, carried(item("milk_bucket")));
    }

    @Test
    void shearedWoolRegrowsAfterTheConfiguredTime()
    {
        MobBookBlockEntity placed = place(capture(EntityType.SHEEP, 1));
        BlockPos pos = placed.getBlockPos();
        click(new ItemStack(item("shears")), pos);
        int wool = around(pos, item("white_wool"));
        click(new ItemStack(item("shears")), pos);
        // A second shearing before regrowth drops nothing more.
        assertEquals(wool, around(pos, item("white_wool")), "nothing while regrowing");
        game.tick(ServerConfig.shearRegrowth());
        click(new ItemStack(item("shears")), pos);
        assertTrue(around(pos, item("white_wool")) > wool);
    }

    @Test
    void sneakingSwordKillsATenthOfTheAdultsOncePerDelay()
    {
        MobBookBlockEntity placed = place(capture(EntityType.PIG, 25));
        TestGame.hold(new ItemStack(item("iron_sword")));
        player.setShiftKeyDown(true);
        leftClick(placed.getBlockPos());
        // 25 pigs lose 3 and 22 lose 3 again, which matches a tenth rounded up in both steps: 2.5
        // and 2.2 each become 3.
        assertEquals(22, placed.getContents().adults());
        leftClick(placed.getBlockPos());
        // leftClick waits 5 ticks, so this second kill is refused while the third, 5 ticks later,
        // goes through.
        assertEquals(22, placed.getContents().adults(), "within the kill delay");
        leftClick(placed.getBlockPos());
        assertEquals(19, placed.getContents().adults());
    }

    @Test
    void essenceIntervalShrinksWithEachSpeedBoost()
    {
        ItemStack book = essence(EntityType.ZOMBIE);
        int plain = essenceOf(book).interval();
        inventoryClick(book, new ItemStack(item("nether_star"), 2), ClickAction.PRIMARY);
        // The first click uses one of the two stars and leaves the other on the cursor, which this
        // click uses, so two boosts apply.
        inventoryClick(book, player.inventoryMenu.getCarried(), ClickAction.PRIMARY);
        double factor = 1 - ServerConfig.essenceSpeedPercent() / 100;
        // Each boost multiplies the interval by the same factor, so two boosts apply it twice
        // before rounding.
        assertEquals(Math.round(plain * factor * factor), essenceOf(book).interval());
        game.tick(1);
        // One tick after boosting, the timer is armed with the shortened interval from the current
        // game time.
        assertEquals(level.getGameTime() + essenceOf(book).interval(), essenceOf(book).nextSpawn());
    }

    @Test
    void spawningStopsAtMaxStored()
    {
        ItemStack book = essence(EntityType.ZOMBIE);
        store(book, ServerConfig.essenceMaxStored() - 1);
        player.getInventory().setItem(9, book);
        // One stored short of the cap, a full interval plus the arming tick would spawn at least
        // essenceSpawnMin, yet the count ends exactly at essenceMaxStored.
        game.tick(ServerConfig.essenceSpawnInterval() + 1);
        assertEquals(ServerConfig.essenceMaxStored(), essenceOf(book).stored());
    }
}
