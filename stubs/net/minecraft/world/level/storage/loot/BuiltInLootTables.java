// Stand-in of Minecraft's BuiltInLootTables: the loot table keys Bibliomania names.
package net.minecraft.world.level.storage.loot;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class BuiltInLootTables {
    public static final ResourceKey<LootTable> PIGLIN_BARTERING = ResourceKey.create(Registries.LOOT_TABLE, Identifier.withDefaultNamespace("gameplay/piglin_bartering"));
}
