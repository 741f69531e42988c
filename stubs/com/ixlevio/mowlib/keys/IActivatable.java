// Replacement of mowlib's IActivatable, written from the mod's calls.
package com.ixlevio.mowlib.keys;

import com.ixlevio.mowlib.registry.MowLibDataComponents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

/** An item the activate key acts on while held. */
public interface IActivatable {
    boolean canActivate(ItemStack stack);

    void activate(ItemStack stack, ServerPlayer player);

    /** When true the key acts at the looked-at block instead ({@link #activateAtBlock}). */
    default boolean usesBlockActivation(ItemStack stack) { return false; }

    default boolean activateAtBlock(ItemStack stack, ServerPlayer player, BlockPos pos) { return false; }

    /** The ACTIVATED flag; absent reads as false. */
    static boolean isActive(ItemStack stack) {
        return Boolean.TRUE.equals(stack.get(MowLibDataComponents.ACTIVATED.get()));
    }

    /** The activate key's server action for the main-hand item; {@code lookedAt} is the block aimed at, if any. */
    static boolean activateHeld(ServerPlayer player, @Nullable BlockPos lookedAt) {
        ItemStack stack = player.getMainHandItem();
        if (!(stack.getItem() instanceof IActivatable item) || !item.canActivate(stack)) return false;
        if (!item.usesBlockActivation(stack)) {
            item.activate(stack, player);
            return true;
        }
        return lookedAt != null && item.activateAtBlock(stack, player, lookedAt);
    }
}
