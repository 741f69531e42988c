// Replacement of mowlib's IPickupableBlock, written from the mod's calls.
package com.ixlevio.mowlib.keys;

import com.ixlevio.mowlib.storage.StorageInteractions;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;

/** A block entity whose block can be picked up whole, as an item carrying its contents. */
public interface IPickupableBlock {
    /** The block as an item, contents included. */
    ItemStack toItem();

    /** Called before the block is removed by a pickup, so it does not also drop its contents. */
    void markPickedUp();

    /** Picks the block up: item made, marked, block removed, item given, sound played. */
    default void pickUp(ServerLevel level, BlockPos pos, BlockState state, Player player) {
        ItemStack item = toItem();
        markPickedUp();
        level.removeBlock(pos, false);
        give(player, item);
        SoundType sound = state.getSoundType();
        level.playSound(null, pos, sound.getBreakSound(), SoundSource.BLOCKS, (sound.getVolume() + 1f) / 2f, sound.getPitch() * 0.8f);
    }

    /** Picks up the block at {@code pos} when its block entity is pickupable; whether it was. */
    static boolean pickUpAt(ServerLevel level, BlockPos pos, Player player) {
        if (!(level.getBlockEntity(pos) instanceof IPickupableBlock pickupable)) return false;
        pickupable.pickUp(level, pos, level.getBlockState(pos), player);
        return true;
    }

    /** Into the empty main hand, else the inventory, else dropped. */
    static void give(Player player, ItemStack stack) {
        if (stack.isEmpty()) return;
        if (player.getMainHandItem().isEmpty()) player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        else StorageInteractions.giveToPlayer(player, stack);
    }
}
