// Stand-in of Minecraft's TextureAtlasSprite: a cell of an atlas, only what Bibliomania calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public class TextureAtlasSprite {
    private final Identifier atlasLocation;
    private final float u0, u1, v0, v1;

    public TextureAtlasSprite(Identifier atlasLocation, float u0, float u1, float v0, float v1) {
        this.atlasLocation = atlasLocation;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    public Identifier atlasLocation() { return atlasLocation; }

    public float getU0() { return u0; }

    public float getU1() { return u1; }

    public float getV0() { return v0; }

    public float getV1() { return v1; }
}
