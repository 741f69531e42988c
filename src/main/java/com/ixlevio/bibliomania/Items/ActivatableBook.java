/*
 * Gives book items an on/off flag stored in the ACTIVATED data component. The IActivatable hooks
 * canActivate and activate forward to the static canToggle and toggle, so both paths apply the
 * same checks. toggle then flips the flag and tells the player with a beacon sound and an overlay
 * message.
 */
package com.ixlevio.bibliomania.Items;

import com.ixlevio.mowlib.keys.IActivatable;
import com.ixlevio.mowlib.registry.MowLibDataComponents;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface ActivatableBook extends IActivatable
{
    String TOGGLE_KEY = "key.mowlib.activate";

    /**
     * Whether this book can be switched on and off.
     */
    boolean usesActivation(ItemStack bookStack);

    default boolean canActivate(ItemStack bookStack)
    {
        return canToggle(bookStack);
    }

    default void activate(ItemStack bookStack, ServerPlayer player)
    {
        toggle(bookStack, player);
    }

    static boolean isActive(ItemStack bookStack)
    {
        return IActivatable.isActive(bookStack);
    }

    static boolean canToggle(ItemStack bookStack)
    {
        // Only a lone book of an implementing item that opts in passes; a stack of two is refused,
        // so one toggle never flips several books at once.
        return bookStack.getCount() == 1
                && bookStack.getItem() instanceof ActivatableBook activatable
                && activatable.usesActivation(bookStack);
    }

    static boolean toggle(ItemStack bookStack, Player player)
    {
        if (!canToggle(bookStack))
            return false;

        boolean active = !isActive(bookStack);
        bookStack.set(MowLibDataComponents.ACTIVATED.get(), active);

        // A null player excludes no one from hearing the sound, so the toggling player hears it
        // too.
        player.level().playSound(null, player.blockPosition(),
                active ? SoundEvents.BEACON_ACTIVATE : SoundEvents.BEACON_DEACTIVATE,
                SoundSource.PLAYERS, 0.4f, 1.6f);

        player.sendOverlayMessage(Component.translatable(
                "message.bibliomania.storage_book."
                        + (active ? "activated" : "deactivated"),
                bookStack.getHoverName()));
        return true;
    }
}
