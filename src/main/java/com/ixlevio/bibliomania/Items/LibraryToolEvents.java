package com.ixlevio.bibliomania.Items;

import net.minecraft.util.TriState;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Stops the library's hand tools from using the block they are right-clicked on, so the tool's
 * own interaction runs instead.
 */
@EventBusSubscriber(modid = "bibliomania")
public final class LibraryToolEvents
{
    private LibraryToolEvents() {}

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event)
    {
        Item item = event.getItemStack().getItem();
        // Only the block's own use is denied and the tool's useOn still runs. A new library tool
        // must be added here, or clicking a block with a menu opens that menu instead.
        if (item instanceof LibraryQuillItem || item instanceof LibrarySealItem || item instanceof BoneFolderItem || item instanceof PriorityScrollItem)
            event.setUseBlock(TriState.FALSE);
    }
}
