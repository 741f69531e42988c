// Stand-in of Minecraft's UUIDUtil: the codecs Bibliomania names.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
    private UUIDUtil() {}

    /** Four ints, most significant first. */
    public static final Codec<UUID> CODEC = Codec.INT.listOf().xmap(
            l -> new UUID((long) l.get(0) << 32 | (l.get(1) & 0xFFFFFFFFL), (long) l.get(2) << 32 | (l.get(3) & 0xFFFFFFFFL)),
            u -> List.of((int) (u.getMostSignificantBits() >> 32), (int) u.getMostSignificantBits(),
                    (int) (u.getLeastSignificantBits() >> 32), (int) u.getLeastSignificantBits()));
    public static final Codec<UUID> STRING_CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);
    /**
     * Sent as text here; Minecraft sends two longs, most significant first.
     */
    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = ByteBufCodecs.STRING_UTF8.map(UUID::fromString, UUID::toString);
}
