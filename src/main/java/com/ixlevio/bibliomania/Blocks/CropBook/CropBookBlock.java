/*
 * Wires the crop book into world events, with every rule delegated to CropBookActions and every
 * state change made through CropBookBlockEntity.setContents. Random ticks roll growth. A
 * right-click with an item is tried in a fixed order: axe stripping, then buckets, then bone meal,
 * then inserting soil, seeds or upgrades. A sneaking empty-hand use picks the book up. Left-clicks
 * are caught by the event handler, which cancels breaking and harvests instead. World changes run
 * only on the server, while the client still returns SUCCESS for the matching shared checks.
 */
package com.ixlevio.bibliomania.Blocks.CropBook;

import com.ixlevio.bibliomania.Blocks.Book.BookBlock;
import com.ixlevio.mowlib.util.LeftClickCooldown;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.NotNull;

/**
 * The crop book: a {@link BookBlock} that takes a soil from {@link CropSoils}, then a seed, and grows it on random
 * ticks. Soil, seeds, water, bone meal and upgrades go in by hand only.
 */
@EventBusSubscriber(modid = "bibliomania")
public class CropBookBlock extends BookBlock {

    public CropBookBlock(BlockBehaviour.Properties properties) {
        super(properties, 1, 1);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CropBookBlockEntity(pos, state);
    }

    // Items only enter through this block's own interactions, never through transfers or the generic book insert.
    @Override
    public boolean accepts(ItemResource resource) {return false;}

    @Override
    protected boolean allowsManualInsert() {return false;}

    @Override
    protected boolean isRandomlyTicking(BlockState state) {return true;}

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Without the matching block entity there is nothing to grow, so the tick is ignored.
        if (!(level.getBlockEntity(pos) instanceof CropBookBlockEntity be)) return;
        CropContents next = CropBookActions.tryGrow(be.getContents(), random);
        if (next != null) be.setContents(next); // setContents syncs the shown thickness to the growth stage
    }

    @Override
    @NotNull
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // TRY_WITH_EMPTY_HAND lets the game fall through to useWithoutItem.
        if (!(level.getBlockEntity(pos) instanceof CropBookBlockEntity be)) return InteractionResult.TRY_WITH_EMPTY_HAND;
        CropContents contents = be.getContents();

        // an axe strips a grown strippable tree, harvesting it
        CropProfile profile = contents.profile();
        // This check comes first, so an axe on a grown strippable tree strips it instead of being
        // treated as an insert. The harvest runs with stripped set to true. Resetting the stage to
        // 0 keeps the seed and soil, so the tree regrows. The axe loses 1 durability.
        if (profile != null && profile.tree() != null && profile.tree().strippable() && contents.grown() && stack.is(ItemTags.AXES)) {
            if (level instanceof ServerLevel serverLevel) {
                for (ItemStack drop : CropBookActions.harvest(serverLevel, contents, pos, stack, player, true)) Block.popResource(serverLevel, pos, drop);
                be.setContents(contents.withStage(0));
                stack.hurtAndBreak(1, player, hand);
                level.playSound(null, pos, SoundEvents.AXE_STRIP, SoundSource.BLOCKS, 1f, 1f);
            }
            // The client returns SUCCESS without changing anything. The server's setContents sync
            // brings it the result.
            return InteractionResult.SUCCESS;
        }
        // buckets water or drain the book
        CropContents irrigated = CropBookActions.useBucket(contents, stack);
        if (irrigated != null) {
            if (level instanceof ServerLevel) {
                be.setContents(irrigated);
                // The held bucket is swapped for its counterpart from bucketAfter: a water bucket
                // comes back empty, and an empty bucket comes back filled.
                player.setItemInHand(hand, ItemUtils.createFilledResult(stack, player, CropBookActions.bucketAfter(stack)));
                // The contents after the change decide the sound. Water now present means the
                // bucket was poured.
                level.playSound(null, pos, irrigated.water() ? SoundEvents.BUCKET_EMPTY : SoundEvents.BUCKET_FILL, SoundSource.BLOCKS, 1f, 1f);
            }
            return InteractionResult.SUCCESS;
        }
        if (CropBookActions.isBoneMeal(stack)) {
            CropBookActions.BoneMeal meal = CropBookActions.boneMeal(contents, level.getRandom());
            // Bone meal that does nothing leaves the stack untouched and falls through like an
            // empty-hand use.
            if (meal == null) return InteractionResult.TRY_WITH_EMPTY_HAND;
            if (level instanceof ServerLevel serverLevel) {
                be.setContents(meal.contents());
                for (ItemStack drop : meal.drops()) Block.popResource(serverLevel, pos, drop);
                // The bone meal is consumed even when a tree fails its roll, because that case
                // still returns a BoneMeal, with the contents unchanged and no drops.
                stack.consume(1, player);
                // bone meal growth particles
                level.levelEvent(1505, pos, 15);
            }
            return InteractionResult.SUCCESS;
        }
        // soil into an empty book, otherwise a seed or an upgrade item
        CropContents next = CropBookActions.insert(contents, stack);
        // Null means the stack is neither an upgrade, a valid soil for an empty book, nor a
        // plantable seed.
        if (next == null) return InteractionResult.TRY_WITH_EMPTY_HAND;
        if (level instanceof ServerLevel) {
            be.setContents(next);
            stack.consume(1, player);
            // This checks the contents from before the insert. Any insert into a book without
            // soil, including a boost or yield item, plays the dirt sound, and inserts after that
            // play the planting sound.
            level.playSound(null, pos, contents.soil().isEmpty() ? SoundEvents.ROOTED_DIRT_PLACE : SoundEvents.CROP_PLANTED, SoundSource.BLOCKS, 1f, 1f);
        }
        return InteractionResult.SUCCESS;
    }

    // Sneak-use picks the book up into the main hand, with its contents.
    @Override
    @NotNull
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Without sneaking, the use passes on and nothing is picked up.
        if (!player.isShiftKeyDown()) return InteractionResult.PASS;
        if (level instanceof ServerLevel server && level.getBlockEntity(pos) instanceof CropBookBlockEntity be) {
            ItemStack item = be.toItem();
            // The book is marked as picked up before the block is removed, so the removal side
            // effects don't drop a second copy with the same contents.
            be.markPickedUp();
            server.removeBlock(pos, false);
            // The item always goes to the main hand.
            player.setItemInHand(InteractionHand.MAIN_HAND, item);
            SoundType sound = state.getSoundType();
            // The break sound is softened from the block's own sound: volume 1 gives (1 + 1) / 2 =
            // 1, and pitch 1 gives 0.8.
            level.playSound(null, pos, sound.getBreakSound(), SoundSource.BLOCKS, (sound.getVolume() + 1f) / 2f,
                    sound.getPitch() * 0.8f);
        }
        return InteractionResult.SUCCESS;
    }

    // Left-clicking does nothing here; harvesting goes through harvest(ServerLevel, BlockPos, Player).
    @Override
    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {}

    @Override
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, ItemStack stack, boolean willHarvest, FluidState fluid) {
        // Players can't break the book; it is picked up with sneak-use instead.
        return false;
    }

    /**
     * Harvests only a grown crop whose profile accepts the main-hand tool. The drops are scaled by
     * the yield multiplier. Trees cost the tool 1 durability. The stage returns to 0, keeping soil
     * and seed for regrowth.
     */
    public static void harvest(ServerLevel level, BlockPos pos, Player player) {
        if (!(level.getBlockEntity(pos) instanceof CropBookBlockEntity be) || !be.getContents().grown()) return;
        ItemStack tool = player.getMainHandItem();
        CropProfile profile = be.getContents().profile();
        // With a wrong tool the click does nothing at all: no drops, no reset and no sound.
        if (profile == null || !profile.canHarvestWith(tool)) return;
        for (ItemStack drop : CropBookActions.harvest(level, be.getContents(), pos, tool, player))
            Block.popResource(level, pos, drop);
        if (profile.tree() != null) tool.hurtAndBreak(1, player, InteractionHand.MAIN_HAND);
        be.setContents(be.getContents().withStage(0));
        level.playSound(null, pos, SoundEvents.CROP_BREAK, SoundSource.BLOCKS, 1f, 1f);
    }

    /** Left-clicking a crop book harvests it instead of breaking the block. */
    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Only the start of a click counts, so holding the button does not repeat the harvest.
        if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) return;
        Level level = event.getLevel();
        if (!(level.getBlockState(event.getPos()).getBlock() instanceof CropBookBlock)) return;
        // The click is cancelled before the cooldown check, so even a throttled click never starts
        // breaking the block.
        event.setCanceled(true);
        if (!LeftClickCooldown.ready(event.getEntity(), level)) return;
        // The client only cancels; the harvest itself runs on the server.
        if (level instanceof ServerLevel serverLevel) harvest(serverLevel, event.getPos(), event.getEntity());
    }
}
