// Replacement of mowlib's IKeyPlaceable, written from the mod's calls.
package com.ixlevio.mowlib.keys;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.phys.BlockHitResult;

/** Marker: the place key places such an item from the hand (some, like the builder book, only this way). */
public interface IKeyPlaceable {
    /** The place key's server action: places the main-hand block item at the looked-at face. */
    static InteractionResult placeFromHand(ServerPlayer player, BlockHitResult hit) {
        ItemStack stack = player.getMainHandItem();
        if (!(stack.getItem() instanceof IKeyPlaceable) || !(stack.getItem() instanceof BlockItem item)) return InteractionResult.PASS;
        return item.place(new BlockPlaceContext(player.level(), player, InteractionHand.MAIN_HAND, stack, hit));
    }
}
