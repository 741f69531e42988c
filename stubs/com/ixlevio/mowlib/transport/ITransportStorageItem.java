// Replacement of mowlib's ITransportStorageItem, written from the mod's calls.
package com.ixlevio.mowlib.transport;

import net.minecraft.world.item.ItemStack;

/** An item holding one transport type's storage in its TRANSPORT_CONTENTS component. */
public interface ITransportStorageItem {
    TransportType<?> storageType(ItemStack stack);

    int storageCapacity(ItemStack stack);
}
