/*
 * Draws the books stored in a bookcase block entity. extractRenderState copies the block's facing,
 * shelf front and floor heights, and each slot's resolved item model, thickness and stretch into a
 * reusable State. submit then works only from that State. It turns the block to its facing, then
 * walks each shelf from the left end, placing every non-empty book and moving a cursor by the gap
 * plus the book's scaled thickness.
 */
package com.ixlevio.bibliomania.ClientSide;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ixlevio.bibliomania.Blocks.Bookcase.BookcaseBlock;
import com.ixlevio.bibliomania.Blocks.Bookcase.BookcaseBlockEntity;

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
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Renders the books held by a bookcase: slots 0-2 on the upper shelf and
 * 3-5 on the lower one, placed side by side starting at
 * {@link #SHELF_LEFT_END} and stepping by each book's thickness.
 */
public class BookcaseRenderer implements BlockEntityRenderer<BookcaseBlockEntity, BookcaseRenderer.State> {

    /**
     * Used both to scale the book model and to scale the thickness that advances the cursor, so
     * the spacing follows the drawn size.
     */
    private static final float BOOK_SCALE = 0.44f;
    /**
     * Converts pixel units to block units, e.g. 15 px becomes 0.9375.
     */
    private static final float PX = 1f / 16f;

    /** Shelf position (in px) where the first book of each shelf is placed. */
    private static final float SHELF_LEFT_END = 15f;

    /**
     * Snapshot of one frame, kept apart from the block entity so that submit reads only plain
     * values; every array is indexed by slot and sized to SLOTS.
     */
    public static class State extends BlockEntityRenderState {

        /**
         * Filled once in the constructor and overwritten in place by updateForTopItem each frame,
         * so entries are never null.
         */
        final ItemStackRenderState[] books = new ItemStackRenderState[BookcaseBlockEntity.SLOTS];
        /**
         * Unscaled thickness in px, 0 for an empty slot.
         */
        final float[] thickness = new float[BookcaseBlockEntity.SLOTS];
        /**
         * Vertical scale factor for the model; 1 for an empty slot, and submit skips the stretch
         * step when the value is exactly 1.
         */
        final float[] stretch = new float[BookcaseBlockEntity.SLOTS];
        Direction facing = Direction.NORTH;
        /**
         * Shelf front and the two floor heights, all in px, as reported by the block.
         */
        float front;
        float floorTop;
        float floorBottom;

        public State() {
            for (int i = 0; i < books.length; i++) books[i] = new ItemStackRenderState();
        }
    }

    private final ItemModelResolver itemModelResolver;

    public BookcaseRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(BookcaseBlockEntity shelf, State state, float partial,
                                   Vec3 cameraPos, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        // The inherited extraction fills the shared fields, including lightCoords, which submit
        // passes to every book.
        BlockEntityRenderer.super.extractRenderState(shelf, state, partial, cameraPos, breakProgress);
        Level level = shelf.getLevel();
        BlockState blockState = shelf.getBlockState();
        state.facing = blockState.getValue(BookcaseBlock.FACING);
        // The cast needs the block to be a BookcaseBlock, because the shelf geometry comes from
        // its methods.
        BookcaseBlock bookcase = (BookcaseBlock) blockState.getBlock();
        state.front = bookcase.shelfFront(blockState);
        // Floor 0 serves the upper shelf (slots 0-2) and floor 1 the lower one, matching the slot
        // < 3 split in submit.
        state.floorTop = bookcase.shelfFloor(0);
        state.floorBottom = bookcase.shelfFloor(1);
        for (int slot = 0; slot < BookcaseBlockEntity.SLOTS; slot++) {
            ItemStack stack = shelf.getBook(slot);
            // The slot number is passed as the model seed; a slot whose resolved state is empty is
            // skipped in submit.
            itemModelResolver.updateForTopItem(state.books[slot], BookcaseBlock.shelfLook(stack),
                    ItemDisplayContext.NONE, level, null, slot);
            state.thickness[slot] = stack.isEmpty() ? 0f : BookcaseBlock.bookThickness(stack);
            state.stretch[slot] = stack.isEmpty() ? 1f : BookcaseBlock.storageModelStretch(stack);
        }
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        pose.pushPose();
        // Turn the whole block around its centre to match the facing.
        pose.translate(0.5, 0.0, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(-modelRotation(state.facing)));
        pose.translate(-0.5, 0.0, -0.5);
        float cursor = SHELF_LEFT_END;
        // Three books per shelf; the cursor restarts for the lower shelf.
        for (int slot = 0; slot < BookcaseBlockEntity.SLOTS; slot++) {
            if (slot == 3) cursor = SHELF_LEFT_END;
            ItemStackRenderState book = state.books[slot];
            // An empty slot leaves the cursor where it is, so the next book on the shelf moves up
            // into its place.
            if (book.isEmpty()) continue;
            // For example, a thickness of 2 px gives t = 0.88 px.
            float t = state.thickness[slot] * BOOK_SCALE;
            float gap = 0.15f; // spacing between neighbouring books
            float floor = slot < 3 ? state.floorTop : state.floorBottom;
            pose.pushPose();
            pose.translate((cursor - gap) * PX - 0.22f, floor * PX + 0.1925f,
                    (state.front + 0.5f) * PX + 0.16499999f);
            pose.scale(BOOK_SCALE, BOOK_SCALE, BOOK_SCALE);
            pose.mulPose(Axis.ZP.rotationDegrees(90));
            pose.mulPose(Axis.YP.rotationDegrees(-90));
            // The three steps map a local y to (y + 0.5) * stretch - 0.5, so the point y = -0.5
            // stays fixed. For example, a stretch of 1.2 moves y = 0.5 to 0.7.
            if (state.stretch[slot] != 1f) {
                pose.translate(0f, -0.5f, 0f);
                pose.scale(1f, state.stretch[slot], 1f);
                pose.translate(0f, 0.5f, 0f);
            }
            book.submit(pose, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            pose.popPose();
            // The cursor moves toward lower x; with thickness 2 it goes from 15 to 15 - 0.15 -
            // 0.88 = 13.97 px.
            cursor -= gap + t;
        }
        pose.popPose();
    }

    /**
     * NORTH, and any facing not listed, maps to 0 degrees; the other facings step by 90 degrees.
     */
    private static float modelRotation(Direction facing) {
        return switch (facing) {
            case EAST -> 90;
            case SOUTH -> 180;
            case WEST -> 270;
            default -> 0;
        };
    }
}
