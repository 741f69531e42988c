// Replacement of mowlib's ReadingSight, written from the mod's calls.
package com.ixlevio.mowlib.reading;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Who can read: a player wearing reading glasses (an item in #mowlib:reading_glasses, or named reading_glasses). */
public final class ReadingSight {
    public static final TagKey<Item> READING_GLASSES = TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("mowlib", "reading_glasses"));

    private ReadingSight() {}

    public static boolean canRead(Player player) {
        ItemStack head = player.getItemBySlot(EquipmentSlot.HEAD);
        if (head.isEmpty()) return false;
        if (head.is(READING_GLASSES)) return true;
        Identifier id = BuiltInRegistries.ITEM.getKey(head.getItem());
        return id != null && id.getPath().equals("reading_glasses");
    }
}
