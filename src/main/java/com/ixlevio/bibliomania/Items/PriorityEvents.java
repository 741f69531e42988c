package com.ixlevio.bibliomania.Items;

import com.ixlevio.bibliomania.Blocks.Library.LibraryPriority;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * The priority tool's two jobs: the left-click that lowers a priority (instead of breaking the
 * block), and the tooltip that shows a book's priority.
 */
@EventBusSubscriber(modid = "bibliomania")
public final class PriorityEvents
{
    private PriorityEvents() {}

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event)
    {
        // LeftClickBlock also fires when breaking stops or aborts. Acting only on START lowers the
        // priority once per press, even while the button is held.
        if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) return;

        Player player = event.getEntity();
        // Only the main hand counts; a scroll in the offhand leaves normal breaking alone.
        if (!(player.getMainHandItem().getItem() instanceof PriorityScrollItem)) return;
        if (!LibraryPriority.hasPriority(event.getLevel(), event.getPos())) return;

        // Cancel the break so the left-click only lowers the priority.
        event.setCanceled(true);
        // The event fires on both sides. Cancelling on both stops either side from breaking, but
        // the value changes only on the server.
        if (event.getLevel() instanceof ServerLevel level)
            LibraryPriority.adjust(level, event.getPos(), -LibraryPriority.step(player), player);
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event)
    {
        int priority = LibraryPriority.ofBook(event.getItemStack());
        // Books with no priority, or a priority of zero or less, get no tooltip line.
        if (priority <= 0) return;

        event.getToolTip().add(Component.translatable("tooltip.bibliomania.priority", priority)
                .withStyle(ChatFormatting.GRAY));
    }
}
