// Stand-in of Minecraft's OverlayTexture: only what Bibliomania calls.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = 0;
}
