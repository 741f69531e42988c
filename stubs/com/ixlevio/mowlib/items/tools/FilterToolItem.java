// Replacement of mowlib's FilterToolItem, written from the mod's calls.
package com.ixlevio.mowlib.items.tools;

import com.ixlevio.mowlib.registry.MowLibDataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

/**
 * The filter tool. Used in the air it is set to the item in the other hand (HELD_FILTER on the
 * tool), or cleared when the other hand is empty; see HeldFilters for what it allows.
 */
public class FilterToolItem extends Item {
    public FilterToolItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack tool = player.getItemInHand(hand);
        ItemStack sample = player.getItemInHand(hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        if (!level.isClientSide()) {
            if (sample.isEmpty()) tool.remove(MowLibDataComponents.HELD_FILTER.get());
            else tool.set(MowLibDataComponents.HELD_FILTER.get(), ItemStackTemplate.fromNonEmptyStack(sample.copyWithCount(1)));
        }
        return InteractionResult.SUCCESS;
    }
}
