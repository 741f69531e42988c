// Stand-in of Minecraft's StreamEncoder: the writing half of a StreamCodec.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<B, V> {
    void encode(B buffer, V value);
}
