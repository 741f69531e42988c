// Stand-in of Minecraft's ItemUtils: only what Bibliomania calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.player.Player;

public final class ItemUtils {
    private ItemUtils() {}

    /**
     * Swaps one of {@code empty} for {@code filled}: the hand gets the filled stack when that was the last one,
     * otherwise the filled stack goes to the inventory (or drops). Infinite-material players keep the empty one.
     */
    public static ItemStack createFilledResult(ItemStack empty, Player player, ItemStack filled) {
        if (player.hasInfiniteMaterials()) {
            if (!player.getInventory().add(filled)) player.drop(filled, false);
            return empty;
        }
        empty.consume(1, player);
        if (empty.isEmpty()) return filled;
        if (!player.getInventory().add(filled)) player.drop(filled, false);
        return empty;
    }
}
