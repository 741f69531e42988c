// Stand-in of NeoForge's PacketDistributor: sends payloads through NetworkRegistry's in-process delivery.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {}

    /**
     * Takes one payload, where NeoForge's also accepts extra payloads as varargs.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        NetworkRegistry.toClient(player, payload);
    }
}
