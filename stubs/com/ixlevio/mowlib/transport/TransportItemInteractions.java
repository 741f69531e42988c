// Replacement of mowlib's TransportItemInteractions, written from the mod's calls.
package com.ixlevio.mowlib.transport;

import com.ixlevio.mowlib.storage.StorageInteractions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.resource.Resource;

/**
 * Transport storage items and containers: a container empties into the book, or (toItem) the
 * book fills the container. In inventories a primary click stores, a secondary click fills.
 */
public final class TransportItemInteractions {
    private TransportItemInteractions() {}

    /** Moves between {@code book} and the container in {@code item}; false when the item has no handler of the type. */
    public static boolean useContainer(TransportType<?> type, ResourceHandler<?> book, ItemAccess item, boolean toItem, boolean clientSide) {
        return use(type, book, item, toItem, clientSide);
    }

    @SuppressWarnings("unchecked")
    private static <R extends Resource> boolean use(TransportType<R> type, ResourceHandler<?> book, ItemAccess item, boolean toItem, boolean clientSide) {
        ResourceHandler<R> container = type.getItemHandler(item);
        if (container == null) return false;
        ResourceHandler<R> storage = (ResourceHandler<R>) book;
        if (!clientSide) {
            if (toItem) StorageInteractions.move(type, storage, container, Integer.MAX_VALUE);
            else StorageInteractions.move(type, container, storage, Integer.MAX_VALUE);
        }
        return true;
    }

    /** The book is on the cursor, clicked onto a container in {@code slot}. */
    public static boolean stackedOnOther(ItemStack book, Slot slot, ClickAction action, Player player) {
        ItemTransportStorage storage = ItemTransportStorage.open(book);
        if (storage == null || slot.getItem().isEmpty() || book.getCount() != 1) return false;
        return StorageInteractions.withSlotAccess(player, slot, access -> useContainer(storage.storage().type(), storage.storage(),
                access, action == ClickAction.SECONDARY, player.level().isClientSide()));
    }

    /** The book sits in a slot and was clicked with a container on the cursor. */
    public static boolean otherStackedOnMe(ItemStack book, ItemStack cursor, Slot slot, ClickAction action, Player player) {
        ItemTransportStorage storage = ItemTransportStorage.open(book);
        if (storage == null || cursor.isEmpty() || book.getCount() != 1) return false;
        boolean used = useContainer(storage.storage().type(), storage.storage(), StorageInteractions.cursorAccess(player),
                action == ClickAction.SECONDARY, player.level().isClientSide());
        if (used) slot.setChanged();
        return used;
    }

    public static boolean barVisible(ItemStack stack) {
        ItemTransportStorage storage = ItemTransportStorage.open(stack);
        return storage != null && storage.amount() > 0;
    }

    public static int barWidth(ItemStack stack) {
        ItemTransportStorage storage = ItemTransportStorage.open(stack);
        return storage == null || storage.capacity() <= 0 ? 0 : (int) Math.round(Math.min(1.0, storage.amount() / (double) storage.capacity()) * 13);
    }

    public static int barColor(ItemStack stack) {
        ItemTransportStorage storage = ItemTransportStorage.open(stack);
        return storage == null ? 0xFFFFFF : storage.storage().type().getRgb();
    }
}
