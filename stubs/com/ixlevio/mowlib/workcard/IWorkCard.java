// Replacement of mowlib's IWorkCard, written from the mod's calls.
package com.ixlevio.mowlib.workcard;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

/** An item naming an area or a list of locations for a {@link IWorkCardHolder}. */
public interface IWorkCard {
    WorkCardType getWorkCardType();

    /** The positions the card names, limited by the holder's size and {@code range}. */
    List<BlockPos> getPositions(ItemStack card, IWorkCardHolder holder, int range);
}
