package com.ixlevio.bibliomania.ClientSide;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ixlevio.bibliomania.Blocks.Requestor.PatternHolder;
import com.ixlevio.bibliomania.Blocks.Requestor.RequestPattern;
import com.ixlevio.bibliomania.Blocks.Requestor.RequestorGrid;
import com.ixlevio.bibliomania.Blocks.Requestor.StorageDispenserBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Stateful renderer for block entities holding a request pattern: draws the pattern's items in a grid of cells on the
 * block's grid face, with their counts.
 */
public class RequestorRenderer<T extends BlockEntity & PatternHolder> implements BlockEntityRenderer<T, RequestorRenderer.State> {
    /**
     * One pixel in block units.
     */
    private static final float PX = 1F / 16F;

    /** Item size, in pixels, when the pattern has more than one slot. */
    private static final float CELL_ITEM = 2.6F;
    /** Item size, in pixels, when the pattern has a single slot. */
    private static final float SINGLE_ITEM = 7F;
    /** Height of the count text, in pixels. */
    private static final float TEXT_HEIGHT = 1.6F;

    /**
     * The grid is 3 by 3 cells; every per-slot array in State has this length.
     */
    private static final int MAX_SLOTS = 9;

    /** Badge size relative to the item it is drawn on. */
    private static final float BADGE_SCALE = 0.5F;

    private final ItemModelResolver itemModelResolver;

    public RequestorRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(T blockEntity, State state, float partialTick, Vec3 cameraPosition,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTick, cameraPosition, crumblingOverlay);

        state.facing = blockEntity.getBlockState().getValue(DispenserBlock.FACING);
        // With no level, lightCoords keeps the value set before this check.
        if (blockEntity.getLevel() != null) {
            // The light of the space in front of the grid face, where the icons are drawn.
            state.lightCoords = LevelRenderer.getLightCoords(blockEntity.getLevel(),
                    blockEntity.getBlockPos().relative(RequestorGrid.gridFace(state.facing)));
        }

        RequestPattern pattern = blockEntity.pattern();
        state.slots = pattern.size();

        // All slots are refreshed, not only the pattern's size, so slots left over from a larger
        // pattern are overwritten.
        for (int slot = 0; slot < MAX_SLOTS; slot++) {
            state.counts[slot] = pattern.count(slot);
            // A single-slot pattern shows the item's display icon, with a badge.
            ItemStack shown = pattern.size() == 1 ? StorageDispenserBlockEntity.displayIcon(pattern.item(slot)) : pattern.item(slot);
            ItemStack badge = pattern.size() == 1 ? StorageDispenserBlockEntity.displayBadge(pattern.item(slot)) : ItemStack.EMPTY;
            itemModelResolver.updateForTopItem(state.items[slot], shown, ItemDisplayContext.FIXED,
                    blockEntity.getLevel(), null, slot);
            // Seeds 100 to 108 keep the badges apart from the items' seeds 0 to 8.
            itemModelResolver.updateForTopItem(state.badges[slot], badge, ItemDisplayContext.FIXED,
                    blockEntity.getLevel(), null, slot + 100);
        }
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector nodes, CameraRenderState camera) {
        // rotation[0] is the x turn and rotation[1] the y turn, in degrees, about the block
        // center. Everything below is drawn as if on the top face and turned onto the grid face.
        int[] rotation = RequestorGrid.rotation(state.facing);

        poseStack.pushPose();
        poseStack.translate(0.5D, 0.5D, 0.5D);
        poseStack.mulPose(Axis.YP.rotationDegrees(-rotation[1]));
        poseStack.mulPose(Axis.XP.rotationDegrees(-rotation[0]));
        poseStack.translate(-0.5D, -0.5D, -0.5D);

        Font font = Minecraft.getInstance().font;
        // Only the pattern's own slots are drawn; empty items are skipped.
        for (int slot = 0; slot < state.slots; slot++) {
            if (state.items[slot].isEmpty()) continue;

            float x;
            float z;
            float size;
            if (state.slots == 1) {
                x = RequestorGrid.SINGLE_X;
                z = RequestorGrid.SINGLE_Z;
                size = SINGLE_ITEM;
            } else {
                // Column is slot % 3 and row is slot / 3; for example, slot 5 is column 2, row 1.
                x = RequestorGrid.CELL_X[slot % 3];
                z = RequestorGrid.CELL_Z[slot / 3];
                size = CELL_ITEM;
            }

            // Items lift 0.3 px and badges 0.4 px, so a badge sits above its item.
            item(poseStack, nodes, state.items[slot], x, z, size, 0.3F, state.lightCoords);

            // Badge in a corner of the item, drawn above it.
            if (!state.badges[slot].isEmpty()) {
                float badgeSize = size * BADGE_SCALE;
                // Moves the badge into the item's corner. With size 7, the badge is 3.5 wide and
                // shifted 1.75 px in x and z.
                float badgeX = x - (size - badgeSize) / 2F;
                float badgeZ = z + (size - badgeSize) / 2F;
                item(poseStack, nodes, state.badges[slot], badgeX, badgeZ, badgeSize, 0.4F, state.lightCoords);
            }

            // A count of 1 or less is not shown.
            if (state.counts[slot] > 1) {
                // Anchored at the item's opposite corner from the badge.
                count(poseStack, nodes, font, state.counts[slot], x + size / 2F, z + size / 2F, state.lightCoords);
            }
        }
        poseStack.popPose();
    }

    /** One item, lying flat, centered on the cell. {@code lift} raises it above the face, in pixels. */
    private static void item(PoseStack poseStack, SubmitNodeCollector nodes, ItemStackRenderState item,
                              float x, float z, float size, float lift, int light) {
        poseStack.pushPose();
        // Just above the block's top face.
        poseStack.translate(x * PX, 1F + lift * PX, z * PX);
        poseStack.mulPose(Axis.XP.rotationDegrees(90F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(180F));
        // The thin z scale flattens the item model onto the face.
        poseStack.scale(size * PX, size * PX, 0.05F);
        item.submit(poseStack, nodes, light, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    /** Draws a cell's count, right-aligned to the given corner. */
    private static void count(PoseStack poseStack, SubmitNodeCollector nodes, Font font, int count,
                              float x, float z, int light) {
        FormattedCharSequence text = Component.literal(Integer.toString(count)).getVisualOrderText();
        // Maps the font's line height to 1.6 px. With a line height of 9, this gives 0.1 / 9 ≈
        // 0.0111 per font unit.
        float scale = TEXT_HEIGHT * PX / font.lineHeight;

        poseStack.pushPose();
        // Half a pixel above the face, over both items and badges.
        poseStack.translate(x * PX, 1.03125F, z * PX);
        poseStack.mulPose(Axis.XP.rotationDegrees(-90F));
        // The negative y scale turns the text upright, since font y grows downward.
        poseStack.scale(scale, -scale, scale);
        // Offsetting by the full width and line height puts the text's bottom-right corner on the
        // anchor.
        nodes.submitText(poseStack, -font.width(text), -font.lineHeight, text,
                false, Font.DisplayMode.POLYGON_OFFSET, light, 0xFFFFFFFF, 0, 0);
        poseStack.popPose();
    }

    /** The facing, slot count, counts, item and badge states the grid is drawn with. */
    public static class State extends BlockEntityRenderState {
        Direction facing = Direction.SOUTH;
        int slots;
        final int[] counts = new int[MAX_SLOTS];
        final ItemStackRenderState[] items = new ItemStackRenderState[MAX_SLOTS];
        final ItemStackRenderState[] badges = new ItemStackRenderState[MAX_SLOTS];

        /**
         * Each slot's item and badge state is built once here and then updated in place by
         * extractRenderState.
         */
        public State() {
            for (int slot = 0; slot < MAX_SLOTS; slot++) {
                items[slot] = new ItemStackRenderState();
                badges[slot] = new ItemStackRenderState();
            }
        }
    }
}
