package com.ixlevio.bibliomania.Items;

import com.ixlevio.bibliomania.Blocks.Library.LibraryControllerBlockEntity;
import com.ixlevio.bibliomania.Blocks.Library.LibraryLockable;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The Library Quill -- links blocks to a Bibliomania Library controller.
 *
 * <ul>
 *   <li>Right-click a Library controller -> select it.</li>
 *   <li>Then right-click other blocks to toggle their links to the selected controller.</li>
 *   <li>Right-clicking another controller selects that one instead.</li>
 *   <li>Shift-right-click in the air clears the selection.</li>
 * </ul>
 *
 * The selected controller is stored as a {@link BlockPos} data component on the stack.
 */
public class LibraryQuillItem extends Item
{
    public LibraryQuillItem(Properties properties)
    {
        super(properties);
    }

    /**
     * Every server branch returns SUCCESS, so a refused link still uses up the click and does not
     * fall through to other handling.
     */
    @Override
    public InteractionResult useOn(UseOnContext context)
    {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        BlockPos pos = context.getClickedPos();

        // This runs on both sides from one call; only the server has our block entities, so the
        // client just swings the hand and lets the server decide.
        if (!(level instanceof ServerLevel server) || player == null) return InteractionResult.SUCCESS;

        BlockEntity clicked = level.getBlockEntity(pos);

        // Clicking a controller always (re)selects it, whatever else is selected.
        if (clicked instanceof LibraryControllerBlockEntity)
        {
            // Stored as an immutable copy because the clicked position may be a mutable BlockPos,
            // and a component value must not change after it is set.
            stack.set(DataComponentRegistry.LIBRARY_LINK.get(), pos.immutable());
            message(player, "quill.selected", pos.getX(), pos.getY(), pos.getZ());
            level.playSound(null, pos, SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0F, 1.2F);
            return InteractionResult.SUCCESS;
        }

        BlockPos selected = stack.get(DataComponentRegistry.LIBRARY_LINK.get());
        // A stale selection (unloaded, broken or replaced controller) is kept on the stack and
        // only reported. isLoaded is checked first so a far-off selection never forces its chunk
        // to load.
        if (selected == null || !level.isLoaded(selected) || !(level.getBlockEntity(selected) instanceof LibraryControllerBlockEntity))
        {
            message(player, "quill.no_controller");
            return InteractionResult.SUCCESS;
        }

        // Either lock refuses the change. Blocks that are not LibraryLockable are only refused
        // when the controller itself is locked.
        if (((LibraryControllerBlockEntity) level.getBlockEntity(selected)).isLocked()
                || (clicked instanceof LibraryLockable lockable && lockable.isLocked()))
        {
            message(player, "locked");
            return InteractionResult.SUCCESS;
        }

        // Controllers are handled above as selections, so the quill never links a controller here.
        LibraryControllerBlockEntity.LinkChange change =
                ((LibraryControllerBlockEntity) level.getBlockEntity(selected)).toggle(server, pos);

        // The key comes from the LinkChange constant name, so renaming a constant changes its
        // translation key, e.g. quill.<name>.
        message(player, "quill." + change.name().toLowerCase());
        level.playSound(null, pos, SoundEvents.VILLAGER_WORK_CARTOGRAPHER, SoundSource.PLAYERS, 0.8F, 1.0F);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand)
    {
        ItemStack stack = player.getItemInHand(hand);
        // Use fires on both sides; only do the clear on the server, but always return the same
        // result so client and server never disagree about the swing.
        if (player.isShiftKeyDown() && stack.has(DataComponentRegistry.LIBRARY_LINK.get()))
        {
            if (!level.isClientSide())
            {
                stack.remove(DataComponentRegistry.LIBRARY_LINK.get());
                message(player, "quill.cleared");
            }
            return InteractionResult.SUCCESS;
        }
        // Without shift or a selection, the normal item use runs.
        return InteractionResult.PASS;
    }

    @Override
    public boolean isFoil(ItemStack stack)
    {
        // The glint shows whenever a controller is selected.
        return stack.has(DataComponentRegistry.LIBRARY_LINK.get()) || super.isFoil(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> lines, TooltipFlag flag)
    {
        super.appendHoverText(stack, context, display, lines, flag);

        BlockPos selected = stack.get(DataComponentRegistry.LIBRARY_LINK.get());
        lines.accept(selected == null
                ? line("quill.tooltip_none").withStyle(ChatFormatting.GRAY)
                : line("quill.tooltip", selected.getX(), selected.getY(), selected.getZ()).withStyle(ChatFormatting.GOLD));
        lines.accept(line("quill.tooltip_use").withStyle(ChatFormatting.DARK_GRAY));
    }

    private static MutableComponent line(String key, Object... args)
    {
        return Component.translatable("tooltip.bibliomania." + key, args);
    }

    /**
     * Keys get the message.bibliomania.library. prefix, so "locked" becomes
     * message.bibliomania.library.locked.
     */
    @SuppressWarnings("deprecation")
    static void message(Player player, String key, Object... args)
    {
        player.sendOverlayMessage(Component.translatable("message.bibliomania.library." + key, args));
    }
}
