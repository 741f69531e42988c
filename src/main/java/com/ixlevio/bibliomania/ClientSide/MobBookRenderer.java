package com.ixlevio.bibliomania.ClientSide;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ixlevio.bibliomania.Blocks.Book.BookBlock;
import com.ixlevio.bibliomania.Blocks.MobBook.IMobBookDisplay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Renders the book's display mob hovering above the book and slowly
 * spinning. A hurt tint shows for a few ticks after each kill: the tint is
 * derived from {@link IMobBookDisplay#getLastKill} and the game time.
 */
public class MobBookRenderer<T extends BlockEntity & IMobBookDisplay> implements BlockEntityRenderer<T, MobBookRenderer.State> {
    // Degrees of spin per game tick.
    private static final float SPIN_SPEED = 2.0F;
    // Fit target in blocks for the mob's largest dimension.
    private static final float DISPLAY_SIZE = 0.6F;
    // Ticks the hurt flash lasts after a kill.
    private static final int FLASH_TICKS = 10;

    public MobBookRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(T book, State state, float partialTick, Vec3 cameraPos, ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderer.super.extractRenderState(book, state, partialTick, cameraPos, crumblingOverlay);
        // Cleared first, so a missing level, mob or type leaves nothing drawn instead of the
        // previous frame's mob.
        state.mob = null;
        Level level = book.getLevel();
        if (level == null) return;
        long gameTime = level.getGameTime();
        Entity mob = book.getDisplayMob();
        EntityType<?> type = book.getDisplayType();
        if (mob == null || type == null) return;
        // The flash fades out over the ticks since the last kill.
        if (mob instanceof LivingEntity living) {
            // This sets hurtTime on the display entity itself. At age 0 it is 10, at age 9 it is
            // 1, and from age 10 it is 0. A negative age, meaning a last kill later than now,
            // gives no flash.
            long age = gameTime - book.getLastKill();
            living.hurtTime = age < 0 || age >= FLASH_TICKS ? 0 : (int) (FLASH_TICKS - age);
        }
        state.mob = Minecraft.getInstance().getEntityRenderDispatcher().extractEntity(mob, partialTick);
        EntityDimensions dimensions = type.getDimensions();
        // The floor of 1 stops small mobs being enlarged. A mob 2 blocks tall scales to 0.3, while
        // anything 1 block or smaller stays at 0.6, before the book's own display scale.
        state.scale = DISPLAY_SIZE / Math.max(1.0F, Math.max(dimensions.width(), dimensions.height()))
                // Scaled further by the book's own display scale.
                * book.getDisplayScale();
        // Two pixels above the book's top face.
        state.height = (book.getBlockState().getValue(BookBlock.THICKNESS) + 2) / 16.0;
        // At 2 degrees per tick, the 360-tick wrap lands on 720 degrees, so it stays seamless. The
        // final % 360 keeps the angle in range.
        state.angle = ((gameTime % 360L) + partialTick) * SPIN_SPEED % 360.0F;
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        if (state.mob == null) return;
        poseStack.pushPose();
        poseStack.translate(0.5, state.height, 0.5);
        poseStack.mulPose(Axis.YP.rotationDegrees(state.angle));
        poseStack.scale(state.scale, state.scale, state.scale);
        // Zero offsets place the entity at the pose origin, so the pose stack alone positions it.
        Minecraft.getInstance().getEntityRenderDispatcher().submit(state.mob, camera, 0.0, 0.0, 0.0,
                poseStack, submitNodeCollector);
        poseStack.popPose();
    }

    public AABB getRenderBoundingBox(T book) {
        // The displayed mob extends beyond the 1-block cell.
        BlockPos pos = book.getBlockPos();
        // A 3x3 column, two blocks tall, centred on the book.
        return new AABB(pos.getX() - 1, pos.getY(), pos.getZ() - 1, pos.getX() + 2, pos.getY() + 2, pos.getZ() + 2);
    }

    public static class State extends BlockEntityRenderState {
        @Nullable
        EntityRenderState mob;
        float scale;
        double height;
        float angle;
    }
}
