/*
 * Declares the mod's item, block and entity-type tag keys, each in the mod's namespace. Code can
 * then test stacks, blocks and entities against tags whose members come from data files.
 */
package com.ixlevio.bibliomania;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class BibliomaniaTags
{
    public static final TagKey<Item> KNIVES = item("knives");
    public static final TagKey<Item> STORAGE_BOOKS = item("storage_books");
    // Books the library shelf accepts
    public static final TagKey<Item> LIBRARY_SHELF_BOOKS = item("library_shelf_books");
    public static final TagKey<Item> THICK_ON_SHELF = item("thick_on_shelf");
    /**
     * The slash stays part of the path, giving the key bibliomania:mineable/knife.
     */
    public static final TagKey<Block> MINEABLE_WITH_KNIFE = block("mineable/knife");
    public static final TagKey<Block> GRASS_FIBER_PLANTS = block("grass_fiber_plants");

    /**
     * Turns a bare path such as knives into bibliomania:knives. The registry key decides which
     * registry the tag is looked up in.
     */
    private static TagKey<Item> item(String name)
    {
        return TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath(
                BibliomaniaReferences.MODID, name));
    }

    private static TagKey<Block> block(String name)
    {
        return TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath(
                BibliomaniaReferences.MODID, name));
    }

    /**
     * Built inline because neither helper below covers entity types.
     */
    public static final TagKey<EntityType<?>> MOB_BOOK_NO_SHEAR = TagKey.create(
            Registries.ENTITY_TYPE,
            Identifier.fromNamespaceAndPath(BibliomaniaReferences.MODID, "mob_book_no_shear"));
}
