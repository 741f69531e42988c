// Stand-in of Minecraft's ValueOutput: where a block entity writes its saved values.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import net.neoforged.neoforge.common.util.ValueIOSerializable;

public interface ValueOutput {
    void putInt(String key, int value);

    void putLong(String key, long value);

    void putBoolean(String key, boolean value);

    /** Writes the value through its codec; a value the codec cannot write is an error. */
    <T> void store(String key, Codec<T> codec, T value);

    /** Writes the value into a child output under {@code key}. */
    void putChild(String key, ValueIOSerializable value);
}
