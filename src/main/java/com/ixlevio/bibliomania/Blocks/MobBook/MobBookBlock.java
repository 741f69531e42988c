/*
 * Runs the placed mob book. It creates the book's block entity, ticks it on the server only, and
 * refuses all item storage. Right-clicks are tested by held item in a fixed order: dye, milk
 * container, shears, then breeding food. Each branch reads the entity's settled contents once,
 * changes the world only on the server, and writes a new immutable contents record back through
 * setContents. Sneaking with an empty hand lifts the book into the player's hand, and killAction
 * kills adults with a weapon, spaced by the entity's last-kill time.
 */
package com.ixlevio.bibliomania.Blocks.MobBook;

import com.ixlevio.bibliomania.Blocks.Book.BookBlock;
import com.ixlevio.bibliomania.Blocks.libBlockEntityRegistry;
import com.ixlevio.mowlib.storage.StorageInteractions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A book that holds captured mobs. Using items on the placed book dyes, milks, shears or breeds them.
 */
public class MobBookBlock extends BookBlock {

    /**
     * Minimum ticks between two kills on the same book.
     */
    private static final int KILL_DELAY = 10;

    public MobBookBlock(BlockBehaviour.Properties properties) {
        super(properties, 1, 1);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MobBookBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker exists only server-side and only for the mob book entity type; the cast in
        // the lambda depends on this type check.
        if (level.isClientSide() || type != libBlockEntityRegistry.MOB_BOOK.get()) return null;
        return (tickLevel, pos, tickState, blockEntity) -> ((MobBookBlockEntity) blockEntity).serverTick((ServerLevel) tickLevel);
    }

    // ---- Item capacity: none. ----

    // The book stores no items.
    @Override
    public boolean accepts(ItemResource resource) {
        return false;
    }

    // Items can't be inserted by hand either.
    @Override
    protected boolean allowsManualInsert() {
        return false;
    }

    @Override
    protected @NotNull InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                                   Player player, InteractionHand hand, BlockHitResult hitResult) {
        // With no mob book entity here, TRY_WITH_EMPTY_HAND lets the empty-hand path in
        // useWithoutItem run instead.
        if (!(level.getBlockEntity(pos) instanceof MobBookBlockEntity book)) return InteractionResult.TRY_WITH_EMPTY_HAND;

        // getContents settles finished breeding first, so every branch below starts from
        // up-to-date counts and builds its result from this one snapshot.
        MobBookContents contents = book.getContents();

        // Dyeing comes first.
        if (MobBookActions.canDye(contents, stack)) {
            // The client also returns SUCCESS so the hand swings, but dye, sound and contents
            // change only on the server.
            if (level instanceof ServerLevel) {
                book.setContents(contents.withAppearance(MobAppearance.dyed(contents.appearance(), MobBookActions.dyeColor(stack))));
                stack.consume(1, player);
                level.playSound(null, pos, SoundEvents.DYE_USE, SoundSource.PLAYERS, 1.0f, 1.0f);
            }
            return InteractionResult.SUCCESS;
        }

        // Milking: needs a matching container and at least one adult; refused while the milk cooldown runs.
        MobBookMilking.Milking milking = MobBookMilking.milkingFor(contents, stack);
        // A matching container with no adults skips milking and goes on to the later checks.
        if (milking != null && contents.adults() > 0) {
            if (level instanceof ServerLevel serverLevel) {
                // The cooldown is checked inside the server branch, so a refused milking still
                // consumes the click with SUCCESS.
                if (contents.milkWaiting(level.getGameTime())) {
                    level.playSound(null, pos, SoundEvents.BUNDLE_INSERT_FAIL, SoundSource.BLOCKS, 1.0f, 1.0f);
                } else {
                    int buckets = MobBookMilking.amount(contents, stack);
                    for (ItemStack bucket : MobBookMilking.milk(serverLevel, milking, stack, buckets, player, pos)) {
                        StorageInteractions.giveToPlayer(player, bucket);
                    }
                    // If the configured milk cooldown is 0, withMilked stores 0 and milkWaiting
                    // stays false, so milking is never refused.
                    book.setContents(contents.withMilked(level.getGameTime()));
                }
            }
            return InteractionResult.SUCCESS;
        }

        if (MobBookActions.isShears(stack)) {
            // Shears that kill instead of trimming.
            if (MobBookDrops.shearKillFor(contents) != null && contents.adults() > 0) {
                if (level instanceof ServerLevel serverLevel) {
                    Vec3 at = Vec3.atCenterOf(pos).add(0, 0.2, 0);
                    book.setContents(MobBookActions.shearKill(serverLevel, contents, player, stack, at, false));
                    book.markKilled();
                    stack.hurtAndBreak(1, player, hand);
                }
                return InteractionResult.SUCCESS;
            }
            if (MobBookActions.canShear(level, contents)) {
                if (level instanceof ServerLevel serverLevel) {
                    for (ItemStack wool : MobBookActions.shear(serverLevel, contents, player, stack, Vec3.atCenterOf(pos))) {
                        Block.popResource(serverLevel, pos, wool);
                    }
                    book.setContents(contents.withSheared(level.getGameTime()));
                    stack.hurtAndBreak(1, player, hand);
                }
                return InteractionResult.SUCCESS;
            }
            // Still regrowing: refuse with a sound.
            if (contents.regrowing(level.getGameTime())) {
                if (level instanceof ServerLevel) {
                    level.playSound(null, pos, SoundEvents.BUNDLE_INSERT_FAIL, SoundSource.BLOCKS, 1.0f, 1.0f);
                }
                return InteractionResult.SUCCESS;
            }
            // Otherwise fall through: the shears might be breeding food.
        }

        // Anything that isn't breeding food for this book passes on.
        if (!MobBookActions.isBreedingFood(level, contents, stack)) return InteractionResult.TRY_WITH_EMPTY_HAND;

        if (level instanceof ServerLevel serverLevel) {
            // Feed as much of the held stack as the book will take.
            int eaten = Math.min(stack.getCount(), contents.maxFeed());
            if (eaten > 0) {
                // withFed restarts the breeding cooldown from now, so feeding again during a
                // cooldown pushes its end back.
                book.setContents(contents.withFed(eaten, level.getGameTime()));
                stack.consume(eaten, player);
                level.playSound(null, pos, SoundEvents.GENERIC_EAT.value(), SoundSource.BLOCKS, 1.0f, 1.0f);
                serverLevel.sendParticles(ParticleTypes.HEART, pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5,
                        5, 0.3, 0.2, 0.3, 0.0);
            } else {
                // Nothing more can be fed right now.
                level.playSound(null, pos, SoundEvents.BUNDLE_INSERT_FAIL, SoundSource.BLOCKS, 1.0f, 1.0f);
            }
        }

        return InteractionResult.SUCCESS;
    }

    // ---- Sneak-pickup: shift-right-click with empty hand, book + all contents move to the player (PickupableBook). ----

    @Override
    protected @NotNull InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                                        BlockHitResult hitResult) {
        // Without sneaking, an empty-hand use passes and does nothing.
        if (!player.isShiftKeyDown()) return InteractionResult.PASS;

        if (level instanceof ServerLevel serverLevel && level.getBlockEntity(pos) instanceof MobBookBlockEntity book) {
            // The item is built before removal so it carries the contents. markPickedUp must come
            // before removeBlock so preRemoveSideEffects does not also drop a copy on the ground.
            ItemStack item = book.toItem();
            book.markPickedUp();
            serverLevel.removeBlock(pos, false);
            player.setItemInHand(InteractionHand.MAIN_HAND, item);
            SoundType sound = state.getSoundType();
            // The volume is averaged with 1 and the pitch lowered by a fifth: volume 1.0 stays
            // 1.0, and pitch 1.0 becomes 0.8.
            level.playSound(null, pos, sound.getBreakSound(), SoundSource.BLOCKS,
                    (sound.getVolume() + 1.0f) / 2.0f, sound.getPitch() * 0.8f);
        }
        return InteractionResult.SUCCESS;
    }

    // Attacking the block does nothing here.
    @Override
    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
    }

    /** Players never destroy the book by breaking it. */
    @Override
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, ItemStack toolStack,
                                       boolean willHarvest, FluidState fluid) {
        // Returning false leaves the block and its entity in place, so the contents survive a
        // player's break attempt.
        return false;
    }

    /** Kills adults from the book with a kill weapon, at most once per {@link #KILL_DELAY} ticks. */
    static void killAction(ServerLevel level, BlockPos pos, Player player) {
        // killAction is package-private and static; it does nothing unless a mob book entity is at
        // pos.
        if (!(level.getBlockEntity(pos) instanceof MobBookBlockEntity book)) return;

        MobBookContents contents = book.getContents();
        if (!MobBookActions.isKillWeapon(player.getMainHandItem()) || contents.adults() <= 0 || contents.type().isEmpty()) return;

        long sinceKill = level.getGameTime() - book.getLastKill();
        // lastKill starts at -100, so a first kill at game time 0 gives sinceKill 100 and passes.
        // A negative sinceKill (lastKill ahead of the clock) skips the delay.
        if (sinceKill >= 0L && sinceKill < KILL_DELAY) return;

        // Crouching kills a tenth of the adults (rounded up), otherwise one.
        int count = player.isShiftKeyDown() ? (int) Math.ceil(contents.adults() * 0.1) : 1;
        Vec3 dropAt = Vec3.atCenterOf(pos).add(0, 0.2, 0);
        // With 25 adults, crouching asks for ceil(2.5) = 3 kills. withKilled takes the count kill
        // returns, floors adults at 0, caps fed at the adults left, and returns EMPTY when no
        // adults or growing mobs remain.
        int killed = MobBookActions.kill(level, contents, count, player, dropAt, false);
        book.setContents(contents.withKilled(killed));
        // markKilled comes after setContents and stamps the current game time that the next call's
        // KILL_DELAY check reads.
        book.markKilled();
    }
}
