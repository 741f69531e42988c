// Stand-in of Minecraft's MerchantOffer: one trade with its prices, result, uses and price changes.
package net.minecraft.world.item.trading;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    /**
     * Reads and writes neither demand nor rewardExp; Minecraft's codec keeps both.
     */
    public static final Codec<MerchantOffer> CODEC = RecordCodecBuilder.create(i -> i.group(
            ItemCost.CODEC.fieldOf("buy").forGetter(o -> o.baseCostA),
            ItemCost.CODEC.optionalFieldOf("buyB").forGetter(o -> o.costB),
            ItemStack.CODEC.fieldOf("sell").forGetter(o -> o.result),
            Codec.INT.optionalFieldOf("uses", 0).forGetter(o -> o.uses),
            Codec.INT.optionalFieldOf("maxUses", 4).forGetter(o -> o.maxUses),
            Codec.INT.optionalFieldOf("xp", 1).forGetter(o -> o.xp),
            Codec.FLOAT.optionalFieldOf("priceMultiplier", 0.0F).forGetter(o -> o.priceMultiplier),
            Codec.INT.optionalFieldOf("specialPrice", 0).forGetter(o -> o.specialPriceDiff)
    ).apply(i, MerchantOffer::new));

    private final ItemCost baseCostA;
    private final Optional<ItemCost> costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private final int xp;
    private final float priceMultiplier;
    private int specialPriceDiff;

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA, costB, result, 0, maxUses, xp, priceMultiplier, 0);
    }

    private MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int uses, int maxUses, int xp,
            float priceMultiplier, int specialPriceDiff) {
        this.baseCostA = baseCostA;
        this.costB = costB;
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
        this.specialPriceDiff = specialPriceDiff;
    }

    public MerchantOffer copy() {
        return new MerchantOffer(baseCostA, costB, result.copy(), uses, maxUses, xp, priceMultiplier, specialPriceDiff);
    }

    public ItemCost getItemCostA() { return baseCostA; }

    public Optional<ItemCost> getItemCostB() { return costB; }

    public ItemStack getBaseCostA() { return baseCostA.itemStack(); }

    /** The first price after the special price change, between 1 and a full stack. */
    public ItemStack getCostA() {
        ItemStack cost = baseCostA.itemStack();
        // There is no demand term: Minecraft adds floor(count × demand × priceMultiplier) before
        // clamping, so here priceMultiplier never changes the price. A count of 10 with special
        // price −3 gives 7.
        cost.setCount(Math.clamp(baseCostA.count() + specialPriceDiff, 1, cost.getMaxStackSize()));
        return cost;
    }

    public ItemStack getCostB() { return costB.map(ItemCost::itemStack).orElse(ItemStack.EMPTY); }

    public ItemStack getResult() { return result; }

    public ItemStack assemble() { return result.copy(); }

    public int getUses() { return uses; }

    public int getMaxUses() { return maxUses; }

    public void increaseUses() { uses++; }

    public void resetUses() { uses = 0; }

    public boolean isOutOfStock() { return uses >= maxUses; }

    public int getXp() { return xp; }

    public int getSpecialPriceDiff() { return specialPriceDiff; }

    public void setSpecialPriceDiff(int diff) { specialPriceDiff = diff; }
}
