// Stand-in of Minecraft's BlockEntityRendererProvider: only what Bibliomania calls.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T, ?> create(Context context);

    /** What a renderer is built with. */
    record Context(ItemModelResolver itemModelResolver) {}
}
