// Stand-in of Minecraft's BlockEntityRenderDispatcher: builds each type's renderer from its registered provider.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class BlockEntityRenderDispatcher {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> PROVIDERS = new HashMap<>();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers = new HashMap<>();
    private final BlockEntityRendererProvider.Context context;

    public BlockEntityRenderDispatcher(BlockEntityRendererProvider.Context context) {
        this.context = context;
    }

    /** Called by EntityRenderersEvent.RegisterRenderers. */
    public static synchronized <T extends BlockEntity> void register(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    @SuppressWarnings("unchecked")
    public synchronized <E extends BlockEntity, S extends BlockEntityRenderState> @Nullable BlockEntityRenderer<E, S> getRenderer(E blockEntity) {
        BlockEntityType<?> type = blockEntity.getType();
        // Builds each renderer on first request, where Minecraft builds them all when resources
        // reload.
        return (BlockEntityRenderer<E, S>) renderers.computeIfAbsent(type, t -> {
            BlockEntityRendererProvider<?> provider;
            synchronized (BlockEntityRenderDispatcher.class) {
                provider = PROVIDERS.get(t);
            }
            return provider == null ? null : provider.create(context);
        });
    }

    /** Draws a block entity into {@code out} the way a frame does: extract, then submit. False without a renderer. */
    public <E extends BlockEntity, S extends BlockEntityRenderState> boolean render(E blockEntity, float partialTick,
            CameraRenderState camera, SubmitNodeCollector out) {
        BlockEntityRenderer<E, S> renderer = getRenderer(blockEntity);
        if (renderer == null) return false;
        S state = renderer.createRenderState();
        renderer.extractRenderState(blockEntity, state, partialTick, camera.pos, null);
        // The pose stack is not moved by block position minus camera, as Minecraft does, so the
        // output is relative to the block's corner.
        renderer.submit(state, new PoseStack(), out, camera);
        return true;
    }
}
