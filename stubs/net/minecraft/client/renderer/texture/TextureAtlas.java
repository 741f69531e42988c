// Stand-in of Minecraft's TextureAtlas: gives each requested sprite its own cell of a 64 x 64 grid.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class TextureAtlas {
    private static final int GRID = 64;
    private final Identifier location;
    private final Map<Identifier, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public TextureAtlas(Identifier location) {
        this.location = location;
    }

    /**
     * Unlisted names get a fresh cell here; Minecraft returns its missing sprite for them.
     */
    public TextureAtlasSprite getSprite(Identifier name) {
        return sprites.computeIfAbsent(name, id -> {
            int cell = sprites.size();
            float u = (cell % GRID) / (float) GRID, v = (cell / GRID % GRID) / (float) GRID;
            return new TextureAtlasSprite(location, u, u + 1F / GRID, v, v + 1F / GRID);
        });
    }
}
