package com.ixlevio.bibliomania.Blocks.CompactingBook;

import com.ixlevio.bibliomania.Blocks.Book.BookBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.NotNull;

/**
 * A compacting book in the world. There is no inventory screen: the corner
 * arrows turn the displayed tier, right-click inserts the held stack,
 * left-click extracts, and crouching with an empty hand picks the book up.
 * Filters insert from the offhand.
 */
public class CompactingBookBlock extends BookBlock {

    private static final com.ixlevio.mowlib.paging.PageArrows ARROWS = com.ixlevio.mowlib.paging.PageArrows.BOOK_CORNERS;

    /** How many items a crouching extract takes. */
    private static final int SHIFT_EXTRACT = 64;

    public CompactingBookBlock(BlockBehaviour.Properties properties) {
        super(properties, 1, 1);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CompactingBookBlockEntity(pos, state);
    }

    // Items only go in by hand, through useItemOn.
    @Override
    public boolean accepts(ItemResource resource) {
        return false;
    }

    @Override
    protected boolean allowsManualInsert() {
        return false;
    }

    @Override
    protected @NotNull InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Any other block entity here is left to the empty-hand path.
        if (!(level.getBlockEntity(pos) instanceof CompactingBookBlockEntity book)) return InteractionResult.TRY_WITH_EMPTY_HAND;
        Direction facing = state.getValue(FACING);

        // Arrows are checked first, so clicking one turns the tier even while holding items.
        int turn = ARROWS.arrowAt(facing, hitResult);
        if (turn != 0) {
            // The client only reports success. The page turn and its sound happen on the server.
            if (!level.isClientSide()) {
                book.turnPage(turn);
                com.ixlevio.mowlib.paging.PageArrows.playTurnSound(level, pos);
            }
            return InteractionResult.SUCCESS;
        }

        // A filter held in the offhand is slotted into the book.
        if (hand == InteractionHand.MAIN_HAND && com.ixlevio.mowlib.filter.HeldFilters.isFilter(player.getOffhandItem())) {
            // Only the main-hand pass inserts a filter, so one click slots at most one.
            if (!level.isClientSide() && book.insertFilter(player.getOffhandItem())) {
                level.playSound(null, pos, net.minecraft.sounds.SoundEvents.BOOK_PAGE_TURN, net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 1.2F);
            }
            return InteractionResult.SUCCESS;
        }

        // Empty-handed clicks fall through to useWithoutItem.
        if (stack.isEmpty()) return InteractionResult.TRY_WITH_EMPTY_HAND;

        if (level instanceof ServerLevel) {
            int inserted = book.insert(stack);
            if (inserted > 0) {
                // Only the count that was stored is taken from the hand. consume leaves the stack
                // alone for players with infinite materials.
                stack.consume(inserted, player);
                level.playSound(null, pos, SoundEvents.BOOK_PUT, SoundSource.BLOCKS, 1.0F, 1.0F);
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected @NotNull InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Crouching with an empty hand picks the book up.
        if (!player.isShiftKeyDown()) return InteractionResult.PASS;
        if (level instanceof ServerLevel server) {
            com.ixlevio.bibliomania.Blocks.Book.PickupableBook.pickUp(server, pos, player);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
        // Left-click extracts from the open tier.
        if (level instanceof ServerLevel) extract(state, level, pos, player);
    }

    @Override
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, ItemStack toolStack, boolean willHarvest, FluidState fluid) {
        // Breaking never removes the book; in creative it extracts like a left-click.
        if (player.isCreative() && level instanceof ServerLevel) extract(state, level, pos, player);
        // Returning false keeps the block in place every time.
        return false;
    }

    private void extract(BlockState state, Level level, BlockPos pos, Player player) {
        if (!(level.getBlockEntity(pos) instanceof CompactingBookBlockEntity book)) return;
        // A filter comes out first. Items are only extracted when no filter was removed.
        if (com.ixlevio.mowlib.storage.StorageInteractions.removeFilter(player, book)) return;
        // Crouching takes up to 64 items, otherwise 1.
        ItemStack out = book.extractOpenTier(player.isShiftKeyDown() ? SHIFT_EXTRACT : 1);
        if (out.isEmpty()) return;
        com.ixlevio.mowlib.storage.StorageInteractions.giveToPlayer(player, out);
        level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.3F, 1.0F);
    }

}
