// Stand-in of Minecraft's ByteBufCodecs: the basic stream codecs over a netty ByteBuf.
package net.minecraft.network.codec;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.RegistryFriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((b, v) -> writeVarLong(b, v & 0xFFFFFFFFL), b -> (int) readVarLong(b, 5));
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(ByteBufCodecs::writeVarLong, b -> readVarLong(b, 10));
    StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = StreamCodec.of((b, bytes) -> {
        VAR_INT.encode(b, bytes.length);
        b.writeBytes(bytes);
    }, b -> {
        int length = VAR_INT.decode(b);
        if (length < 0 || length > b.readableBytes()) throw new IllegalArgumentException("Bad byte array length " + length);
        byte[] bytes = new byte[length];
        b.readBytes(bytes);
        return bytes;
    });
    /**
     * No length cap here, unlike Minecraft, whose STRING_UTF8 rejects strings over 32767
     * characters when writing or reading.
     */
    StreamCodec<ByteBuf, String> STRING_UTF8 = BYTE_ARRAY.map(bytes -> new String(bytes, StandardCharsets.UTF_8), s -> s.getBytes(StandardCharsets.UTF_8));

    private static void writeVarLong(ByteBuf buffer, long value) {
        while ((value & ~0x7FL) != 0) {
            buffer.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buffer.writeByte((int) value);
    }

    private static long readVarLong(ByteBuf buffer, int maxBytes) {
        long value = 0;
        for (int i = 0; i < maxBytes; i++) {
            byte b = buffer.readByte();
            value |= (long) (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalArgumentException("Var number too long");
    }

    /** Writes the value as the JSON text its codec makes. */
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        // Plain JsonOps without registry context, unlike Minecraft, which encodes through
        // registry-aware NBT ops.
        return StreamCodec.of(
                (b, value) -> STRING_UTF8.encode(b, codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow(IllegalArgumentException::new).toString()),
                b -> codec.parse(JsonOps.INSTANCE, JsonParser.parseString(STRING_UTF8.decode(b))).getOrThrow(IllegalArgumentException::new));
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return element -> StreamCodec.of((b, values) -> {
            VAR_INT.encode(b, values.size());
            for (V value : values) element.encode(b, value);
        }, b -> {
            int size = VAR_INT.decode(b);
            List<V> values = new ArrayList<>();
            for (int i = 0; i < size; i++) values.add(element.decode(b));
            return values;
        });
    }
}
