package com.ixlevio.bibliomania.Blocks.EssenceBook;

import com.ixlevio.bibliomania.Blocks.Book.BookBlock;
import com.ixlevio.bibliomania.Blocks.Book.PickupableBook;
import com.ixlevio.bibliomania.Blocks.MobBook.MobBookActions;
import com.ixlevio.bibliomania.Blocks.libBlockEntityRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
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
 * A book that gathers a mob's essence and, once complete, spawns copies of it into itself. Boost
 * items upgrade it; a kill weapon kills what it stores.
 */
public class EssenceBookBlock extends BookBlock {

    /** Minimum ticks between two kills on the same book. */
    private static final int KILL_DELAY = 10;

    public EssenceBookBlock(BlockBehaviour.Properties properties) {
        super(properties, 1, 1);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EssenceBookBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide() || type != libBlockEntityRegistry.ESSENCE_BOOK.get()) return null;
        return (tickLevel, pos, tickState, blockEntity) -> ((EssenceBookBlockEntity) blockEntity).serverTick((ServerLevel) tickLevel);
    }

    // The book stores no items.
    @Override
    public boolean accepts(ItemResource resource) {
        return false;
    }

    @Override
    protected boolean allowsManualInsert() {
        return false;
    }

    /** A boost item upgrades the book; anything else passes on. */
    @Override
    protected @NotNull InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                                   Player player, InteractionHand hand, BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof EssenceBookBlockEntity book)) return InteractionResult.TRY_WITH_EMPTY_HAND;
        EssenceContents contents = book.getContents();
        if (!EssenceActions.isBoost(contents, stack)) return InteractionResult.TRY_WITH_EMPTY_HAND;
        // The client only reports success; the boost is applied and paid for on the server.
        if (level instanceof ServerLevel) {
            book.setContents(EssenceActions.boost(contents, stack));
            stack.consume(1, player);
            EssenceActions.boostSound(level, pos);
        }
        return InteractionResult.SUCCESS;
    }

    /** Sneak + empty hand picks the book up with its contents. */
    @Override
    protected @NotNull InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                                        BlockHitResult hitResult) {
        if (!player.isShiftKeyDown()) return InteractionResult.PASS;
        if (level instanceof ServerLevel serverLevel) PickupableBook.pickUp(serverLevel, pos, player);
        return InteractionResult.SUCCESS;
    }

    // Attacking the block does nothing here; kills come through killAction.
    @Override
    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
    }

    /** Players never destroy the book by breaking it. */
    @Override
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, ItemStack toolStack,
                                       boolean willHarvest, FluidState fluid) {
        return false;
    }

    /** Kills stored mobs with a kill weapon, at most once per {@link #KILL_DELAY} ticks. */
    public static void killAction(ServerLevel level, BlockPos pos, Player player) {
        if (!(level.getBlockEntity(pos) instanceof EssenceBookBlockEntity book)) return;

        EssenceContents contents = book.getContents();
        if (!MobBookActions.isKillWeapon(player.getMainHandItem()) || contents.stored() <= 0 || contents.type().isEmpty()) return;

        long sinceKill = level.getGameTime() - book.getLastKill();
        if (sinceKill >= 0L && sinceKill < KILL_DELAY) return;

        // Crouching kills a tenth of the stored mobs (rounded up), otherwise one.
        int count = player.isShiftKeyDown() ? (int) Math.ceil(contents.stored() * 0.1) : 1;
        Vec3 dropAt = Vec3.atCenterOf(pos).add(0, 0.2, 0);
        int killed = MobBookActions.kill(level, contents.type().get(), contents.appearance(), count, player, dropAt, false);
        book.setContents(contents.withKilled(killed));
        book.markKilled();
    }
}
