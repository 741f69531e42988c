// Stand-in of Minecraft's LootTable: pools of weighted entries with count ranges and conditions, rolled with the level's random.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    /** An item (by id, resolved when rolled; unknown ids give nothing) with a weight, a count range, a condition and a function applied to the rolled stack. */
    public record Entry(Identifier item, int weight, int min, int max, Predicate<LootParams> when, BiConsumer<ItemStack, LootParams> function) {
        public Entry(Identifier item, int weight, int min, int max, Predicate<LootParams> when) { this(item, weight, min, max, when, (stack, params) -> {}); }
        public Entry(Identifier item, int weight, int min, int max) { this(item, weight, min, max, params -> true); }
    }

    /** Rolls {@code rolls} times; each roll picks one of the entries whose condition holds, by weight. */
    public record Pool(int rolls, List<Entry> entries) {}

    private final List<Pool> pools;

    public LootTable(List<Pool> pools) { this.pools = List.copyOf(pools); }

    public List<ItemStack> getRandomItems(LootParams params) {
        RandomSource random = params.getLevel().getRandom();
        List<ItemStack> items = new ArrayList<>();
        for (Pool pool : pools) {
            List<Entry> open = pool.entries().stream().filter(entry -> entry.when().test(params)).toList();
            int total = open.stream().mapToInt(Entry::weight).sum();
            for (int roll = 0; roll < pool.rolls() && total > 0; roll++) {
                int pick = random.nextInt(total);
                for (Entry entry : open) {
                    pick -= entry.weight();
                    if (pick >= 0) continue;
                    Item item = BuiltInRegistries.ITEM.getValue(entry.item());
                    int count = entry.min() + random.nextInt(entry.max() - entry.min() + 1);
                    if (item == null || item == Items.AIR || count <= 0) break;
                    ItemStack stack = new ItemStack(item, count);
                    entry.function().accept(stack, params);
                    items.add(stack);
                    break;
                }
            }
        }
        return items;
    }
}
