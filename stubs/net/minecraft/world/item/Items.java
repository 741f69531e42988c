// Stand-in of Minecraft's Items: the vanilla items Bibliomania names, plus plain vanilla items the host reads by id.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.UnaryOperator;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    private Items() {}

    public static final Item AIR = block(Blocks.AIR);
    public static final Item STONE = block(Blocks.STONE);
    public static final Item GOLD_BLOCK = block(Blocks.GOLD_BLOCK);
    public static final Item LODESTONE = block(Blocks.LODESTONE);
    public static final Item CHEST = block(Blocks.CHEST);
    public static final Item BARRIER = item("barrier");
    public static final Item BOOK = item("book");
    public static final Item MAP = item("map");
    public static final Item EMERALD = item("emerald");
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item BONE_MEAL = item("bone_meal");
    /**
     * Plain items here, with no use behaviour; in Minecraft bone meal, glass bottles and
     * experience bottles have their own item classes that act when used.
     */
    public static final Item GLASS_BOTTLE = item("glass_bottle");
    public static final Item EXPERIENCE_BOTTLE = item("experience_bottle");
    public static final Item POTION = register("potion", Item::new, p -> p.stacksTo(1));
    public static final Item BUCKET = register("bucket", BucketItem::new, p -> p.stacksTo(16));
    public static final Item WATER_BUCKET = register("water_bucket", BucketItem::new, p -> p.stacksTo(1));
    /**
     * Plain items that place no block, unlike Minecraft's head and skull items.
     */
    public static final Item PLAYER_HEAD = item("player_head");
    public static final Item ZOMBIE_HEAD = item("zombie_head");
    public static final Item SKELETON_SKULL = item("skeleton_skull");
    public static final Item WITHER_SKELETON_SKULL = item("wither_skeleton_skull");
    public static final Item CREEPER_HEAD = item("creeper_head");
    public static final Item DRAGON_HEAD = item("dragon_head");
    public static final Item PIGLIN_HEAD = item("piglin_head");
    public static final Item TURTLE_SCUTE = item("turtle_scute");

    /** Block ids whose item has another id. */
    private static final Map<String, String> BLOCK_ITEM_IDS = Map.ofEntries(Map.entry("wheat", "wheat_seeds"),
            Map.entry("carrots", "carrot"), Map.entry("potatoes", "potato"), Map.entry("beetroots", "beetroot_seeds"),
            Map.entry("torchflower_crop", "torchflower_seeds"), Map.entry("pitcher_crop", "pitcher_pod"),
            Map.entry("pumpkin_stem", "pumpkin_seeds"), Map.entry("melon_stem", "melon_seeds"),
            Map.entry("sweet_berry_bush", "sweet_berries"), Map.entry("cocoa", "cocoa_beans"), Map.entry("cave_vines", "glow_berries"));

    /** Blocks without an item. */
    private static final Set<String> NO_ITEM = Set.of("void_air", "water", "lava", "water_cauldron", "lava_cauldron",
            "cave_vines_plant", "kelp_plant", "twisting_vines_plant", "weeping_vines_plant");

    /** Entity types without a spawn egg. */
    private static final Set<String> NO_EGG = Set.of("player", "item", "experience_orb");

    /**
     * Further plain items by id: "/n" max stack size, "#n" durability, "+n,m" food with nutrition n and saturation
     * modifier m. Ids that name a block item above only give it these properties.
     */
    private static final String TABLE = """
            carrot+3,0.6 potato+1,0.6 sweet_berries+2,0.1 glow_berries+2,0.1
            wheat beetroot+1,0.6 leather feather bone arrow gunpowder coal stick string quartz ender_pearl/16 egg/16
            iron_nugget iron_ingot gold_nugget copper_nugget copper_ingot netherite_ingot diamond lapis_lazuli redstone
            raw_iron raw_gold raw_copper slime_ball dried_kelp amethyst_shard clay_ball glowstone_dust paper ink_sac
            writable_book/1 clock name_tag rabbit_foot flint painting nautilus_shell bowl glowstone lantern glass bell
            iron_block copper_block netherite_block diamond_block emerald_block lapis_block redstone_block coal_block
            raw_iron_block raw_gold_block raw_copper_block slime_block hay_block bone_block dried_kelp_block quartz_block
            amethyst_block clay blue_ice white_bed/1 milk_bucket/1
            nether_star heavy_core
            shears#238 stone_axe#131 iron_axe#250 iron_pickaxe#250 diamond_shovel#1561 diamond_pickaxe#1561
            wooden_sword#59 iron_sword#250 diamond_sword#1561
            bread+5,0.6 apple+4,0.3 cookie+2,0.1 golden_carrot+6,1.2 beef+3,0.3 cooked_beef+8,0.8 porkchop+3,0.3
            cooked_porkchop+8,0.8 chicken+2,0.3 cooked_chicken+6,0.6 mutton+2,0.3 cooked_mutton+6,0.8 rotten_flesh+4,0.1
            melon_slice+2,0.3 baked_potato+5,0.6
            enchanted_golden_apple+4,1.2 chorus_fruit+4,0.3
            """;

    static {
        register("lava_bucket", BucketItem::new, p -> p.stacksTo(1));
        // A stew leaves its bowl once eaten up.
        register("mushroom_stew", p -> new Item(p) {
            @Override
            public ItemStack finishUsingItem(ItemStack stack, net.minecraft.world.level.Level level, net.minecraft.world.entity.LivingEntity entity) {
                ItemStack left = super.finishUsingItem(stack, level, entity);
                return left.isEmpty() ? new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace("bowl"))) : left;
            }
        }, p -> p.stacksTo(1).food(FoodProperties.of(6, 0.6F)));
        Map<String, String> table = new LinkedHashMap<>();
        for (String entry : TABLE.trim().split("\\s+")) {
            int cut = entry.replaceAll("[/#+].*", "").length();
            table.put(entry.substring(0, cut), entry.substring(cut));
        }
        for (Block block : BuiltInRegistries.BLOCK.stream().toList()) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            // Every other vanilla block registered here gets a block item; in Minecraft, blocks
            // such as fire or wall torches have none.
            if (!id.getNamespace().equals(Identifier.DEFAULT_NAMESPACE) || NO_ITEM.contains(id.getPath()) || Item.BY_BLOCK.containsKey(block)) continue;
            String itemId = BLOCK_ITEM_IDS.getOrDefault(id.getPath(), id.getPath());
            String attributes = table.getOrDefault(itemId, "");
            table.remove(itemId);
            register(itemId, p -> new BlockItem(block, itemId.equals(id.getPath()) ? p.useBlockDescriptionPrefix() : p), p -> properties(p, attributes));
        }
        // Each id left in the table becomes a plain Item, so shears, axes, swords, eggs and ender
        // pearls here have only a stack size or durability, without the tool components or use
        // behaviour they have in Minecraft.
        table.forEach((id, attributes) -> register(id, Item::new, p -> properties(p, attributes)));
        for (DyeColor color : DyeColor.values()) {
            register(color.getName() + "_dye", DyeItem::new, p -> p.component(DataComponents.DYE, color));
            item(color.getName() + "_wool");
        }
        // Reading PLAYER first makes sure every vanilla entity type is registered.
        Objects.requireNonNull(EntityType.PLAYER);
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE.stream().toList()) {
            Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            // Every other registered vanilla entity type gets an egg; Minecraft has none for types
            // such as arrows or boats.
            if (id.getNamespace().equals(Identifier.DEFAULT_NAMESPACE) && !NO_EGG.contains(id.getPath()))
                register(id.getPath() + "_spawn_egg", p -> new SpawnEggItem(type, p), p -> p);
        }
    }

    private static Item.Properties properties(Item.Properties p, String attributes) {
        if (attributes.startsWith("/")) return p.stacksTo(Integer.parseInt(attributes.substring(1)));
        if (attributes.startsWith("#")) return p.durability(Integer.parseInt(attributes.substring(1)));
        if (attributes.startsWith("+")) {
            String[] food = attributes.substring(1).split(",");
            return p.food(FoodProperties.of(Integer.parseInt(food[0]), Float.parseFloat(food[1])));
        }
        return p;
    }

    private static Item item(String id) { return register(id, Item::new, p -> p); }

    private static Item block(Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), p -> new BlockItem(block, p.useBlockDescriptionPrefix()), p -> p);
    }

    private static <T extends Item> T register(String id, Function<Item.Properties, T> factory, UnaryOperator<Item.Properties> properties) {
        Identifier key = Identifier.withDefaultNamespace(id);
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.apply(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, key)))));
    }
}
