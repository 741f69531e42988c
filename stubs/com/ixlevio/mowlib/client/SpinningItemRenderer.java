// Replacement of mowlib's SpinningItemRenderer, written from the mod's calls: the holder's item spins above it.
package com.ixlevio.mowlib.client;

import com.ixlevio.mowlib.display.ISpinningItemHolder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class SpinningItemRenderer<T extends BlockEntity & ISpinningItemHolder> implements BlockEntityRenderer<T, SpinningItemRenderer.State> {
    /** Degrees per game tick; 360 ticks make a whole number of turns, so the wrap is seamless. */
    private static final float SPIN_SPEED = 2F;
    /** A ground item at display scale 1 is half a block. */
    private static final float BASE_SCALE = 0.5F;
    private final ItemModelResolver itemModelResolver;

    public SpinningItemRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(T holder, State state, float partialTick, Vec3 cameraPos,
            ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderer.super.extractRenderState(holder, state, partialTick, cameraPos, crumblingOverlay);
        Level level = holder.getLevel();
        itemModelResolver.updateForTopItem(state.item, holder.getDisplayedItem(), ItemDisplayContext.GROUND, level, null, 0);
        state.height = holder.getDisplayHeight();
        state.scale = holder.getDisplayScale() * BASE_SCALE;
        state.angle = level == null ? 0F : ((level.getGameTime() % 360L) + partialTick) * SPIN_SPEED % 360F;
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.item.isEmpty()) return;
        poseStack.pushPose();
        poseStack.translate(0.5, state.height, 0.5);
        poseStack.mulPose(Axis.YP.rotationDegrees(state.angle));
        poseStack.scale(state.scale, state.scale, state.scale);
        state.item.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    public static class State extends BlockEntityRenderState {
        final ItemStackRenderState item = new ItemStackRenderState();
        double height;
        float scale;
        float angle;
    }
}
