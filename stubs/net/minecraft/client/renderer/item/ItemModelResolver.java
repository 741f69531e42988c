// Stand-in of Minecraft's ItemModelResolver: only what Bibliomania calls.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class ItemModelResolver {
    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context,
            @Nullable Level level, @Nullable Entity owner, int seed) {
        // Copies the stack instead of resolving its model.
        state.stack = stack.isEmpty() ? ItemStack.EMPTY : stack.copy();
        state.context = context;
    }
}
