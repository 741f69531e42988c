/*
 * Turns player clicks on a placed villager book into page turns, upgrades, profession changes,
 * trades and pickup, with the block entity holding the contents and VillagerBookActions doing the
 * work. Each click first checks the corner arrows, then tries the held item in a fixed order:
 * upgrade, workstation, then trade price. Stored contents, consumed items and sounds change only
 * on the server, while the client returns the same result so both sides treat the click alike. A
 * server-only ticker lets the block entity fire scheduled restocks.
 */
package com.ixlevio.bibliomania.Blocks.VillagerBook;

import com.ixlevio.bibliomania.Blocks.Book.BookBlock;
import com.ixlevio.bibliomania.Blocks.libBlockEntityRegistry;
import com.ixlevio.mowlib.paging.PageArrows;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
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
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A villager in book form, whose pages are the villager's trades, turned with the book's corner arrows. Right-click with an upgrade
 * item upgrades the book, with a workstation changes the villager's profession, and with a trade price performs a trade.
 * Shift-right-click with an empty hand picks the book up.
 */
public class VillagerBookBlock extends BookBlock
{
    /**
     * Shared arrow layout that turnPage uses to map a hit position on the book to a page step.
     */
    private static final PageArrows ARROWS = PageArrows.BOOK_CORNERS;

    public VillagerBookBlock(BlockBehaviour.Properties properties)
    {
        super(properties, 1, 1);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state)
    {
        return new VillagerBookBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type)
    {
        // Only the server gets a ticker, so restocks are checked once per server tick; the cast in
        // the lambda holds because the type was matched to the villager book's entity type first.
        if (!level.isClientSide() && type == libBlockEntityRegistry.VILLAGER_BOOK.get())
        {
            return (tickLevel, pos, tickState, blockEntity) -> ((VillagerBookBlockEntity) blockEntity).serverTick((ServerLevel) tickLevel);
        }
        return null;
    }

    /**
     * Rejects every item resource offered to the block, so its contents change only through the
     * click handlers.
     */
    @Override
    public boolean accepts(ItemResource resource)
    {
        return false;
    }

    @Override
    protected boolean allowsManualInsert()
    {
        return false;
    }

    @Override
    protected @NotNull InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
        Player player, InteractionHand hand, BlockHitResult hitResult)
    {
        // A missing or different block entity hands the click on to the empty-hand path, which has
        // its own missing-entity check.
        if (!(level.getBlockEntity(pos) instanceof VillagerBookBlockEntity book))
        {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // Arrow hits turn the page whatever is held, so a click on an arrow never upgrades or
        // trades.
        if (turnPage(state, level, pos, book, hitResult))
        {
            return InteractionResult.SUCCESS;
        }

        VillagerContents contents = book.getContents();
        if (!contents.hasVillager())
        {
            // Books without a villager ignore held items and fall through to the empty-hand
            // handling.
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }

        // Upgrade items are checked first.
        if (VillagerBookActions.isUpgrade(stack))
        {
            // applyUpgrade only computes new contents and runs on both sides, but only the server
            // stores them and consumes the item; null means the discount cap is reached.
            VillagerContents upgraded = VillagerBookActions.applyUpgrade(contents, stack);
            if (level instanceof ServerLevel)
            {
                if (upgraded == null)
                {
                    // The upgrade isn't possible: the item is kept.
                    level.playSound(null, pos, SoundEvents.VILLAGER_NO, SoundSource.BLOCKS, 1.0F, 1.0F);
                }
                else
                {
                    book.setContents(upgraded);
                    stack.consume(1, player);
                    level.playSound(null, pos, SoundEvents.VILLAGER_CELEBRATE, SoundSource.BLOCKS, 1.0F, 1.0F);
                }
            }
            // Success is returned even on refusal, so an upgrade item is never also tried as a
            // workstation or price.
            return InteractionResult.SUCCESS;
        }

        // Workstation blocks change the profession of regular villagers.
        if (!contents.wandering() && stack.getItem() instanceof BlockItem blockItem)
        {
            // The block's default state is looked up as a point of interest; a block that grants
            // no profession falls through to the price check, so a block item can still pay for a
            // trade.
            Optional<Holder<VillagerProfession>> profession = VillagerBookActions.professionFor(blockItem.getBlock().defaultBlockState());
            if (profession.isPresent())
            {
                if (level instanceof ServerLevel serverLevel)
                {
                    VillagerContents changed = VillagerBookActions.setProfession(serverLevel, contents, profession.get(), blockItem.getBlock());
                    // On null the book and the held block are left untouched, with no sound.
                    if (changed != null)
                    {
                        book.setContents(changed);
                        stack.consume(1, player);
                        level.playSound(null, pos, SoundEvents.VILLAGER_WORK_LIBRARIAN, SoundSource.BLOCKS, 1.0F, 1.0F);
                    }
                }
                return InteractionResult.SUCCESS;
            }
        }

        // Holding a price of the current page's offer performs the trade.
        if (VillagerBookActions.isPrice(contents, stack))
        {
            if (level instanceof ServerLevel serverLevel)
            {
                // Payment is counted across the main inventory and off-hand, not only the held
                // stack. For an offer costing 10 emeralds with 4 in the hand and 6 elsewhere, the
                // count reaches 10 and slots are shrunk in slot order until 10 are removed.
                VillagerBookActions.Trade trade = VillagerBookActions.trade(serverLevel, player, contents);
                if (trade == null)
                {
                    // Sold out, or the prices aren't met.
                    level.playSound(null, pos, SoundEvents.VILLAGER_NO, SoundSource.BLOCKS, 1.0F, 1.0F);
                }
                else
                {
                    book.setContents(trade.contents());
                    // The bought item drops at the block instead of going straight into the
                    // player's inventory.
                    Block.popResource(serverLevel, pos, trade.result());
                    level.playSound(null, pos, SoundEvents.VILLAGER_YES, SoundSource.BLOCKS, 1.0F, 1.0F);
                }
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected @NotNull InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult)
    {
        if (!(level.getBlockEntity(pos) instanceof VillagerBookBlockEntity book))
        {
            return InteractionResult.PASS;
        }
        if (turnPage(state, level, pos, book, hitResult))
        {
            return InteractionResult.SUCCESS;
        }

        // Shift-click with an empty hand picks the book up.
        if (!player.isShiftKeyDown())
        {
            return InteractionResult.PASS;
        }
        // The item is built before removal and the entity is marked picked up, so its removal hook
        // doesn't drop a second copy.
        if (level instanceof ServerLevel serverLevel)
        {
            ItemStack item = book.toItem();
            book.markPickedUp();
            serverLevel.removeBlock(pos, false);
            player.setItemInHand(InteractionHand.MAIN_HAND, item);

            SoundType sound = state.getSoundType();
            // Volume is averaged with full volume and pitch lowered to 80 percent; a sound type of
            // volume 1.0 and pitch 1.0 plays at 1.0 and 0.8.
            level.playSound(null, pos, sound.getBreakSound(), SoundSource.BLOCKS,
                (sound.getVolume() + 1.0F) / 2.0F, sound.getPitch() * 0.8F);
        }
        return InteractionResult.SUCCESS;
    }

    private static boolean turnPage(BlockState state, Level level, BlockPos pos, VillagerBookBlockEntity book, BlockHitResult hitResult)
    {
        // A step of 0 means the hit missed every arrow; any other step is passed to the block
        // entity as is.
        int turn = ARROWS.arrowAt(state.getValue(FACING), hitResult);
        if (turn == 0)
        {
            return false;
        }
        // The client reports the turn as handled too, but only the server changes the page and
        // plays the sound.
        if (!level.isClientSide())
        {
            book.turnPage(turn);
            PageArrows.playTurnSound(level, pos);
        }
        return true;
    }

    @Override
    protected void attack(BlockState state, Level level, BlockPos pos, Player player)
    {
        // Plain left-click does nothing for us.
    }

    @Override
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, ItemStack toolStack, boolean willHarvest, FluidState fluid)
    {
        // Players can't break the book; it is picked up instead.
        return false;
    }
}
