// Stand-in of Minecraft's AtlasIds: the texture atlas ids Bibliomania names.
package net.minecraft.data;

import net.minecraft.resources.Identifier;

public final class AtlasIds {
    private AtlasIds() {}

    public static final Identifier BLOCKS = Identifier.withDefaultNamespace("blocks");
}
