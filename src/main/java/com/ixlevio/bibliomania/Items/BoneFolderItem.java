/*
 * Rotates blocks from the bibliomania namespace when the item is used on them, setting their
 * FACING or HORIZONTAL_FACING property to the clicked face, or to its opposite while sneaking.
 * Both sides compute the new state, but only the server writes it, and the server refuses locked
 * library blocks with a message instead. The tooltip adds one gray translated line.
 */
package com.ixlevio.bibliomania.Items;

import com.ixlevio.bibliomania.Blocks.Library.LibraryLockable;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class BoneFolderItem extends Item
{
    public BoneFolderItem(Properties properties)
    {
        super(properties);
    }

    /**
     * Turns a clicked Bibliomania block to face the clicked side, or the
     * opposite side when sneaking.
     */
    @Override
    public InteractionResult useOn(UseOnContext context)
    {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);

        // Blocks of any other namespace return PASS, leaving the click to other handling.
        if (!BuiltInRegistries.BLOCK.getKey(state.getBlock()).getNamespace().equals("bibliomania"))
            return InteractionResult.PASS;

        Player player = context.getPlayer();
        // With no player, the click counts as not sneaking.
        boolean opposite = player != null && player.isShiftKeyDown();
        Direction face = opposite ? context.getClickedFace().getOpposite() : context.getClickedFace();
        BlockState rotated;

        if (state.hasProperty(BlockStateProperties.FACING))
        {
            // FACING takes all six directions: clicking a block's top gives UP, or DOWN while
            // sneaking.
            rotated = state.setValue(BlockStateProperties.FACING, face);
        }
        else if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING))
        {
            // Up and down fall back to facing the player
            Direction horizontal = face.getAxis().isHorizontal() ? face : context.getHorizontalDirection().getOpposite();
            // Example: clicking the top while looking north gives south, which turns the block
            // toward the player.
            rotated = state.setValue(BlockStateProperties.HORIZONTAL_FACING, horizontal);
        }
        else
        {
            return InteractionResult.PASS;
        }

        // Block states are shared instances, so this identity check means the block already faces
        // that way, and nothing is written and no sound plays.
        if (rotated == state)
            return InteractionResult.SUCCESS;

        // The client returns SUCCESS without changing anything; the server's block update reaches
        // it afterwards.
        if (!level.isClientSide())
        {
            if (level.getBlockEntity(pos) instanceof LibraryLockable lockable && lockable.isLocked())
            {
                if (player != null)
                    LibraryQuillItem.message(player, "locked");

                return InteractionResult.SUCCESS;
            }

            level.setBlock(pos, rotated, Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 1.0f, 0.8f);
        }

        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag)
    {
        super.appendHoverText(stack, context, display, tooltip, flag);
        tooltip.accept(Component.translatable("tooltip.bibliomania.bone_folder.tooltip").withStyle(ChatFormatting.GRAY));
    }
}
