// Stand-in of NeoForge's ClientPacketDistributor: client to server through the in-process network registry.
package net.neoforged.neoforge.client.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload) {
        NetworkRegistry.toServer(payload);
    }
}
