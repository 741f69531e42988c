// Replacement of mowlib's IReadableItem, written from the mod's calls.
package com.ixlevio.mowlib.reading;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/** An item that gives its own reading paper; null reads as its tooltip. */
public interface IReadableItem {
    @Nullable
    ReadingPaper read(ItemStack stack, Level level, Player player);
}
