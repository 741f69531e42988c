/*
 * Each frame, extraction reads the controller's facing, derives a spin angle from the game time
 * and resolves the item model of a filled copy of the display book into a reused State. Submit
 * then draws that model at the block centre, rotated to the facing, pushed 5.5px out along it,
 * spun and halved. Nothing is drawn when the resolved model is empty.
 */
package com.ixlevio.bibliomania.ClientSide;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ixlevio.bibliomania.Blocks.Library.LibraryControllerBlock;
import com.ixlevio.bibliomania.Blocks.Library.LibraryControllerBlockEntity;
import com.ixlevio.mowlib.paging.IPagedStorageItem;
import com.ixlevio.mowlib.paging.PagedContents;
import com.ixlevio.mowlib.registry.MowLibDataComponents;

import java.util.List;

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
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.resource.ResourceStack;

import org.jetbrains.annotations.Nullable;

/**
 * Renders the Library Controller's display book hovering over the block,
 * oriented to the controller's facing and slowly spinning.
 */
public class LibraryControllerRenderer implements BlockEntityRenderer<LibraryControllerBlockEntity, LibraryControllerRenderer.State> {
    /**
     * One pixel in block units, so pixel offsets can be written as multiples of it.
     */
    private static final float PX = 1.0F / 16.0F;
    // Halves the book's item model.
    private static final float BOOK_SCALE = 0.5F;
    // Degrees of spin per game tick.
    private static final float SPIN_SPEED = 1.0F;

    /**
     * Taken from the provider context and used on every extraction to refill the state's book
     * model.
     */
    private final ItemModelResolver itemModelResolver;

    public LibraryControllerRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(LibraryControllerBlockEntity controller, State state, float partialTick, Vec3 cameraPos, ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderer.super.extractRenderState(controller, state, partialTick, cameraPos, crumblingOverlay);
        state.facing = controller.getBlockState().getValue(LibraryControllerBlock.FACING);
        // The tick count wraps at 360 and partialTick smooths between ticks. For example, gameTime
        // 725 with partialTick 0.5 gives (5 + 0.5) * 1 = 5.5 degrees. At one degree per tick the
        // wrap lands on a full turn, so there is no jump. With no level the book stays unspun.
        state.spin = controller.getLevel() == null ? 0.0F : ((controller.getLevel().getGameTime() % 360L) + partialTick) * SPIN_SPEED;
        // The book is always displayed as a full one.
        itemModelResolver.updateForTopItem(state.book, fullBook(controller.getDisplayBook()), ItemDisplayContext.NONE, controller.getLevel(), null, 0);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // An empty item render state has no model to draw, so the pose stack is left untouched.
        if (state.book.isEmpty()) return;
        poseStack.pushPose();
        // Block centre, oriented to the controller's facing.
        poseStack.translate(0.5, 0.5, 0.5);
        // The facing rotation turns the local Y axis to point along the facing, so the following Y
        // offset moves the book out of that face.
        poseStack.mulPose(state.facing.getRotation());
        // Hover 5.5px out from the centre.
        poseStack.translate(0.0F, 5.5F * PX, 0.0F);
        // Spinning after the offset turns the book about its own axis rather than swinging it
        // around the block centre.
        poseStack.mulPose(Axis.YP.rotationDegrees(state.spin));
        poseStack.scale(BOOK_SCALE, BOOK_SCALE, BOOK_SCALE);
        state.book.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    /**
     * A copy of a paged stack filled to its page capacity (at least 1) for
     * display, so the item shows its full-book model. Other stacks are
     * returned unchanged.
     */
    private static ItemStack fullBook(ItemStack book) {
        if (!(book.getItem() instanceof IPagedStorageItem paged)) return book;
        // The display book is copied so the real stack's contents are not modified.
        ItemStack full = book.copy();
        // Math.max keeps the count at least 1, so a capacity of 0 or less still yields a non-empty
        // stack.
        int capacity = Math.max(1, paged.pageCapacity(full));
        // Fills the copy with a single stone stack sized to the capacity, which is enough for the
        // item to pick its full model.
        full.set(MowLibDataComponents.PAGED_CONTENTS.get(),
                new PagedContents(1, 0, List.of(new ResourceStack(ItemResource.of(Items.STONE), capacity))));
        return full;
    }

    public static class State extends BlockEntityRenderState {
        /**
         * Defaults to UP until the first extraction reads the block's facing.
         */
        Direction facing = Direction.UP;
        float spin;
        final ItemStackRenderState book = new ItemStackRenderState();
    }
}
