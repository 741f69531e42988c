/*
 * Renders the card catalog's drawer faces. extractRenderState copies the facing, the open drawer,
 * the drawer count, and each drawer's presence, missing flag, tint and icon and badge models into
 * a reusable State. Entries beyond the drawer count are reset, so no stale data from an earlier
 * frame remains. submit turns the block to its facing and takes each drawer's face rectangle from
 * CardCatalogLayout. For each present drawer, it draws the tint and cross quads if the drawer is
 * missing, then the icon with its badge. Each drawer's depth depends on whether it is the open
 * one.
 */
package com.ixlevio.bibliomania.ClientSide;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ixlevio.bibliomania.Blocks.CardCatalog.CardCatalogBlock;
import com.ixlevio.bibliomania.Blocks.CardCatalog.CardCatalogBlockEntity;
import com.ixlevio.bibliomania.Blocks.CardCatalog.CardCatalogLayout;
import com.ixlevio.bibliomania.Blocks.CardCatalog.DrawerEntry;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Draws each card-catalog drawer's icon and badge at its face cell from
 * {@link CardCatalogLayout}, and a tinted cross-out overlay on drawers
 * marked missing.
 */
public class CardCatalogRenderer implements BlockEntityRenderer<CardCatalogBlockEntity, CardCatalogRenderer.State> {

    /**
     * The two textures are drawn as translucent quads over a missing drawer: a tinted front, and a
     * cross laid on top of it.
     */
    private static final Identifier CANCELED_FRONT =
            Identifier.fromNamespaceAndPath("bibliomania", "textures/block/card_catalog/drawer_front_tint.png");
    private static final Identifier CANCELED_CROSS =
            Identifier.fromNamespaceAndPath("bibliomania", "textures/block/card_catalog/drawer_canceled_cross.png");
    /**
     * A white colour leaves the cross texture unchanged, because vertex only adds full alpha to
     * it.
     */
    private static final int WHITE = 0xffffff;

    /** Badge size as a fraction of the icon size. */
    private static final float BADGE_SCALE = 0.5f;

    private static final float PX = 1f / 16f;

    /** Step (in px) by which the overlay layers sit in front of the drawer face. */
    private static final float FACE_GAP = 0.02f;

    /** How far (in px) the icon sits in front of the drawer face. */
    private static final float ICON_GAP = 0.6f;

    /**
     * Each array holds MAX_DRAWERS entries, but submit reads only the first size of them.
     */
    public static class State extends BlockEntityRenderState {

        Direction facing = Direction.NORTH;
        /**
         * One-based index of the open drawer, compared in submit with slot + 1. A value of 0
         * matches no drawer.
         */
        int open;
        int size = 1;
        /**
         * True where the catalog has a drawer entry for the slot; submit skips slots where it is
         * false.
         */
        final boolean[] set = new boolean[CardCatalogBlockEntity.MAX_DRAWERS];
        final boolean[] missing = new boolean[CardCatalogBlockEntity.MAX_DRAWERS];
        final int[] tints = new int[CardCatalogBlockEntity.MAX_DRAWERS];
        final ItemStackRenderState[] icons = new ItemStackRenderState[CardCatalogBlockEntity.MAX_DRAWERS];
        final ItemStackRenderState[] badges = new ItemStackRenderState[CardCatalogBlockEntity.MAX_DRAWERS];

        /**
         * The render states are allocated once and refilled every frame.
         */
        public State() {
            for (int i = 0; i < icons.length; i++) {
                icons[i] = new ItemStackRenderState();
                badges[i] = new ItemStackRenderState();
            }
        }
    }

    private final ItemModelResolver itemModelResolver;

    public CardCatalogRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(CardCatalogBlockEntity catalog, State state, float partial,
                                   Vec3 cameraPos, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(catalog, state, partial, cameraPos, breakProgress);
        BlockState blockState = catalog.getBlockState();
        state.facing = blockState.getValue(CardCatalogBlock.FACING);
        state.open = blockState.getValue(CardCatalogBlock.OPEN);
        state.size = catalog.size();
        // The loop covers all MAX_DRAWERS slots, not just size. Slots past the drawer count are
        // then cleared to no drawer and an empty model, rather than keeping the previous frame's
        // values.
        for (int slot = 0; slot < CardCatalogBlockEntity.MAX_DRAWERS; slot++) {
            DrawerEntry drawer = slot < state.size ? catalog.drawer(slot) : null;
            state.set[slot] = drawer != null;
            // A slot can be marked missing only when a drawer entry exists there.
            state.missing[slot] = drawer != null && catalog.isMissing(slot);
            // The tint is looked up with the one-based index slot + 1, for every slot.
            state.tints[slot] = catalog.getTint(slot + 1);
            itemModelResolver.updateForTopItem(state.icons[slot], drawer == null ? ItemStack.EMPTY : drawer.icon(),
                    ItemDisplayContext.FIXED, catalog.getLevel(), null, slot);
            // The badge seed is offset by 100 from the icon seed of the same slot, so the two
            // differ.
            itemModelResolver.updateForTopItem(state.badges[slot], drawer == null ? ItemStack.EMPTY : drawer.badge(),
                    ItemDisplayContext.FIXED, catalog.getLevel(), null, slot + 100);}
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        pose.pushPose();
        pose.translate(0.5, 0.0, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(-rotation(state.facing)));
        pose.translate(-0.5, 0.0, -0.5);
        // Each entry is a rectangle {x0, y0, x1, y1} in px, indexed by slot. The array must have
        // at least size entries.
        float[][] faces = CardCatalogLayout.drawers(state.size);
        for (int slot = 0; slot < state.size; slot++) {
            if (!state.set[slot]) continue;
            float[] r = faces[slot];
            // The open drawer sits at OPEN_Z and every other drawer at CLOSED_Z; every layer below
            // is placed relative to this depth.
            float lift = state.open == slot + 1 ? CardCatalogLayout.OPEN_Z : CardCatalogLayout.CLOSED_Z;
            // Smaller z lies further toward the viewer on -Z. With lift L, the tint sits at L -
            // 0.04 px and the cross at L - 0.06 px, so the cross is drawn over the tint.
            if (state.missing[slot])
                face(pose, collector, CANCELED_FRONT, r, lift - 2 * FACE_GAP, state.tints[slot], state.lightCoords);
            if (state.missing[slot])
                face(pose, collector, CANCELED_CROSS, r, lift - 3 * FACE_GAP, WHITE, state.lightCoords);
            // The icon is drawn for every present drawer, whether or not it is missing.
            icon(pose, collector, state.icons[slot], state.badges[slot], r, lift, state.lightCoords);
        }
        pose.popPose();
    }

    /** A drawer's icon at its face cell, with the badge in the corner. */
    private static void icon(PoseStack pose, SubmitNodeCollector collector, ItemStackRenderState icon,
                             ItemStackRenderState badge, float[] r, float lift, int light) {
        // An empty icon also suppresses the badge, since this return comes first.
        if (icon.isEmpty()) return;
        float w = r[2] - r[0];
        float h = r[3] - r[1];
        // For a cell {2, 2, 6, 8}: w = 4, h = 6, size = 1.8, x = 4 and y = 8 - 1.8 = 6.2.
        float size = Math.min(w, h) * 0.45f;
        // Centred horizontally, placed in the upper part of the face cell.
        float x = (r[0] + r[2]) / 2f;
        float y = r[3] - h * 0.3f;
        // The icon sits ICON_GAP px toward the viewer from the drawer face.
        flat(pose, collector, icon, x, y, lift - ICON_GAP, size, light);
        if (badge.isEmpty()) return;
        // Badge in the icon's lower-right corner, slightly in front of it.
        float s = size * BADGE_SCALE;
        // Moving the centre (size - s) / 2 right (-X, seen from the front) and down lines up the
        // lower-right corners. In the 1.8 px example that shift is 0.45 px.
        flat(pose, collector, badge, x - (size - s) / 2f, y - (size - s) / 2f, lift - ICON_GAP - 0.1f, s, light);
    }

    /**
     * Moves to the given centre and depth, converted from px to blocks. It scales the model to
     * size px in x and y and squashes its depth to 0.05.
     */
    private static void flat(PoseStack pose, SubmitNodeCollector collector, ItemStackRenderState icon,
                             float cx, float cy, float z, float size, int light) {
        pose.pushPose();
        pose.translate(cx * PX, cy * PX, z * PX);
        pose.scale(size * PX, size * PX, 0.05f);
        icon.submit(pose, collector, light, OverlayTexture.NO_OVERLAY, 0);
        pose.popPose();
    }

    /**
     * One textured quad facing -Z over the face cell {@code r}, at depth
     * {@code z} in px, coloured with {@code tint}.
     */
    private static void face(PoseStack pose, SubmitNodeCollector collector, Identifier texture,
                             float[] r, float z, int tint, int light) {
        // The corners are converted to block units ahead of time, so the callback captures fixed
        // values.
        float x0 = r[0] * PX;
        float y0 = r[1] * PX;
        float x1 = r[2] * PX;
        float y1 = r[3] * PX;
        float zz = z * PX;
        // The quad is not written now; the collector runs the callback later with its own pose
        // entry and buffer.
        collector.submitCustomGeometry(pose, RenderTypes.entityTranslucent(texture),
                (entry, buffer) -> {
                    // u runs from 1 at x0 to 0 at x1 because the face is seen from -Z, where +x
                    // appears on the viewer's left. v is 0 at the top edge y1, so the texture
                    // appears upright.
                    vertex(buffer, entry, x0, y0, zz, 1, 1, tint, light);
                    vertex(buffer, entry, x0, y1, zz, 1, 0, tint, light);
                    vertex(buffer, entry, x1, y1, zz, 0, 0, tint, light);
                    vertex(buffer, entry, x1, y0, zz, 0, 1, tint, light);
                });
    }

    private static void vertex(VertexConsumer buffer, PoseStack.Pose entry, float x, float y, float z,
                               float u, float v, int rgb, int light) {
        // Alpha is forced to opaque, the normal points along -Z toward the viewer, and the light
        // comes from the block's lightCoords.
        buffer.addVertex(entry, x, y, z)
                .setColor(0xff000000 | rgb)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(entry, 0, 0, -1);
    }

    /**
     * NORTH, and any facing not listed, gives 0 degrees; the others step by 90 degrees.
     */
    private static float rotation(Direction facing) {
        return switch (facing) {
            case EAST -> 90;
            case SOUTH -> 180;
            case WEST -> 270;
            default -> 0;
        };
    }
}
