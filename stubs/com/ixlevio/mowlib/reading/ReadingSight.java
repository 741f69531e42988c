// Replacement of mowlib's ReadingSight, written from the mod's calls.
package com.ixlevio.mowlib.reading;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

/** Who can read: a player wearing reading glasses (an item in #mowlib:reading_glasses, which mods fill). */
public final class ReadingSight {
    public static final TagKey<Item> READING_GLASSES = TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("mowlib", "reading_glasses"));

    private ReadingSight() {}

    public static boolean canRead(Player player) {
        return player.getItemBySlot(EquipmentSlot.HEAD).is(READING_GLASSES);
    }
}
