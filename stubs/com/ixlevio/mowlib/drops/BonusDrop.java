// Replacement of mowlib's BonusDrop, written from the mod's calls.
package com.ixlevio.mowlib.drops;

import java.util.function.Supplier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/** An extra drop, at {@code chance}, when a block in {@code blocks} is broken with a tool in {@code tools}. */
public record BonusDrop(TagKey<Item> tools, TagKey<Block> blocks, float chance, Supplier<ItemStack> drop) {
    public static BonusDrop of(TagKey<Item> tools, TagKey<Block> blocks, float chance, Supplier<ItemStack> drop) {
        return new BonusDrop(tools, blocks, chance, drop);
    }
}
