/*
 * Shows a flat item on each of the detector's six faces. extractRenderState walks every direction,
 * resolving that face's item into a render state and sampling light from the block that face looks
 * into, both stored at the face's 3D data index. submit walks the directions again and draws each
 * stored item on its face at fixed size and lift.
 */
package com.ixlevio.bibliomania.ClientSide;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ixlevio.bibliomania.Blocks.Detector.StorageDetectorBlockEntity;
import com.ixlevio.mowlib.client.CBItemRenderer;
import com.ixlevio.mowlib.client.FaceItemRenderer;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Renders the item set on each face of the detector. */
public class StorageDetectorRenderer extends CBItemRenderer<StorageDetectorBlockEntity, StorageDetectorRenderer.State>
{
    private static final float ITEM_SIZE = 5F;
    private static final float LIFT = 0.15F;

    public StorageDetectorRenderer(BlockEntityRendererProvider.Context context)
    {
        super(context);
    }

    @Override
    public State createRenderState()
    {
        return new State();
    }

    @Override
    public void extractRenderState(StorageDetectorBlockEntity detector, State state, float partialTick, Vec3 cameraPos,
            ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay)
    {
        super.extractRenderState(detector, state, partialTick, cameraPos, crumblingOverlay);
        for (Direction face : Direction.values())
        {
            int index = face.get3DDataValue();
            resolve(state.items[index], detector.item(face), ItemDisplayContext.FIXED, detector.getLevel(), index);
            // Without a level the light entries keep their previous values.
            if (detector.getLevel() != null)
                state.light[index] = LevelRenderer.getLightCoords(detector.getLevel(), detector.getBlockPos().relative(face));
        }
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera)
    {
        for (Direction face : Direction.values())
        {
            int index = face.get3DDataValue();
            FaceItemRenderer.submit(poseStack, collector, state.items[index], face, 0F, 0F, ITEM_SIZE, LIFT, state.light[index]);
        }
    }

    public static class State extends BlockEntityRenderState
    {
        /**
         * Six slots, one per direction, indexed by get3DDataValue.
         */
        final ItemStackRenderState[] items = CBItemRenderer.newStates(6);
        final int[] light = new int[6];
    }
}
