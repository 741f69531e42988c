// Replacement of mowlib's CBItemRenderer, written from the mod's calls: a block-entity renderer base that resolves items.
package com.ixlevio.mowlib.client;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.jetbrains.annotations.Nullable;

public abstract class CBItemRenderer<T extends BlockEntity, S extends BlockEntityRenderState> implements BlockEntityRenderer<T, S> {
    private final ItemModelResolver itemModelResolver;

    protected CBItemRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    /** Resolves {@code stack} into {@code state}; the seed keeps each slot's model apart. */
    protected void resolve(ItemStackRenderState state, ItemStack stack, ItemDisplayContext display, @Nullable Level level, int seed) {
        itemModelResolver.updateForTopItem(state, stack, display, level, null, seed);
    }

    public static ItemStackRenderState[] newStates(int count) {
        ItemStackRenderState[] states = new ItemStackRenderState[count];
        for (int i = 0; i < count; i++) states[i] = new ItemStackRenderState();
        return states;
    }
}
