// Stand-in of Minecraft's Blocks: the vanilla blocks Bibliomania and the stand-in's data name, registered under vanilla ids.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public class Blocks {
    public static final Block AIR = register("air", Block::new, Properties.of().air().noCollision().replaceable());
    public static final Block VOID_AIR = register("void_air", Block::new, Properties.of().air().noCollision().replaceable());
    public static final Block STONE = register("stone", Block::new, solid(MapColor.STONE, 1.5F).requiresCorrectToolForDrops());
    public static final Block BEDROCK = register("bedrock", Block::new, solid(MapColor.STONE, -1.0F).strength(-1.0F, 3600000.0F));
    public static final Block DIRT = register("dirt", Block::new, solid(MapColor.DIRT, 0.5F).sound(SoundType.GRASS));
    /**
     * Plain Blocks without the SNOWY property that the game's grass block and mycelium carry.
     */
    public static final Block GRASS_BLOCK = register("grass_block", Block::new, solid(MapColor.GRASS, 0.6F).sound(SoundType.GRASS));
    /**
     * Farmland and the other blocks built by with() below get only the game's state properties,
     * not the game's own classes with their growth or trampling behaviour.
     */
    public static final Block FARMLAND = register("farmland", with(BlockStateProperties.MOISTURE), solid(MapColor.DIRT, 0.6F).sound(SoundType.GRASS));
    public static final Block MYCELIUM = register("mycelium", Block::new, solid(MapColor.DIRT, 0.6F).sound(SoundType.GRASS));
    /**
     * Sand and gravel are plain Blocks here, not the game's falling-block class.
     */
    public static final Block SAND = register("sand", Block::new, solid(MapColor.SAND, 0.5F).sound(SoundType.SAND));
    public static final Block GRAVEL = register("gravel", Block::new, solid(MapColor.STONE, 0.6F).sound(SoundType.SAND));
    public static final Block SOUL_SAND = register("soul_sand", Block::new, solid(MapColor.DIRT, 0.5F).sound(SoundType.SOUL_SAND));
    public static final Block CRIMSON_NYLIUM = register("crimson_nylium", Block::new, solid(MapColor.NETHER, 0.4F));
    public static final Block WARPED_NYLIUM = register("warped_nylium", Block::new, solid(MapColor.NETHER, 0.4F));
    public static final Block END_STONE = register("end_stone", Block::new, solid(MapColor.SAND, 3.0F));
    public static final Block OBSIDIAN = register("obsidian", Block::new, solid(MapColor.COLOR_BLACK, 50.0F).requiresCorrectToolForDrops());
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", Block::new, solid(MapColor.COLOR_BLACK, 50.0F).requiresCorrectToolForDrops());
    public static final Block GOLD_BLOCK = register("gold_block", Block::new, solid(MapColor.GOLD, 3.0F).requiresCorrectToolForDrops());
    public static final Block LODESTONE = register("lodestone", Block::new, solid(MapColor.METAL, 3.5F).requiresCorrectToolForDrops());
    /**
     * Unlike the game's chest, this plain Block has no facing, type or waterlogged property and no
     * block entity.
     */
    public static final Block CHEST = register("chest", Block::new, solid(MapColor.WOOD, 2.5F).sound(SoundType.WOOD).noOcclusion());
    public static final Block BOOKSHELF = register("bookshelf", Block::new, solid(MapColor.WOOD, 1.5F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block CHISELED_BOOKSHELF = register("chiseled_bookshelf", ChiseledBookShelfBlock::new, solid(MapColor.WOOD, 1.5F).sound(SoundType.CHISELED_BOOKSHELF).ignitedByLava());
    public static final Block DISPENSER = register("dispenser", DispenserBlock::new, solid(MapColor.STONE, 3.5F).requiresCorrectToolForDrops());
    public static final Block SPAWNER = register("spawner", SpawnerBlock::new, solid(MapColor.STONE, 5.0F).requiresCorrectToolForDrops().noOcclusion());
    /**
     * Built directly from AbstractBannerBlock, with no ROTATION property, where the game's
     * standing banner is a BannerBlock that has one.
     */
    public static final Block WHITE_BANNER = register("white_banner", p -> new AbstractBannerBlock(DyeColor.WHITE, p), Properties.of().mapColor(MapColor.WOOD).noCollision().strength(1.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block CAKE = register("cake", CakeBlock::new, Properties.of().strength(0.5F).sound(SoundType.WOOL).pushReaction(PushReaction.DESTROY));
    public static final Block CAULDRON = register("cauldron", Block::new, solid(MapColor.STONE, 2.0F).requiresCorrectToolForDrops().noOcclusion());
    public static final Block WATER_CAULDRON = register("water_cauldron", with(BlockStateProperties.LEVEL_CAULDRON), solid(MapColor.STONE, 2.0F).requiresCorrectToolForDrops().noOcclusion());
    /**
     * The game's composter has a LEVEL property; this one has a single state.
     */
    public static final Block COMPOSTER = register("composter", Block::new, solid(MapColor.WOOD, 0.6F).sound(SoundType.WOOD));
    public static final Block LAVA_CAULDRON = register("lava_cauldron", Block::new, solid(MapColor.STONE, 2.0F).requiresCorrectToolForDrops().noOcclusion());
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p), liquid(MapColor.WATER));
    public static final Block LAVA = register("lava", p -> new LiquidBlock(Fluids.LAVA, p), liquid(MapColor.FIRE).lightLevel(state -> 15));

    public static final Block SHORT_GRASS = register("short_grass", Block::new, plant().replaceable());
    public static final Block FERN = register("fern", Block::new, plant().replaceable());
    public static final Block DANDELION = register("dandelion", Block::new, plant());
    public static final Block POPPY = register("poppy", Block::new, plant());
    public static final Block TORCHFLOWER = register("torchflower", Block::new, plant());
    public static final Block PITCHER_PLANT = register("pitcher_plant", Block::new, plant());
    public static final Block SEAGRASS = register("seagrass", underwater(), plant().replaceable());
    public static final Block TUBE_CORAL = register("tube_coral", waterloggable(), plant().mapColor(MapColor.WATER));
    public static final Block DEAD_TUBE_CORAL = register("dead_tube_coral", waterloggable(), plant().mapColor(MapColor.STONE));

    public static final Block WHEAT = register("wheat", CropBlock::new, plant().randomTicks());
    public static final Block CARROTS = register("carrots", CropBlock::new, plant().randomTicks());
    public static final Block POTATOES = register("potatoes", CropBlock::new, plant().randomTicks());
    public static final Block BEETROOTS = register("beetroots", crop(BlockStateProperties.AGE_3), plant().randomTicks());
    public static final Block TORCHFLOWER_CROP = register("torchflower_crop", crop(BlockStateProperties.AGE_1), plant().randomTicks());
    /**
     * Only AGE_4: the game's pitcher crop also has a HALF property for its lower and upper parts.
     */
    public static final Block PITCHER_CROP = register("pitcher_crop", with(BlockStateProperties.AGE_4), plant().randomTicks());
    public static final Block PUMPKIN_STEM = register("pumpkin_stem", with(BlockStateProperties.AGE_7), plant().randomTicks());
    public static final Block MELON_STEM = register("melon_stem", with(BlockStateProperties.AGE_7), plant().randomTicks());
    public static final Block PUMPKIN = register("pumpkin", Block::new, solid(MapColor.PLANT, 1.0F).sound(SoundType.WOOD));
    public static final Block MELON = register("melon", Block::new, solid(MapColor.PLANT, 1.0F).sound(SoundType.WOOD));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", with(BlockStateProperties.AGE_3), plant().randomTicks());
    public static final Block NETHER_WART = register("nether_wart", with(BlockStateProperties.AGE_3), plant().randomTicks().mapColor(MapColor.NETHER));
    public static final Block COCOA = register("cocoa", CocoaBlock::new, plant().randomTicks());
    /**
     * Without the six side-connection properties of the game's chorus plant.
     */
    public static final Block CHORUS_PLANT = register("chorus_plant", Block::new, plant().strength(0.4F).sound(SoundType.WOOD));
    public static final Block CHORUS_FLOWER = register("chorus_flower", with(BlockStateProperties.AGE_5), plant().randomTicks().strength(0.4F).sound(SoundType.WOOD));
    public static final Block CAVE_VINES = register("cave_vines", with(BlockStateProperties.AGE_25, CaveVines.BERRIES), plant().randomTicks());
    public static final Block CAVE_VINES_PLANT = register("cave_vines_plant", with(CaveVines.BERRIES), plant());
    public static final Block KELP = register("kelp", underwater(BlockStateProperties.AGE_25), plant().randomTicks().mapColor(MapColor.WATER));
    public static final Block KELP_PLANT = register("kelp_plant", underwater(), plant().mapColor(MapColor.WATER));
    public static final Block TWISTING_VINES = register("twisting_vines", with(BlockStateProperties.AGE_25), plant().randomTicks().mapColor(MapColor.NETHER));
    public static final Block TWISTING_VINES_PLANT = register("twisting_vines_plant", Block::new, plant().mapColor(MapColor.NETHER));
    public static final Block WEEPING_VINES = register("weeping_vines", with(BlockStateProperties.AGE_25), plant().randomTicks().mapColor(MapColor.NETHER));
    public static final Block WEEPING_VINES_PLANT = register("weeping_vines_plant", Block::new, plant().mapColor(MapColor.NETHER));
    public static final Block SUGAR_CANE = register("sugar_cane", with(BlockStateProperties.AGE_15), plant().randomTicks());
    public static final Block CACTUS = register("cactus", with(BlockStateProperties.AGE_15), Properties.of().mapColor(MapColor.PLANT).randomTicks().strength(0.4F).sound(SoundType.WOOL));
    public static final Block CACTUS_FLOWER = register("cactus_flower", Block::new, plant());
    public static final Block VINE = register("vine", VineBlock::new, plant().replaceable().randomTicks());
    public static final Block SEA_PICKLE = register("sea_pickle", SeaPickleBlock::new, plant().mapColor(MapColor.WATER));

    public static final Block OAK_SAPLING = register("oak_sapling", SaplingBlock::new, plant().randomTicks());
    /**
     * Logs and the stems below have no AXIS property, so each has one state, unlike the game's
     * rotated pillar blocks.
     */
    public static final Block OAK_LOG = register("oak_log", Block::new, solid(MapColor.WOOD, 2.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block STRIPPED_OAK_LOG = register("stripped_oak_log", Block::new, solid(MapColor.WOOD, 2.0F).sound(SoundType.WOOD).ignitedByLava());
    /**
     * No distance, persistent or waterlogged properties, so these leaves have one state, unlike
     * the game's.
     */
    public static final Block OAK_LEAVES = register("oak_leaves", Block::new, solid(MapColor.PLANT, 0.2F).sound(SoundType.GRASS).noOcclusion().ignitedByLava());
    public static final Block BROWN_MUSHROOM = register("brown_mushroom", Block::new, plant().mapColor(MapColor.DIRT));
    public static final Block RED_MUSHROOM = register("red_mushroom", Block::new, plant().mapColor(MapColor.NETHER));
    public static final Block MUSHROOM_STEM = register("mushroom_stem", Block::new, solid(MapColor.WOOL, 0.2F).sound(SoundType.WOOD));
    /**
     * The mushroom blocks and stem lack the six face properties that the game's mushroom blocks
     * carry.
     */
    public static final Block BROWN_MUSHROOM_BLOCK = register("brown_mushroom_block", Block::new, solid(MapColor.DIRT, 0.2F).sound(SoundType.WOOD));
    public static final Block RED_MUSHROOM_BLOCK = register("red_mushroom_block", Block::new, solid(MapColor.NETHER, 0.2F).sound(SoundType.WOOD));
    public static final Block CRIMSON_FUNGUS = register("crimson_fungus", Block::new, plant().mapColor(MapColor.NETHER));
    public static final Block WARPED_FUNGUS = register("warped_fungus", Block::new, plant().mapColor(MapColor.NETHER));
    public static final Block CRIMSON_STEM = register("crimson_stem", Block::new, solid(MapColor.NETHER, 2.0F).sound(SoundType.WOOD));
    public static final Block WARPED_STEM = register("warped_stem", Block::new, solid(MapColor.NETHER, 2.0F).sound(SoundType.WOOD));
    public static final Block STRIPPED_CRIMSON_STEM = register("stripped_crimson_stem", Block::new, solid(MapColor.NETHER, 2.0F).sound(SoundType.WOOD));
    public static final Block STRIPPED_WARPED_STEM = register("stripped_warped_stem", Block::new, solid(MapColor.NETHER, 2.0F).sound(SoundType.WOOD));
    public static final Block NETHER_WART_BLOCK = register("nether_wart_block", Block::new, solid(MapColor.NETHER, 1.0F).sound(SoundType.WOOD));
    public static final Block WARPED_WART_BLOCK = register("warped_wart_block", Block::new, solid(MapColor.NETHER, 1.0F).sound(SoundType.WOOD));

    private static Block register(String id, Function<Properties, Block> factory, Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(id));
        return Registry.register(BuiltInRegistries.BLOCK, key.identifier(), factory.apply(properties.setId(key)));
    }

    private static Properties solid(MapColor color, float strength) { return Properties.of().mapColor(color).strength(strength); }

    private static Properties plant() {
        return Properties.of().mapColor(MapColor.PLANT).noCollision().instabreak().sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY);
    }

    private static Properties liquid(MapColor color) {
        return Properties.of().mapColor(color).noCollision().replaceable().strength(100.0F).pushReaction(PushReaction.DESTROY);
    }

    /** A plain block with these state properties (defaults: each property's first value). */
    private static Function<Properties, Block> with(Property<?>... stateProperties) {
        return p -> new Block(p) {
            @Override
            protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(stateProperties); }
        };
    }

    /** A crop with another age range than 0..7. */
    private static Function<Properties, Block> crop(IntegerProperty age) {
        return p -> new CropBlock(p) {
            @Override
            protected IntegerProperty getAgeProperty() { return age; }

            @Override
            protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(age); }
        };
    }

    /** A plant that always stands in a water source. */
    private static Function<Properties, Block> underwater(Property<?>... stateProperties) {
        return p -> new Block(p) {
            @Override
            protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(stateProperties); }

            @Override
            protected FluidState getFluidState(BlockState state) { return Fluids.WATER.getSource(false); }
        };
    }

    /** A block that holds water while WATERLOGGED (which it is by default). */
    private static Function<Properties, Block> waterloggable() {
        return p -> new Block(p) {
            {
                registerDefaultState(stateDefinition.any().setValue(BlockStateProperties.WATERLOGGED, true));
            }

            @Override
            protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(BlockStateProperties.WATERLOGGED); }

            @Override
            protected FluidState getFluidState(BlockState state) {
                return state.getValue(BlockStateProperties.WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
            }
        };
    }
}
