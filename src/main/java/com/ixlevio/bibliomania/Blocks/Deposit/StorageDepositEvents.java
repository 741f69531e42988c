package com.ixlevio.bibliomania.Blocks.Deposit;

import com.ixlevio.bibliomania.Blocks.libBlockEntityRegistry;
import com.ixlevio.mowlib.transport.TransportType;
import com.ixlevio.mowlib.transport.TransportTypes;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.transfer.resource.Resource;

/**
 * Capability wiring for the deposit and access point, for every registered transport type.
 * Insertion is registered for the deposit; full access (insert and extract) for the access point.
 */
@EventBusSubscriber(modid = "bibliomania")
public final class StorageDepositEvents {
    private StorageDepositEvents() {}

    @SubscribeEvent
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Registration covers the transport types in the registry when this event fires. Each type
        // is handled through a generic helper so handler and type share one resource type.
        for (TransportType<?> type : TransportTypes.REGISTRY) {
            register(event, type);
        }
    }

    private static <R extends Resource> void register(RegisterCapabilitiesEvent event, TransportType<R> type) {
        // The side is ignored, so every face exposes the same insert-only handler. A new handler
        // is built for each query.
        type.registerBlockCapability(event, libBlockEntityRegistry.STORAGE_DEPOSIT.get(),
                (deposit, side) -> deposit.inputHandler(type));
        // The access point gets a full-access handler, likewise the same for every side.
        type.registerBlockCapability(event, libBlockEntityRegistry.STORAGE_ACCESS_POINT.get(),
                (point, side) -> point.accessHandler(type));
    }
}
