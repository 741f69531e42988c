// Stand-in of NeoForge's IShearable: creatures that can be sheared for items.
package net.neoforged.neoforge.common;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface IShearable {
    boolean isShearable(Player player, ItemStack item, Level level, BlockPos pos);

    List<ItemStack> onSheared(Player player, ItemStack item, Level level, BlockPos pos);
}
