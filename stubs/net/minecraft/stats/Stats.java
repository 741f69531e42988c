// Stand-in of Minecraft's Stats: the custom stat ids Bibliomania awards.
package net.minecraft.stats;

import net.minecraft.resources.Identifier;

public final class Stats {
    private Stats() {}

    public static final Identifier EAT_CAKE_SLICE = Identifier.withDefaultNamespace("eat_cake_slice");
}
