// Stand-in of Minecraft's BlockModelResolver: only what Bibliomania calls.
package net.minecraft.client.renderer.block;

import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelResolver {
    public void update(BlockModelRenderState renderState, BlockState state, BlockDisplayContext context) {
        renderState.state = state;
    }
}
