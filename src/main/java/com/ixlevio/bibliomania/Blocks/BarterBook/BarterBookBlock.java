/*
 * A block for a barter book that takes gold ingots, gold blocks and barter upgrades only through
 * right-clicks, and leaves the bartering itself to its block entity's server ticker. useItemOn
 * first adds as much of the held gold as fits under the configured cap, then tries the held item
 * as an upgrade, and otherwise returns TRY_WITH_EMPTY_HAND so useWithoutItem runs. Sneak-use with
 * an empty hand turns the block entity into an item carrying its contents and removes the block.
 * Contents and sounds change only on the server, while the client still returns SUCCESS.
 */
package com.ixlevio.bibliomania.Blocks.BarterBook;

import com.ixlevio.bibliomania.Blocks.Book.BookBlock;
import com.ixlevio.bibliomania.Blocks.libBlockEntityRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A book that takes gold (ingots and blocks) and speed/yield upgrades by hand and barters the
 * gold away over time. Sneak+use with an empty hand picks the book up with its contents.
 */
public class BarterBookBlock extends BookBlock
{
    public BarterBookBlock(BlockBehaviour.Properties properties)
    {
        super(properties, 1, 1);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state)
    {
        return new BarterBookBlockEntity(pos, state);
    }

    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type)
    {
        // Clients get no ticker, so bartering and loot drops run only on the server.
        if(level.isClientSide()) return null;
        // The cast in the lambda holds because a ticker is only returned when the requested type
        // is the barter book's registered type.
        return type == libBlockEntityRegistry.BARTER_BOOK.get()
                ? (tickLevel, tickPos, tickState, be) -> ((BarterBookBlockEntity)be).serverTick((ServerLevel)tickLevel)
                : null;
    }

    @Override
    public boolean accepts(ItemResource resource)
    {
        // Rejects every item resource regardless of what it is.
        return false;
    }

    @Override
    protected boolean allowsManualInsert()
    {
        // Turns off the base book's manual insert; gold and upgrades go through this class's
        // useItemOn instead.
        return false;
    }

    @Override
    @NotNull
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit)
    {
        // Without the expected block entity, TRY_WITH_EMPTY_HAND lets useWithoutItem handle the
        // click.
        if(!(level.getBlockEntity(pos) instanceof BarterBookBlockEntity book)) return InteractionResult.TRY_WITH_EMPTY_HAND;
        BarterContents contents = book.getContents();
        // Example: with a cap of 100 and 95 gold stored, room is 5, so 10 ingots give 5 but gold
        // blocks give 5 / 9 = 0 and the click falls through to the upgrade check.
        int fits = BarterActions.goldItemsThatFit(contents, stack);
        if(fits > 0)
        {
            if(level instanceof ServerLevel)
            {
                // Gold is stored in ingot units, so each block adds 9. goldValue is read before
                // consume, because a fully consumed stack would no longer match and would count as
                // 0.
                book.setContents(contents.withGold(contents.gold() + fits * BarterActions.goldValue(stack)));
                stack.consume(fits, player);
                level.playSound(null, pos, SoundEvents.PIGLIN_ADMIRING_ITEM, SoundSource.BLOCKS, 1f, 1f);
            }
            return InteractionResult.SUCCESS;
        }
        if(BarterActions.isUpgrade(stack))
        {
            if(level instanceof ServerLevel)
            {
                // Null means a yield upgrade while yields are already at the configured maximum;
                // the item is kept and the piglin sounds angry.
                BarterContents upgraded = BarterActions.applyUpgrade(contents, stack);
                if(upgraded == null)
                {
                    level.playSound(null, pos, SoundEvents.PIGLIN_ANGRY, SoundSource.BLOCKS, 1f, 1f);
                }
                else
                {
                    book.setContents(upgraded);
                    // Each click applies and uses up exactly one upgrade item.
                    stack.consume(1, player);
                    level.playSound(null, pos, SoundEvents.PIGLIN_CELEBRATE, SoundSource.BLOCKS, 1f, 1f);
                }
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    @NotNull
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit)
    {
        // Without sneaking, PASS leaves an empty-hand click to other handling.
        if(!player.isShiftKeyDown()) return InteractionResult.PASS;
        if(level instanceof ServerLevel serverLevel
                && level.getBlockEntity(pos) instanceof BarterBookBlockEntity book)
        {
            // The item is built before markPickedUp and removeBlock, so it carries the current
            // contents. The flag then stops preRemoveSideEffects from dropping a second copy
            // during removal.
            ItemStack item = book.toItem();
            book.markPickedUp();
            serverLevel.removeBlock(pos, false);
            player.setItemInHand(InteractionHand.MAIN_HAND, item);
            SoundType soundType = state.getSoundType();
            // Example: a sound type with volume 0.5 and pitch 1 plays at volume 0.75 and pitch
            // 0.8.
            level.playSound(null, pos, soundType.getBreakSound(), SoundSource.BLOCKS,
                    (soundType.getVolume() + 1f) / 2f, soundType.getPitch() * 0.8f);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Left-clicking the book does nothing here.
     */
    @Override
    protected void attack(BlockState state, Level level, BlockPos pos, Player player)
    {
    }

    /**
     * Returns false without removing the block, so a player breaking it does not take it away; the
     * shown way to collect it is sneak-use.
     */
    @Override
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player,
                                       ItemStack toolStack, boolean willHarvest, FluidState fluid)
    {
        return false;
    }
}
