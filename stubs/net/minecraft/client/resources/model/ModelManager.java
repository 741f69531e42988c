// Stand-in of Minecraft's ModelManager: only the fluid models Bibliomania reads.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.AtlasManager;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.FluidState;

public class ModelManager {
    private final FluidStateModelSet fluids;

    public ModelManager(AtlasManager atlases) {
        this.fluids = new FluidStateModelSet(atlases);
    }

    public FluidStateModelSet getFluidStateModelSet() {
        return fluids;
    }

    /** Fluid models: the still texture is block/<fluid>_still in the blocks atlas. */
    public static class FluidStateModelSet {
        private final AtlasManager atlases;

        FluidStateModelSet(AtlasManager atlases) {
            this.atlases = atlases;
        }

        public FluidModel get(FluidState state) {
            Identifier id = BuiltInRegistries.FLUID.getKey(state.getType());
            Identifier still = Identifier.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath() + "_still");
            return new FluidModel(new Material(atlases.getAtlasOrThrow(AtlasIds.BLOCKS).getSprite(still)));
        }
    }

    public record FluidModel(Material stillMaterial) {}

    public record Material(TextureAtlasSprite sprite) {}
}
