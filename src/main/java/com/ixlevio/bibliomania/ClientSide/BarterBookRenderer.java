/*
 * Renders a small piglin standing on a barter book block. extractRenderState copies the book's
 * display piglin into an entity render state, together with a turning angle and a standing height.
 * submit then places, turns and scales the piglin before handing it to the entity render
 * dispatcher. getRenderBoundingBox raises the culling box to cover the figure above the block.
 */
package com.ixlevio.bibliomania.ClientSide;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ixlevio.bibliomania.Blocks.BarterBook.BarterBookBlockEntity;
import com.ixlevio.bibliomania.Blocks.Book.BookBlock;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class BarterBookRenderer implements BlockEntityRenderer<BarterBookBlockEntity, BarterBookRenderer.State>
{
    public BarterBookRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public State createRenderState()
    {
        return new State();
    }

    @Override
    public void extractRenderState(BarterBookBlockEntity book, State state, float partialTick, Vec3 cameraPos, ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay)
    {
        BlockEntityRenderer.super.extractRenderState(book, state, partialTick, cameraPos, crumblingOverlay);
        // Cleared first, so a book with no piglin leaves null here rather than a value from an
        // earlier extraction.
        state.piglin = null;

        Entity piglin = book.getDisplayPiglin();
        if (piglin == null) return;

        state.piglin = Minecraft.getInstance().getEntityRenderDispatcher().extractEntity(piglin, partialTick);

        // Turn the piglin towards the placer.
        Direction towardsPlacer = book.getBlockState().getValue(BookBlock.FACING).getOpposite();
        // atan2(stepX, stepZ) turns the direction into a Y rotation in radians: south (0, 1) gives
        // 0, east (1, 0) gives pi/2.
        state.angle = (float) Math.atan2(towardsPlacer.getStepX(), towardsPlacer.getStepZ());

        // Stand on top of the book, whatever its thickness.
        state.height = (book.getBlockState().getValue(BookBlock.THICKNESS) + 2) / 16.0F;
    }

    private static final float SCALE = 0.45F;

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera)
    {
        if (state.piglin == null) return;

        poseStack.pushPose();
        // Moves to the block's horizontal centre, at the top of the book.
        poseStack.translate(0.5, state.height, 0.5);
        poseStack.mulPose(Axis.YP.rotation(state.angle));
        // The scale comes after the rotation, so the piglin turns around its own centre and is
        // drawn at 0.45 size; the dispatcher then gets zero offsets because the pose already
        // places it.
        poseStack.scale(SCALE, SCALE, SCALE);

        Minecraft.getInstance().getEntityRenderDispatcher().submit(
                state.piglin, camera, 0.0, 0.0, 0.0, poseStack, collector);

        poseStack.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(BarterBookBlockEntity book)
    {
        // Taller than the block, to fit the piglin standing on the book.
        BlockPos pos = book.getBlockPos();
        // Reaches 1.5 blocks up from the block's base, so the piglin above the book is not culled.
        return new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1.0, pos.getY() + 1.5, pos.getZ() + 1.0);
    }

    public static class State extends BlockEntityRenderState
    {
        /**
         * Filled by extractRenderState and read by submit; a null piglin means nothing is drawn.
         */
        @Nullable EntityRenderState piglin;
        float angle;
        float height;
    }
}
