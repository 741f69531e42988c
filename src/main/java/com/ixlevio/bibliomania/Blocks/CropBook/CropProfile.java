/*
 * CropProfile describes how one plantable item grows and what it yields. It holds a list of block
 * states for each growth stage, the states whose loot is rolled on harvest, and optional traits:
 * tall, pod, flipped, water, flower, tree and dead. The factory `of` picks a case by the plant
 * block's identity, tags or class. It starts from `basic` and chains copy methods, each of which
 * returns a new record with one part changed. `drops` checks for a CropDrops override, then falls
 * back to tree drops or the profile's own harvest loot. The nested Tree derives log and leaf
 * counts from character patterns and finds a sapling's wood by registry name.
 */
package com.ixlevio.bibliomania.Blocks.CropBook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CaveVines;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SeaPickleBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.common.Tags;

import org.jetbrains.annotations.Nullable;

/** Growth stages for anything the Crop Book can cultivate. */
public record CropProfile(
        Item seed, Block plant,
        List<BlockState> stages, List<BlockState> harvest,
        boolean replants, int maxHeight,
        @Nullable BlockState body, @Nullable BlockState topper,
        boolean pod, boolean flipped, boolean water, boolean flower,
        @Nullable Tree tree, @Nullable BlockState dead) {

    /**
     * Every profile starts here with no height, no body or topper, all flags false, and no tree or
     * dead state; the copy methods below fill in the rest.
     */
    private static CropProfile basic(Item seed, Block plant, List<BlockState> stages, List<BlockState> harvest, boolean replants) {
        return new CropProfile(seed, plant, stages, harvest, replants, 0, null, null, false, false, false, false, null, null);
    }

    /**
     * Each copy method carries every other field over unchanged, so chained calls such as
     * tall(...).inWater() only touch their own part.
     */
    private CropProfile tall(int height, @Nullable BlockState body, @Nullable BlockState topper) {
        return new CropProfile(seed, plant, stages, harvest, replants, height, body, topper, pod, flipped, water, flower, tree, dead);
    }

    private CropProfile asPod() {
        return new CropProfile(seed, plant, stages, harvest, replants, maxHeight, body, topper, true, flipped, water, flower, tree, dead);
    }

    private CropProfile asFlipped() {
        return new CropProfile(seed, plant, stages, harvest, replants, maxHeight, body, topper, pod, true, water, flower, tree, dead);
    }

    private CropProfile inWater() {
        // Unlike the other copies, this rewrites stages and harvest, so it acts on the lists as
        // they stand when it is called; body and topper are not waterlogged.
        return new CropProfile(seed, plant, waterlogged(stages), waterlogged(harvest), replants, maxHeight, body, topper, pod, flipped, true, flower, tree, dead);
    }

    private CropProfile asFlower() {
        return new CropProfile(seed, plant, stages, harvest, replants, maxHeight, body, topper, pod, flipped, water, true, tree, dead);
    }

    /**
     * Builds a new list; states without a WATERLOGGED property pass through as they are.
     */
    private static List<BlockState> waterlogged(List<BlockState> states) {
        List<BlockState> result = new ArrayList<>();
        for (BlockState state : states)
            result.add(state.hasProperty(BlockStateProperties.WATERLOGGED)
                    ? state.setValue(BlockStateProperties.WATERLOGGED, true) : state);
        return result;
    }

    private CropProfile withDead(@Nullable BlockState deadState) {
        return new CropProfile(seed, plant, stages, harvest, replants, maxHeight, body, topper, pod, flipped, water, flower, tree, deadState);
    }

    private CropProfile asTree(Tree treeBlocks) {
        return new CropProfile(seed, plant, stages, harvest, replants, maxHeight, body, topper, pod, flipped, water, flower, treeBlocks, dead);
    }

    /** Trees need an axe or shears; other crops take any tool. */
    public boolean canHarvestWith(ItemStack tool) {
        // A profile without a tree accepts any tool; a tree needs an item in the axes tag or the
        // shears tag.
        return tree == null || tool.is(ItemTags.AXES) || tool.is(Tags.Items.TOOLS_SHEAR);
    }

    public List<ItemStack> treeDrops(ServerLevel level, BlockPos pos, ItemStack tool,
            @Nullable Entity harvester, boolean stripped, int variant) {
        List<ItemStack> drops = new ArrayList<>();
        // Non-tree profiles yield an empty list here.
        if (tree == null) return drops;
        // Shears give one stack of the leaf block sized by leavesCount, plus one empty-tool loot
        // roll per leaf with the leaf item itself filtered out so it is not counted twice; SAPLING
        // gives 8 leaves and 8 rolls.
        if (tool.is(Tags.Items.TOOLS_SHEAR)) {
            int leaves = tree.leavesCount();
            Block leafBlock = tree.leaves(variant);
            drops.add(new ItemStack(leafBlock, leaves));
            for (int leaf = 0; leaf < leaves; leaf++)
                for (ItemStack drop : Block.getDrops(leafBlock.defaultBlockState(), level, pos, null, harvester, ItemStack.EMPTY))
                    if (!drop.is(leafBlock.asItem())) drops.add(drop);
        } else {
            // Any non-shears tool gets logs, stripped only when the caller asks and the tree has a
            // stripped log; SAPLING yields 4, MUSHROOM and FUNGUS yield 4 stems each.
            Block log = stripped && tree.strippable() ? tree.strippedLog() : tree.log();
            drops.add(new ItemStack(log, tree.logCount()));
        }
        return drops;
    }

    /**
     * With a single stage this is 0.
     */
    public int maxStage() { return stages.size() - 1; }

    /**
     * Out-of-range stages are clamped: on a three-stage list, stage 5 gives stage 2 and -1 gives
     * stage 0.
     */
    public BlockState stage(int stage) { return stages.get(Math.clamp(stage, 0, maxStage())); }

    /**
     * Tall crops gain one block per stage up to maxHeight; with maxHeight 3, stages 0, 1, 2 and 3
     * give heights 1, 2, 3 and 3, and non-tall crops are always 1.
     */
    public int height(int stage) { return this.maxHeight > 0 ? Math.min(stage + 1, this.maxHeight) : 1; }

    /** Ripe-only block sat atop a tall crop. */
    public @Nullable BlockState topper(int stage) { return stage >= maxStage() ? topper : null; }

    /** A replacing override rolls alone; otherwise its roll is added to the tree or harvest drops. */
    public List<ItemStack> drops(ServerLevel level, BlockPos pos, ItemStack tool,
            @Nullable Entity harvester, boolean stripped, int variant) {
        // The override is looked up by the plant block, not by the seed.
        CropDrops.Override override = CropDrops.overrideFor(plant);
        if (override != null && override.replace())
            return override.roll(level.getRandom(), tool);
        List<ItemStack> drops = tree != null
                ? treeDrops(level, pos, tool, harvester, stripped, variant)
                : ownDrops(level, pos, tool, harvester);
        // A non-replacing override's roll is appended after the tree or harvest drops.
        if (override != null) drops.addAll(override.roll(level.getRandom(), tool));
        return drops;
    }

    public List<ItemStack> drops(ServerLevel level, BlockPos pos, ItemStack tool, @Nullable Entity harvester) {
        // Defaults to an unstripped log and variant 0, the first leaf option.
        return drops(level, pos, tool, harvester, false, 0);
    }

    private List<ItemStack> ownDrops(ServerLevel level, BlockPos pos, ItemStack tool, @Nullable Entity harvester) {
        List<ItemStack> drops = new ArrayList<>();
        // Each harvest state gets its own loot roll with the real tool; profiles with an empty
        // harvest list, such as flowers and corals, yield nothing here.
        for (BlockState state : harvest)
            drops.addAll(Block.getDrops(state, level, pos, null, harvester, tool));
        // Replanting uses up one seed from the first matching stack only; if no stack matches,
        // nothing is taken.
        if (replants) {
            for (ItemStack drop : drops)
                if (drop.is(seed)) {
                    drop.shrink(1); // the seed replants it
                    break;
                }
            // Removes the stack emptied when the seed came from a stack of one.
            drops.removeIf(ItemStack::isEmpty);
            return drops;
        }
        return drops;
    }

    /** Builds the profile for a seed's block, or null when the seed can't be grown. */
    public static @Nullable CropProfile of(Item seed) {
        // Only block items can be planted, so any other item has no profile.
        if (!(seed instanceof BlockItem blockItem)) return null;
        Block plant = blockItem.getBlock();
        BlockState base = plant.defaultBlockState();

        // Stems get the fruit block as an extra final stage, and harvest rolls only the fruit.
        if (plant == Blocks.PUMPKIN_STEM || plant == Blocks.MELON_STEM) {
            Block fruit = plant == Blocks.PUMPKIN_STEM ? Blocks.PUMPKIN : Blocks.MELON;
            List<BlockState> stages = new ArrayList<>(ages(base));
            stages.add(fruit.defaultBlockState());
            return basic(seed, plant, stages, List.of(fruit.defaultBlockState()), false);
        }
        if (plant == Blocks.CAVE_VINES) {
            // Two stages, without and with berries; only the berried state is harvested.
            BlockState ripe = base.setValue(CaveVines.BERRIES, true);
            return basic(seed, plant, List.of(base.setValue(CaveVines.BERRIES, false), ripe), List.of(ripe), false);
        }
        // Three identical stages, with height carrying the growth up to 3; harvest rolls two
        // copies of the base state.
        if (plant == Blocks.SUGAR_CANE)
            return basic(seed, plant, List.of(base, base, base), List.of(base, base), false).tall(3, null, null);
        if (plant == Blocks.KELP) {
            BlockState body = Blocks.KELP_PLANT.defaultBlockState();
            // Kelp harvests its body state, and inWater comes last so the lists it sees are final.
            return basic(seed, plant, List.of(base, base, base), List.of(body, body), false)
                    .tall(3, body, null).inWater();
        }
        if (plant == Blocks.TWISTING_VINES || plant == Blocks.WEEPING_VINES) {
            boolean weeping = plant == Blocks.WEEPING_VINES;
            BlockState body = (weeping ? Blocks.WEEPING_VINES_PLANT : Blocks.TWISTING_VINES_PLANT).defaultBlockState();
            CropProfile vines = basic(seed, plant, List.of(base, base, base), List.of(body, body), false)
                    .tall(3, body, null);
            // Only weeping vines get the flipped flag; twisting vines keep the plain profile.
            return weeping ? vines.asFlipped() : vines;
        }
        if (plant == Blocks.VINE) {
            // The vine state is set with all four sides attached.
            BlockState sides = base
                    .setValue(VineBlock.NORTH, true).setValue(VineBlock.SOUTH, true)
                    .setValue(VineBlock.EAST, true).setValue(VineBlock.WEST, true);
            return basic(seed, plant, List.of(sides, sides, sides), List.of(sides, sides), false).tall(3, null, null);
        }
        if (plant == Blocks.CACTUS) {
            BlockState flower = Blocks.CACTUS_FLOWER.defaultBlockState();
            // Four stages with height capped at 3, so stage 3 is the only one where topper(stage)
            // returns the flower; harvest rolls two cactus blocks and the flower.
            return basic(seed, plant, List.of(base, base, base, base), List.of(base, base, flower), false).tall(3, null, flower);
        }
        if (plant == Blocks.CHORUS_FLOWER) {
            BlockState stem = Blocks.CHORUS_PLANT.defaultBlockState();
            // Harvest always rolls four chorus stems, whatever the stage.
            return basic(seed, plant, ages(base), Collections.nCopies(4, stem), false);
        }
        if (plant == Blocks.SWEET_BERRY_BUSH) {
            List<BlockState> stages = ages(base);
            return basic(seed, plant, stages, List.of(stages.getLast()), false);
        }
        if (plant == Blocks.TORCHFLOWER_CROP || plant == Blocks.PITCHER_CROP) {
            Block flower = plant == Blocks.TORCHFLOWER_CROP ? Blocks.TORCHFLOWER : Blocks.PITCHER_PLANT;
            // These crops replant, and their last stage is the grown flower block.
            List<BlockState> stages = new ArrayList<>(ages(base));
            stages.add(flower.defaultBlockState());
            return basic(seed, plant, stages, List.of(flower.defaultBlockState()), true);
        }
        // The dead form is found by prefixing "dead_" to the registry path in the same namespace;
        // it stays null if no such block exists.
        if (base.is(BlockTags.CORALS) || base.is(BlockTags.CORAL_BLOCKS)) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(plant);
            @Nullable BlockState dead = BuiltInRegistries.BLOCK
                    .getOptional(Identifier.fromNamespaceAndPath(id.getNamespace(), "dead_" + id.getPath()))
                    .map(Block::defaultBlockState).orElse(null);
            // The dead state is stored not waterlogged.
            if (dead != null && dead.hasProperty(BlockStateProperties.WATERLOGGED))
                dead = dead.setValue(BlockStateProperties.WATERLOGGED, false);
            return basic(seed, plant, List.of(base), List.of(), false).asFlower().inWater().withDead(dead);
        }
        @Nullable Tree tree = Tree.of(plant);
        // Two identical stages give a maxStage of 1; harvest is empty because treeDrops supplies
        // the yield.
        if (tree != null)
            return basic(seed, plant, List.of(base, base), List.of(), false).asTree(tree);

        if (base.is(BlockTags.FLOWERS) || plant == Blocks.SEAGRASS) {
            // single-block plants without growth stages
            CropProfile flower = basic(seed, plant, List.of(base), List.of(), false).asFlower();
            return plant == Blocks.SEAGRASS ? flower.inWater() : flower;
        }

        // CropBlock ages come from getStateForAge; other blocks are searched for an age-like
        // property.
        List<BlockState> stages = plant instanceof CropBlock crop ? cropAges(crop) : ages(base);
        // Fewer than two stages (no such property, or a single value) means the plant cannot be
        // grown.
        if (stages.size() < 2) return null;

        // The generic case replants and harvests only the last stage.
        CropProfile profile = basic(seed, plant, stages, List.of(stages.getLast()), true);
        if (plant instanceof CocoaBlock) profile = profile.asPod();
        // Sea pickles and any block whose default state holds water get waterlogged stages.
        if (plant instanceof SeaPickleBlock || base.getFluidState().is(Fluids.WATER)) profile = profile.inWater();
        return profile;
    }

    /** Every age of a {@code CropBlock}, from 0 up to its max age. */
    private static List<BlockState> cropAges(CropBlock crop) {
        List<BlockState> stages = new ArrayList<>();
        // The range is inclusive, so a max age of 7 gives 8 stages.
        for (int age = 0; age <= crop.getMaxAge(); age++)
            stages.add(crop.getStateForAge(age));
        return stages;
    }

    private static List<BlockState> ages(BlockState base) {
        for (Property<?> property : base.getProperties()) {
            // The first integer property named "age" or "pickles" is used; its values are sorted
            // ascending, so stage 0 is the lowest.
            if (property instanceof IntegerProperty age
                    && (property.getName().equals("age") || property.getName().equals("pickles"))) {
                List<BlockState> stages = new ArrayList<>();
                for (int value : age.getPossibleValues().stream().sorted().toList())
                    stages.add(base.setValue(age, value));
                return stages;
            }
        }
        // An empty list tells the caller the block has no stages.
        return List.of();
    }

    public @Nullable BlockState body() { return body; }
    public @Nullable BlockState topper() { return topper; }
    public @Nullable Tree tree() { return tree; }
    public @Nullable BlockState dead() { return dead; }

    /**
     * A grown tree: its log and leaf blocks plus the pattern they are counted from; {@code L}/{@code S} are logs,
     * {@code X}/{@code B} leaves.
     */
    public record Tree(Block log, List<Block> leafOptions, @Nullable Block strippedLog, List<String> pattern) {

        /** A tree with a single leaf block. */
        public Tree(Block log, Block leaves, @Nullable Block strippedLog, List<String> pattern) {
            // Wraps the single leaf block as a one-option list.
            this(log, List.of(leaves), strippedLog, pattern);
        }

        /**
         * floorMod maps any variant into range, including negative ones; variant -1 with 3 options
         * picks index 2.
         */
        public Block leaves(int variant) { return leafOptions.get(Math.floorMod(variant, leafOptions.size())); }

        /**
         * 4 L logs and 8 X leaves.
         */
        public static final List<String> SAPLING = List.of(
                "  X  ",
                " XXX ",
                "XXLXX",
                "  L  ",
                "  L  ",
                "  L  ");

        /**
         * 4 S stems and 7 B caps.
         */
        public static final List<String> MUSHROOM = List.of(
                "BBBBBBB",
                "   S   ",
                "   S   ",
                "   S   ",
                "   S   ");

        /**
         * 4 S stems and 8 B leaves.
         */
        public static final List<String> FUNGUS = List.of(
                "BBBBB",
                "B S B",
                "B S  ",
                "  S  ",
                "  S  ");

        public static boolean isLog(char c) { return c == 'L' || c == 'S'; }

        public static boolean isLeaves(char c) { return c == 'X' || c == 'B'; }

        public int logCount() { return count(true); }

        public int leavesCount() { return count(false); }

        private int count(boolean logs) {
            // Spaces and any other characters count as neither logs nor leaves.
            int total = 0;
            for (String row : pattern)
                for (char c : row.toCharArray())
                    if (logs ? isLog(c) : isLeaves(c)) total++;
            return total;
        }

        /**
         * Sapling trees fall back to the log itself, so only the mushroom trees return false.
         */
        public boolean strippable() { return strippedLog != null; }

        /** Mushrooms and fungi are listed; saplings and propagules are matched to their wood by registry name. */
        public static @Nullable Tree of(Block plant) {
            // Mushrooms and fungi are matched by identity before the sapling check.
            if (plant == Blocks.BROWN_MUSHROOM)
                return new Tree(Blocks.MUSHROOM_STEM, Blocks.BROWN_MUSHROOM_BLOCK, null, MUSHROOM);
            if (plant == Blocks.RED_MUSHROOM)
                return new Tree(Blocks.MUSHROOM_STEM, Blocks.RED_MUSHROOM_BLOCK, null, MUSHROOM);
            if (plant == Blocks.WARPED_FUNGUS)
                return new Tree(Blocks.WARPED_STEM, Blocks.WARPED_WART_BLOCK, Blocks.STRIPPED_WARPED_STEM, FUNGUS);
            if (plant == Blocks.CRIMSON_FUNGUS)
                return new Tree(Blocks.CRIMSON_STEM, Blocks.NETHER_WART_BLOCK, Blocks.STRIPPED_CRIMSON_STEM, FUNGUS);
            // Anything else must be a SaplingBlock or carry the saplings tag.
            if (!(plant instanceof SaplingBlock) && !plant.defaultBlockState().is(BlockTags.SAPLINGS)) return null;
            Identifier id = BuiltInRegistries.BLOCK.getKey(plant);
            String namespace = id.getNamespace();
            // replace removes every occurrence of each suffix, not only one at the end.
            String name = id.getPath().replace("_sapling", "").replace("_propagule", "");

            // Convention: a sapling's wood shares its own name (or the name minus a modifier prefix).
            String wood = name;
            // Leading underscore-separated words are dropped until a log exists: "a_b_c" tries
            // a_b_c_log, then b_c_log, then c_log.
            while (block(namespace, wood + "_log") == null && wood.contains("_"))
                wood = wood.substring(wood.indexOf('_') + 1);
            Block log = block(namespace, wood + "_log");
            if (log == null) return null;
            // A wood with no matching leaves gives no tree.
            List<Block> leaves = leaves(namespace, name, wood);
            if (leaves.isEmpty()) return null;
            Block stripped = block(namespace, "stripped_" + wood + "_log");
            // Without a stripped log, the plain log stands in for it.
            return new Tree(log, leaves, stripped != null ? stripped : log, SAPLING);
        }

        /**
         * {@code <name>_leaves}, else {@code <wood>_leaves}, else every block of the namespace ending in
         * {@code _<wood>_leaves}, in registry order.
         */
        private static List<Block> leaves(String namespace, String name, String wood) {
            @Nullable Block leaves = block(namespace, name + "_leaves");
            // The full name is tried first, then the shortened wood name.
            if (leaves == null) leaves = block(namespace, wood + "_leaves");
            if (leaves != null) return List.of(leaves);
            String suffix = "_" + wood + "_leaves";
            List<Block> colours = new ArrayList<>();
            // This fallback scans the whole block registry, and the result may be empty.
            for (Block block : BuiltInRegistries.BLOCK) {
                Identifier other = BuiltInRegistries.BLOCK.getKey(block);
                if (other.getNamespace().equals(namespace) && other.getPath().endsWith(suffix))
                    colours.add(block);
            }
            return List.copyOf(colours);
        }

        private static @Nullable Block block(String namespace, String path) {
            // Returns null when no block is registered under that id.
            return BuiltInRegistries.BLOCK.getOptional(Identifier.fromNamespaceAndPath(namespace, path)).orElse(null);
        }
    }
}
