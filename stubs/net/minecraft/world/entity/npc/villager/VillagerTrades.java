// Stand-in of Minecraft's villager trade lists: a short plain table per profession level, and the wandering trader's.
package net.minecraft.world.entity.npc.villager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;

public final class VillagerTrades {
    /** Per profession, one entry per level (1 to 5): trades "cost count > result count", separated by ",". */
    private static final Map<String, String[]> TABLE = Map.of(
            "farmer", new String[]{"wheat 20>emerald 1,emerald 1>bread 6", "pumpkin 6>emerald 1,emerald 1>apple 4",
                    "melon 4>emerald 1,emerald 3>cookie 18", "emerald 1>cake 1", "emerald 3>golden_carrot 3"},
            "librarian", new String[]{"paper 24>emerald 1,emerald 9>bookshelf 1", "book 4>emerald 1,emerald 1>lantern 1",
                    "ink_sac 5>emerald 1,emerald 1>glass 4", "writable_book 2>emerald 1,emerald 5>clock 1", "emerald 20>name_tag 1"},
            "cleric", new String[]{"rotten_flesh 32>emerald 1,emerald 1>redstone 2", "gold_ingot 3>emerald 1,emerald 1>lapis_lazuli 1",
                    "rabbit_foot 2>emerald 1,emerald 4>glowstone 1", "glass_bottle 9>emerald 1,emerald 5>ender_pearl 1", "emerald 3>experience_bottle 1"},
            "toolsmith", new String[]{"coal 15>emerald 1,emerald 1>stone_axe 1", "iron_ingot 4>emerald 1,emerald 36>bell 1",
                    "flint 30>emerald 1,emerald 8>iron_pickaxe 1", "diamond 1>emerald 1,emerald 17>diamond_shovel 1", "emerald 18>diamond_pickaxe 1"},
            "shepherd", new String[]{"white_wool 18>emerald 1,emerald 2>shears 1", "black_wool 18>emerald 1,emerald 1>white_wool 1",
                    "yellow_dye 12>emerald 1,emerald 3>white_bed 1", "brown_dye 12>emerald 1,emerald 2>white_banner 1", "emerald 2>painting 3"},
            "leatherworker", new String[]{"leather 6>emerald 1,flint 26>emerald 1", "string 14>emerald 1,emerald 2>leather 3",
                    "rabbit_foot 4>emerald 1,emerald 1>string 6", "emerald 4>name_tag 1", "emerald 1>flint 12"});
    private static final String WANDERING = "emerald 1>sea_pickle 1,emerald 1>slime_ball 1,emerald 1>glowstone 1,emerald 3>nautilus_shell 1,"
            + "emerald 1>fern 1,emerald 1>sugar_cane 1,emerald 1>pumpkin 1,emerald 5>blue_ice 1";

    private VillagerTrades() {}

    /** The offers a trader rolls now: a villager's for its current level (two at most), a wandering trader's five. */
    static List<MerchantOffer> roll(AbstractVillager trader, RandomSource random) {
        List<MerchantOffer> all = new ArrayList<>();
        int pick;
        if (trader instanceof Villager villager) {
            VillagerData data = villager.getVillagerData();
            String[] levels = data.profession().unwrapKey().<String[]>map(k -> TABLE.get(k.identifier().getPath())).orElse(null);
            if (levels == null || data.level() < 1 || data.level() > levels.length) return all;
            parse(levels[data.level() - 1], all, 2 + data.level() * 5);
            pick = 2;
        } else {
            parse(WANDERING, all, 1);
            pick = 5;
        }
        while (all.size() > pick) all.remove(random.nextInt(all.size()));
        return all;
    }

    private static void parse(String trades, List<MerchantOffer> into, int xp) {
        for (String trade : trades.split(",")) {
            String[] sides = trade.split(">"), cost = sides[0].split(" "), result = sides[1].split(" ");
            Optional<Item> costItem = item(cost[0]), resultItem = item(result[0]);
            if (costItem.isEmpty() || resultItem.isEmpty()) continue;
            // Every offer here gets 12 uses and a 0.05 price multiplier, whereas Minecraft's trade
            // listings set the use count per trade and give some trades a larger multiplier.
            into.add(new MerchantOffer(new ItemCost(costItem.get(), Integer.parseInt(cost[1])), Optional.empty(),
                    new ItemStack(resultItem.get(), Integer.parseInt(result[1])), 12, xp, 0.05F));
        }
    }

    private static Optional<Item> item(String id) {
        return BuiltInRegistries.ITEM.getOptional(Identifier.withDefaultNamespace(id));
    }
}
