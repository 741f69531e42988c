// Replacement of mowlib's work card, written from the mod's calls: an item naming an area, marked by using it on two blocks.
package com.ixlevio.mowlib.workcard;

import com.ixlevio.mowlib.registry.MowLibDataComponents;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

public class WorkCardItem extends Item implements IWorkCard {
    public WorkCardItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public WorkCardType getWorkCardType() {
        return WorkCardType.AREA;
    }

    /** The first use marks one corner, the next the opposite one; a use after that starts a new area. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        ItemStack card = context.getItemInHand();
        List<BlockPos> corners = card.getOrDefault(MowLibDataComponents.WORK_AREA.get(), List.of());
        BlockPos clicked = context.getClickedPos().immutable();
        if (!context.getLevel().isClientSide())
            card.set(MowLibDataComponents.WORK_AREA.get(), corners.size() == 1 ? List.of(corners.getFirst(), clicked) : List.of(clicked));
        return InteractionResult.SUCCESS;
    }

    /** Every position of the marked box; none while it is unfinished or any side is longer than the holder's size or 2 * range + 1. */
    @Override
    public List<BlockPos> getPositions(ItemStack card, IWorkCardHolder holder, int range) {
        List<BlockPos> corners = card.getOrDefault(MowLibDataComponents.WORK_AREA.get(), List.of());
        if (corners.size() < 2) return List.of();
        BlockPos a = corners.get(0), b = corners.get(1);
        int limit = Math.min(holder.getMaxAreaSize(), 2 * range + 1);
        if (Math.abs(a.getX() - b.getX()) >= limit || Math.abs(a.getY() - b.getY()) >= limit || Math.abs(a.getZ() - b.getZ()) >= limit)
            return List.of();
        List<BlockPos> positions = new ArrayList<>();
        for (int x = Math.min(a.getX(), b.getX()); x <= Math.max(a.getX(), b.getX()); x++)
            for (int y = Math.min(a.getY(), b.getY()); y <= Math.max(a.getY(), b.getY()); y++)
                for (int z = Math.min(a.getZ(), b.getZ()); z <= Math.max(a.getZ(), b.getZ()); z++)
                    positions.add(new BlockPos(x, y, z));
        return positions;
    }
}
