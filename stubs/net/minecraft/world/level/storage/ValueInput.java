// Stand-in of Minecraft's ValueInput: where a block entity reads its saved values.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;

public interface ValueInput {
    /** The value read through its codec; empty when absent or unreadable. */
    <T> Optional<T> read(String key, Codec<T> codec);

    int getIntOr(String key, int fallback);

    long getLongOr(String key, long fallback);

    boolean getBooleanOr(String key, boolean fallback);

    /** The child input under {@code key}, or an empty one. */
    ValueInput childOrEmpty(String key);
}
