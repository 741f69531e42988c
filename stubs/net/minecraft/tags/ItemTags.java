// Stand-in of Minecraft's ItemTags: the vanilla item tags Bibliomania names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/**
 * Only four vanilla item tags exist here; Minecraft's ItemTags declares many more.
 */
public final class ItemTags {
    private ItemTags() {}

    public static final TagKey<Item> AXES = create("axes");
    public static final TagKey<Item> SWORDS = create("swords");
    public static final TagKey<Item> REPAIRS_GOLD_ARMOR = create("repairs_gold_armor");
    public static final TagKey<Item> BOOKSHELF_BOOKS = create("bookshelf_books");

    private static TagKey<Item> create(String name) { return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name)); }
}
