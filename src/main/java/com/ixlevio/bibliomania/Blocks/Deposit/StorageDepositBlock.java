/*
 * Implements the deposit block: a four-way facing block whose outline is precomputed per
 * direction, and whose right-click with a held stack moves that stack into the linked library on
 * the server. The click resolves the StorageDepositBlockEntity, then its library controller, and
 * tries three routes in order. First it empties the held item's contents with
 * LibraryDeposit.emptyHeld, then it pours a fluid bucket inside a transaction, then it inserts the
 * stack's items inside another. The first route that reports an outcome ends the click. Refusals
 * send a translated overlay message and successes play a sound.
 */
package com.ixlevio.bibliomania.Blocks.Deposit;

import com.ixlevio.bibliomania.Blocks.Library.LibraryControllerBlockEntity;
import com.ixlevio.bibliomania.Blocks.Library.LibraryDeposit;
import com.ixlevio.mowlib.block.HorizontalFacing;
import com.ixlevio.mowlib.util.CBPixelBox;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The storage deposit: a horizontally facing block that puts held items and fluids into its linked
 * library. It has no storage of its own.
 */
public class StorageDepositBlock extends Block implements EntityBlock {
    public static final EnumProperty<Direction> FACING = HorizontalFacing.FACING;

    /**
     * Filled once in the constructor with one shape per horizontal direction, so getShape is a
     * plain map lookup.
     */
    private final Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);

    public StorageDepositBlock(BlockBehaviour.Properties properties, boolean full) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
        // A full deposit fills the whole cube. Otherwise the box spans pixels 4 to 16 in z and 0
        // to 15 in height, a 16 by 15 by 12 slab that is then rotated for each facing.
        CBPixelBox box = full
                ? new CBPixelBox(0, 0, 0, 16, 16, 16)
                : new CBPixelBox(0, 0, 4, 16, 15, 16);
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            // quarterTurns turns the facing into the number of 90-degree turns applied to the base
            // box before it becomes a VoxelShape.
            shapes.put(facing, box.rotateY(HorizontalFacing.quarterTurns(facing)).toShape());
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        return HorizontalFacing.towardsPlayer(defaultBlockState(), context);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return HorizontalFacing.rotate(state, rotation);
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return HorizontalFacing.mirror(state, mirror);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapes.get(state.getValue(FACING));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StorageDepositBlockEntity(pos, state);
    }

    /**
     * Right-clicking with a stack deposits it into the linked library: a held container's contents,
     * a filled bucket's fluid, or the stack's items. A disconnected deposit or a full/ignorant library
     * refuses with a short overlay message; anything admitted confirms with a sound.
     */
    @Override
    protected @NotNull InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                                   Player player, InteractionHand hand, BlockHitResult hitResult) {
        if (stack.isEmpty() || !(level.getBlockEntity(pos) instanceof StorageDepositBlockEntity deposit)) {
            // Empty hand (or no deposit entity): pass the interaction on.
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        if (!(level instanceof ServerLevel serverLevel)) {
            // Client side claims the interaction; the deposit itself happens on the server.
            return InteractionResult.SUCCESS;
        }
        LibraryControllerBlockEntity library = deposit.library(serverLevel, pos);
        // A missing controller sends the no_library message and still returns SUCCESS, so the
        // click is consumed rather than passed on.
        if (library == null) {
            message(player, "no_library");
            return InteractionResult.SUCCESS;
        }
        // Try emptying the held item's contents into the library; a negative result means it doesn't apply.
        int emptied = LibraryDeposit.emptyHeld(library, player, hand, pos);
        if (emptied >= 0) {
            // Zero means the held item applied but nothing moved, so a fueled library reports
            // "full" and an unfueled one "no_knowledge".
            if (emptied > 0) {
                // Passing null as the player plays the sound to everyone nearby, including the
                // depositor.
                level.playSound(null, pos, SoundEvents.BUNDLE_DROP_CONTENTS, SoundSource.BLOCKS, 1, 1);
            } else {
                message(player, library.isFueled() ? "full" : "no_knowledge");
            }
            return InteractionResult.SUCCESS;
        }

        if (LibraryDeposit.isFluidBucket(stack)) {
            // Pour the bucket's fluid through the player's hand, one item at a time.
            try (Transaction transaction = Transaction.openRoot()) {
                if (LibraryDeposit.emptyFluid(library, ItemAccess.forPlayerInteraction(player, hand).oneByOne(), pos, transaction)) {
                    transaction.commit();
                    level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1, 1);
                    return InteractionResult.SUCCESS;
                }
            }
        }

        int inserted;
        try (Transaction transaction = Transaction.openRoot()) {
            inserted = LibraryDeposit.insertItems(library, stack, pos, transaction);
            // Unlike the fluid route, this transaction is committed whatever the count, and the
            // held stack is reduced afterwards by the returned number rather than inside the
            // transaction.
            transaction.commit();
        }
        if (inserted <= 0) {
            message(player, library.isFueled() ? "full" : "no_knowledge");
            return InteractionResult.SUCCESS;
        }
        if (!player.hasInfiniteMaterials()) {
            // A stack of 64 with 40 admitted is left at 24, while a player with infinite materials
            // keeps all 64.
            stack.shrink(inserted);
        }
        level.playSound(null, pos, SoundEvents.BOOK_PUT, SoundSource.BLOCKS, 1, 1.2f);
        return InteractionResult.SUCCESS;
    }

    private static void message(Player player, String key) {
        // The key becomes, for example, message.bibliomania.deposit.full, sent to the player as an
        // overlay message.
        player.sendOverlayMessage(Component.translatable("message.bibliomania.deposit." + key));
    }
}
