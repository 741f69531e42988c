/*
 * Builds the client config spec for the atlas map HUD in a static block. All four values are
 * defined inside one atlas_map section, and SPEC is built last. BibliomaniaClient registers SPEC;
 * code then reads the anchor, offsets and size from these values within their declared ranges.
 */
package com.ixlevio.bibliomania;

import com.ixlevio.mowlib.client.HudAnchor;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client-only settings for where and how large the Atlas's map is drawn.
 */
public final class ClientConfig
{
    private ClientConfig() {}

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.EnumValue<HudAnchor> ATLAS_ANCHOR;
    public static final ModConfigSpec.IntValue ATLAS_X;
    public static final ModConfigSpec.IntValue ATLAS_Y;
    public static final ModConfigSpec.IntValue ATLAS_SIZE;

    public static final ModConfigSpec SPEC;

    /**
     * Order matters here. Each define must fall between push and pop to land in the atlas_map
     * section, and build must run last so the spec includes every value.
     */
    static
    {
        BUILDER.comment("The Atlas's map (and the lodestone tracker under it)").push("atlas_map");
        ATLAS_ANCHOR = BUILDER.comment("Where on the screen it's pinned")
                .defineEnum("anchor", HudAnchor.TOP_RIGHT);
        ATLAS_X = BUILDER.comment("Moved this far right from there (negative: left)")
                .defineInRange("x_offset", 0, -4000, 4000);
        ATLAS_Y = BUILDER.comment("Moved this far down from there (negative: up)")
                .defineInRange("y_offset", 0, -4000, 4000);
        ATLAS_SIZE = BUILDER.comment("How big it's drawn, in GUI pixels (it always shows"
                        + " 64 x 64 map pixels of ground; this only scales them)")
                .defineInRange("size", 80, 32, 512);
        BUILDER.pop();
        SPEC = BUILDER.build();
    }
}
