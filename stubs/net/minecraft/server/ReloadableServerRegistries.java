// Stand-in of Minecraft's ReloadableServerRegistries: the loot tables the stand-in holds (plain vanilla facts, short lists),
// and those the start loads from the data.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java.util.function.Predicate;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.SeaPickleBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.LootTable.Entry;
import net.minecraft.world.level.storage.loot.LootTable.Pool;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public class ReloadableServerRegistries {
    public static class Holder {
        private final Map<ResourceKey<LootTable>, LootTable> lootTables = new HashMap<>();

        public Holder() {
            // Nine of Minecraft's bartering entries; its table also has enchanted books, iron
            // boots, potions, fire charges, nether bricks, spectral arrows and blackstone.
            lootTables.put(BuiltInLootTables.PIGLIN_BARTERING, new LootTable(List.of(new Pool(1, List.of(
                    entry("ender_pearl", 10, 2, 4), entry("string", 20, 3, 9), entry("quartz", 20, 5, 12),
                    entry("obsidian", 40, 1, 1), entry("crying_obsidian", 40, 1, 3), entry("leather", 40, 2, 4),
                    entry("soul_sand", 40, 2, 8), entry("gravel", 40, 8, 16), entry("iron_nugget", 10, 10, 36))))));
            crop("wheat", "wheat", 1, 1, "wheat_seeds", 4);
            crop("beetroots", "beetroot", 1, 1, "beetroot_seeds", 4);
            crop("carrots", "carrot", 2, 5, "carrot", 0);
            crop("potatoes", "potato", 2, 5, "potato", 0);
            // Minecraft's table also drops the leaves to shears or silk touch and rolls sapling,
            // stick and apple as separate chances.
            block("oak_leaves", new Pool(1, List.of(entry("oak_sapling", 10, 1, 1), entry("stick", 4, 1, 2), entry("apple", 1, 1, 1), entry("air", 185, 0, 0))));
            // Raw items only: Minecraft's tables give cooked meat to animals dying on fire and add
            // rare drops such as the wither skeleton skull.
            entity("zombie", pool(entry("rotten_flesh", 1, 0, 2)));
            entity("skeleton", pool(entry("bone", 1, 0, 2)), pool(entry("arrow", 1, 0, 2)));
            entity("wither_skeleton", pool(entry("coal", 1, 0, 1)), pool(entry("bone", 1, 0, 2)));
            entity("creeper", pool(entry("gunpowder", 1, 0, 2)));
            List<Entry> wool = new ArrayList<>();
            for (DyeColor color : DyeColor.values())
                wool.add(new Entry(Identifier.withDefaultNamespace(color.getName() + "_wool"), 1, 1, 1, params ->
                        params.getOptionalParameter(LootContextParams.THIS_ENTITY) instanceof Sheep sheep && !sheep.isSheared() && sheep.getColor() == color));
            entity("sheep", pool(entry("mutton", 1, 1, 2)), new Pool(1, wool));
            entity("cow", pool(entry("leather", 1, 0, 2)), pool(entry("beef", 1, 1, 3)));
            entity("pig", pool(entry("porkchop", 1, 1, 3)));
            entity("chicken", pool(entry("feather", 1, 0, 2)), pool(entry("chicken", 1, 1, 1)));
            block("short_grass", new Pool(1, List.of(entry("wheat_seeds", 1, 1, 1), entry("air", 7, 0, 0))));
            // Always drops here; Minecraft's twisting and weeping vine plants drop only to shears,
            // silk touch or about a one-in-three chance.
            for (String plant : List.of("kelp", "twisting_vines", "weeping_vines")) block(plant + "_plant", pool(entry(plant, 1, 1, 1)));
            block("chorus_plant", pool(entry("chorus_fruit", 1, 0, 1)));
            List<Entry> pickles = new ArrayList<>();
            for (int n = 1; n <= 4; n++) {
                int count = n;
                pickles.add(new Entry(Identifier.withDefaultNamespace("sea_pickle"), 1, count, count, params ->
                        params.getOptionalParameter(LootContextParams.BLOCK_STATE).getValue(SeaPickleBlock.PICKLES) == count));
            }
            block("sea_pickle", new Pool(1, pickles));
        }

        private static Entry entry(String item, int weight, int min, int max) {
            return new Entry(Identifier.withDefaultNamespace(item), weight, min, max);
        }

        /** A ripe crop gives its produce and 1 to {@code maxSeeds} seeds (none when 0); an unripe one its seed. */
        private void crop(String block, String produce, int min, int max, String seed, int maxSeeds) {
            Predicate<LootParams> ripe = params -> {
                BlockState state = params.getOptionalParameter(LootContextParams.BLOCK_STATE);
                return state != null && state.getBlock() instanceof CropBlock crop && crop.isMaxAge(state);
            };
            Identifier seedId = Identifier.withDefaultNamespace(seed);
            block(block, new Pool(1, List.of(new Entry(Identifier.withDefaultNamespace(produce), 1, min, max, ripe),
                    new Entry(seedId, 1, 1, 1, ripe.negate()))),
                    new Pool(maxSeeds > 0 ? 1 : 0, List.of(new Entry(seedId, 1, 1, Math.max(1, maxSeeds), ripe))));
        }

        private static Pool pool(Entry entry) { return new Pool(1, List.of(entry)); }

        private void entity(String type, Pool... pools) {
            lootTables.put(ResourceKey.create(Registries.LOOT_TABLE, Identifier.withDefaultNamespace("entities/" + type)), new LootTable(List.of(pools)));
        }

        private void block(String block, Pool... pools) {
            lootTables.put(ResourceKey.create(Registries.LOOT_TABLE, Identifier.withDefaultNamespace("blocks/" + block)), new LootTable(List.of(pools)));
        }

        /** The table under the key, or EMPTY when the host holds none. */
        public LootTable getLootTable(ResourceKey<LootTable> key) { return lootTables.getOrDefault(key, LootTable.EMPTY); }

        /** Host member: adds or replaces a table (block drops, test data). */
        public void register(ResourceKey<LootTable> key, LootTable table) { lootTables.put(key, table); }
    }
}
