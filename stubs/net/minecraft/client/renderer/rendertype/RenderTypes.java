// Stand-in of Minecraft's RenderTypes: only what Bibliomania calls.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {}

    /**
     * Only a name and texture are kept here, whereas Minecraft's render types also fix the shader
     * and vertex format used to draw.
     */
    public static RenderType entityTranslucent(Identifier texture) {
        return new RenderType("entity_translucent", texture);
    }

    public static RenderType lines() {
        return new RenderType("lines", null);
    }
}
