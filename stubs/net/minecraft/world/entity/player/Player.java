// Stand-in of Minecraft's Player: inventory, abilities, experience, food, cooldowns, clicks on entities,
// and the messages it was sent (kept so a run can read them).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.jetbrains.annotations.Nullable;

public abstract class Player extends LivingEntity {
    /** A message sent to this player: on the action bar (overlay) or in chat. */
    public record Message(Component text, boolean overlay) {}

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final List<Message> messages = new ArrayList<>();
    private final Map<Identifier, Integer> stats = new HashMap<>();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public int experienceLevel;
    public float experienceProgress;
    public int totalExperience;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.id());
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
    }

    public GameProfile getGameProfile() { return gameProfile; }

    @Override
    public Component getName() { return Component.literal(gameProfile.name()); }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    public boolean isCreative() { return abilities.instabuild; }

    public boolean hasInfiniteMaterials() { return isCreative(); }

    public FoodData getFoodData() { return foodData; }

    /**
     * Creative mode (instabuild) allows eating here, whereas Minecraft checks the invulnerable
     * ability instead.
     */
    public boolean canEat(boolean canAlwaysEat) { return canAlwaysEat || isCreative() || foodData.needsFood(); }

    public ItemCooldowns getCooldowns() { return cooldowns; }

    /**
     * The range is fixed here, whereas Minecraft reads it from the player's interaction range
     * attribute.
     */
    public double blockInteractionRange() { return isCreative() ? 5.0 : 4.5; }

    @Override
    public float getEyeHeight() { return 1.62F; }

    @Override
    public SoundSource getSoundSource() { return SoundSource.PLAYERS; }

    public void awardStat(Identifier stat) { stats.merge(stat, 1, Integer::sum); }

    /** The hands and armour are the inventory's selected, offhand and armour slots. */
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : inventory.getItem(slot.getInventoryIndex());
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        inventory.setItem(slot == EquipmentSlot.MAINHAND ? inventory.getSelectedSlot() : slot.getInventoryIndex(), stack);
    }

    public int getXpNeededForNextLevel() {
        return experienceLevel >= 30 ? 112 + (experienceLevel - 30) * 9 : experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    public void giveExperiencePoints(int points) {
        experienceProgress += (float) points / getXpNeededForNextLevel();
        totalExperience = Math.max(0, totalExperience + points);
        while (experienceProgress < 0F) {
            float lost = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                giveExperienceLevels(-1);
                experienceProgress = 1F + lost / getXpNeededForNextLevel();
            } else {
                giveExperienceLevels(-1);
                experienceProgress = 0F;
            }
        }
        while (experienceProgress >= 1F) {
            experienceProgress = (experienceProgress - 1F) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    /**
     * Unlike Minecraft, this plays no level-up sound on every fifth level.
     */
    public void giveExperienceLevels(int levels) {
        experienceLevel += levels;
        if (experienceLevel < 0) {
            experienceLevel = 0;
            experienceProgress = 0F;
            totalExperience = 0;
        }
    }

    public void sendOverlayMessage(Component message) { messages.add(new Message(message, true)); }

    public void displayClientMessage(Component message, boolean overlay) { messages.add(new Message(message, overlay)); }

    public void sendSystemMessage(Component message) { messages.add(new Message(message, false)); }

    /** Every message sent to this player, oldest first. */
    public List<Message> getMessages() { return messages; }

    /** Throws {@code stack} out in front of the player. */
    public @Nullable ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        // throwRandomly is ignored and no pickup delay is set, whereas Minecraft can scatter the
        // stack and keeps it from being picked up at once.
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyePosition().y - 0.3, getZ(), stack);
        item.setDeltaMovement(getLookAngle().scale(0.3));
        level().addFreshEntity(item);
        return item;
    }

    /**
     * A click on an entity: the EntityInteract event (a cancel ends it with its result), then the entity's own
     * interaction, then the held item's interactLivingEntity.
     */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        // Spectators are not handled here, whereas Minecraft has them pass without using the
        // entity or item.
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, target));
        if (event.isCanceled()) return event.getCancellationResult();
        InteractionResult result = target.interact(this, hand);
        if (result.consumesAction()) return result;
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && target instanceof LivingEntity living) {
            ItemStack used = isCreative() ? stack.copy() : stack;
            InteractionResult itemResult = used.getItem().interactLivingEntity(used, this, living, hand);
            if (itemResult.consumesAction()) {
                if (!isCreative() && used.isEmpty()) setItemInHand(hand, ItemStack.EMPTY);
                return itemResult;
            }
        }
        return InteractionResult.PASS;
    }

    @Override
    public void tick() {
        // The food data is never ticked here, so hunger does not drain as it does in Minecraft.
        super.tick();
        inventory.tick();
        cooldowns.tick();
    }

    @Override
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source, boolean byPlayer) {
        // The keepInventory rule is ignored, whereas Minecraft then keeps the items.
        inventory.dropAll();
    }

    @Override
    protected int getExperienceReward(ServerLevel level) { return Math.min(experienceLevel * 7, 100); }
}
