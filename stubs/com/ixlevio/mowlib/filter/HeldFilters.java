// Replacement of mowlib's HeldFilters, written from the mod's calls.
package com.ixlevio.mowlib.filter;

import com.ixlevio.mowlib.items.tools.FilterToolItem;
import com.ixlevio.mowlib.registry.MowLibDataComponents;
import com.ixlevio.mowlib.storage.StorageInteractions;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.transfer.item.ItemResource;
import org.jetbrains.annotations.Nullable;

/**
 * Filters held in items (HELD_FILTER). A filter is a filter tool; it allows the item it was set
 * to (its own HELD_FILTER), or everything while unset. An empty filter allows everything.
 */
public final class HeldFilters {
    private HeldFilters() {}

    public static boolean isFilter(ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof FilterToolItem;
    }

    public static boolean allows(ItemStack filter, ItemResource resource) {
        if (filter.isEmpty()) return true;
        ItemStack sample = isFilter(filter) ? get(filter) : filter;
        return sample.isEmpty() || resource.is(sample.getItem());
    }

    /** Whether the filter held by {@code holder} (if any) allows {@code resource}. */
    public static boolean holderAllows(ItemStack holder, ItemResource resource) {
        return allows(get(holder), resource);
    }

    /** The filter held by {@code holder}, or empty. */
    public static ItemStack get(ItemStack holder) {
        ItemStackTemplate held = holder.get(MowLibDataComponents.HELD_FILTER.get());
        return held == null ? ItemStack.EMPTY : held.create();
    }

    /**
     * Held use of a filter holder in {@code hand}: with a filter in the other hand and none held
     * yet, the filter goes in; sneaking with the other hand empty takes the held filter out.
     * Null when neither applies.
     */
    @Nullable
    public static InteractionResult useOnHeld(Level level, Player player, InteractionHand hand, boolean allowInsert) {
        ItemStack holder = player.getItemInHand(hand);
        InteractionHand otherHand = hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack other = player.getItemInHand(otherHand);
        boolean holds = holder.has(MowLibDataComponents.HELD_FILTER.get());
        if (allowInsert && !holds && isFilter(other) && holder.getCount() == 1) {
            if (!level.isClientSide()) {
                holder.set(MowLibDataComponents.HELD_FILTER.get(), ItemStackTemplate.fromNonEmptyStack(other.split(1)));
                level.playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1f, 1.2f);
            }
            return InteractionResult.SUCCESS;
        }
        if (holds && player.isShiftKeyDown() && other.isEmpty()) {
            if (!level.isClientSide()) {
                ItemStack filter = get(holder);
                holder.remove(MowLibDataComponents.HELD_FILTER.get());
                StorageInteractions.giveToPlayer(player, filter);
                level.playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1f, 0.8f);
            }
            return InteractionResult.SUCCESS;
        }
        return null;
    }
}
