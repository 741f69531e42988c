package com.ixlevio.bibliomania.Items;

import com.ixlevio.bibliomania.Blocks.Library.LibraryPriority;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/**
 * The Priority Scroll -- right-click raises a library block's priority; the left-click that
 * lowers it is in PriorityEvents.
 */
public class PriorityScrollItem extends Item
{
    public PriorityScrollItem(Properties properties)
    {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context)
    {
        Player player = context.getPlayer();
        if (player == null || !LibraryPriority.hasPriority(context.getLevel(), context.getClickedPos()))
            return InteractionResult.PASS;

        // The value changes only on the server; the client just swings.
        if (context.getLevel() instanceof ServerLevel level)
            LibraryPriority.adjust(level, context.getClickedPos(), LibraryPriority.step(player), player);
        return InteractionResult.SUCCESS;
    }
}
