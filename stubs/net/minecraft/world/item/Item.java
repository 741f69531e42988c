// Stand-in of Minecraft's Item: its properties (id, stack size, durability, default components) and the hooks Bibliomania overrides.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class Item implements ItemLike {
    /** Each block's item, filled by BlockItem. */
    static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private static final String[] TOOLS = {"pickaxe", "axe", "shovel", "hoe"};

    private final @Nullable ResourceKey<Item> id;
    private final boolean blockDescription;
    private final DataComponentMap components;
    private final int maxStackSize;
    private final int maxDamage;
    private final @Nullable EquipmentSlot equipSlot;

    public Item(Properties properties) {
        this.id = properties.id;
        this.blockDescription = properties.blockDescription;
        this.components = properties.components.build();
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.equipSlot = properties.equipSlot;
    }

    public static Item byBlock(Block block) { return BY_BLOCK.getOrDefault(block, Items.AIR); }

    @Override public Item asItem() { return this; }

    public Holder<Item> builtInRegistryHolder() { return BuiltInRegistries.ITEM.wrapAsHolder(this); }

    public DataComponentMap components() { return components; }

    public int getDefaultMaxStackSize() { return maxStackSize; }

    public int getMaxDamage() { return maxDamage; }

    public String getDescriptionId() {
        Identifier key = id != null ? id.identifier() : BuiltInRegistries.ITEM.getKey(this);
        return (blockDescription ? "block." : "item.") + key.getNamespace() + "." + key.getPath().replace('/', '.');
    }

    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId()); }

    // ---- hooks, with the plain vanilla defaults ----

    /** Consumables start being used; wearables go into their slot. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        if (consumable != null) {
            FoodProperties food = stack.get(DataComponents.FOOD);
            if (food != null && !player.canEat(food.canAlwaysEat())) return InteractionResult.FAIL;
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }
        if (equipSlot != null) {
            ItemStack worn = player.getItemBySlot(equipSlot);
            player.setItemSlot(equipSlot, stack.copy());
            player.setItemInHand(hand, worn.copy());
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, @Nullable EquipmentSlot slot) {}

    public boolean overrideStackedOnOther(ItemStack stack, Slot slot, ClickAction action, Player player) { return false; }

    public boolean overrideOtherStackedOnMe(ItemStack stack, ItemStack other, Slot slot, ClickAction action, Player player, SlotAccess carried) {
        return false;
    }

    public boolean onEntitySwing(ItemStack stack, LivingEntity entity, InteractionHand hand) { return false; }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        return consumable != null ? Math.round(consumable.consumeSeconds() * 20) : 0;
    }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        return consumable != null ? consumable.animation() : ItemUseAnimation.NONE;
    }

    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {}

    /** A consumable is eaten: its food feeds a player, and one is used up. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (stack.get(DataComponents.CONSUMABLE) == null) return stack;
        FoodProperties food = stack.get(DataComponents.FOOD);
        // Only the food is applied and one used up here; Minecraft's consumable also plays its
        // sound and applies its on-consume effects.
        if (food != null && entity instanceof Player player) player.getFoodData().eat(food);
        stack.consume(1, entity);
        return stack;
    }

    /** The block (or, per {@code fluidMode}, fluid) the player looks at within reach. */
    protected static BlockHitResult getPlayerPOVHitResult(Level level, Player player, ClipContext.Fluid fluidMode) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(player.blockInteractionRange()));
        return level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, fluidMode, player));
    }

    /** A pickaxe (axe, shovel, hoe) by item tag is right for the blocks in its mineable tag. */
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        // Only the four mineable tags and the matching item tags are checked, so any pickaxe by
        // tag is right for every block in mineable/pickaxe whatever its tier; in Minecraft the
        // result comes from the stack's tool component, whose rules also refuse blocks that need a
        // better tier.
        for (String tool : TOOLS)
            if (state.is(TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("mineable/" + tool)))
                    && stack.is(TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(tool + "s")))) return true;
        return false;
    }

    /**
     * Always false in this stub; in Minecraft an item glints by default when its stack is
     * enchanted.
     */
    public boolean isFoil(ItemStack stack) { return false; }

    public boolean isBarVisible(ItemStack stack) { return stack.isDamaged(); }

    public int getBarWidth(ItemStack stack) {
        return Math.round(13.0F - stack.getDamageValue() * 13.0F / stack.getMaxDamage());
    }

    public int getBarColor(ItemStack stack) {
        // Damage shades linearly from green to red here, so a half-worn stack gives 0x808000
        // (127.5 rounds to 128); Minecraft picks the colour by hue, which makes that stack yellow.
        float health = Math.max(0.0F, (stack.getMaxDamage() - (float) stack.getDamageValue()) / stack.getMaxDamage());
        return Math.round((1.0F - health) * 255) << 16 | Math.round(health * 255) << 8;
    }

    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) { return Optional.empty(); }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {}

    @Override public String toString() {
        Identifier key = BuiltInRegistries.ITEM.getKey(this);
        return key != null ? key.toString() : super.toString();
    }

    public static class Properties {
        private @Nullable ResourceKey<Item> id;
        private boolean blockDescription;
        private final DataComponentMap.Builder components = DataComponentMap.builder();
        private int maxStackSize = 64;
        private int maxDamage;
        private @Nullable EquipmentSlot equipSlot;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            this.blockDescription = true;
            return this;
        }

        public Properties stacksTo(int size) {
            this.maxStackSize = size;
            return this;
        }

        public Properties durability(int damage) {
            this.maxDamage = damage;
            this.maxStackSize = 1;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.set(type, value);
            return this;
        }

        public Properties food(FoodProperties food) {
            return component(DataComponents.FOOD, food).component(DataComponents.CONSUMABLE, Consumable.EAT);
        }

        /** A helmet, chestplate...: worn in its slot, durable by the material. */
        public Properties humanoidArmor(ArmorMaterial material, ArmorType type) {
            // Only the slot and durability are set here; Minecraft's armor properties also add
            // attribute modifiers for armor points and an equippable component.
            this.equipSlot = type.getSlot();
            return durability(type.getDurability(material.durability()));
        }
    }

    /** Where a tooltip is built: the level, if any. */
    public interface TooltipContext {
        TooltipContext EMPTY = () -> null;

        @Nullable Level level();

        static TooltipContext of(@Nullable Level level) { return () -> level; }
    }
}
