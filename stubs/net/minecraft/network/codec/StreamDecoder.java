// Stand-in of Minecraft's StreamDecoder: the reading half of a StreamCodec.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<B, V> {
    V decode(B buffer);
}
