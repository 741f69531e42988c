package com.ixlevio.bibliomania.Blocks.MobBook;

import com.ixlevio.bibliomania.BibliomaniaTags;
import com.ixlevio.bibliomania.Blocks.EssenceBook.EssenceBookBlock;
import com.ixlevio.mowlib.storage.StorageInteractions;
import com.ixlevio.mowlib.util.LeftClickCooldown;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.IShearable;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Interactions with the mob a book holds: kill with a sword, dye with a dye, shear,
 * check breeding food -- plus the event hooks that route those actions.
 */
@EventBusSubscriber(modid = "bibliomania")
public final class MobBookActions {
    private MobBookActions() {
    }

    /**
     * Drops/XP of the creature a book is killing go to this player instead of the ground.
     */
    private record Redirect(LivingEntity mob, Player player) {
    }

    /**
     * A single static slot, set only while killOne runs one death and cleared in its finally. Only
     * one redirect exists at a time.
     */
    @Nullable
    private static Redirect redirect;

    /** Create a transient entity to interact with; {@code null} when the type can't be created. */
    @Nullable
    public static Entity createTemporary(EntityType<?> type, Level level, EntitySpawnReason reason) {
        Entity entity = type.create(level, reason);
        if (entity != null) entity.setId(-1); // not a real world entity
        return entity;
    }

    /** Create the book's creature with its captured appearance; {@code null} when empty or not creatable. */
    @Nullable
    public static Entity createFor(MobBookContents contents, Level level) {
        // An empty book yields null instead of a creature.
        if (contents.type().isEmpty()) return null;
        Entity mob = createFor(contents.type().get(), contents.appearance(), level);
        // Sheep whose wool is still regrowing are created sheared.
        if (mob instanceof Sheep sheep && contents.regrowing(level.getGameTime())) {
            sheep.setSheared(true);
        }
        return mob;
    }

    /**
     * Create a mob of {@code type} wearing the given appearance.
     */
    @Nullable
    public static Entity createFor(EntityType<?> type, DataComponentMap look, Level level) {
        Entity mob = createTemporary(type, level, EntitySpawnReason.TRIGGERED);
        if (mob != null) MobAppearance.apply(mob, look);
        return mob;
    }

    /** Refuse placement of an empty book. */
    public static InteractionResult refusePlacing(BlockPlaceContext context) {
        Player player = context.getPlayer();
        if (player != null) {
            player.playSound(SoundEvents.BUNDLE_INSERT_FAIL, 1.0F, 1.0F);
            // The fail sound plays on either side, but the overlay message is sent only from the
            // server.
            if (!context.getLevel().isClientSide()) {
                player.sendOverlayMessage(Component.translatable(
                        "message.bibliomania.empty_mob_book", context.getItemInHand().getHoverName()));
            }
        }
        return InteractionResult.FAIL;
    }

    /** Can this mob be captured into a book: an adult, unnamed, untamed animal. */
    public static boolean canCapture(Entity target) {
        return target instanceof Animal animal
                && !animal.isBaby()
                && !animal.hasCustomName()
                && !(animal instanceof TamableAnimal tamable && tamable.isTame());
    }

    /** Does {@code stack} breed the book's creature? */
    public static boolean isBreedingFood(Level level, MobBookContents contents, ItemStack stack) {
        if (stack.isEmpty() || contents.type().isEmpty()) return false;
        // Builds a throwaway creature each call because isFood is asked of an Animal instance.
        Entity mob = createTemporary(contents.type().get(), level, EntitySpawnReason.TRIGGERED);
        return mob instanceof Animal animal && animal.isFood(stack);
    }

    /** Is {@code stack} a weapon for killing the book's mob? */
    public static boolean isKillWeapon(ItemStack stack) {
        return stack.is(ItemTags.SWORDS);
    }

    /** A dye's color, or {@code null} when {@code stack} isn't a dye. */
    @Nullable
    public static DyeColor dyeColor(ItemStack stack) {
        return stack.get(DataComponents.DYE);
    }

    /** Can this dye recolor the book's mob: a non-empty, dyeable mob of a different color. */
    public static boolean canDye(MobBookContents contents, ItemStack stack) {
        DyeColor color = dyeColor(stack);
        return color != null
                && !contents.isEmpty()
                && MobAppearance.dyeable(contents.appearance())
                && color != contents.color();
    }

    /** Is {@code stack} a shears? */
    public static boolean isShears(ItemStack stack) {
        return stack.is(Tags.Items.TOOLS_SHEAR);
    }

    /**
     * Can the book's creature be sheared? Needs adults, no regrowing wool, a type not in
     * the no-shear tag, and a creature that is {@link IShearable}.
     */
    public static boolean canShear(Level level, MobBookContents contents) {
        if (contents.adults() <= 0 || contents.type().isEmpty() || contents.regrowing(level.getGameTime())) return false;
        if (BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(contents.type().get())
                .is(BibliomaniaTags.MOB_BOOK_NO_SHEAR)) return false;
        // IShearable is checked on a created instance, so this builds one creature, with its look
        // and sheared state.
        return createFor(contents, level) instanceof IShearable;
    }

    /**
     * Shear every adult in the book, one by one.
     *
     * @return the merged drops
     */
    public static List<ItemStack> shear(ServerLevel level, MobBookContents contents, Player player, ItemStack shears, Vec3 at) {
        List<ItemStack> items = new ArrayList<>();
        BlockPos pos = BlockPos.containing(at);

        // One fresh creature per adult. The loop stops at the first creature that is not
        // IShearable.
        for (int i = 0; i < contents.adults(); i++) {
            Entity mob = createFor(contents, level);
            if (!(mob instanceof IShearable shearable)) break;
            mob.setPos(at.x, at.y, at.z);
            // Each creature decides for itself, at the book's position, whether it yields wool.
            if (shearable.isShearable(player, shears, level, pos)) {
                for (ItemStack drop : shearable.onSheared(player, shears, level, pos)) {
                    // Copied before merging so the list does not hold the stacks onSheared
                    // returned.
                    MobBookDrops.merge(items, drop.copy());
                }
            }
        }

        // The sound plays even when no adult gave drops.
        level.playSound(null, pos, SoundEvents.SHEEP_SHEAR, SoundSource.PLAYERS, 1.0F, 1.0F);
        return items;
    }

    /**
     * Shear-kill one mob: roll the shear-kill drops, then kill one mob. With
     * {@code toPlayer} the drops go to the player, otherwise they pop at {@code at}.
     *
     * @return the contents after the kill (or unchanged when nothing can be shear-killed)
     */
    public static MobBookContents shearKill(ServerLevel level, MobBookContents contents, Player player,
                                            ItemStack shears, Vec3 at, boolean toPlayer) {
        MobBookDrops.MobDrop drop = MobBookDrops.shearKillFor(contents);
        // Without a shear-kill drop or an adult, nothing rolls, no sound plays and the book is
        // unchanged.
        if (drop == null || contents.adults() <= 0) return contents;

        BlockPos pos = BlockPos.containing(at);
        for (ItemStack item : MobBookDrops.rollShear(level, contents, drop, 1, at, shears)) {
            if (toPlayer) StorageInteractions.giveToPlayer(player, item);
            else Block.popResource(level, pos, item);
        }
        level.playSound(null, pos, SoundEvents.SHEEP_SHEAR, SoundSource.PLAYERS, 1.0F, 1.0F);
        // killed can be 0 when the creature is not a LivingEntity. withKilled then gets 0 after
        // the drops were already given.
        int killed = kill(level, contents, 1, player, at, toPlayer);
        return contents.withKilled(killed);
    }

    /** Kill up to {@code count} of the book's mobs at {@code at}; returns how many died. */
    public static int kill(ServerLevel level, MobBookContents contents, int count, Player player, Vec3 at, boolean toPlayer) {
        if (contents.type().isEmpty()) return 0;
        // A fresh mob per death.
        return kill(level, count, player, at, toPlayer, () -> createFor(contents, level));
    }

    /** Kill up to {@code count} mobs of {@code type} wearing {@code look}; returns how many died. */
    public static int kill(ServerLevel level, EntityType<?> type, DataComponentMap look, int count, Player player, Vec3 at, boolean toPlayer) {
        return kill(level, count, player, at, toPlayer, () -> createFor(type, look, level));
    }

    /** Whether the death in progress is a book's. */
    public static boolean isBookKill() {
        return bookKill;
    }

    /** Set while a book is killing its mobs. */
    private static boolean bookKill = false;

    private static int kill(ServerLevel level, int count, Player player, Vec3 at, boolean toPlayer, Supplier<Entity> factory) {
        DamageSource source = level.damageSources().playerAttack(player);
        int killed = 0;
        // The flag covers the whole batch and is reset in finally even when a death throws.
        bookKill = true;
        try
        {
            for (int i = 0; i < count; i++) {
                // Stops at the first creation that is not living, so killed counts only completed
                // deaths.
                if (!killOne(level, factory.get(), i == 0, source, player, at, toPlayer)) break;
                killed++;
            }
        } finally
        {
            bookKill = false;
        }
        return killed;
    }

    /**
     * Kill one freshly made mob. Only the first of a batch takes the hurt; any mob still
     * alive afterwards dies directly. With {@code toPlayer}, its drops and experience are
     * caught by {@link #onDrops} / {@link #onExperience} and given to the player.
     *
     * @return whether the created entity was a living entity
     */
    private static boolean killOne(ServerLevel level, @Nullable Entity created, boolean first,
                                   DamageSource source, Player player, Vec3 at, boolean toPlayer) {
        if (!(created instanceof LivingEntity mob)) return false;
        mob.setPos(at.x, at.y, at.z);
        // Marks the player as the killer for 100 ticks so the death counts as a player kill for
        // loot and experience.
        mob.setLastHurtByPlayer(player, 100);
        // Set before the hurt so onDrops and onExperience see this mob during its death.
        if (toPlayer) redirect = new Redirect(mob, player);
        try
        {
            // Float.MAX_VALUE damage goes to the first mob only. Later mobs in the batch die
            // through die() alone.
            if (first) mob.hurtServer(level, source, Float.MAX_VALUE);
            // A mob that survived the blow still dies.
            if (mob.isAlive()) mob.die(source);
        } finally
        {
            // Cleared even on failure so a later unrelated death is not sent to this player.
            redirect = null;
        }

        // The creature was never added to the level. Removing it after death marks it KILLED.
        mob.remove(Entity.RemovalReason.KILLED);
        return true;
    }

    /** Left-clicking a mob book with a kill weapon kills its mob instead of breaking the block. */
    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Reacts only to the start of a click, not to each tick of holding it.
        if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) return;
        Level level = event.getLevel();
        Block block = level.getBlockState(event.getPos()).getBlock();
        if (!(block instanceof MobBookBlock) && !(block instanceof EssenceBookBlock)) return;
        Player player = event.getEntity();
        if (!isKillWeapon(player.getMainHandItem())) return;
        // Canceled before the cooldown check, so a click with a sword never breaks the book, even
        // while cooling down.
        event.setCanceled(true);
        if (!LeftClickCooldown.ready(player, level)) return;
        // The client only cancels; the kill itself runs on the server.
        if (level instanceof ServerLevel serverLevel) {
            if (block instanceof MobBookBlock) {
                MobBookBlock.killAction(serverLevel, event.getPos(), player);
            } else {
                EssenceBookBlock.killAction(serverLevel, event.getPos(), player);
            }
        }
    }

    /**
     * Drops of the mob a book is killing for a player go to that player, never the ground.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDrops(LivingDropsEvent event) {
        Redirect target = redirect;
        // Compared by identity, so only the exact creature being killed is redirected.
        if (target == null || event.getEntity() != target.mob()) return;
        for (ItemEntity drop : event.getDrops()) {
            StorageInteractions.giveToPlayer(target.player(), drop.getItem());
        }
        // Handled: nothing lands on the ground.
        event.setCanceled(true);
    }

    /** Experience of the mob a book is killing for a player goes to that player. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onExperience(LivingExperienceDropEvent event) {
        Redirect target = redirect;
        if (target == null || event.getEntity() != target.mob()) return;
        target.player().giveExperiencePoints(event.getDroppedExperience());
        // Zeroed after being given, so no experience orbs also spawn.
        event.setDroppedExperience(0);
    }
}
