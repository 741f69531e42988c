// Replacement of mowlib's CompactingChains, written from the mod's calls (a plain table of vanilla chains).
package com.ixlevio.mowlib.compacting;

import com.ixlevio.mowlib.filter.HeldFilters;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.transfer.item.ItemResource;
import org.jetbrains.annotations.Nullable;

/** Compacting chains, smallest tier first (nugget - ingot - block), from a table of vanilla 3x3 and 2x2 recipes. */
public final class CompactingChains {
    /** The most tiers a chain has. */
    public static final int MAX_TIERS = 3;

    /** Item ids from small to large, then how many of each tier make one of the next. */
    private static final String[][] TABLE = {
            {"iron_nugget", "iron_ingot", "iron_block", "9", "9"},
            {"gold_nugget", "gold_ingot", "gold_block", "9", "9"},
            {"copper_nugget", "copper_ingot", "copper_block", "9", "9"},
            {"netherite_ingot", "netherite_block", "9"},
            {"diamond", "diamond_block", "9"},
            {"emerald", "emerald_block", "9"},
            {"lapis_lazuli", "lapis_block", "9"},
            {"redstone", "redstone_block", "9"},
            {"coal", "coal_block", "9"},
            {"raw_iron", "raw_iron_block", "9"},
            {"raw_gold", "raw_gold_block", "9"},
            {"raw_copper", "raw_copper_block", "9"},
            {"slime_ball", "slime_block", "9"},
            {"wheat", "hay_block", "9"},
            {"bone_meal", "bone_block", "9"},
            {"dried_kelp", "dried_kelp_block", "9"},
            {"quartz", "quartz_block", "4"},
            {"amethyst_shard", "amethyst_block", "4"},
            {"clay_ball", "clay", "4"},
            {"glowstone_dust", "glowstone", "4"},
    };

    private static List<Chain> chains;

    private CompactingChains() {}

    /** A chain from the smallest tier up; {@code ratios.get(i)} of tier i make one of tier i + 1. */
    public record Chain(List<Item> tiers, List<Integer> ratios) {
        public Item base() { return tiers.getFirst(); }

        /** How many base items one item of {@code tier} is. */
        public long unitsPer(int tier) {
            long units = 1;
            for (int i = 0; i < tier; i++) units *= ratios.get(i);
            return units;
        }
    }

    /** The chain holding {@code item}, if any (only tables whose items all exist count). */
    @Nullable
    public static synchronized Chain chainOf(Item item) {
        if (chains == null) chains = resolve();
        for (Chain chain : chains) if (chain.tiers().contains(item)) return chain;
        return null;
    }

    private static List<Chain> resolve() {
        List<Chain> found = new ArrayList<>();
        for (String[] row : TABLE) {
            int tiers = (row.length + 1) / 2;
            List<Item> items = new ArrayList<>();
            List<Integer> ratios = new ArrayList<>();
            for (int i = 0; i < tiers; i++) {
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(row[i]));
                if (item != null && item != Items.AIR) items.add(item);
            }
            for (int i = tiers; i < row.length; i++) ratios.add(Integer.parseInt(row[i]));
            if (items.size() == tiers) found.add(new Chain(List.copyOf(items), List.copyOf(ratios)));
        }
        return found;
    }

    /** Whether a book holding {@code filter} takes {@code chain}: no filter, or the filter allows one of its tiers. */
    public static boolean filterAllows(ItemStack filter, Chain chain) {
        if (filter.isEmpty()) return true;
        for (Item tier : chain.tiers()) if (HeldFilters.allows(filter, ItemResource.of(tier))) return true;
        return false;
    }
}
