// Stand-in of NeoForge's network registry (host): registered payload types, and delivery between the two sides of one process.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private record Registration<T extends CustomPacketPayload>(String version, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, boolean toClient) {}

    private static final Map<Identifier, Registration<?>> PAYLOADS = new ConcurrentHashMap<>();
    /** The server-side player of the client in this process; null on a server run (no client connected). */
    private static volatile ServerPlayer connected;

    private NetworkRegistry() {}

    static <T extends CustomPacketPayload> void add(CustomPacketPayload.Type<T> type, String version,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient) {
        if (PAYLOADS.putIfAbsent(type.id(), new Registration<>(version, codec, handler, toClient)) != null)
            throw new IllegalStateException("Payload " + type.id() + " registered twice");
    }

    public static int registeredCount() { return PAYLOADS.size(); }

    /** Called by the launcher on a CLIENT run: the local client is logged in as this server player. */
    public static void connect(ServerPlayer player) { connected = player; }

    /** Server to client: only the player whose client runs in this process receives anything. */
    public static void toClient(ServerPlayer player, CustomPacketPayload payload) {
        if (player != connected) return;
        deliver(payload, true, Minecraft.getInstance().player);
    }

    /** Client to server: handled as sent by the connected server player. */
    public static void toServer(CustomPacketPayload payload) {
        if (connected == null) throw new IllegalStateException("No client is connected to send " + payload.type().id());
        deliver(payload, false, connected);
    }

    /** Encodes the payload with its stream codec, decodes it again and runs the receiving side's handler on the copy. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(CustomPacketPayload payload, boolean toClient, Player receiverPlayer) {
        Registration<T> reg = (Registration<T>) PAYLOADS.get(payload.type().id());
        if (reg == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        if (reg.toClient() != toClient)
            throw new IllegalStateException("Payload " + payload.type().id() + " cannot be sent " + (toClient ? "to a client" : "to the server"));
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        try {
            reg.codec().encode(buf, (T) payload);
            T copy = reg.codec().decode(buf);
            if (buf.readableBytes() != 0)
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
            reg.handler().handle(copy, () -> receiverPlayer);
        } finally {
            buf.release();
        }
    }
}
