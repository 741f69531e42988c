// Stand-in of Minecraft's AtlasManager: the texture atlases by id (only the blocks atlas here).
package net.minecraft.client.renderer.texture;

import java.util.Map;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;

public class AtlasManager {
    private final Map<Identifier, TextureAtlas> atlases =
            Map.of(AtlasIds.BLOCKS, new TextureAtlas(Identifier.withDefaultNamespace("textures/atlas/blocks.png")));

    public TextureAtlas getAtlasOrThrow(Identifier id) {
        TextureAtlas atlas = atlases.get(id);
        if (atlas == null) throw new IllegalArgumentException("No atlas " + id);
        return atlas;
    }
}
