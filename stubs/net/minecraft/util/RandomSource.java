// Stand-in of Minecraft's RandomSource: a java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /**
     * Minecraft's RandomSource has no such accessor; every draw in this stub goes through the one
     * java.util.Random it returns.
     */
    Random random();

    static RandomSource create() { return create(new Random().nextLong()); }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return () -> random;
    }

    default int nextInt(int bound) { return random().nextInt(bound); }

    default int nextIntBetweenInclusive(int min, int max) { return min + random().nextInt(max - min + 1); }

    default float nextFloat() { return random().nextFloat(); }

    default double nextDouble() { return random().nextDouble(); }

    default double nextGaussian() { return random().nextGaussian(); }
}
