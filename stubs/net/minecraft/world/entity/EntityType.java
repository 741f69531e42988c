// Stand-in of Minecraft's EntityType: the vanilla types Bibliomania names (plus the farm animals its data names),
// registered in BuiltInRegistries.ENTITY_TYPE with their factories.
package net.minecraft.world.entity;

import java.util.Optional;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import org.jetbrains.annotations.Nullable;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", null, MobCategory.MISC, 0.6F, 1.8F);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", ExperienceOrb::new, MobCategory.MISC, 0.5F, 0.5F);
    public static final EntityType<Villager> VILLAGER = register("villager", Villager::new, MobCategory.MISC, 0.6F, 1.95F);
    public static final EntityType<WanderingTrader> WANDERING_TRADER = register("wandering_trader", WanderingTrader::new, MobCategory.CREATURE, 0.6F, 1.95F);
    public static final EntityType<Piglin> PIGLIN = register("piglin", Piglin::new, MobCategory.MONSTER, 0.6F, 1.95F);
    /**
     * Zombie, skeleton, wither skeleton, creeper and ender dragon each build a bare Mob with no
     * behaviour of its own here, unlike Minecraft, where each has its own class.
     */
    public static final EntityType<Mob> ZOMBIE = register("zombie", (t, l) -> new Mob(t, l) {}, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> SKELETON = register("skeleton", (t, l) -> new Mob(t, l) {}, MobCategory.MONSTER, 0.6F, 1.99F);
    public static final EntityType<Mob> WITHER_SKELETON = register("wither_skeleton", (t, l) -> new Mob(t, l) {}, MobCategory.MONSTER, 0.7F, 2.4F);
    public static final EntityType<Mob> CREEPER = register("creeper", (t, l) -> new Mob(t, l) {}, MobCategory.MONSTER, 0.6F, 1.7F);
    public static final EntityType<Mob> ENDER_DRAGON = register("ender_dragon", (t, l) -> new Mob(t, l) {}, MobCategory.MONSTER, 16F, 8F);
    public static final EntityType<Sheep> SHEEP = register("sheep", Sheep::new, MobCategory.CREATURE, 0.9F, 1.3F);
    /**
     * Cow, pig, chicken, mooshroom and turtle are plain Animals that know only their breeding food
     * here, not Minecraft's own classes for them.
     */
    public static final EntityType<Animal> COW = register("cow", (t, l) -> new Animal(t, l, "wheat") {}, MobCategory.CREATURE, 0.9F, 1.4F);
    public static final EntityType<Animal> PIG = register("pig", (t, l) -> new Animal(t, l, "carrot", "potato", "beetroot") {}, MobCategory.CREATURE, 0.9F, 0.9F);
    public static final EntityType<Animal> CHICKEN = register("chicken", (t, l) -> new Animal(t, l, "wheat_seeds") {}, MobCategory.CREATURE, 0.4F, 0.7F);
    public static final EntityType<Animal> MOOSHROOM = register("mooshroom", (t, l) -> new Animal(t, l, "wheat") {}, MobCategory.CREATURE, 0.9F, 1.4F);
    public static final EntityType<Animal> TURTLE = register("turtle", (t, l) -> new Animal(t, l, "seagrass") {}, MobCategory.CREATURE, 1.2F, 0.4F);

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final @Nullable EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;

    /**
     * Takes only factory, category and size here; Minecraft's constructor also takes save, summon
     * and fire-immunity flags, tracking ranges and required features.
     */
    public EntityType(@Nullable EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
    }

    private static <T extends Entity> EntityType<T> register(String name, @Nullable EntityFactory<T> factory, MobCategory category, float width, float height) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.withDefaultNamespace(name),
                new EntityType<>(factory, category, new EntityDimensions(width, height)));
    }

    /** A new entity of this type (not added to the level), or null when the type cannot be summoned. */
    public @Nullable T create(Level level, EntitySpawnReason reason) {
        return factory == null ? null : factory.create(this, level);
    }

    public boolean canSummon() { return factory != null; }

    public MobCategory getCategory() { return category; }

    public EntityDimensions getDimensions() { return dimensions; }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return "entity." + id.getNamespace() + "." + id.getPath();
    }

    public Component getDescription() { return Component.translatable(getDescriptionId()); }

    /** The loot table a creature of this type drops on death (none for things that are not creatures). */
    public Optional<ResourceKey<LootTable>> getDefaultLootTable() {
        if (category == MobCategory.MISC) return Optional.empty();
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return Optional.of(ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath(id.getNamespace(), "entities/" + id.getPath())));
    }

    @Override
    public String toString() { return getDescriptionId(); }
}
