/*
 * Draws a square minimap of the atlas the player is showing on the HUD, and keeps asking the
 * server for terrain around the player. Each client tick, onClientTick finds the shown atlas and
 * resets the shared AtlasClientCache when the atlas id or the dimension changes. It also sends a
 * Request once the player's chunk is 8 or more away from the last one sent. Each frame, render
 * reads that cache to paint terrain at the atlas's scale, then draws markers, the player dot,
 * layer height labels and a line pointing to the nearest lodestone. onTooltip separately adds an
 * unlock name to items that AtlasUnlocks recognises.
 */
package com.ixlevio.bibliomania.ClientSide;

import com.ixlevio.bibliomania.Atlas.AtlasClientCache;
import com.ixlevio.bibliomania.Atlas.AtlasData;
import com.ixlevio.bibliomania.Atlas.AtlasItem;
import com.ixlevio.bibliomania.Atlas.AtlasLayers;
import com.ixlevio.bibliomania.Atlas.AtlasPayloads;
import com.ixlevio.bibliomania.Atlas.AtlasUnlocks;
import com.ixlevio.bibliomania.ClientConfig;
import com.ixlevio.bibliomania.Items.DataComponentRegistry;
import com.ixlevio.mowlib.client.HudAnchor;
import com.ixlevio.mowlib.reading.ReadingSight;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "bibliomania", value = Dist.CLIENT)
public final class AtlasHud
{
    private AtlasHud() {}

    private static final Identifier LAYER = Identifier.fromNamespaceAndPath("bibliomania", "atlas_map");
    /**
     * Side of the map in map pixels; each pixel covers `scale` blocks, so at scale 2 the map spans
     * 128 blocks.
     */
    private static final int MAP = 64;
    private static final int BORDER = 0xFF6B4E2A;
    private static final int PAPER = 0xFFD8C7A1;

    private static final int TEXT = 0xFFFFFFFF;

    private static final float TEXT_SCALE = 0.75F;

    private static final float NAME_SCALE = 0.375F;
    private static final float CORNER_SCALE = 0.5F;

    /**
     * Clockwise from straight ahead in 45-degree steps, indexed by drawTracker; index 2 means the
     * target is 90 degrees to the right.
     */
    private static final String[] ARROWS = {"↑", "↗", "→", "↘", "↓", "↙", "←", "↖"};

    /**
     * Chunk of the last request. Integer.MIN_VALUE means none yet: the long subtraction below then
     * gives a huge distance without overflow, so the next tick always sends.
     */
    private static int requestedX = Integer.MIN_VALUE, requestedZ = Integer.MIN_VALUE;

    @SubscribeEvent
    public static void registerLayer(RegisterGuiLayersEvent event)
    {
        // Below the chat layer.
        event.registerBelow(VanillaGuiLayers.CHAT, LAYER, AtlasHud::render);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event)
    {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;

        // Same choice as render, so the requested area follows the atlas that is drawn; an atlas
        // without a BOOK_ID has nothing to request.
        ItemStack atlas = shown(player);
        UUID id = atlas.isEmpty() ? null : atlas.get(DataComponentRegistry.BOOK_ID.get());
        if (id == null) return;

        if (!id.equals(AtlasClientCache.atlas) || !player.level().dimension().equals(AtlasClientCache.dimension))
        {
            // Cached terrain from another atlas or dimension no longer applies; resetting
            // requestedX also forces a fresh request on this tick.
            AtlasClientCache.reset(id, player.level().dimension());
            requestedX = Integer.MIN_VALUE;
        }

        // The shift is a floor division by 16, so block -1 falls in chunk -1, not 0.
        int chunkX = player.getBlockX() >> 4;
        int chunkZ = player.getBlockZ() >> 4;

        // Only contact the server once the player has moved 8 chunks from the last request.
        if (Math.abs((long) chunkX - requestedX) >= 8 || Math.abs((long) chunkZ - requestedZ) >= 8)
        {
            // With the last request at chunk 10, chunk 17 sends nothing and chunk 18 sends; the
            // new position becomes the reference for the next step.
            requestedX = chunkX;
            requestedZ = chunkZ;
            ClientPacketDistributor.sendToServer(new AtlasPayloads.Request(id, chunkX, chunkZ));
        }
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event)
    {
        // Null means AtlasUnlocks finds no unlock on this stack, and the tooltip is left
        // unchanged.
        Identifier unlock = AtlasUnlocks.unlockOf(event.getItemStack());
        if (unlock == null) return;

        event.getToolTip().add(Component.translatable("tooltip.bibliomania.atlas_unlock",
                AtlasUnlocks.name(unlock)).withStyle(ChatFormatting.GRAY));
    }

    /**
     * The atlas to show: the carried one when the player can read, otherwise one held in hand.
     */
    public static ItemStack shown(LocalPlayer player)
    {
        // When the player can read, AtlasItem.carried decides and the hands are not checked;
        // otherwise the main hand wins, because InteractionHand.values() lists MAIN_HAND before
        // OFF_HAND.
        if (ReadingSight.canRead(player)) return AtlasItem.carried(player);

        for (InteractionHand hand : InteractionHand.values())
        {
            ItemStack held = player.getItemInHand(hand);
            if (held.getItem() instanceof AtlasItem) return held;
        }
        return ItemStack.EMPTY;
    }

    private static void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker)
    {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.options.hideGui) return;

        ItemStack atlas = shown(player);
        if (atlas.isEmpty()) return;

        AtlasData data = AtlasItem.data(atlas);
        int scale = data.scale();

        int centerX = player.getBlockX(), centerZ = player.getBlockZ();

        int size = ClientConfig.ATLAS_SIZE.get();
        // zoom maps the 64-pixel map onto the configured size, so size 128 gives zoom 2; width
        // adds the 2-pixel border on each side, and height also leaves room for the tracker line
        // (20 pixels at zoom 2).
        float zoom = size / (float) MAP;
        int width = size + 4;
        int height = size + 4 + Math.round(10 * zoom);
        int originX = ClientConfig.ATLAS_ANCHOR.get().x(graphics.guiWidth(), width) + ClientConfig.ATLAS_X.get();
        int originY = ClientConfig.ATLAS_ANCHOR.get().y(graphics.guiHeight(), height) + ClientConfig.ATLAS_Y.get();
        // Clamping comes after the config offsets are added, so it acts on the final position.
        originX = HudAnchor.keepOnScreen(originX, width, graphics.guiWidth());
        originY = HudAnchor.keepOnScreen(originY, height, graphics.guiHeight());

        // Everything below draws in map-pixel coordinates and scales as one unit.
        graphics.pose().pushMatrix();
        // The extra 2 skips the border, so map pixel (0,0) is the paper's top-left corner.
        graphics.pose().translate(originX + 2, originY + 2);
        graphics.pose().scale(zoom, zoom);

        int left = 0, top = 0;

        // Compares the frame's centre with the screen's centre; drawCorner uses this to pick the
        // side for the height labels.
        boolean onRight = originX + width / 2 > graphics.guiWidth() / 2;

        graphics.fill(left - 2, top - 2, left + MAP + 2, top + MAP + 2, BORDER);
        graphics.fill(left, top, left + MAP, top + MAP, PAPER);

        // Terrain layer: packed ids 0-3 are the transparent colour, so the paper shows through.
        boolean unlocked = AtlasUnlocks.unlocked(data, player.level().dimension(), AtlasClientCache.layer);
        // When the layer is locked, the loop runs zero times: only blank paper shows, but markers
        // are still drawn.
        for (int px = 0; unlocked && px < MAP; px++)
        {
            for (int pz = 0; pz < MAP; pz++)
            {
                // Pixel px samples (px - 32) * scale blocks from the player, so at scale 4 pixel 0
                // is 128 blocks west and pixel 32 is the player's own column.
                int packed = AtlasClientCache.color(
                        centerX + (px - MAP / 2) * scale, centerZ + (pz - MAP / 2) * scale);
                if (packed <= 3) continue;

                graphics.fill(left + px, top + pz, left + px + 1, top + pz + 1, MapColor.getColorFromPackedId(packed));
            }
        }

        // Nearest lodestone in this dimension, counted even when it lies off the visible map.
        AtlasData.Marker nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (AtlasData.Marker marker : data.markers())
        {
            if (!marker.dimension().equals(player.level().dimension())) continue;

            if (marker.kind() == AtlasData.Kind.LODESTONE)
            {
                // Real block distance, not map distance.
                double distance = Math.sqrt(marker.pos().distToCenterSqr(player.position()));
                if (distance < nearestDistance) { nearestDistance = distance; nearest = marker; }
            }

            // floorDiv rounds negative offsets the same way as positive ones: a marker 1 block
            // west at scale 4 lands on pixel 31, not 32.
            int mx = left + MAP / 2 + Math.floorDiv(marker.pos().getX() - centerX, scale);
            int mz = top + MAP / 2 + Math.floorDiv(marker.pos().getZ() - centerZ, scale);
            // Off-map markers are skipped only after the lodestone check above, so they can still
            // be tracked.
            if (mx < left || mx >= left + MAP || mz < top || mz >= top + MAP) continue;

            drawMarker(graphics, minecraft.font, marker, mx, mz);
        }

        // Player, on top: a black square behind a white dot keeps it visible on any terrain.
        int cx = left + MAP / 2, cz = top + MAP / 2;
        graphics.fill(cx - 2, cz - 2, cx + 2, cz + 2, 0xFF000000);
        graphics.fill(cx - 1, cz - 1, cx + 1, cz + 1, TEXT);

        // SURFACE means the surface map, so no height labels are drawn.
        if (AtlasClientCache.layer != AtlasLayers.SURFACE)
        {
            // The top label is the last Y inside the slice and the bottom label is its first.
            int bottom = AtlasLayers.bottom(AtlasClientCache.layer);
            drawCorner(graphics, minecraft.font, String.valueOf(bottom + AtlasLayers.SLICE - 1), onRight, true, left, top);
            drawCorner(graphics, minecraft.font, String.valueOf(bottom), onRight, false, left, top);
        }

        // Always below the frame, whatever side the map sits on.
        if (nearest != null) drawTracker(graphics, minecraft.font, player, nearest, nearestDistance, left, top + MAP + 4);

        // Restores the pose pushed above, so the translate and zoom do not carry over to later HUD
        // layers.
        graphics.pose().popMatrix();
    }

    /**
     * Draws one marker centred on map pixel (x, y). Kinds without a case, including any added
     * later, draw nothing.
     */
    private static void drawMarker(GuiGraphicsExtractor graphics, Font font, AtlasData.Marker marker, int x, int y)
    {
        switch (marker.kind())
        {
            case BANNER ->
            {
                graphics.fill(x - 1, y - 3, x, y + 3, 0xFF3A2A1A);                   // Staff.
                // ORing in 0xFF000000 forces full alpha onto the marker's stored RGB colour.
                graphics.fill(x, y - 3, x + 3, y + 1, 0xFF000000 | marker.color()); // Flag.
                marker.name().ifPresent(name -> drawName(graphics, font, name, x, y + 4));
            }
            case POINT ->
            {
                // The marker's item icon at half size.
                graphics.pose().pushMatrix();
                // An item icon is 16 pixels, so at half scale it covers 8, and shifting by 4
                // centres it on the marker.
                graphics.pose().translate(x - 4, y - 4);
                graphics.pose().scale(0.5F, 0.5F);
                graphics.item(new ItemStack(marker.icon()), 0, 0);
                graphics.pose().popMatrix();
            }
            case LODESTONE ->
            {
                // Both diagonals: a red cross.
                for (int i = -2; i <= 2; i++)
                {
                    // One fill for each diagonal, five pixels long; at i = 0 both land on the
                    // centre pixel.
                    graphics.fill(x + i, y + i, x + i + 1, y + i + 1, 0xFFD02020);
                    graphics.fill(x + i, y - i, x + i + 1, y - i + 1, 0xFFD02020);
                }
            }
            default -> {}
        }
    }

    /**
     * Name caption: centred below the symbol, scaled down to fit the map.
     */
    private static void drawName(GuiGraphicsExtractor graphics, Font font, Component name, int x, int y)
    {
        // The width is measured before scaling, so the plate and the offset are both in the scaled
        // space.
        var text = name.getVisualOrderText();
        int width = font.width(text);

        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(NAME_SCALE, NAME_SCALE);

        // Translucent plate: always legible, never hides the map completely.
        graphics.fill(-(width / 2) - 1, -1, width / 2 + 1, font.lineHeight, 0x80000000);
        // Starting at minus half the width centres the text on the translated point.
        graphics.text(font, text, -(width / 2), 0, TEXT, false);

        graphics.pose().popMatrix();
    }

    private static void drawTracker(GuiGraphicsExtractor graphics, Font font, LocalPlayer player, AtlasData.Marker marker, double distance, int left, int y)
    {
        // The +0.5 aims at the block's centre rather than its corner.
        double dx = marker.pos().getX() + 0.5 - player.getX();
        double dz = marker.pos().getZ() + 0.5 - player.getZ();

        // Minecraft yaw: 0 = south (+Z), clockwise. relative = 0 means dead ahead.
        float toward = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float relative = Mth.wrapDegrees(toward - player.getYRot());
        // wrapDegrees keeps relative in [-180, 180). At 100 degrees, round(2.22) gives 2, "→"; at
        // -100 degrees it gives -2, and floorMod turns that into 6, "←".
        int arrow = Math.floorMod(Math.round(relative / 45.0F), 8);

        // The distance is the real block distance computed in render, rounded to a whole number.
        Component line = Component.translatable("hud.bibliomania.atlas_tracker",
                ARROWS[arrow], marker.pos().getX(), marker.pos().getY(), marker.pos().getZ(),
                (int) Math.round(distance));

        // Right-aligned to the map's edge, with a text shadow.
        int width = font.width(line);
        graphics.pose().pushMatrix();
        // The text starts at -width in scaled space, so it ends exactly at the map's right edge.
        graphics.pose().translate(left + MAP, y);
        graphics.pose().scale(TEXT_SCALE, TEXT_SCALE);
        graphics.text(font, line.getVisualOrderText(), -width, 0, TEXT, true);
        graphics.pose().popMatrix();
    }

    /** A small layer-height label on a translucent plate in a corner of the map. */
    private static void drawCorner(GuiGraphicsExtractor graphics, Font font, String text, boolean onRight, boolean top, int left, int t)
    {
        // The scaled size is used only to place the label inside the frame; the plate below is
        // drawn after scaling, in unscaled units.
        float width = font.width(text) * CORNER_SCALE;
        float height = font.lineHeight * CORNER_SCALE;

        // A map on the right half of the screen puts its labels on its left edge, and the other
        // way round, so they face the screen centre.
        float x = onRight ? left + 1 : left + MAP - 1 - width;
        // The top label sits 1 pixel below the top edge; the bottom label is flush with the bottom
        // edge.
        float y = top ? t + 1 : t + MAP - height;

        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(CORNER_SCALE, CORNER_SCALE);
        graphics.fill(-1, -1, font.width(text) + 1, font.lineHeight - 1, 0x80000000);
        graphics.text(font, text, 0, 0, TEXT, false);
        graphics.pose().popMatrix();
    }
}
