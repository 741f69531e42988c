package com.ixlevio.bibliomania;

import static com.ixlevio.bibliomania.TestGame.item;
import static org.junit.jupiter.api.Assertions.*;

import com.ixlevio.bibliomania.Blocks.BlockRegistry;
import com.ixlevio.bibliomania.Blocks.Library.LibraryControllerBlockEntity;
import com.ixlevio.bibliomania.Items.ItemRegistry;

import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector.Submission;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * X1-X3, G5, G6: what the client draws of block entities (their synced client copies), the mob book
 * tooltip image, the lang file, the grass fiber bonus drop and reading glasses.
 */
class ClientDisplayTest
{
    private static final float PX = 1F / 16F;

    private final StandInLauncher.Game game = TestGame.game();
    private final ServerLevel level = game.overworld();
    private final ServerPlayer player = game.player();
    private final Vec3 start = player.position();

    @AfterEach
    void putBackPlayer()
    {
        player.setShiftKeyDown(false);
        player.getInventory().clearContent();
        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        player.setPos(start);
        player.setXRot(0);
        player.setYRot(0);
        player.getMessages().clear();
    }

    // ---- the player's hands ----

    private void click(BlockPos pos, Direction face, Vec3 at, ItemStack held)
    {
        TestGame.hold(held);
        player.gameMode.useItemOn(player, level, held, InteractionHand.MAIN_HAND, new BlockHitResult(at, face, pos, false));
    }

    /** Right-click on the top of the block. */
    private void clickTop(BlockPos pos, ItemStack held)
    {
        click(pos, Direction.UP, Vec3.atCenterOf(pos).add(0, 0.5, 0), held);
    }

    /** Right-click on the north face, {@code x} blocks from its west edge and {@code y} from its bottom. */
    private void clickNorth(BlockPos pos, double x, double y, ItemStack held)
    {
        click(pos, Direction.NORTH, new Vec3(pos.getX() + x, pos.getY() + y, pos.getZ()), held);
    }

    /** The player, standing south of the spot and looking north at it, places {@code item} there on a stone floor. */
    private BlockPos placeAt(BlockPos pos, ItemStack item)
    {
        level.setBlock(pos.relative(Direction.DOWN), Blocks.STONE.defaultBlockState(), 3);
        player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() - 2.5);
        player.setYRot(0);
        clickTop(pos.relative(Direction.DOWN), item);
        assertNotNull(level.getBlockEntity(pos), "placed " + item);
        return pos;
    }

    private BlockPos place(ItemStack item)
    {
        return placeAt(TestGame.freshPos(), item);
    }

    private static ItemStack stack(Supplier<? extends Block> block)
    {
        return new ItemStack(block.get());
    }

    /** Right-clicks a fresh {@code type} with {@code book}; the book as it comes back. */
    private ItemStack capture(ItemStack book, Entity mob)
    {
        mob.setPos(player.position().add(1, 0, 0));
        level.addFreshEntity(mob);
        TestGame.hold(book);
        player.interactOn(mob, InteractionHand.MAIN_HAND);
        return player.getMainHandItem();
    }

    private ItemStack capture(ItemStack book, EntityType<?> type)
    {
        return capture(book, type.create(level, EntitySpawnReason.LOAD));
    }

    // ---- the client ----

    /**
     * The client's copy of the block entity at {@code pos}, drawn as one frame draws it after 4 ticks (block
     * entities that sync from their ticker do so at most every 4 ticks).
     */
    private List<Submission> render(BlockPos pos)
    {
        game.tick(4);
        BlockEntity copy = Minecraft.getInstance().level.getBlockEntity(pos);
        assertNotNull(copy, "client copy at " + pos);
        assertNotSame(level.getBlockEntity(pos), copy);
        SubmitNodeCollector out = new SubmitNodeCollector();
        assertTrue(Minecraft.getInstance().getBlockEntityRenderDispatcher().render(copy, 0F, new CameraRenderState(), out));
        return out.submitted();
    }

    private static List<SubmitNodeCollector.Item> items(List<Submission> drawn)
    {
        return drawn.stream().filter(SubmitNodeCollector.Item.class::isInstance).map(SubmitNodeCollector.Item.class::cast).toList();
    }

    private static boolean shows(List<Submission> drawn, Item item)
    {
        return items(drawn).stream().anyMatch(d -> d.stack().is(item));
    }

    private static List<EntityType<?>> entities(List<Submission> drawn)
    {
        return drawn.stream().filter(SubmitNodeCollector.Entity.class::isInstance)
                .<EntityType<?>>map(d -> ((SubmitNodeCollector.Entity) d).state().entityType).toList();
    }

    private static List<Block> blocks(List<Submission> drawn)
    {
        return drawn.stream().filter(SubmitNodeCollector.Block.class::isInstance)
                .map(d -> ((SubmitNodeCollector.Block) d).state().getBlock()).toList();
    }

    private static List<SubmitNodeCollector.Vertex> vertices(List<Submission> drawn, Predicate<SubmitNodeCollector.Vertex> which)
    {
        return drawn.stream().filter(SubmitNodeCollector.Geometry.class::isInstance)
                .flatMap(d -> ((SubmitNodeCollector.Geometry) d).vertices().stream()).filter(which).toList();
    }

    // ---- a library: controller, bookcase east, catalog west, lectern north ----

    private record Library(BlockPos controller, BlockPos shelf, BlockPos catalog, BlockPos lectern) {}

    private Library library(Supplier<? extends Block> catalog)
    {
        BlockPos controller = place(stack(BlockRegistry.LIBRARY_CONTROLLER));
        BlockPos shelf = placeAt(controller.relative(Direction.EAST), stack(BlockRegistry.BOOKCASE));
        BlockPos drawers = placeAt(controller.relative(Direction.WEST), stack(catalog));
        BlockPos lectern = placeAt(controller.relative(Direction.NORTH), stack(BlockRegistry.READING_LECTERN));
        return new Library(controller, shelf, drawers, lectern);
    }

    /** Shelves a grass book holding {@code count} emeralds in the library's bookcase, then lets the library form. */
    private void stockEmeralds(Library library, int count)
    {
        BlockPos book = place(stack(BlockRegistry.GRASS_BOOK));
        clickTop(book, new ItemStack(Items.EMERALD, count));
        player.setShiftKeyDown(true);
        clickTop(book, ItemStack.EMPTY);
        player.setShiftKeyDown(false);
        clickNorth(library.shelf(), 0.2, 0.8, player.getMainHandItem());
        game.tick(41);
    }

    // ==================================================================
    // X1: renderers
    // ==================================================================

    @Test
    void x1BooksShowWhatTheirClientCopyHolds()
    {
        // The client copy follows the server's book through its syncs: empty, then the open page.
        BlockPos book = place(stack(BlockRegistry.GRASS_BOOK));
        assertTrue(render(book).isEmpty());
        clickTop(book, new ItemStack(Items.EMERALD, 5));
        SubmitNodeCollector.Item emerald = items(render(book)).getFirst();
        assertTrue(emerald.stack().is(Items.EMERALD));
        assertEquals(5, emerald.stack().getCount());
        assertEquals(0.5F, emerald.pose().m30(), 1e-5F);

        BlockPos compacting = place(stack(BlockRegistry.COMPACTING_BOOK));
        clickTop(compacting, new ItemStack(Items.GOLD_INGOT, 20));
        assertTrue(shows(render(compacting), Items.GOLD_INGOT));

        // A storage book's sphere: glass only while empty, fluid once a bucket went in.
        BlockPos fluid = place(stack(BlockRegistry.FLUID_BOOK));
        assertTrue(vertices(render(fluid), v -> v.color >>> 24 == 0xE0).isEmpty());
        clickTop(fluid, new ItemStack(Items.WATER_BUCKET));
        assertFalse(vertices(render(fluid), v -> v.color >>> 24 == 0xE0).isEmpty());
    }

    @Test
    void x1CreatureBooksShowTheirMobVillagerOrPiglin()
    {
        BlockPos mob = place(capture(capture(stack(BlockRegistry.MOB_BOOK), EntityType.COW), EntityType.COW));
        assertEquals(List.of(EntityType.COW), entities(render(mob)));
        assertFalse(((SubmitNodeCollector.Entity) render(mob).getFirst()).state().hasRedOverlay);
        // A kill with a sword makes the shown cow flash red for a few ticks.
        TestGame.hold(new ItemStack(item("iron_sword")));
        player.gameMode.handleBlockBreakAction(mob, LeftClickBlock.Action.START);
        assertTrue(((SubmitNodeCollector.Entity) render(mob).getFirst()).state().hasRedOverlay);
        game.tick(10);
        assertFalse(((SubmitNodeCollector.Entity) render(mob).getFirst()).state().hasRedOverlay);
        BlockPos essence = place(capture(stack(BlockRegistry.ESSENCE_BOOK), EntityType.ZOMBIE));
        assertEquals(List.of(EntityType.ZOMBIE), entities(render(essence)));
        BlockPos barter = place(capture(stack(BlockRegistry.BARTER_BOOK), EntityType.PIGLIN));
        assertEquals(List.of(EntityType.PIGLIN), entities(render(barter)));

        // A farmer and its first offer (price and result); a wandering trader stands by a chest.
        Villager farmer = (Villager) EntityType.VILLAGER.create(level, EntitySpawnReason.LOAD);
        farmer.setVillagerData(farmer.getVillagerData().withProfession(
                BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(VillagerProfession.FARMER)));
        BlockPos villager = place(capture(stack(BlockRegistry.VILLAGER_BOOK), farmer));
        List<Submission> drawn = render(villager);
        assertEquals(List.of(EntityType.VILLAGER), entities(drawn));
        assertEquals(2, items(drawn).size());
        assertTrue(shows(drawn, Items.EMERALD));
        assertEquals(List.of(Blocks.COMPOSTER), blocks(drawn));
        BlockPos trader = place(capture(stack(BlockRegistry.VILLAGER_BOOK), EntityType.WANDERING_TRADER));
        drawn = render(trader);
        assertEquals(List.of(EntityType.WANDERING_TRADER), entities(drawn));
        assertTrue(shows(drawn, Items.CHEST));
    }

    @Test
    void x1CropBookShowsSoilThenPlant()
    {
        BlockPos crop = place(stack(BlockRegistry.CROP_BOOK));
        assertTrue(render(crop).isEmpty());
        clickTop(crop, new ItemStack(Blocks.FARMLAND));
        assertEquals(List.of(Blocks.FARMLAND), blocks(render(crop)));
        clickTop(crop, new ItemStack(Blocks.WHEAT));
        assertEquals(List.of(Blocks.FARMLAND, Blocks.WHEAT), blocks(render(crop)));
    }

    @Test
    void x1LibraryBlocksShowBooksIconsPatternsAndFaces()
    {
        Library library = library(BlockRegistry.CARD_CATALOGS.getFirst());
        assertTrue(render(library.shelf()).isEmpty());
        assertTrue(render(library.lectern()).isEmpty());
        clickNorth(library.catalog(), 0.5, 0.5, new ItemStack(Items.EMERALD));
        stockEmeralds(library, 4);

        assertTrue(shows(render(library.shelf()), BlockRegistry.GRASS_BOOK.get().asItem()));
        assertTrue(shows(render(library.catalog()), Items.EMERALD));
        assertTrue(shows(render(library.lectern()), Items.EMERALD));
        ItemStack display = ((LibraryControllerBlockEntity) level.getBlockEntity(library.controller())).getDisplayBook();
        assertTrue(shows(render(library.controller()), display.getItem()));

        // A mob book in place of the grass book: the lectern draws the whole book as its block, with
        // the book's own renderer showing the cow.
        clickNorth(library.shelf(), 0.2, 0.8, capture(stack(BlockRegistry.MOB_BOOK), EntityType.COW));
        clickNorth(library.shelf(), 0.91, 0.8, ItemStack.EMPTY);
        game.tick(41);
        List<Submission> lectern = render(library.lectern());
        assertEquals(List.of(BlockRegistry.MOB_BOOK.get()), blocks(lectern));
        assertEquals(List.of(EntityType.COW), entities(lectern));

        // Pattern cells show their item and count; a detector shows each face's item on that face.
        for (Supplier<? extends Block> block : List.of(BlockRegistry.STORAGE_REQUESTOR, BlockRegistry.STORAGE_DISPENSER))
        {
            BlockPos requestor = place(stack(block));
            assertTrue(render(requestor).isEmpty());
            clickTop(requestor, new ItemStack(Items.EMERALD, 3));
            List<Submission> drawn = render(requestor);
            assertTrue(shows(drawn, Items.EMERALD), block.get().toString());
            assertEquals(block == BlockRegistry.STORAGE_REQUESTOR,
                    drawn.stream().anyMatch(d -> d instanceof SubmitNodeCollector.Text text && text.text().equals("3")));
        }
        BlockPos detector = place(stack(BlockRegistry.STORAGE_DETECTOR));
        assertTrue(render(detector).isEmpty());
        clickTop(detector, new ItemStack(Items.EMERALD));
        SubmitNodeCollector.Item onTop = items(render(detector)).getFirst();
        assertTrue(onTop.stack().is(Items.EMERALD));
        assertTrue(onTop.pose().m31() > 1F, "drawn above the top face");
    }

    // ---- rules the renderers compute from state ----

    /** Height of the fluid in the sphere over the inner sphere's diameter. */
    private float sphereFill(BlockPos pos)
    {
        // Past the flow column that follows each transfer.
        game.tick(20);
        List<SubmitNodeCollector.Vertex> fluid = vertices(render(pos), v -> v.color >>> 24 == 0xE0);
        if (fluid.isEmpty()) return 0F;
        double top = fluid.stream().mapToDouble(v -> v.y).max().orElseThrow();
        double bottom = fluid.stream().mapToDouble(v -> v.y).min().orElseThrow();
        return (float) ((top - bottom) / (2 * 0.28 * 0.96));
    }

    @Test
    void storageSphereFillFollowsFullness()
    {
        BlockPos pos = place(stack(BlockRegistry.FLUID_BOOK));
        assertEquals(0F, sphereFill(pos));
        clickTop(pos, new ItemStack(Items.WATER_BUCKET));
        assertEquals(1000F / TestGame.FLUID_CAPACITY, sphereFill(pos), 1e-3F);
        clickTop(pos, new ItemStack(Items.WATER_BUCKET));
        assertEquals(2000F / TestGame.FLUID_CAPACITY, sphereFill(pos), 1e-3F);
        // Full: the fluid fills the glass's bands and has no open surface on top.
        for (int i = 2; i < TestGame.FLUID_CAPACITY / 1000; i++) clickTop(pos, new ItemStack(Items.WATER_BUCKET));
        assertEquals(1F, sphereFill(pos), 1e-3F);
        List<Submission> full = render(pos);
        assertEquals(vertices(full, v -> v.color == 0x60FFFFFF).size(), vertices(full, v -> v.color >>> 24 == 0xE0).size());
    }

    /** The x of each shelved book drawn, in the order drawn. */
    private List<Float> shelfX(BlockPos shelf)
    {
        return items(render(shelf)).stream().map(d -> d.pose().m30()).toList();
    }

    @Test
    void shelfBooksPackFromTheRightByThicknessWithoutGaps()
    {
        BlockPos shelf = place(stack(BlockRegistry.BOOKCASE));
        ItemStack half = stack(BlockRegistry.GRASS_BOOK);
        BlockPos book = place(half);
        clickTop(book, new ItemStack(Items.EMERALD));
        player.setShiftKeyDown(true);
        clickTop(book, ItemStack.EMPTY);
        player.setShiftKeyDown(false);
        half = player.getMainHandItem().copy();

        // Slot 0: an empty grass book (1.5 px thick); slot 1: one with a page in use; slot 3, lower shelf.
        clickNorth(shelf, 0.2, 0.8, stack(BlockRegistry.GRASS_BOOK));
        clickNorth(shelf, 0.2, 0.8, half);
        clickNorth(shelf, 0.2, 0.2, stack(BlockRegistry.GRASS_BOOK));
        List<SubmitNodeCollector.Item> drawn = items(render(shelf));
        assertEquals(3, drawn.size());
        float first = drawn.get(0).pose().m30();
        assertEquals((15F - 0.15F) * PX - 0.22F, first, 1e-5F);
        assertEquals(first - (0.15F + 1.5F * 0.44F) * PX, drawn.get(1).pose().m30(), 1e-5F);
        // The lower shelf starts again at the right end, 7.5 px lower.
        assertEquals(first, drawn.get(2).pose().m30(), 1e-5F);
        assertEquals(drawn.get(0).pose().m31() - 7.5F * PX, drawn.get(2).pose().m31(), 1e-5F);

        // Taking the first book out moves the second to the start: an empty slot leaves no gap.
        clickNorth(shelf, 0.91, 0.8, ItemStack.EMPTY);
        assertEquals(List.of(first, first), shelfX(shelf));
    }

    @Test
    void drawerCrossOnlyOnDrawersTheLibraryCannotSupply()
    {
        Library library = library(BlockRegistry.CARD_CATALOGS.get(1));
        clickNorth(library.catalog(), 0.25, 0.5, new ItemStack(Items.EMERALD));
        clickNorth(library.catalog(), 0.75, 0.5, new ItemStack(Items.GOLD_INGOT));
        // Outside a library (before it forms) both drawers are crossed out: a tint and a cross each.
        assertEquals(4, render(library.catalog()).stream().filter(SubmitNodeCollector.Geometry.class::isInstance).count());

        stockEmeralds(library, 2);
        List<Submission> drawn = render(library.catalog());
        List<SubmitNodeCollector.Vertex> crossed = vertices(drawn, v -> true);
        assertEquals(8, crossed.size());
        float gold = items(drawn).stream().filter(d -> d.stack().is(Items.GOLD_INGOT)).findFirst().orElseThrow().pose().m30();
        double middle = crossed.stream().mapToDouble(v -> v.x).average().orElseThrow();
        assertEquals(gold, middle, 1e-5);
    }

    // ==================================================================
    // X2, X3
    // ==================================================================

    /** The items drawn in the tooltip image of {@code stack}, with their count text. */
    private static List<GuiGraphicsExtractor.Item> tooltipImage(ItemStack stack)
    {
        GuiGraphicsExtractor gui = new GuiGraphicsExtractor(800, 600);
        gui.setTooltipForNextFrame(Minecraft.getInstance().font, stack, 10, 10);
        return gui.drawn().stream().filter(GuiGraphicsExtractor.Item.class::isInstance).map(GuiGraphicsExtractor.Item.class::cast).toList();
    }

    @Test
    void x2MobAndEssenceBooksShowSpawnEggAndCount()
    {
        assertTrue(tooltipImage(stack(BlockRegistry.MOB_BOOK)).isEmpty());
        ItemStack cows = capture(capture(stack(BlockRegistry.MOB_BOOK), EntityType.COW), EntityType.COW);
        GuiGraphicsExtractor.Item egg = tooltipImage(cows).getLast();
        assertTrue(egg.stack().is(item("cow_spawn_egg")));
        assertEquals("2", egg.decoration());

        ItemStack essence = capture(stack(BlockRegistry.ESSENCE_BOOK), EntityType.ZOMBIE);
        egg = tooltipImage(essence).getLast();
        assertTrue(egg.stack().is(item("zombie_spawn_egg")));
        assertEquals("0", egg.decoration());
    }

    /** Every key of the mod's own namespace in {@code text} (arguments and siblings included) is in the lang file. */
    private static void assertKeysKnown(Component text)
    {
        if (!(text instanceof MutableComponent component)) return;
        if (component.kind() == MutableComponent.Kind.TRANSLATABLE && component.text().contains("bibliomania"))
            assertNotNull(Language.getInstance().getOrDefault(component.text(), component.fallback()), component.text());
        for (Object arg : component.args())
            if (arg instanceof Component inner) assertKeysKnown(inner);
        component.getSiblings().forEach(ClientDisplayTest::assertKeysKnown);
    }

    @Test
    void x3ItemNamesTooltipsAndMessagesUseKeysOfTheLangFile()
    {
        // Every item the mod registers, as it is made and as a filled mob book, and the tab's name.
        List<ItemStack> stacks = new java.util.ArrayList<>();
        BuiltInRegistries.ITEM.stream().filter(i -> BuiltInRegistries.ITEM.getKey(i).getNamespace().equals("bibliomania"))
                .forEach(i -> stacks.add(new ItemStack(i)));
        assertTrue(stacks.size() > 50);
        stacks.add(capture(stack(BlockRegistry.MOB_BOOK), EntityType.COW));
        for (ItemStack stack : stacks)
            stack.getTooltipLines(Item.TooltipContext.of(level), player, TooltipFlag.NORMAL).forEach(ClientDisplayTest::assertKeysKnown);
        assertNotNull(Language.getInstance().getOrDefault("itemGroup.bibliomania", null));

        // Overlay messages: an empty mob book refuses to be placed; the seal locks and unlocks.
        BlockPos pos = TestGame.freshPos();
        clickTop(pos.relative(Direction.DOWN), stack(BlockRegistry.MOB_BOOK));
        BlockPos controller = place(stack(BlockRegistry.LIBRARY_CONTROLLER));
        clickTop(controller, new ItemStack(ItemRegistry.LIBRARY_SEAL.get()));
        clickTop(controller, new ItemStack(ItemRegistry.LIBRARY_SEAL.get()));
        assertEquals(3, player.getMessages().size());
        player.getMessages().forEach(message -> assertKeysKnown(message.text()));
    }

    // ==================================================================
    // G5, G6
    // ==================================================================

    /** Breaks {@code block} {@code times} times in survival with {@code tool}; the grass fibers dropped. */
    private int fibersFromBreaking(Block block, Item tool, int times)
    {
        BlockPos pos = TestGame.freshPos();
        int fibers = 0;
        for (int i = 0; i < times; i++)
        {
            level.setBlock(pos, block.defaultBlockState(), 3);
            TestGame.hold(new ItemStack(tool));
            player.gameMode.handleBlockBreakAction(pos, LeftClickBlock.Action.START);
            player.gameMode.handleBlockBreakAction(pos, LeftClickBlock.Action.STOP);
            assertTrue(level.getBlockState(pos).isAir());
            for (ItemEntity drop : level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1)))
            {
                if (drop.getItem().is(ItemRegistry.FIBERS_GRASS.get())) fibers += drop.getItem().getCount();
                drop.discard();
            }
        }
        return fibers;
    }

    @Test
    void g5KnivesDropGrassFibersFromGrassPlantsAtOneInFive()
    {
        Item shears = item("shears");
        int fibers = fibersFromBreaking(Blocks.SHORT_GRASS, shears, 100) + fibersFromBreaking(Blocks.FERN, shears, 100);
        // 200 rolls at 20%: 40 expected, far outside these bounds only by a fault.
        assertTrue(fibers >= 15 && fibers <= 70, "fibers: " + fibers);
        assertEquals(0, fibersFromBreaking(Blocks.SHORT_GRASS, item("stick"), 50), "not a knife");
        assertEquals(0, fibersFromBreaking(Blocks.DANDELION, shears, 50), "not a grass fiber plant");
    }

    /** The player stands 1.5 blocks out from {@code face} of the block, looks at it, and 10 ticks pass. */
    private String read(BlockPos pos, Direction face)
    {
        Vec3 eye = Vec3.atCenterOf(pos).add(face.getStepX() * 1.5, face.getStepY() * 1.5, face.getStepZ() * 1.5);
        player.setPos(eye.x, eye.y - 1.62, eye.z);
        player.setXRot(90F * face.getStepY());
        player.setYRot((float) Math.toDegrees(Math.atan2(face.getStepX(), -face.getStepZ())));
        player.getMessages().clear();
        game.tick(10);
        List<Player.Message> messages = player.getMessages();
        messages.forEach(message -> assertKeysKnown(message.text()));
        return messages.isEmpty() ? "" : messages.getLast().text().getString();
    }

    @Test
    void g6ReadingGlassesShowTheLinesOfTheLookedAtBlock()
    {
        BlockPos book = place(stack(BlockRegistry.GRASS_BOOK));
        clickTop(book, new ItemStack(Items.EMERALD, 5));
        assertEquals("", read(book, Direction.UP), "no glasses, no reading");
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ItemRegistry.READING_GLASSES.get()));
        String emerald = Items.EMERALD.getName(new ItemStack(Items.EMERALD)).getString();
        assertEquals("Grass Book\n1: 5 x " + emerald, read(book, Direction.UP));

        Library library = library(BlockRegistry.CARD_CATALOGS.getFirst());
        clickNorth(library.catalog(), 0.5, 0.5, new ItemStack(Items.EMERALD));
        BlockPos access = placeAt(library.controller().relative(Direction.SOUTH), stack(BlockRegistry.STORAGE_ACCESS_POINT));
        stockEmeralds(library, 7);
        // The controller's and the access point's totals come from readOnServer.
        String controller = read(library.controller(), Direction.UP);
        assertTrue(controller.startsWith("Library Controller\nItems: 7 / "), controller);
        assertTrue(controller.contains("Members: 4"), controller);
        assertTrue(read(access, Direction.UP).startsWith("Storage Access Point\nItems: 7 / "));
        assertEquals("Bookcase\n11% full\n1. Grass Book (11%)", read(library.shelf(), Direction.UP));
        assertEquals(emerald, read(library.catalog(), Direction.NORTH));
        assertEquals("Reading Lectern - page 1/1\n7x " + emerald + "\nIn Grass Book, page 1", read(library.lectern(), Direction.UP));

        BlockPos requestor = place(stack(BlockRegistry.STORAGE_REQUESTOR));
        clickTop(requestor, new ItemStack(Items.EMERALD, 3));
        assertTrue(read(requestor, Direction.UP).startsWith("Storage Requestor\n"));
        BlockPos deposit = place(stack(BlockRegistry.STORAGE_DEPOSIT));
        assertEquals("Storage Deposit\nAccepts: Items, Fluids, Experience, Energy", read(deposit, Direction.UP));
    }
}
