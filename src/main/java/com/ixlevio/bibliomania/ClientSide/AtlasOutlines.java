/*
 * Outlines marker blocks in two render events that run in sequence. onExtract builds a list from
 * the shown atlas's markers and stores it in the level render state under OUTLINES. onSubmit reads
 * the list back and draws each shape as white lines relative to the camera. Lodestone markers are
 * never outlined, banner markers only when no banner block stands at their position, and any other
 * kind uses the shape of the block standing there.
 */
package com.ixlevio.bibliomania.ClientSide;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ixlevio.bibliomania.Atlas.AtlasData;
import com.ixlevio.bibliomania.Atlas.AtlasItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ShapeRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;

/**
 * Outlines the blocks of the shown atlas's markers in white.
 *
 * Only blocks within RANGE are submitted, and the set is recomputed whenever the render
 * state is extracted.
 */
@EventBusSubscriber(modid = "bibliomania", value = Dist.CLIENT)
public final class AtlasOutlines
{
    private AtlasOutlines() {}

    private static final double RANGE = 16.0;
    private static final int WHITE = 0xFFFFFFFF;
    private static final float LINE_WIDTH = 3.0F;

    private record Outline(BlockPos pos, VoxelShape shape) {}

    /**
     * Carries the list from extraction to submission through the render state, so the two events
     * share no static field.
     */
    private static final ContextKey<List<Outline>> OUTLINES =
            new ContextKey<>(Identifier.fromNamespaceAndPath("bibliomania", "atlas_outlines"));

    @SubscribeEvent
    public static void onExtract(ExtractLevelRenderStateEvent event)
    {
        LocalPlayer player = Minecraft.getInstance().player;
        ClientLevel level = event.getLevel();
        if (player == null || level == null) return;

        ItemStack atlas = AtlasHud.shown(player);
        if (atlas.isEmpty()) return;

        List<Outline> outlines = new ArrayList<>();
        for (AtlasData.Marker marker : AtlasItem.data(atlas).markers())
        {
            if (marker.kind() == AtlasData.Kind.LODESTONE) continue; // Has no block to show.
            if (!marker.dimension().equals(level.dimension())) continue;
            // Compares squared distances to avoid a square root: a RANGE of 16 means at most 256.
            if (marker.pos().distToCenterSqr(player.position()) > RANGE * RANGE) continue;

            BlockState state = level.getBlockState(marker.pos());
            if (marker.kind() == AtlasData.Kind.BANNER)
            {
                // A banner still standing needs no outline; a missing one gets a full block.
                if (!(state.getBlock() instanceof net.minecraft.world.level.block.AbstractBannerBlock))
                    outlines.add(new Outline(marker.pos(), Shapes.block()));
                continue;
            }

            // An empty shape falls back to a full block.
            VoxelShape shape = state.getShape(level, marker.pos());
            outlines.add(new Outline(marker.pos(), shape.isEmpty() ? Shapes.block() : shape));
        }

        // When nothing matched, no list is stored, and onSubmit stops at its null check.
        if (!outlines.isEmpty()) event.getRenderState().setRenderData(OUTLINES, outlines);
    }

    @SubscribeEvent
    public static void onSubmit(SubmitCustomGeometryEvent event)
    {
        List<Outline> outlines = event.getLevelRenderState().getRenderData(OUTLINES);
        if (outlines == null) return;

        PoseStack poseStack = event.getPoseStack();
        Vec3 camera = event.getLevelRenderState().cameraRenderState.pos;

        for (Outline outline : outlines)
        {
            // Shapes are in block-local coordinates, so the pose moves to the block's lower corner
            // relative to the camera, and renderShape gets zero offsets.
            Vec3 offset = Vec3.atLowerCornerOf(outline.pos()).subtract(camera);

            poseStack.pushPose();
            poseStack.translate(offset.x, offset.y, offset.z);

            VertexConsumer lines = Minecraft.getInstance().renderBuffers().bufferSource().getBuffer(RenderTypes.lines());
            ShapeRenderer.renderShape(poseStack, lines, outline.shape(), 0.0, 0.0, 0.0, WHITE, LINE_WIDTH);

            poseStack.popPose();
        }
    }
}
