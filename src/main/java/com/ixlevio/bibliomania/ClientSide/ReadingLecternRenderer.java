package com.ixlevio.bibliomania.ClientSide;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ixlevio.bibliomania.Blocks.Lectern.ReadingLecternBlock;
import com.ixlevio.bibliomania.Blocks.Lectern.ReadingLecternBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Stateful renderer for {@code ReadingLecternBlockEntity}: draws the book placed on the lectern, tilted to the
 * lectern's top, or otherwise spins the shown item above it.
 */
public class ReadingLecternRenderer implements BlockEntityRenderer<ReadingLecternBlockEntity, ReadingLecternRenderer.State> {
    /**
     * Shared context used whenever the book's block model is resolved.
     */
    private static final BlockDisplayContext DISPLAY = BlockDisplayContext.create();

    private static final float TOP = 0.9375F;

    /**
     * Scale of the spinning item when no book is placed.
     */
    private static final float ITEM_SCALE = 0.75F;
    /** Scale of the book's block model on the lectern. */
    private static final float BOOK_SCALE = 0.6F;
    /** Lean of the book, in degrees, matching the lectern's top. */
    private static final float TILT = 22.5F;
    /** How far the shown item is pushed toward the block's facing. */
    private static final float ITEM_FORWARD = 0.13125001F;
    /** Degrees of spin per tick of game time. */
    private static final float SPIN_SPEED = 2.0F;

    private final ItemModelResolver itemModelResolver;

    public ReadingLecternRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(ReadingLecternBlockEntity blockEntity, State state, float partialTick,
                                   Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTick, cameraPosition, crumblingOverlay);

        Level level = blockEntity.getLevel();
        state.facing = blockEntity.getBlockState().getValue(ReadingLecternBlock.FACING);
        // Taking game time modulo 360 keeps the float small, and adding partialTick smooths motion
        // between ticks. For example, tick 1000 with partialTick 0.5 gives (280 + 0.5) * 2 = 561
        // degrees. At the wrap, (359 + 1) * 2 = 720 is a whole number of turns, so the spin shows
        // no jump. A null level leaves the item unspun.
        state.spin = level == null ? 0F : ((level.getGameTime() % 360) + partialTick) * SPIN_SPEED;
        // Cleared before the check, so a removed book leaves no model or renderer in this state.
        state.book = null;
        state.hasBookModel = false;

        BlockEntity book = blockEntity.getDisplayBook();
        if (book != null) {
            // A book is drawn through its block model and its own block-entity renderer; no item is shown.
            Minecraft.getInstance().getBlockModelResolver().update(
                    state.bookModel, book.getBlockState(), DISPLAY);
            state.hasBookModel = true;
            state.book = BookRender.extract(book, partialTick, cameraPosition);
            // Emptied so the item state holds nothing from an earlier shown item while a book is
            // present.
            itemModelResolver.updateForTopItem(state.item, ItemStack.EMPTY, ItemDisplayContext.GROUND, level, null, 0);
        } else {
            // Anything else is shown as a spinning item.
            itemModelResolver.updateForTopItem(state.item, blockEntity.getShown(), ItemDisplayContext.GROUND, level, null, 0);
        }
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector nodes, CameraRenderState camera) {
        // The book branch returns early, so a book and an item are never drawn together.
        if (state.hasBookModel) {
            poseStack.pushPose();
            // Pivot at the block's horizontal center, 13/16 of a block up.
            poseStack.translate(0.5D, 0.8125D, 0.5D);
            // Tilt about the axis across the block's facing: turn to north, lean, then turn back.
            float rotation = modelRotation(state.facing);
            poseStack.mulPose(Axis.YP.rotationDegrees(-rotation));
            poseStack.mulPose(Axis.XP.rotationDegrees(-TILT));
            poseStack.mulPose(Axis.YP.rotationDegrees(rotation));
            // All turns come before the scale, so the pivot stays in block units.
            poseStack.mulPose(Axis.YP.rotationDegrees(180F));
            poseStack.scale(BOOK_SCALE, BOOK_SCALE, BOOK_SCALE);
            // Applied after scaling, so -0.5 moves by 0.3 of a block with BOOK_SCALE 0.6. This
            // centers the model's footprint on the pivot.
            poseStack.translate(-0.5D, 0D, -0.5D);
            state.bookModel.submit(poseStack, nodes, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            // Null when the book has no block-entity renderer; then only its block model is drawn.
            if (state.book != null) {
                state.book.submit(poseStack, nodes, camera);
            }
            poseStack.popPose();
            return;
        }

        if (state.item.isEmpty()) return;

        poseStack.pushPose();
        // Slightly toward the front face, above the lectern.
        poseStack.translate(0.5D + state.facing.getStepX() * ITEM_FORWARD, 0.85D,
                0.5D + state.facing.getStepZ() * ITEM_FORWARD);
        poseStack.mulPose(Axis.YP.rotationDegrees(state.spin));
        poseStack.scale(ITEM_SCALE, ITEM_SCALE, ITEM_SCALE);
        state.item.submit(poseStack, nodes, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    /** The y rotation, in degrees, that turns a north-facing model toward {@code facing}. */
    private static float modelRotation(Direction facing) {
        // Any facing not listed, north included, gets no turn.
        return switch (facing) {
            case EAST -> 90F;
            case SOUTH -> 180F;
            case WEST -> 270F;
            default -> 0F;
        };
    }

    /**
     * A block-entity renderer held with the render state of the block entity it renders, so the book renders through
     * its own renderer.
     */
    record BookRender<S extends BlockEntityRenderState>(BlockEntityRenderer<?, S> renderer, S renderState) {
        /** Extracts the book's render state, or null if the book has no block-entity renderer. */
        static <E extends BlockEntity, S extends BlockEntityRenderState> @Nullable BookRender<S> extract(
                E book, float partialTick, Vec3 cameraPosition) {
            BlockEntityRenderer<E, S> renderer = Minecraft.getInstance().getBlockEntityRenderDispatcher().getRenderer(book);
            if (renderer == null) return null;
            S renderState = renderer.createRenderState();
            // With no crumbling overlay, the book never shows break progress.
            renderer.extractRenderState(book, renderState, partialTick, cameraPosition, null);
            return new BookRender<>(renderer, renderState);
        }

        void submit(PoseStack poseStack, SubmitNodeCollector nodes, CameraRenderState camera) {
            renderer.submit(renderState, poseStack, nodes, camera);
        }
    }

    /** The shown item, or the book's model, alongside the facing and spin it is drawn with. */
    public static class State extends BlockEntityRenderState {
        final ItemStackRenderState item = new ItemStackRenderState();
        final BlockModelRenderState bookModel = new BlockModelRenderState();
        boolean hasBookModel;
        /**
         * Null when no book is placed or the book has no block-entity renderer.
         */
        @Nullable BookRender<?> book;
        Direction facing = Direction.NORTH;
        float spin;
    }
}
