// Replacement of mowlib's FaceItemRenderer, written from the mod's calls: an item lying flat on a block face.
package com.ixlevio.mowlib.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;

public final class FaceItemRenderer {
    private static final float PX = 1F / 16F;
    /** Depth of the flattened item model, in blocks. */
    private static final float DEPTH = 0.05F;

    private FaceItemRenderer() {}

    /**
     * Draws {@code item} on {@code face}: {@code x}, {@code y} offset its centre from the face centre (pixels,
     * right and up as seen from outside), {@code size} is its edge and {@code lift} its gap from the face, in pixels.
     */
    public static void submit(PoseStack poseStack, SubmitNodeCollector collector, ItemStackRenderState item,
            Direction face, float x, float y, float size, float lift, int light) {
        if (item.isEmpty()) return;
        poseStack.pushPose();
        poseStack.translate(0.5, 0.5, 0.5);
        // Turn local +Z (south) onto the face's outward normal.
        if (face.getStepY() != 0) poseStack.mulPose(Axis.XP.rotationDegrees(-90F * face.getStepY()));
        else poseStack.mulPose(Axis.YP.rotation((float) Math.atan2(face.getStepX(), face.getStepZ())));
        poseStack.translate(x * PX, y * PX, 0.5 + lift * PX);
        poseStack.scale(size * PX, size * PX, DEPTH);
        item.submit(poseStack, collector, light, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }
}
