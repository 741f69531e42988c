/*
 * Registers one block capability per transport type for the bookcase block entity when the
 * capability event fires. Each lookup returns that bookcase's shelved books combined into one
 * handler, or null when no book offers one.
 */
package com.ixlevio.bibliomania.Blocks.Bookcase;

import com.ixlevio.bibliomania.Blocks.libBlockEntityRegistry;
import com.ixlevio.mowlib.transport.TransportType;
import com.ixlevio.mowlib.transport.TransportTypes;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.transfer.resource.Resource;

/**
 * Registers the bookcase's capability for every transport type, backed by
 * its shelved books' combined handler.
 */
@EventBusSubscriber(modid = "bibliomania")
public final class BookcaseEvents {

    private BookcaseEvents() {
    }

    @SubscribeEvent
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        for (TransportType<?> t : TransportTypes.REGISTRY) register(event, t);
    }

    /**
     * Binds the wildcard type to R so that handler(t) matches the capability's resource type. The
     * side argument is ignored, so every face gives the same handler.
     */
    private static <R extends Resource> void register(RegisterCapabilitiesEvent event, TransportType<R> t) {
        t.registerBlockCapability(event, libBlockEntityRegistry.BOOKCASE.get(), (be, side) -> be.handler(t));
    }
}
