// Stand-in of Minecraft's ItemStack: an item, a count, and components patched over the item's defaults.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.PatchedDataComponentMap;
import net.minecraft.core.component.TypedDataComponent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import org.jetbrains.annotations.Nullable;

public final class ItemStack implements DataComponentGetter {
    public static final ItemStack EMPTY = new ItemStack((Void) null);

    /** {"id": item, "count": n (1 if absent), "components": patch (if any)}; an empty stack fails. */
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.<ItemStack>create(i -> i.group(
            BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("id").forGetter(s -> s.getItem().builtInRegistryHolder()),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(ItemStack::getComponentsPatch)
    ).apply(i, ItemStack::new)).flatXmap(
            s -> s.isEmpty() ? DataResult.error(() -> "Empty stack") : DataResult.success(s),
            s -> s.isEmpty() ? DataResult.error(() -> "Empty stack") : DataResult.success(s));

    /** Like CODEC, but the empty stack is written as an empty map and read back from one. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(com.mojang.serialization.DynamicOps<T> ops, ItemStack value) {
            return value.isEmpty() ? DataResult.success(ops.createMap(java.util.Map.of())) : CODEC.encodeStart(ops, value);
        }

        @Override public <T> DataResult<ItemStack> parse(com.mojang.serialization.DynamicOps<T> ops, T input) {
            DataResult<java.util.Map<String, T>> map = ops.getMap(input);
            if (map.isSuccess() && map.getOrThrow().isEmpty()) return DataResult.success(EMPTY);
            return CODEC.parse(ops, input);
        }
    };

    private final @Nullable Item item;
    private int count;
    private final PatchedDataComponentMap components;

    private ItemStack(Void empty) {
        this.item = null;
        this.components = new PatchedDataComponentMap(DataComponentMap.EMPTY);
    }

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item.asItem();
        this.count = count;
        this.components = new PatchedDataComponentMap(this.item.components());
    }

    public ItemStack(Holder<Item> item) { this(item.value(), 1); }

    public ItemStack(Holder<Item> item, int count) { this(item.value(), count); }

    ItemStack(Holder<Item> item, int count, DataComponentPatch patch) {
        this(item.value(), count);
        components.applyPatch(patch);
    }

    private ItemStack(Item item, int count, PatchedDataComponentMap components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    // ---- item and count ----

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { this.count = count; }

    public void grow(int amount) { setCount(count + amount); }

    public void shrink(int amount) { grow(-amount); }

    /** Uses up {@code amount}, unless the entity has infinite materials. */
    public void consume(int amount, @Nullable LivingEntity entity) {
        if (!(entity instanceof Player player && player.hasInfiniteMaterials())) shrink(amount);
    }

    /** Takes up to {@code amount} off this stack into a new one. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count, components.copy()); }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    /**
     * Read from the item's default here, so a MAX_STACK_SIZE component set on the stack is
     * ignored; Minecraft reads that component.
     */
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }

    public boolean is(Item item) { return getItem() == item; }

    public boolean is(TagKey<Item> tag) { return getItem().builtInRegistryHolder().is(tag); }

    public boolean is(Holder<Item> holder) { return getItem() == holder.value(); }

    public boolean is(HolderSet<Item> set) { return set.contains(getItem().builtInRegistryHolder()); }

    // ---- components ----

    @Override public <T> @Nullable T get(DataComponentType<? extends T> type) { return components.get(type); }

    public boolean has(DataComponentType<?> type) { return components.has(type); }

    public <T> @Nullable T set(DataComponentType<T> type, @Nullable T value) { return components.set(type, value); }

    public <T> @Nullable T remove(DataComponentType<? extends T> type) { return components.remove(type); }

    public <T> @Nullable T update(DataComponentType<T> type, T fallback, UnaryOperator<T> change) {
        return set(type, change.apply(getOrDefault(type, fallback)));
    }

    public DataComponentMap getComponents() { return components; }

    public DataComponentPatch getComponentsPatch() { return isEmpty() ? DataComponentPatch.EMPTY : components.asPatch(); }

    public void applyComponents(DataComponentMap changes) {
        for (TypedDataComponent<?> c : changes) setTyped(c);
    }

    private <T> void setTyped(TypedDataComponent<T> c) { set(c.type(), c.value()); }

    // ---- damage ----

    public int getMaxDamage() { return getItem().getMaxDamage(); }

    /**
     * Only the item's durability counts here; Minecraft reads the stack's MAX_DAMAGE component and
     * also treats a stack with the UNBREAKABLE component as not damageable.
     */
    public boolean isDamageableItem() { return getMaxDamage() > 0; }

    public int getDamageValue() { return Math.clamp(getOrDefault(DataComponents.DAMAGE, 0), 0, Math.max(0, getMaxDamage())); }

    public void setDamageValue(int damage) { set(DataComponents.DAMAGE, Math.clamp(damage, 0, getMaxDamage())); }

    public boolean isDamaged() { return isDamageableItem() && getDamageValue() > 0; }

    /** Damages a durable item (not for infinite-material players); at full damage it breaks and one is used up. */
    public void hurtAndBreak(int amount, ServerLevel level, @Nullable LivingEntity owner, Consumer<Item> onBreak) {
        // No enchantment lowers the damage here; in Minecraft, Unbreaking and similar durability
        // effects can cut the amount, often to zero.
        if (!isDamageableItem() || amount <= 0 || owner instanceof Player player && player.hasInfiniteMaterials()) return;
        int damage = getDamageValue() + amount;
        if (damage >= getMaxDamage()) {
            Item broken = getItem();
            shrink(1);
            setDamageValue(0);
            onBreak.accept(broken);
        } else setDamageValue(damage);
    }

    public void hurtAndBreak(int amount, LivingEntity owner, InteractionHand hand) {
        // The hand is ignored and a break only uses one up; Minecraft also plays the break sound
        // and particles for that hand's slot.
        if (owner.level() instanceof ServerLevel level) hurtAndBreak(amount, level, owner, item -> {});
    }

    // ---- hooks through the item ----

    public InteractionResult use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }

    public InteractionResult useOn(UseOnContext context) { return getItem().useOn(context); }

    public int getUseDuration(LivingEntity entity) { return getItem().getUseDuration(this, entity); }

    public ItemUseAnimation getUseAnimation() { return getItem().getUseAnimation(this); }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) { return getItem().finishUsingItem(this, level, entity); }

    public boolean isCorrectToolForDrops(BlockState state) { return getItem().isCorrectToolForDrops(this, state); }

    public boolean isFoil() {
        Boolean glint = get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
        return glint != null ? glint : getItem().isFoil(this);
    }

    // ---- names and tooltips ----

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    /** The name, the item's own lines, the lore, then whatever ItemTooltipEvent listeners add. */
    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        // The player argument is unused here; Minecraft also lists components such as enchantments
        // and attribute modifiers, and in advanced mode the item id and durability.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, TooltipDisplay.DEFAULT, lines::add, flag);
        var lore = get(DataComponents.LORE);
        if (lore != null) lines.addAll(lore.lines());
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, lines));
        return lines;
    }

    // ---- comparing ----

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) return a.isEmpty() && b.isEmpty();
        return isSameItem(a, b) && Objects.equals(a.getComponentsPatch(), b.getComponentsPatch());
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
