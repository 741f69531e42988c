package com.ixlevio.bibliomania.Atlas;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The client's copy of the held atlas's map, filled by {@link AtlasPayloads}
 * packets.
 */
public final class AtlasClientCache
{
    private AtlasClientCache() {}

    /** The atlas/dimension this map is kept for. */
    @Nullable
    public static UUID atlas;
    @Nullable
    public static ResourceKey<Level> dimension;
    /** The layer (slice floor) this map is on — or {@link Integer#MIN_VALUE} for "the surface". */
    public static int layer = AtlasLayers.SURFACE;

    /** 16×16 color tiles keyed by {@link AtlasSavedData#chunkKey}. */
    public static final Map<Long, byte[]> TILES = new HashMap<>();

    public static void reset(@Nullable UUID newAtlas, @Nullable ResourceKey<Level> newDimension)
    {
        atlas = newAtlas;
        dimension = newDimension;
        layer = AtlasLayers.SURFACE;
        TILES.clear();
    }

    public static void receive(AtlasPayloads.Tiles payload)
    {
        // Ignore tiles for an atlas or dimension this map isn't kept for
        if (!payload.atlas().equals(atlas) || !payload.dimension().equals(dimension)) return;
        // A replace packet switches the layer and drops all old tiles. A delta only merges into
        // the layer already shown.
        if (payload.replace())
        {
            layer = payload.layer();
            TILES.clear();
        }
        else if (payload.layer() != layer)
        {
            return; // a delta for a layer we don't show
        }
        for (AtlasPayloads.Tile tile : payload.tiles())
        {
            // A later tile for the same chunk overwrites the earlier one.
            TILES.put(tile.chunk(), tile.colors());
        }
    }

    /** Color id at a world (x, z), or 0 if unexplored. */
    public static int color(int x, int z)
    {
        byte[] tile = TILES.get(AtlasSavedData.chunkKey(x >> 4, z >> 4));
        // Row-major, z then x. "& 0xFF" reads the byte as 0..255. Negative coordinates work: x =
        // -1 gives chunk -1, column 15.
        return tile == null ? 0 : tile[(z & 15) * 16 + (x & 15)] & 0xFF;
    }
}
