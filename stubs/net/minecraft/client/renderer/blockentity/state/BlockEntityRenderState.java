// Stand-in of Minecraft's BlockEntityRenderState: only what Bibliomania calls.
package net.minecraft.client.renderer.blockentity.state;

public class BlockEntityRenderState {
    public int lightCoords;
}
