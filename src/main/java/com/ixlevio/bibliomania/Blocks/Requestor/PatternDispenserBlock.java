/*
 * Turns clicks on a pattern machine's face into edits of its block entity's RequestPattern. A held
 * item goes through useItemOn, which either toggles exact matching (filter tool) or writes the
 * clicked cell. An empty hand falls through to useWithoutItem, which clears the clicked cell. Both
 * paths check the library's cost gate first and then the member's lock. They change the pattern
 * and play sounds on the server side alone, while returning SUCCESS on both sides, and leave
 * saving and syncing to the pattern's change callback.
 */
package com.ixlevio.bibliomania.Blocks.Requestor;

import com.ixlevio.bibliomania.Blocks.Library.LibraryCosts;
import com.ixlevio.bibliomania.Blocks.Library.LibraryMember;
import com.ixlevio.mowlib.items.tools.FilterToolItem;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.NotNull;

/**
 * Shared behaviour for the dispenser-like machines that keep a pattern: right-click a cell with an item
 * to set its template, right-click it empty-handed to clear it. A filter tool toggles exact matching.
 * Which cell was clicked is worked out from the hit.
 */
public abstract class PatternDispenserBlock extends DispenserBlock {

    protected PatternDispenserBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Looks up the block entity at pos and yields null when it is missing or does not keep a
     * pattern; both use methods treat null as nothing to do.
     */
    private static PatternHolder holder(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof PatternHolder holder ? holder : null;
    }

    /// The cell a hit landed on, or -1.
    public static int cellAt(BlockState state, BlockHitResult hit, PatternHolder holder) {
        // Delegates to RequestorGrid with the block's facing and the pattern's size, so a one-slot
        // pattern counts the whole grid face as cell 0.
        return RequestorGrid.cellAt(state.getValue(FACING), hit, holder.pattern().size());
    }

    @Override
    protected @NotNull InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                                   Player player, InteractionHand hand, BlockHitResult hitResult) {

        PatternHolder holder = holder(level, pos);
        // TRY_WITH_EMPTY_HAND lets the game fall back to useWithoutItem, so an empty hand reaches
        // the clearing path.
        if (stack.isEmpty() || holder == null) return InteractionResult.TRY_WITH_EMPTY_HAND;

        // When the library's cost gate refuses, the click is still consumed with SUCCESS so
        // nothing else acts on it.
        if (holder instanceof LibraryMember member && LibraryCosts.blocked(level, member, pos, player))
            return InteractionResult.SUCCESS;

        if (stack.getItem() instanceof FilterToolItem) {
            // Filter tool in the hand: toggles between exact and fuzzy matching for the whole pattern.
            if (holder instanceof LibraryMember member && member.isLocked())
                return locked(level, player);
            // Mutating and messaging happen on the server; the client just reports SUCCESS so the
            // hand swing shows.
            if (!level.isClientSide()) {
                boolean exact = holder.pattern().toggleExact();
                player.sendOverlayMessage(Component.translatable(
                        "message.bibliomania.requestor." + (exact ? "match_exact" : "match_fuzzy")));
                // The slightly higher pitch (0.55 against 0.5) tells exact from fuzzy by ear.
                level.playSound(null, pos, SoundEvents.COMPARATOR_CLICK,
                        SoundSource.BLOCKS, 0.6F, exact ? 0.55F : 0.5F);
            }
            return InteractionResult.SUCCESS;
        }

        int cell = cellAt(state, hitResult, holder);
        // A hit off the grid face, or between cells, returns PASS so normal block behaviour can
        // still run.
        if (cell < 0) return InteractionResult.PASS;

        if (holder instanceof LibraryMember member && member.isLocked())
            return locked(level, player);
        if (!level.isClientSide()) {
            // set keeps a one-item copy of the held stack and takes its count as the target, so
            // the player's stack is not consumed.
            holder.pattern().set(cell, stack);
            level.playSound(null, pos, SoundEvents.ITEM_FRAME_ADD_ITEM,
                    SoundSource.BLOCKS, 1F, 1F);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected @NotNull InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                                        BlockHitResult hitResult) {
        PatternHolder holder = holder(level, pos);
        // Clearing needs an empty main hand; anything else passes.
        if (holder == null || !player.getMainHandItem().isEmpty()) return InteractionResult.PASS;

        if (holder instanceof LibraryMember member && LibraryCosts.blocked(level, member, pos, player))
            return InteractionResult.SUCCESS;

        int cell = cellAt(state, hitResult, holder);
        // cellAt may return -1, but pattern.item answers EMPTY for any out-of-range slot, so a
        // miss ends in this PASS just like a click on an unset cell.
        if (holder.pattern().item(cell).isEmpty()) return InteractionResult.PASS;

        // The lock is checked only once a filled cell was hit, so the locked message shows only
        // when there was something to clear.
        if (holder instanceof LibraryMember member && member.isLocked())
            return locked(level, player);
        if (!level.isClientSide()) {
            holder.pattern().clear(cell);
            level.playSound(null, pos, SoundEvents.ITEM_FRAME_REMOVE_ITEM,
                    SoundSource.BLOCKS, 1F, 1F);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Shared answer for a locked member: the server shows the lock message as an overlay, and both
     * sides consume the click.
     */
    private static InteractionResult locked(Level level, Player player) {
        if (!level.isClientSide())
            player.sendOverlayMessage(Component.translatable("message.bibliomania.library.locked"));
        return InteractionResult.SUCCESS;
    }
}
