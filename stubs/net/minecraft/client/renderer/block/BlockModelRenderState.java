// Stand-in of Minecraft's BlockModelRenderState: the block state to draw, submitted as a block model.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class BlockModelRenderState {
    @Nullable BlockState state;

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        if (state != null && !state.isAir()) collector.submitBlock(poseStack, state, light, overlay);
    }
}
