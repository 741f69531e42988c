/*
 * Registers the atlas packets under one version: Tiles goes server to client, Request goes client
 * to server.
 */
package com.ixlevio.bibliomania.Network;

import com.ixlevio.bibliomania.Atlas.AtlasPayloads;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Registers the mod's packets. */
@EventBusSubscriber(modid = "bibliomania")
public final class BibliomaniaNetwork
{
    /**
     * Sent with these payloads; both sides must report the same string, so change it whenever a
     * payload's layout changes.
     */
    private static final String VERSION = "9";

    private BibliomaniaNetwork() {}

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event)
    {
        PayloadRegistrar registrar = event.registrar(VERSION);

        registrar.playToClient(
                AtlasPayloads.Tiles.TYPE,
                AtlasPayloads.Tiles.STREAM_CODEC,
                AtlasPayloads::handleTiles);

        registrar.playToServer(
                AtlasPayloads.Request.TYPE,
                AtlasPayloads.Request.STREAM_CODEC,
                AtlasPayloads::handleRequest);
    }
}
