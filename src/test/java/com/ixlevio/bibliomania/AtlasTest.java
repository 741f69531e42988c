package com.ixlevio.bibliomania;

import static org.junit.jupiter.api.Assertions.*;

import com.ixlevio.bibliomania.Atlas.AtlasClientCache;
import com.ixlevio.bibliomania.Atlas.AtlasData;
import com.ixlevio.bibliomania.Atlas.AtlasItem;
import com.ixlevio.bibliomania.Atlas.AtlasLayers;
import com.ixlevio.bibliomania.Atlas.AtlasSavedData;
import com.ixlevio.bibliomania.Atlas.AtlasUnlocks;
import com.ixlevio.bibliomania.Items.DataComponentRegistry;
import com.ixlevio.bibliomania.Items.ItemRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A1-A6: the atlas charting, HUD, markers, zoom and unlocks, copy and outlines, server and client in one run. */
class AtlasTest
{
    private static final int SURFACE = AtlasLayers.SURFACE;
    private static final int GRASS = MapColor.GRASS.getPackedId(MapColor.Brightness.NORMAL) & 0xFF;
    private static final int STONE = MapColor.STONE.getPackedId(MapColor.Brightness.NORMAL) & 0xFF;
    private static int areas;

    private final StandInLauncher.Game game = TestGame.game();
    private final ServerLevel level = game.overworld();
    private final ServerPlayer player = game.player();
    private final List<ItemStack> inventory = new ArrayList<>();
    private Vec3 position;

    @BeforeEach
    void remember()
    {
        position = player.position();
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++)
            inventory.add(player.getInventory().getItem(slot));
        player.getInventory().clearContent();
    }

    @AfterEach
    void putBack()
    {
        for (int slot = 0; slot < inventory.size(); slot++) player.getInventory().setItem(slot, inventory.get(slot));
        player.setPos(position);
        player.setShiftKeyDown(false);
        player.setXRot(0);
    }

    /** A grass field (3 x 3 at Y 70) far from other tests' blocks; the returned spot is its middle. */
    private BlockPos field()
    {
        BlockPos at = new BlockPos(-20_000 - 1_000 * areas++, 70, 20_000);
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                level.setBlock(at.offset(dx, 0, dz), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        return at;
    }

    private void stand(BlockPos feet)
    {
        player.setPos(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5);
    }

    private static ItemStack atlas(AtlasData data)
    {
        ItemStack atlas = new ItemStack(ItemRegistry.ATLAS.get());
        atlas.set(DataComponentRegistry.ATLAS.get(), data);
        return atlas;
    }

    private static AtlasData.Marker marker(AtlasData.Kind kind, BlockPos pos)
    {
        return new AtlasData.Marker(kind, Level.OVERWORLD, pos, Items.STONE, 0, Optional.empty());
    }

    /** The player right-clicks the top of the block at {@code pos} with the main hand. */
    private InteractionResult use(BlockPos pos)
    {
        return player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false));
    }

    private InteractionResult useHeld()
    {
        return player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    private String lastMessage()
    {
        return player.getMessages().getLast().text().getString();
    }

    /** The colour an atlas charted for a column on a layer (server side), 0 when never charted. */
    private int charted(UUID atlas, int layer, int x, int z)
    {
        byte[] tile = AtlasSavedData.get(level).tiles(atlas, layer).get(AtlasSavedData.chunkKey(x >> 4, z >> 4));
        return tile == null ? 0 : tile[(z & 15) * 16 + (x & 15)] & 0xFF;
    }

    private static UUID id(ItemStack atlas)
    {
        return atlas.get(DataComponentRegistry.BOOK_ID.get());
    }

    private static GuiGraphicsExtractor hud()
    {
        return Minecraft.getInstance().renderGui(800, 600, 0F);
    }

    private static boolean drewFill(GuiGraphicsExtractor gui, int x0, int y0, int x1, int y1, int color)
    {
        return gui.drawn().stream().anyMatch(d -> d instanceof GuiGraphicsExtractor.Fill f
                && f.x0() == x0 && f.y0() == y0 && f.x1() == x1 && f.y1() == y1 && f.color() == color);
    }

    private static List<String> texts(GuiGraphicsExtractor gui)
    {
        return gui.drawn().stream().filter(d -> d instanceof GuiGraphicsExtractor.Text)
                .map(d -> ((GuiGraphicsExtractor.Text) d).text()).toList();
    }

    @Test
    void a1ChartsSurfaceAndUnlockedSliceAndSendsTilesToHolder()
    {
        BlockPos at = field();
        level.setBlock(new BlockPos(at.getX(), 10, at.getZ()), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(new BlockPos(at.getX(), 10, at.getZ() - 1), Blocks.STONE.defaultBlockState(), 3);
        ItemStack atlas = atlas(new AtlasData(0, List.of(), List.of(AtlasUnlocks.UNDERGROUND)));
        player.setItemInHand(InteractionHand.OFF_HAND, atlas);

        stand(at.above());
        game.tick(20);
        UUID id = id(atlas);
        assertNotNull(id);
        assertEquals(GRASS, charted(id, SURFACE, at.getX(), at.getZ()));
        // Columns with no block at all are charted too (void), so the disc reaches exploreRadius.
        assertNotEquals(0, charted(id, SURFACE, at.getX() + 60, at.getZ()));
        assertEquals(0, charted(id, SURFACE, at.getX() + 70, at.getZ()));
        // The charting is the level's saved data: it comes back after the level is saved and loaded.
        level.getDataStorage().unload();
        assertEquals(GRASS, charted(id, SURFACE, at.getX(), at.getZ()));
        // The holder's client received the tiles.
        assertEquals(SURFACE, AtlasClientCache.layer);
        assertEquals(GRASS, AtlasClientCache.color(at.getX(), at.getZ()));

        // Underground the 32-block slice around the player is charted: its floor at Y 10.
        stand(new BlockPos(at.getX(), 11, at.getZ()));
        game.tick(20);
        assertEquals(STONE, charted(id, 0, at.getX(), at.getZ()));
        assertEquals(0, AtlasClientCache.layer);
        assertEquals(STONE, AtlasClientCache.color(at.getX(), at.getZ()));
    }

    @Test
    void a2HudDrawsTerrainMarkerDotHeightsAndTrackerAndRequestsTilesOnMoving()
    {
        BlockPos at = field();
        BlockPos lodestone = at.offset(4, 0, 0);
        ItemStack atlas = atlas(new AtlasData(0, List.of(marker(AtlasData.Kind.LODESTONE, lodestone)),
                List.of(AtlasUnlocks.UNDERGROUND)));
        TestGame.hold(atlas);
        stand(at.above());
        game.tick(10);

        GuiGraphicsExtractor gui = hud();
        // Placed by the client config: top left, moved (10, 20), 128 pixels (zoom 2) - the map starts at (12, 22).
        assertTrue(gui.drawn().stream().anyMatch(d -> d instanceof GuiGraphicsExtractor.Fill f && f.color() == 0xFFD8C7A1
                && f.pose().m20() == 12 && f.pose().m21() == 22 && f.pose().m00() == 2F));
        // Terrain: the player's column in the middle of the 64-pixel map.
        assertTrue(drewFill(gui, 32, 32, 33, 33, MapColor.getColorFromPackedId(GRASS)));
        // The lodestone's red cross four pixels east, the player dot, and the tracker (facing south, east is left).
        assertTrue(drewFill(gui, 36, 32, 37, 33, 0xFFD02020));
        assertTrue(drewFill(gui, 31, 31, 33, 33, 0xFFFFFFFF));
        assertTrue(texts(gui).contains("← %d, 70, %d (4m)".formatted(lodestone.getX(), lodestone.getZ())), texts(gui).toString());
        // No height labels on the surface; in a slice its top and bottom Y.
        assertFalse(texts(gui).contains("31"));
        stand(new BlockPos(at.getX(), 11, at.getZ()));
        game.tick(10);
        assertTrue(texts(hud()).containsAll(List.of("31", "0")));

        // Far away the client asks for the tiles there, and the old ones go; back again they come back.
        stand(at.above());
        game.tick(10);
        stand(at.above().offset(-400, 0, 0));
        game.tick(1);
        assertEquals(0, AtlasClientCache.color(at.getX(), at.getZ()));
        stand(at.above());
        game.tick(1);
        assertEquals(GRASS, AtlasClientCache.color(at.getX(), at.getZ()));
    }

    @Test
    void a3MarksBannerLodestoneSneakingAndActivationKey()
    {
        BlockPos at = field();
        stand(at.above());
        ItemStack banner = TestGame.stack("white_banner", 1);
        banner.set(DataComponents.CUSTOM_NAME, Component.literal("Home"));
        TestGame.hold(banner);
        use(at.offset(1, 0, 0));
        BlockPos bannerPos = at.offset(1, 0, 0).above();
        BlockPos lodestone = at.offset(-1, 0, 0).above();
        level.setBlock(lodestone, Blocks.LODESTONE.defaultBlockState(), 3);

        ItemStack atlas = new ItemStack(ItemRegistry.ATLAS.get());
        TestGame.hold(atlas);
        assertEquals(InteractionResult.SUCCESS, use(bannerPos));
        assertEquals("Marked on the atlas", lastMessage());
        use(lodestone);
        player.setShiftKeyDown(true);
        use(at.offset(0, 0, 1));
        player.setShiftKeyDown(false);

        // The activation key marks the block the player looks at (straight down: the block under the feet).
        player.setXRot(90);
        game.tick(1);
        Minecraft.getInstance().options.keyMappings.stream().filter(k -> k.getName().equals("key.mowlib.activate"))
                .findFirst().ifPresent(KeyMapping::click);
        game.tick(1);

        List<AtlasData.Marker> markers = AtlasItem.data(atlas).markers();
        assertEquals(List.of(AtlasData.Kind.BANNER, AtlasData.Kind.LODESTONE, AtlasData.Kind.POINT, AtlasData.Kind.POINT),
                markers.stream().map(AtlasData.Marker::kind).toList());
        assertEquals(List.of(bannerPos, lodestone, at.offset(0, 0, 1), at), markers.stream().map(AtlasData.Marker::pos).toList());
        assertEquals("Home", markers.get(0).name().orElseThrow().getString());
        assertEquals(DyeColor.WHITE.getTextureDiffuseColor(), markers.get(0).color());
        assertSame(Items.LODESTONE, markers.get(1).icon());
        assertSame(Blocks.GRASS_BLOCK.asItem(), markers.get(3).icon());
    }

    @Test
    void a4ZoomTurnsWithThePagesAndAnUnlockItemUnlocks()
    {
        ItemStack atlas = new ItemStack(ItemRegistry.ATLAS.get());
        TestGame.hold(atlas);
        int slot = player.getInventory().getSelectedSlot();
        player.setShiftKeyDown(true);
        game.tick(1);
        // Sneaking, the wheel turns the held atlas's pages (down = forward) instead of the hotbar.
        Minecraft.getInstance().scroll(-1);
        assertEquals(1, AtlasItem.data(atlas).zoom());
        assertEquals(2, AtlasItem.data(atlas).scale());
        assertEquals(slot, player.getInventory().getSelectedSlot());
        player.setShiftKeyDown(false);

        // A lantern used while an atlas is carried unlocks the underground, and is used up.
        player.getInventory().setItem(9, atlas);
        TestGame.hold(TestGame.stack("lantern", 2));
        assertEquals(InteractionResult.SUCCESS, useHeld());
        assertEquals(List.of(AtlasUnlocks.UNDERGROUND), AtlasItem.data(atlas).unlocks());
        assertEquals(1, player.getMainHandItem().getCount());
        assertEquals("Atlas unlocked: Underground", lastMessage());
        // Tooltips tell both: what an unlock item unlocks, and the atlas's scale and unlocks.
        assertTrue(tooltip(player.getMainHandItem()).contains("Atlas unlock: Underground"));
        assertTrue(tooltip(atlas).containsAll(List.of("Scale: 2x", "Unlocked: Underground")));
    }

    private List<String> tooltip(ItemStack stack)
    {
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
    }

    @Test
    void a5CopyRecipeCopiesAndTheCarriedCopyTakesTheTiles()
    {
        BlockPos at = field();
        ItemStack original = new ItemStack(ItemRegistry.ATLAS.get());
        player.getInventory().setItem(9, original);
        stand(at.above());
        game.tick(10);
        UUID from = id(original);
        original.set(DataComponentRegistry.ATLAS.get(), new AtlasData(2, List.of(marker(AtlasData.Kind.POINT, at)), List.of()));
        player.getInventory().setItem(9, ItemStack.EMPTY);

        CraftingMenu table = new CraftingMenu(player, game.recipes());
        table.setItem(0, original);
        table.setItem(4, new ItemStack(ItemRegistry.ATLAS.get()));
        ItemStack copy = table.takeResult();
        assertTrue(copy.is(ItemRegistry.ATLAS.get()));
        assertEquals(AtlasItem.data(original), AtlasItem.data(copy));
        assertEquals(from, copy.get(DataComponentRegistry.ATLAS_COPY_OF.get()));
        // The original stays in the grid; the blank is used.
        assertEquals(from, id(table.getItem(0)));
        assertTrue(table.getItem(4).isEmpty());

        // Carried far from the charted field, the copy gets its own id and its own copy of the tiles.
        stand(at.above().offset(-400, 0, 0));
        player.getInventory().setItem(9, copy);
        game.tick(10);
        UUID own = id(copy);
        assertNotNull(own);
        assertNotEquals(from, own);
        assertFalse(copy.has(DataComponentRegistry.ATLAS_COPY_OF.get()));
        assertEquals(GRASS, charted(own, SURFACE, at.getX(), at.getZ()));
    }

    @Test
    void a6OutlinesNearbyMarkedBlocks()
    {
        BlockPos at = field();
        stand(at.above());
        BlockPos stone = at.above().offset(2, 0, 0);
        level.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        BlockPos standing = at.above().offset(0, 0, 2);
        level.setBlock(standing, Blocks.WHITE_BANNER.defaultBlockState(), 3);
        BlockPos gone = at.above().offset(-2, 0, 0);
        TestGame.hold(atlas(new AtlasData(0, List.of(marker(AtlasData.Kind.POINT, stone), marker(AtlasData.Kind.BANNER, gone),
                marker(AtlasData.Kind.BANNER, standing), marker(AtlasData.Kind.LODESTONE, at.offset(0, 0, -2)),
                marker(AtlasData.Kind.POINT, at.offset(40, 0, 0))), List.of())));
        game.tick(1);

        Minecraft.getInstance().renderLevel();
        List<SubmitNodeCollector.Vertex> lines = Minecraft.getInstance().renderBuffers().bufferSource().vertices(RenderTypes.lines());
        // Twelve white edges each round the stone and where the banner was; not the standing banner, the
        // lodestone or the far point.
        assertEquals(48, lines.size());
        assertTrue(lines.stream().allMatch(v -> v.color == 0xFFFFFFFF));
        Vec3 corner = Vec3.atLowerCornerOf(stone).subtract(player.getEyePosition());
        assertEquals(corner.x, lines.getFirst().x, 1e-3);
        assertEquals(corner.y, lines.getFirst().y, 1e-3);
        assertEquals(corner.z, lines.getFirst().z, 1e-3);
    }

    // ---- rules ----

    /** The layer the client shows after the player stood at {@code y} over the field for a check. */
    private int layerAt(BlockPos field, int y)
    {
        stand(new BlockPos(field.getX(), y, field.getZ()));
        game.tick(10);
        return AtlasClientCache.layer;
    }

    @Test
    void layersFollowThePlayerWithAMarginAtTheirEdges()
    {
        BlockPos at = field();
        TestGame.hold(new ItemStack(ItemRegistry.ATLAS.get()));
        // The surface (heightmap 71) holds down to Y 65; a slice is left for the surface only from Y 69.
        assertEquals(SURFACE, layerAt(at, 71));
        assertEquals(SURFACE, layerAt(at, 65));
        assertEquals(2, layerAt(at, 64));
        assertEquals(2, layerAt(at, 68));
        assertEquals(SURFACE, layerAt(at, 69));
        // A slice (Y 32-63) holds two blocks past its top.
        assertEquals(1, layerAt(at, 40));
        assertEquals(1, layerAt(at, 65));
        assertEquals(2, layerAt(at, 66));
    }

    @Test
    void lockedUndergroundIsNotCharted()
    {
        BlockPos at = field();
        level.setBlock(new BlockPos(at.getX(), 10, at.getZ()), Blocks.STONE.defaultBlockState(), 3);
        ItemStack atlas = new ItemStack(ItemRegistry.ATLAS.get());
        TestGame.hold(atlas);
        stand(new BlockPos(at.getX(), 11, at.getZ()));
        game.tick(20);
        assertEquals(0, AtlasClientCache.layer);
        assertTrue(AtlasSavedData.get(level).tiles(id(atlas), 0).isEmpty());
        assertEquals(0, AtlasClientCache.color(at.getX(), at.getZ()));
    }

    @Test
    void markerUseTogglesAndNeedsABannerLodestoneOrSneaking()
    {
        BlockPos at = field();
        stand(at.above());
        BlockPos banner = at.above();
        level.setBlock(banner, Blocks.WHITE_BANNER.defaultBlockState(), 3);
        ItemStack atlas = new ItemStack(ItemRegistry.ATLAS.get());
        TestGame.hold(atlas);

        use(banner);
        use(banner);
        assertEquals("Removed from the atlas", lastMessage());
        assertTrue(AtlasItem.data(atlas).markers().isEmpty());
        // A plain block without sneaking is no marker; sneaking on a banner marks a point.
        assertEquals(InteractionResult.PASS, use(at));
        assertTrue(AtlasItem.data(atlas).markers().isEmpty());
        player.setShiftKeyDown(true);
        use(banner);
        assertEquals(AtlasData.Kind.POINT, AtlasItem.data(atlas).markers().getFirst().kind());
    }

    @Test
    void unlockRefusedWithoutAnAtlasOrWhenAlreadyUnlocked()
    {
        TestGame.hold(TestGame.stack("lantern", 2));
        assertEquals(InteractionResult.FAIL, useHeld());
        assertEquals("Carry an atlas to unlock this", lastMessage());
        player.getInventory().setItem(9, atlas(new AtlasData(0, List.of(), List.of(AtlasUnlocks.UNDERGROUND))));
        assertEquals(InteractionResult.FAIL, useHeld());
        assertEquals("Your atlas already has Underground", lastMessage());
        assertEquals(2, player.getMainHandItem().getCount());
    }

    @Test
    void zoomWrapsAroundBothWays()
    {
        ItemStack atlas = new ItemStack(ItemRegistry.ATLAS.get());
        TestGame.hold(atlas);
        player.setShiftKeyDown(true);
        game.tick(1);
        Minecraft.getInstance().scroll(1);
        assertEquals(3, AtlasItem.data(atlas).zoom());
        assertEquals(8, AtlasItem.data(atlas).scale());
        Minecraft.getInstance().scroll(-1);
        assertEquals(0, AtlasItem.data(atlas).zoom());
    }

    @Test
    void copyRecipeNeedsExactlyOneFilledAndOneBlankAtlas()
    {
        UUID first = UUID.randomUUID();
        ItemStack filled = new ItemStack(ItemRegistry.ATLAS.get());
        filled.set(DataComponentRegistry.BOOK_ID.get(), first);
        CraftingMenu table = new CraftingMenu(player, game.recipes());
        table.setItem(0, new ItemStack(ItemRegistry.ATLAS.get()));
        table.setItem(1, new ItemStack(ItemRegistry.ATLAS.get()));
        assertTrue(table.getResult().isEmpty());
        table.setItem(1, filled.copy());
        table.setItem(2, filled.copy());
        assertTrue(table.getResult().isEmpty());
        table.setItem(2, new ItemStack(Items.STONE));
        assertTrue(table.getResult().isEmpty());
        table.setItem(2, ItemStack.EMPTY);
        assertEquals(first, table.getResult().get(DataComponentRegistry.ATLAS_COPY_OF.get()));

        // A copy not yet carried is no blank: copied again, the new copy still points at the first map.
        table.setItem(1, table.getResult());
        table.setItem(0, new ItemStack(ItemRegistry.ATLAS.get()));
        assertEquals(first, table.getResult().get(DataComponentRegistry.ATLAS_COPY_OF.get()));
    }
}
