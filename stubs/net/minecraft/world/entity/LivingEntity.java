// Stand-in of Minecraft's LivingEntity: health, hands and equipment, item use, death with drops and experience.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import org.jetbrains.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final CombatTracker combatTracker = new CombatTracker(this);
    private float health;
    private boolean dead;
    private int deathTime;
    private @Nullable Player lastHurtByPlayer;
    private int lastHurtByPlayerMemoryTime;
    private @Nullable List<ItemEntity> capturedDrops;
    private ItemStack useItem = ItemStack.EMPTY;
    private @Nullable InteractionHand usedHand;
    private int useItemRemaining;
    public int hurtTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    /**
     * Fixed at 20 here; Minecraft reads the max health attribute.
     */
    public float getMaxHealth() { return 20F; }

    public float getHealth() { return health; }

    public void setHealth(float health) {
        this.health = Math.clamp(health, 0F, getMaxHealth());
        if (this.health > 0F) { dead = false; deathTime = 0; }
    }

    public boolean isDeadOrDying() { return health <= 0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && !isDeadOrDying(); }

    public boolean isBaby() { return false; }

    public CombatTracker getCombatTracker() { return combatTracker; }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }

    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    /** A swing of the arm: the held item may act on it (onEntitySwing). */
    public void swing(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty()) stack.getItem().onEntitySwing(stack, this, hand);
    }

    public void setLastHurtByPlayer(@Nullable Player player, int memoryTime) {
        this.lastHurtByPlayer = player;
        this.lastHurtByPlayerMemoryTime = memoryTime;
    }

    /** Starts the use-duration lifecycle of the item in {@code hand}. */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        usedHand = hand;
        useItemRemaining = stack.getUseDuration(this);
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        usedHand = null;
        useItemRemaining = 0;
    }

    private void tickItemUse() {
        if (!isUsingItem()) return;
        if (getItemInHand(usedHand) != useItem) { stopUsingItem(); return; }
        useItem.getItem().onUseTick(level(), this, useItem, useItemRemaining);
        if (--useItemRemaining <= 0) {
            InteractionHand hand = usedHand;
            ItemStack result = useItem.finishUsingItem(level(), this);
            stopUsingItem();
            setItemInHand(hand, result);
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) hurtTime--;
        if (lastHurtByPlayerMemoryTime > 0 && --lastHurtByPlayerMemoryTime == 0) lastHurtByPlayer = null;
        tickItemUse();
        if (isDeadOrDying() && ++deathTime >= 20 && !(this instanceof Player)) remove(RemovalReason.KILLED);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // No armour, effects, hurt cooldown or damage events apply here, unlike Minecraft, so
        // every accepted hit takes its full amount off health.
        if (dead || isRemoved() || isInvulnerableTo(source)) return false;
        if (source.getEntity() instanceof Player player) setLastHurtByPlayer(player, 100);
        combatTracker.recordDamage(source);
        hurtTime = 10;
        setHealth(health - amount);
        if (isDeadOrDying()) die(source);
        return true;
    }

    protected boolean isInvulnerableTo(DamageSource source) { return false; }

    public void kill(ServerLevel level) {
        hurtServer(level, level.damageSources().genericKill(), Float.MAX_VALUE);
    }

    /**
     * Death: the cancellable LivingDeathEvent, then the loot gathered as item entities into LivingDropsEvent
     * (dropped unless cancelled), then the experience through LivingExperienceDropEvent.
     */
    public void die(DamageSource source) {
        if (dead || isRemoved()) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            // A cancelled death puts health back to 1 here; NeoForge's LivingEntity only returns
            // and leaves health as the handler set it.
            if (isDeadOrDying()) setHealth(1F);
            return;
        }
        dead = true;
        if (!isDeadOrDying()) health = 0F;
        combatTracker.recordDamage(source);
        if (!(level() instanceof ServerLevel level)) return;
        boolean byPlayer = lastHurtByPlayer != null;
        List<ItemEntity> drops = new ArrayList<>();
        capturedDrops = drops;
        try {
            dropAllDeathLoot(level, source, byPlayer);
        } finally {
            capturedDrops = null;
        }
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops)).isCanceled()) {
            drops.forEach(level::addFreshEntity);
        }
        int reward = byPlayer ? getExperienceReward(level) : 0;
        if (reward > 0) {
            LivingExperienceDropEvent event = NeoForge.EVENT_BUS.post(new LivingExperienceDropEvent(this, reward));
            if (!event.isCanceled() && event.getDroppedExperience() > 0) {
                // One orb carries the whole reward here; Minecraft splits the experience over
                // several orbs.
                level.addFreshEntity(new ExperienceOrb(level, getX(), getY(), getZ(), event.getDroppedExperience()));
            }
        }
    }

    /** What this creature drops when it dies: its loot table. */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source, boolean byPlayer) {
        getType().getDefaultLootTable().ifPresent(key -> {
            LootTable table = level.getServer().reloadableRegistries().getLootTable(key);
            // Only the entity and its position go into the loot parameters here; Minecraft also
            // passes the damage source and the attacker.
            LootParams params = new LootParams.Builder(level)
                    .withParameter(LootContextParams.THIS_ENTITY, this)
                    .withParameter(LootContextParams.ORIGIN, position())
                    .create(LootContextParamSets.ENTITY);
            for (ItemStack stack : table.getRandomItems(params)) spawnAtLocation(level, stack);
        });
    }

    /** Experience a death at a player's hand yields. */
    protected int getExperienceReward(ServerLevel level) { return 0; }

    @Override
    public @Nullable ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        if (capturedDrops == null) return super.spawnAtLocation(level, stack);
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY(), getZ(), stack);
        capturedDrops.add(item);
        return item;
    }
}
