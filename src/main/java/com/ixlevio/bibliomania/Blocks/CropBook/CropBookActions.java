package com.ixlevio.bibliomania.Blocks.CropBook;

import com.ixlevio.bibliomania.ServerConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * The crop book's gameplay rules, computed on {@link CropContents} without touching the world (the per-crop rules live
 * in {@link CropProfile}).
 */
public final class CropBookActions {

    private CropBookActions() {}

    /**
     * Handle a stack used on the book: boost and yield items first, then a soil block into an empty book, then a
     * plantable seed.
     *
     * @return the new contents, or {@code null} if the stack doesn't fit
     */
    @Nullable
    public static CropContents insert(CropContents contents, ItemStack stack) {
        // An empty stack never fits.
        if (stack.isEmpty()) return null;
        // Boost and yield items are checked before soil and seed, so even a soil-less book takes
        // them.
        if (ServerConfig.isCropBoostItem(stack)) {
            return contents.withBoost();
        }
        if (ServerConfig.isCropYieldItem(stack)) {
            return contents.withYield();
        }
        // While there is no soil, only a block whose block CropSoils accepts fits, and seeds are
        // refused.
        if (contents.soil().isEmpty()) {
            Block soil = stack.getItem() instanceof BlockItem blockItem && CropSoils.isSoil(blockItem.getBlock())
                    ? blockItem.getBlock()
                    : null;
            return soil == null ? null : contents.withSoil(soil);
        }
        // Seeds are checked only once soil is present.
        return contents.canPlant(stack.getItem()) ? contents.withSeed(stack.getItem()) : null;
    }

    /**
     * The item shown on top of the book: the dead variant when the profile has one and the book is dry, else the seed,
     * else the soil.
     */
    public static ItemStack topItem(CropContents contents) {
        CropProfile profile = contents.profile();
        // A dry book with a dead variant shows that variant even when a seed is planted.
        if (profile != null && profile.dead() != null && !contents.water()) return new ItemStack(profile.dead().getBlock());
        if (contents.seed().isPresent()) return new ItemStack(contents.seed().get());
        return contents.soil().map(ItemStack::new).orElse(ItemStack.EMPTY);
    }

    public static boolean isWaterBucket(ItemStack stack) {return stack.is(Items.WATER_BUCKET);}
    public static boolean isEmptyBucket(ItemStack stack) {return stack.is(Items.BUCKET);}

    /**
     * Water a dry book from a water bucket, or drain a wet one into an empty bucket.
     *
     * @return the new contents, or {@code null} if the bucket does nothing
     */
    @Nullable
    public static CropContents useBucket(CropContents contents, ItemStack bucket) {
        // A water bucket on a wet book, an empty bucket on a dry book, or any other item returns
        // null.
        if (isWaterBucket(bucket) && !contents.water()) return contents.withWater(true);
        if (isEmptyBucket(bucket) && contents.water()) return contents.withWater(false);
        return null;
    }

    /** The bucket the player gets back after {@link #useBucket}. */
    public static ItemStack bucketAfter(ItemStack bucket) {return new ItemStack(isWaterBucket(bucket) ? Items.BUCKET : Items.WATER_BUCKET);}

    /** Whether the crop needs water and the book is dry. */
    public static boolean needsWater(CropContents contents) {
        CropProfile profile = contents.profile();
        return profile != null && profile.water() && !contents.water();
    }

    public static boolean isBoneMeal(ItemStack stack) {return stack.is(Items.BONE_MEAL);}

    /**
     * The chance a growth roll advances this book: the tree or crop base chance, scaled by the crop's speed and the
     * boost percentage per boost, capped at 1.
     */
    public static float growChance(CropContents contents) {
        // Each boost adds the percentage linearly, so 2 boosts at 25 percent give boostFactor 1 + 2 * 25
        // / 100 = 1.5. The float cast keeps the division in floating point.
        float boostFactor = 1f + contents.boosts() * (float) ServerConfig.cropBoostPercent() / 100f;
        CropProfile profile = contents.profile();
        float base = profile != null && profile.tree() != null ? ServerConfig.treeGrowChance() : ServerConfig.cropGrowChance();
        // With base 0.5, speed 2 and boostFactor 1.5 the product is 1.5, capped to 1, so every roll
        // advances.
        return Math.min(1f, base * contents.speed() * boostFactor);
    }

    /**
     * The configured inventory interval in ticks, shortened by the boost percentage once per boost, never below 20.
     */
    public static int inventoryInterval(CropContents contents) {
        // Each boost removes the percentage of what remains. At 25 percent with 2 boosts the
        // factor is 0.75^2 = 0.5625, so 200 ticks become round(112.5) = 113. A factor at or below
        // zero ends at the floor of 20.
        double factor = Math.pow(1d - ServerConfig.cropBoostPercent() / 100d, contents.boosts());
        return (int) Math.max(20L,
                Math.round(ServerConfig.cropInventoryInterval() * factor));
    }

    /**
     * Try to advance one stage.
     *
     * @return the new contents on success, {@code null} otherwise (nothing to grow, or the roll failed)
     */
    @Nullable
    public static CropContents tryGrow(CropContents contents, RandomSource random) {
        CropProfile profile = contents.profile();
        // Nothing grows when unplanted, already grown or without a profile.
        if (!contents.planted() || contents.grown() || profile == null) return null;
        // flowers don't grow in stages, and dry crops that need water don't grow
        if (profile.flower() || needsWater(contents)) return null;
        // nextFloat is in [0, 1), so a chance of 1 always passes and a chance of 0 never does.
        if (random.nextFloat() >= growChance(contents)) return null;
        return nextStage(contents, profile, random);
    }

    private static CropContents nextStage(CropContents contents, CropProfile profile, RandomSource random) {
        // The stage is not bounded here. Both callers check grown() before reaching this step.
        CropContents next = contents.withStage(contents.stage() + 1);
        // trees pick a random leaf variant
        if (profile.tree() != null) next = next.withVariant(random.nextInt(profile.tree().leafOptions().size()));
        return next;
    }

    /**
     * What bone meal does to a crop book.
     *
     * @param contents the contents after the meal
     * @param drops    items to pop at the block
     */
    public record BoneMeal(CropContents contents, List<ItemStack> drops) {}

    /**
     * Apply bone meal to a book. A dry crop with a dead variant drops that variant, a flower drops its seed, trees only
     * grow if they pass {@code treeBoneMealChance}, other crops grow one stage.
     *
     * @return the change to commit, or {@code null} if bone meal does nothing (unplanted, dry, or fully grown)
     */
    @Nullable
    public static BoneMeal boneMeal(CropContents contents, RandomSource random) {
        CropProfile profile = contents.profile();
        if (!contents.planted() || profile == null) return null;
        // This runs before the water check, so a dry crop with a dead variant drops it instead of
        // doing nothing. The contents stay unchanged.
        if (profile.dead() != null && !contents.water()) {
            return new BoneMeal(contents, List.of(new ItemStack(profile.dead().getBlock())));
        }
        if (needsWater(contents)) return null;
        // A flower drops its seed on every meal, whatever its stage, and its contents stay
        // unchanged.
        if (profile.flower()) {
            return new BoneMeal(contents, List.of(new ItemStack(profile.seed())));
        }
        if (contents.grown()) return null;
        // A failed tree roll still returns a result, so the caller spends the bone meal.
        if (profile.tree() != null && random.nextFloat() >= ServerConfig.treeBoneMealChance()) {
            // the meal is spent without growth
            return new BoneMeal(contents, List.of());
        }
        return new BoneMeal(nextStage(contents, profile, random), List.of());
    }

    /**
     * The drops of a grown crop, scaled by its yield multiplier; empty if nothing is grown.
     */
    public static List<ItemStack> harvest(ServerLevel level, CropContents contents, BlockPos pos,
                                          ItemStack tool, @Nullable Entity harvester) {
        return harvest(level, contents, pos, tool, harvester, false);
    }

    /**
     * As {@link #harvest(ServerLevel, CropContents, BlockPos, ItemStack, Entity)}, with {@code stripped} passed on to
     * the profile's drops for trees.
     */
    public static List<ItemStack> harvest(ServerLevel level, CropContents contents, BlockPos pos,
                                          ItemStack tool, @Nullable Entity harvester, boolean stripped) {
        CropProfile profile = contents.profile();
        if (profile == null || !contents.grown()) return List.of();
        // The stripped flag reaches the drops only for trees.
        List<ItemStack> harvested = profile.drops(level, pos, tool, harvester, stripped && profile.tree() != null, contents.variant());
        double multiplier = yieldMultiplier(contents);
        // At exactly 1 the drops are returned as they are, with no random draws.
        if (multiplier == 1d) return harvested;
        // random rounding keeps the expected yield exact; counts are split into stacks of at most max size
        List<ItemStack> expanded = new ArrayList<>();
        for (ItemStack stack : harvested) {
            double amount = stack.getCount() * multiplier;
            // Count 3 with multiplier 1.5 gives 4.5, so 4 or 5 items, each with even odds.
            int count = (int) Math.floor(amount) + (level.getRandom().nextDouble() < amount - Math.floor(amount) ? 1 : 0);
            while (count > 0) {
                // 150 items with max size 64 become stacks of 64, 64 and 22.
                int pile = Math.min(count, stack.getMaxStackSize());
                expanded.add(stack.copyWithCount(pile));
                count -= pile;
            }
        }
        return expanded;
    }

    /** {@code 1 + yields * yield-percent / 100}. */
    public static double yieldMultiplier(CropContents contents) {
        // 3 yields at 20 percent give 1 + 3 * 20 / 100 = 1.6.
        return 1d + contents.yields() * ServerConfig.cropYieldPercent() / 100d;
    }
}
