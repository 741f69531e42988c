// Stand-in of Minecraft's ModelFeatureRenderer: only what Bibliomania calls.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
    public static final class CrumblingOverlay {
    }
}
