package com.ixlevio.bibliomania;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Server config: how long books take, and what their upgrade items do.
 *
 * <p>Role: read-through accessors so systems can ask for a value without knowing where it lives, and the defaults are the defaults until the config has been loaded.</p>
 */
public final class ServerConfig {

    /**
     * This class only holds static config values and is never instantiated.
     */
    private ServerConfig() {
    }

    /**
     * All values hang off this one builder in textual order, and the static blocks between fields
     * open and close the config sections. Moving a field past one of those blocks moves its key
     * into another section, and any settings players already saved under the old path are no
     * longer read.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // The Bestiary
    static { BUILDER.push("bestiary"); }

    private static final ModConfigSpec.IntValue BREEDING_COOLDOWN = BUILDER
            .comment("Ticks a Bestiary waits between breedings (babies grow up when it ends). Default 6000 = 5 minutes.")
            .defineInRange("breedingCooldown", 6_000, 20, Integer.MAX_VALUE);
    private static final ModConfigSpec.IntValue DROP_INTERVAL = BUILDER
            .comment("Ticks between egg laying / shedding for mobs in a Bestiary (chickens, armadillos...). Default 9000 = 7.5 minutes.")
            .defineInRange("dropInterval", 9_000, 20, Integer.MAX_VALUE);
    private static final ModConfigSpec.IntValue SHEAR_REGROWTH = BUILDER
            .comment("Ticks for sheared mobs in a Bestiary (sheep...) to grow back. Default 2400 = 2 minutes.")
            .defineInRange("shearRegrowth", 2_400, 20, Integer.MAX_VALUE);
    /**
     * This is the only Bestiary timer allowed to be 0. The others need at least 20 ticks.
     */
    private static final ModConfigSpec.IntValue MILK_COOLDOWN = BUILDER
            .comment("Ticks before mobs in a Bestiary can be milked again (cows, mooshrooms, goats...). Default 0 = no wait, like vanilla.")
            .defineInRange("milkCooldown", 0, 0, Integer.MAX_VALUE);

    // Books of Essence
    static { BUILDER.pop().push("essence"); }

    /**
     * The lower bound of 1 keeps the kill count for 100% essence from ever being zero.
     */
    private static final ModConfigSpec.IntValue ESSENCE_KILLS = BUILDER
            .comment("Kills of the book's mob (with the book in your inventory) for 100% essence. Default 100.")
            .defineInRange("killsRequired", 100, 1, Integer.MAX_VALUE);
    /**
     * The value is capped at 100, so one spawner click adds at most a full book's worth of
     * essence.
     */
    private static final ModConfigSpec.IntValue ESSENCE_SPAWNER_PERCENT = BUILDER
            .comment("Essence (in %) added by right-clicking a spawner of the book's mob. Default 100.")
            .defineInRange("spawnerPercent", 100, 0, 100);
    private static final ModConfigSpec.IntValue ESSENCE_SPAWN_INTERVAL = BUILDER
            .comment("Ticks between spawns once a book has 100% essence. Default 800 = 40 seconds.")
            .defineInRange("spawnInterval", 800, 20, Integer.MAX_VALUE);
    private static final ModConfigSpec.IntValue ESSENCE_SPAWN_MIN = BUILDER
            .comment("Fewest mobs a spawn adds. Default 1.")
            .defineInRange("spawnMin", 1, 0, Integer.MAX_VALUE);
    /**
     * spawnMin and spawnMax are range-checked separately. Nothing in this spec stops spawnMin from
     * being set above spawnMax.
     */
    private static final ModConfigSpec.IntValue ESSENCE_SPAWN_MAX = BUILDER
            .comment("Most mobs a spawn adds. Default 4.")
            .defineInRange("spawnMax", 4, 0, Integer.MAX_VALUE);
    private static final ModConfigSpec.IntValue ESSENCE_MAX_STORED = BUILDER
            .comment("Most mobs a Book of Essence holds. Default 256.")
            .defineInRange("maxStored", 256, 1, Integer.MAX_VALUE);
    /**
     * Item ids are plain strings and are not checked against the registry when the config loads. A
     * wrong id is only noticed as an item that never matches.
     */
    private static final ModConfigSpec.ConfigValue<String> ESSENCE_SPEED_ITEM = BUILDER
            .comment("Item that shortens a book's spawn time. Default minecraft:nether_star.")
            .define("speedItem", "minecraft:nether_star");
    /**
     * The percentages compound rather than add up. For example, at 2% with 3 speed items, 800
     * ticks becomes 800 × 0.98³ ≈ 753 ticks. At 100%, a single item takes off the whole time.
     */
    private static final ModConfigSpec.DoubleValue ESSENCE_SPEED_PERCENT = BUILDER
            .comment("How much (in %) each speed item shortens the spawn time; each one takes this off the time left by the ones before. Default 2.")
            .defineInRange("speedPercent", 2.0D, 0.0D, 100.0D);
    private static final ModConfigSpec.ConfigValue<String> ESSENCE_SIZE_ITEM = BUILDER
            .comment("Item that raises how many mobs a spawn adds. Default minecraft:heavy_core.")
            .define("sizeItem", "minecraft:heavy_core");
    private static final ModConfigSpec.IntValue ESSENCE_MIN_INCREASE = BUILDER
            .comment("How much each size item raises the fewest mobs per spawn. Default 4.")
            .defineInRange("minIncrease", 4, 0, Integer.MAX_VALUE);
    private static final ModConfigSpec.IntValue ESSENCE_MAX_INCREASE = BUILDER
            .comment("How much each size item raises the most mobs per spawn. Default 4.")
            .defineInRange("maxIncrease", 4, 0, Integer.MAX_VALUE);

    // Storage books
    static { BUILDER.pop().push("storage_books"); }

    private static final ModConfigSpec.IntValue FLUID_CAPACITY = BUILDER
            .comment("How much a Book of Fluids holds, in mB (1000 = a bucket). Default 64000.")
            .defineInRange("fluidCapacity", 64_000, 1_000, Integer.MAX_VALUE);
    private static final ModConfigSpec.IntValue EXPERIENCE_CAPACITY = BUILDER
            .comment("How much a Book of Experience holds, in experience points (level 30 is 1395 points). Default 100000.")
            .defineInRange("experienceCapacity", 100_000, 1, Integer.MAX_VALUE);
    /**
     * This range is capped at 32 blocks, unlike the capacities, which may go up to
     * Integer.MAX_VALUE.
     */
    private static final ModConfigSpec.IntValue EXPERIENCE_PULL_RANGE = BUILDER
            .comment("How far (in blocks) a placed Book of Experience pulls experience orbs from. 0 = it doesn't. Default 8.")
            .defineInRange("experiencePullRange", 8, 0, 32);
    private static final ModConfigSpec.IntValue ENERGY_CAPACITY = BUILDER
            .comment("How much a Book of Energy holds, in FE. Default 1000000.")
            .defineInRange("energyCapacity", 1_000_000, 1, Integer.MAX_VALUE);
    private static final ModConfigSpec.IntValue ENERGY_CHARGE_RATE = BUILDER
            .comment("How much a Book of Energy in your inventory charges your other items, in FE a tick (all items together). Default 2000.")
            .defineInRange("energyChargeRate", 2_000, 0, Integer.MAX_VALUE);

    // Farmer's Almanac
    static { BUILDER.pop().push("crop_book"); }

    private static final ModConfigSpec.DoubleValue CROP_GROW_CHANCE = BUILDER
            .comment("Chance (0 to 1) that a growth chance moves the crop a stage on (times the soil's speed). Placed books get a chance each random tick. Default 0.33.")
            .defineInRange("growChance", 0.33D, 0.0D, 1.0D);
    private static final ModConfigSpec.IntValue CROP_INVENTORY_INTERVAL = BUILDER
            .comment("Ticks between growth chances for a book in a player's inventory. Default 1200 = 1 minute.")
            .defineInRange("inventoryInterval", 1_200, 20, Integer.MAX_VALUE);
    private static final ModConfigSpec.DoubleValue TREE_GROW_CHANCE = BUILDER
            .comment("Chance (0 to 1) that a growth chance turns a sapling into a tree (times the soil's speed and boosts). Default 0.1.")
            .defineInRange("treeGrowChance", 0.1D, 0.0D, 1.0D);
    private static final ModConfigSpec.DoubleValue TREE_BONE_MEAL_CHANCE = BUILDER
            .comment("Chance (0 to 1) that bone meal turns a sapling into a tree (the bone meal is used either way). Default 0.3.")
            .defineInRange("treeBoneMealChance", 0.3D, 0.0D, 1.0D);
    private static final ModConfigSpec.ConfigValue<String> CROP_BOOST_ITEM = BUILDER
            .comment("Item that boosts a Farmer's Almanac's growth. Default minecraft:nether_star.")
            .define("boostItem", "minecraft:nether_star");
    /**
     * The growth chance and the inventory timer both use this value. For the timer, at 10% with 2
     * boost items, 1200 ticks becomes 1200 × 0.9² = 972 ticks.
     */
    private static final ModConfigSpec.DoubleValue CROP_BOOST_PERCENT = BUILDER
            .comment("How much (in %) each boost item raises the growth chance, and shortens the inventory timer (each one takes this off the time left by the ones before). Default 10.")
            .defineInRange("boostPercent", 10.0D, 0.0D, 100.0D);
    private static final ModConfigSpec.ConfigValue<String> CROP_YIELD_ITEM = BUILDER
            .comment("Item that makes a Farmer's Almanac's harvests bigger. Default minecraft:heavy_core.")
            .define("yieldItem", "minecraft:heavy_core");
    /**
     * Unlike the speed items, these percentages add up. At 25%, 4 yield items give +100%, which is
     * double the drops. The cap is 10000, not 100.
     */
    private static final ModConfigSpec.DoubleValue CROP_YIELD_PERCENT = BUILDER
            .comment("How many more drops (in %) each yield item gives a harvest, added up (2 cores = +50% by default). Default 25.")
            .defineInRange("yieldPercent", 25.0D, 0.0D, 10_000.0D);

    // Trader's Ledger
    static { BUILDER.pop().push("villager_book"); }

    private static final ModConfigSpec.IntValue VILLAGER_RESTOCK = BUILDER
            .comment("Ticks after the first trade until all of a Trader's Ledger's trades restock. Default 12000 = 10 minutes.")
            .defineInRange("restockInterval", 12_000, 20, Integer.MAX_VALUE);
    private static final ModConfigSpec.ConfigValue<String> VILLAGER_DISCOUNT_ITEM = BUILDER
            .comment("Item that makes a Trader's Ledger's emerald prices cheaper. Default minecraft:enchanted_golden_apple.")
            .define("discountItem", "minecraft:enchanted_golden_apple");
    private static final ModConfigSpec.IntValue VILLAGER_DISCOUNT_AMOUNT = BUILDER
            .comment("Emeralds each discount item takes off every emerald price. Default 1.")
            .defineInRange("discountAmount", 1, 0, 64);
    /**
     * A value of 0 means discount items have no effect on a book.
     */
    private static final ModConfigSpec.IntValue VILLAGER_MAX_DISCOUNTS = BUILDER
            .comment("Most discount items one book takes. Default 10.")
            .defineInRange("maxDiscounts", 10, 0, 1_000);
    /**
     * The floor is 1, so discounts never make an emerald price free.
     */
    private static final ModConfigSpec.IntValue VILLAGER_MIN_EMERALD_COST = BUILDER
            .comment("Cheapest an emerald price can be made by discounts. Default 1.")
            .defineInRange("minEmeraldCost", 1, 1, 64);
    private static final ModConfigSpec.ConfigValue<String> VILLAGER_RESTOCK_ITEM = BUILDER
            .comment("Item that makes a Trader's Ledger restock sooner. Default minecraft:nether_star.")
            .define("restockItem", "minecraft:nether_star");
    /**
     * For example, at 1% with 10 restock items, 12000 ticks becomes 12000 × 0.99¹⁰ ≈ 10853 ticks.
     */
    private static final ModConfigSpec.DoubleValue VILLAGER_RESTOCK_PERCENT = BUILDER
            .comment("How much (in %) each restock item shortens the restock time; each takes this off the time left by the ones before. Default 1.")
            .defineInRange("restockPercent", 1.0D, 0.0D, 100.0D);

    // Barter book
    static { BUILDER.pop().push("barter_book"); }

    /**
     * The minimum here is 5 ticks, lower than the 20-tick floor on the other timers.
     */
    private static final ModConfigSpec.IntValue BARTER_INTERVAL = BUILDER
            .comment("Ticks between barters while the book has gold. Default 120 = 6 seconds.")
            .defineInRange("interval", 120, 5, Integer.MAX_VALUE);
    private static final ModConfigSpec.IntValue BARTER_MAX_GOLD = BUILDER
            .comment("Most gold (ingots; a block is 9) one book holds. Default 4096.")
            .defineInRange("maxGold", 4_096, 1, Integer.MAX_VALUE);
    /**
     * The key speedItem also appears under "essence", and yieldItem under "crop_book". Only the
     * section keeps them apart, so section order and names must stay intact.
     */
    private static final ModConfigSpec.ConfigValue<String> BARTER_SPEED_ITEM = BUILDER
            .comment("Item that makes barters come sooner. Default minecraft:nether_star.")
            .define("speedItem", "minecraft:nether_star");
    /**
     * For example, at 5% with 8 speed items, 120 ticks becomes 120 × 0.95⁸ ≈ 80 ticks.
     */
    private static final ModConfigSpec.DoubleValue BARTER_SPEED_PERCENT = BUILDER
            .comment("How much (in %) each speed item shortens the time between barters; each takes this off the time left by the ones before. Default 5.")
            .defineInRange("speedPercent", 5.0D, 0.0D, 100.0D);
    private static final ModConfigSpec.ConfigValue<String> BARTER_YIELD_ITEM = BUILDER
            .comment("Item that adds one more barter each time (costing one more gold). Default minecraft:heavy_core.")
            .define("yieldItem", "minecraft:heavy_core");
    private static final ModConfigSpec.IntValue BARTER_MAX_YIELDS = BUILDER
            .comment("Most yield items one book takes. Default 8.")
            .defineInRange("maxYields", 8, 0, 1_000);

    // Library
    static { BUILDER.pop().push("library"); }

    private static final ModConfigSpec.IntValue LIBRARY_MAX_MEMBERS = BUILDER
            .comment("Most blocks one library can have (Bookcases, lecterns, catalogs...). Default 1024.")
            .defineInRange("maxMembers", 1_024, 1, 100_000);
    private static final ModConfigSpec.IntValue LIBRARY_LINK_RANGE = BUILDER
            .comment("How far (each way, in blocks) the Librarian's Quill can link a block to a controller. Default 64.")
            .defineInRange("linkRange", 64, 1, 4_096);
    /**
     * PER_UNIT is the default, so with default costs of 0 neither mode charges anything until
     * insertCost or extractCost is raised.
     */
    private static final ModConfigSpec.EnumValue<CostMode> LIBRARY_COST_MODE = BUILDER
            .comment("How insert and extract costs are counted: PER_TRANSFER (once per insert or extract) or PER_UNIT (per item, per",
                    "bucket of fluid, per 1000 FE, per experience point). Default PER_UNIT.")
            .defineEnum("costMode", CostMode.PER_UNIT);
    private static final ModConfigSpec.IntValue LIBRARY_INSERT_COST = BUILDER
            .comment("Knowledge Points (KP) it costs to put something into a library (by a Storage Deposit, an Access Point, a",
                    "Storage Dispenser, a lectern...). 0 = free. Bookcases storing what their own books make never pay. Default 0.")
            .defineInRange("insertCost", 0, 0, Integer.MAX_VALUE);
    private static final ModConfigSpec.IntValue LIBRARY_EXTRACT_COST = BUILDER
            .comment("Knowledge Points it costs to take something out of a library (Access Point, Requestor, Dispenser, lectern...). 0 = free. Default 0.")
            .defineInRange("extractCost", 0, 0, Integer.MAX_VALUE);
    private static final ModConfigSpec.IntValue LIBRARY_DISTANCE_FREE = BUILDER
            .comment("Blocks (in a straight line from the controller) a transfer can happen from at no extra cost. Default 16.")
            .defineInRange("distanceFree", 16, 0, Integer.MAX_VALUE);
    /**
     * For example, with distanceFree 16 and a value of 10, a transfer 20 blocks away is 4 blocks
     * past the limit. That adds 40% of its cost.
     */
    private static final ModConfigSpec.IntValue LIBRARY_DISTANCE_PERCENT = BUILDER
            .comment("Extra cost, in % of the transfer's cost, for every block beyond distanceFree. Default 0 (none).")
            .defineInRange("distancePercentPerBlock", 0, 0, 100_000);
    /**
     * The validator only checks that each entry is a String. The "<type>[/<fluid>]=<amount>:<KP>"
     * format is not checked here, and malformed entries still load. Entries are returned raw and
     * in order, since order decides which fuel is spent first. An empty list is allowed. For
     * example, "mowlib:energy=1000:10" turns 1000 FE into 10 KP.
     */
    private static final ModConfigSpec.ConfigValue<List<? extends String>> LIBRARY_FUEL = BUILDER
            .comment("What a library turns into Knowledge Points when it needs them, taken from its own storage (first entry first).",
                    "Each entry: \"<transport type>[/<fluid>]=<amount>:<KP>\", meaning <amount> of it makes <KP> points.",
                    "Examples: \"mowlib:experience=1:100\" (1 experience point -> 100 KP), \"mowlib:energy=1000:10\",",
                    "\"mowlib:fluids/minecraft:lava=100:20\". Items can't be fuel. Putting fuel into a library is always free;",
                    "with nothing left to turn into points, the library stops all paid transfers (only fuel can go in) until refuelled.")
            .defineListAllowEmpty("fuel", List.of("mowlib:experience=1:100", "mowlib:energy=1000:10"),
                    () -> "", entry -> entry instanceof String);

    // Atlas
    static { BUILDER.pop().push("atlas"); }

    /**
     * The range is 8 to 256 blocks because the server cost grows with the radius, as the entry's
     * comment warns.
     */
    private static final ModConfigSpec.IntValue ATLAS_EXPLORE_RADIUS = BUILDER
            .comment("How far round the player (in blocks) a carried Atlas uncovers the map. Bigger costs the server more,",
                    "underground most (each column is searched up to 32 blocks deep). Default 64.")
            .defineInRange("exploreRadius", 64, 8, 256);

    /**
     * The enum is stored in the file by constant name. Renaming a constant makes existing configs
     * that hold the old name unreadable as that value.
     */
    public enum CostMode { PER_TRANSFER, PER_UNIT }

    /**
     * This must stay the last static field. It first pops the open "atlas" section, then builds. A
     * value defined after this line would be left out of SPEC.
     */
    public static final ModConfigSpec SPEC = BUILDER.pop().build();

    // Reads

    /**
     * Ticks a Bestiary waits between breedings; babies grow up when it ends.
     * @return the duration in server ticks
     */
    public static int breedingCooldown() {
        return get(BREEDING_COOLDOWN);
    }

    /**
     * Ticks between egg laying / shedding for mobs in a Bestiary (chickens, armadillos...).
     * @return the duration in server ticks
     */
    public static int dropInterval() {
        return get(DROP_INTERVAL);
    }

    /**
     * Ticks for sheared mobs in a Bestiary (sheep...) to grow back to shearable.
     * @return the duration in server ticks
     */
    public static int shearRegrowth() {
        return get(SHEAR_REGROWTH);
    }

    /**
     * Ticks before mobs in a Bestiary can be milked again; default 0 = no wait, like vanilla.
     * @return the duration in server ticks
     */
    public static int milkCooldown() {
        return get(MILK_COOLDOWN);
    }

    /**
     * Kills of the book's mob (with the book on you) for 100% essence.
     * @return the kill count
     */
    public static int essenceKills() {
        return get(ESSENCE_KILLS);
    }

    /**
     * Essence (in %) added by right-clicking a spawner of the book's mob.
     * @return the percent of essence per spawner
     */
    public static int essenceSpawnerPercent() {
        return get(ESSENCE_SPAWNER_PERCENT);
    }

    /**
     * Ticks between spawns once a book has 100% essence.
     * @return the duration in server ticks
     */
    public static int essenceSpawnInterval() {
        return get(ESSENCE_SPAWN_INTERVAL);
    }

    /**
     * The fewest mobs a spawn adds.
     * @return the fewest mobs per spawn
     */
    public static int essenceSpawnMin() {
        return get(ESSENCE_SPAWN_MIN);
    }

    /**
     * The most mobs a spawn adds.
     * @return the most mobs per spawn
     */
    public static int essenceSpawnMax() {
        return get(ESSENCE_SPAWN_MAX);
    }

    /**
     * The most mobs a Book of Essence holds.
     * @return the most mobs stored
     */
    public static int essenceMaxStored() {
        return get(ESSENCE_MAX_STORED);
    }

    /**
     * How much (in %) each speed item shortens the time between spawns, each taking
     * this off the time left by the ones before.
     * @return the percent each speed item takes off the time left
     */
    public static double essenceSpeedPercent() {
        return get(ESSENCE_SPEED_PERCENT);
    }

    /**
     * How much each size item raises the fewest mobs per spawn.
     * @return the increase per size item for the fewest spawned
     */
    public static int essenceMinIncrease() {
        return get(ESSENCE_MIN_INCREASE);
    }

    /**
     * How much each size item raises the most mobs per spawn.
     * @return the increase per size item for the most spawned
     */
    public static int essenceMaxIncrease() {
        return get(ESSENCE_MAX_INCREASE);
    }

    /**
     * How much a Book of Fluids holds, in mB (1000 = a bucket).
     * @return the capacity in mB
     */
    public static int fluidCapacity() {
        return get(FLUID_CAPACITY);
    }

    /**
     * How much a Book of Experience holds, in experience points (level 30 is 1395 points).
     * @return the capacity in experience points
     */
    public static int experienceCapacity() {
        return get(EXPERIENCE_CAPACITY);
    }

    /**
     * How far (in blocks) a placed Book of Experience pulls experience orbs from.
     * @return the pull range in blocks, 0 = none
     */
    public static int experiencePullRange() {
        return get(EXPERIENCE_PULL_RANGE);
    }

    /**
     * How much a Book of Energy holds, in FE.
     * @return the capacity in FE
     */
    public static int energyCapacity() {
        return get(ENERGY_CAPACITY);
    }

    /**
     * How much FE a tick a Book of Energy charges your other items, all of them together.
     * @return the charge per tick in FE
     */
    public static int energyChargeRate() {
        return get(ENERGY_CHARGE_RATE);
    }

    /**
     * The chance a growth chance moves the crop a stage on, times the soil's speed.
     * @return the per-step chance, 0 to 1
     */
    public static float cropGrowChance() {
        // The value is stored as a double and narrowed to float here. The same applies to the
        // other chance accessors.
        return get(CROP_GROW_CHANCE).floatValue();
    }

    /**
     * Ticks between growth chances for an Almanac in a player's inventory.
     * @return the duration in server ticks
     */
    public static int cropInventoryInterval() {
        return get(CROP_INVENTORY_INTERVAL);
    }

    /**
     * The chance a growth chance turns a sapling into a tree, times the soil's speed and boosts.
     * @return the per-step chance, 0 to 1
     */
    public static float treeGrowChance() {
        return get(TREE_GROW_CHANCE).floatValue();
    }

    /**
     * The chance bone meal turns a sapling into a tree (the bone meal is used either way).
     * @return the chance, 0 to 1
     */
    public static float treeBoneMealChance() {
        return get(TREE_BONE_MEAL_CHANCE).floatValue();
    }

    /**
     * How much (in %) each boost item adds to the growth chance, and takes off the inventory timer, each taking this off the time left by the ones before.
     * @return the percent each boost item takes off the time left
     */
    public static double cropBoostPercent() {
        return get(CROP_BOOST_PERCENT);
    }

    /**
     * How many more drops (in %) each yield item gives a harvest, added up.
     * @return the extra drops per yield item, in %
     */
    public static double cropYieldPercent() {
        return get(CROP_YIELD_PERCENT);
    }

    /**
     * Whether an item is a Farmer's Almanac yield item, by registry id.
     * @param stack the item to check
     * @return true if the item is the yield item
     */
    public static boolean isCropYieldItem(ItemStack stack) {
        return isItem(stack, get(CROP_YIELD_ITEM));
    }

    /**
     * Whether an item is a Farmer's Almanac boost item, by registry id.
     * @param stack the item to check
     * @return true if the item is the boost item
     */
    public static boolean isCropBoostItem(ItemStack stack) {
        return isItem(stack, get(CROP_BOOST_ITEM));
    }

    /**
     * Ticks after the first trade until all of a Trader's Ledger's trades restock.
     * @return the duration in server ticks
     */
    public static int villagerRestockInterval() {
        return get(VILLAGER_RESTOCK);
    }

    /**
     * Emeralds each discount item takes off every emerald price.
     * @return the emeralds off per discount item per trade
     */
    public static int villagerDiscountAmount() {
        return get(VILLAGER_DISCOUNT_AMOUNT);
    }

    /**
     * The most discount items one book takes.
     * @return the most discount items that count
     */
    public static int villagerMaxDiscounts() {
        return get(VILLAGER_MAX_DISCOUNTS);
    }

    /**
     * The cheapest an emerald price can be made by discounts.
     * @return the cheapest emerald price after discounts
     */
    public static int villagerMinEmeraldCost() {
        return get(VILLAGER_MIN_EMERALD_COST);
    }

    /**
     * How much (in %) each restock item shortens the restock time, each taking this off the time left by the ones before.
     * @return the percent each restock item takes off the time left
     */
    public static double villagerRestockPercent() {
        return get(VILLAGER_RESTOCK_PERCENT);
    }

    /**
     * Whether an item is a Trader's Ledger discount item, by registry id.
     * @param stack the item to check
     * @return true if the item is the discount item
     */
    public static boolean isVillagerDiscountItem(ItemStack stack) {
        return isItem(stack, get(VILLAGER_DISCOUNT_ITEM));
    }

    /**
     * Whether an item is a Trader's Ledger restock item, by registry id.
     * @param stack the item to check
     * @return true if the item is the restock item
     */
    public static boolean isVillagerRestockItem(ItemStack stack) {
        return isItem(stack, get(VILLAGER_RESTOCK_ITEM));
    }

    /**
     * Ticks between barters while the book has gold.
     * @return the duration in server ticks
     */
    public static int barterInterval() {
        return get(BARTER_INTERVAL);
    }

    /**
     * The most gold one book holds, in ingots (a block is 9).
     * @return the most gold stored, in ingots
     */
    public static int barterMaxGold() {
        return get(BARTER_MAX_GOLD);
    }

    /**
     * How much (in %) each speed item shortens the time between barters, each taking this off the time left by the ones before.
     * @return the percent each speed item takes off the time left
     */
    public static double barterSpeedPercent() {
        return get(BARTER_SPEED_PERCENT);
    }

    /**
     * The most yield items one book takes.
     * @return the most yield items that count
     */
    public static int barterMaxYields() {
        return get(BARTER_MAX_YIELDS);
    }

    /**
     * Whether an item is a barter book speed item, by registry id.
     * @param stack the item to check
     * @return true if the item is the speed item
     */
    public static boolean isBarterSpeedItem(ItemStack stack) {
        return isItem(stack, get(BARTER_SPEED_ITEM));
    }

    /**
     * Whether an item is a barter book yield item, by registry id.
     * @param stack the item to check
     * @return true if the item is the yield item
     */
    public static boolean isBarterYieldItem(ItemStack stack) {
        return isItem(stack, get(BARTER_YIELD_ITEM));
    }

    /**
     * Whether an item is a Book of Essence speed item, by registry id.
     * @param stack the item to check
     * @return true if the item is the speed item
     */
    public static boolean isEssenceSpeedItem(ItemStack stack) {
        return isItem(stack, get(ESSENCE_SPEED_ITEM));
    }

    /**
     * Whether an item is a Book of Essence size item, by registry id.
     * @param stack the item to check
     * @return true if the item is the size item
     */
    public static boolean isEssenceSizeItem(ItemStack stack) {
        return isItem(stack, get(ESSENCE_SIZE_ITEM));
    }

    /**
     * The id is parsed on every call, so editing the config takes effect without a cache. A
     * malformed id makes tryParse return null, and the check is false for every stack. An empty
     * stack is never a match.
     */
    private static boolean isItem(ItemStack stack, String id) {
        Identifier parsed = Identifier.tryParse(id);
        // An id that parses but names no item resolves to the item registry's default, air. A
        // non-empty stack is never air, so such an id matches nothing.
        return parsed != null && !stack.isEmpty() && stack.is(BuiltInRegistries.ITEM.getValue(parsed));
    }

    /**
     * How far round the player (in blocks) a carried Atlas uncovers the map.
     * @return the explore radius in blocks
     */
    public static int atlasExploreRadius() {
        return get(ATLAS_EXPLORE_RADIUS);
    }

    /**
     * The most blocks one library can have.
     * @return the block cap
     */
    public static int libraryMaxMembers() {
        return get(LIBRARY_MAX_MEMBERS);
    }

    /**
     * How far (each way, in blocks) the quill links a block to a controller.
     * @return the link range in blocks
     */
    public static int libraryLinkRange() {
        return get(LIBRARY_LINK_RANGE);
    }

    /**
     * How transfer costs are counted.
     * @return the cost mode
     */
    public static CostMode libraryCostMode() {
        return get(LIBRARY_COST_MODE);
    }

    /**
     * Points it costs to put something into a library.
     * @return the insert cost in KP
     */
    public static int libraryInsertCost() {
        return get(LIBRARY_INSERT_COST);
    }

    /**
     * Points it costs to take something out of a library.
     * @return the extract cost in KP
     */
    public static int libraryExtractCost() {
        return get(LIBRARY_EXTRACT_COST);
    }

    /**
     * Blocks (straight line from the controller) a transfer can happen from at no extra cost.
     * @return the free transfer distance in blocks
     */
    public static int libraryDistanceFree() {
        return get(LIBRARY_DISTANCE_FREE);
    }

    /**
     * Extra cost, in % of the transfer's cost, for every block beyond <code>distanceFree</code>.
     * @return the extra cost per extra block, in %
     */
    public static int libraryDistancePercent() {
        return get(LIBRARY_DISTANCE_PERCENT);
    }

    /**
     * What a library turns into Knowledge Points when it needs them, as raw entries.
     * @return the fuel entries, first one first
     */
    public static List<? extends String> libraryFuel() {
        // The list comes back as the config holds it and is parsed by the caller. Callers should
        // not assume any entry is well formed.
        return get(LIBRARY_FUEL);
    }

    /**
     * Before SPEC is loaded, every accessor returns the coded default, so reads during early
     * startup see defaults. Once the config loads, the same call returns the configured value.
     */
    private static <T> T get(ModConfigSpec.ConfigValue<T> value) {
        // Until the config has been loaded, fall back to the default.
        return SPEC.isLoaded() ? value.get() : value.getDefault();
    }
}
