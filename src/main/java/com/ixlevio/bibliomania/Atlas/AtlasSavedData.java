package com.ixlevio.bibliomania.Atlas;

import com.mojang.serialization.Codec;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * The charting of every atlas in a level, keyed by the UUID stamped on the atlas item.
 */
public class AtlasSavedData extends SavedData {

    /**
     * X is masked into the low 32 bits so a negative X doesn't sign-extend into Z. For example,
     * chunkKey(-1, 2) is 0x00000002FFFFFFFF.
     */
    public static long chunkKey(int chunkX, int chunkZ) { return (chunkX & 0xFFFFFFFFL) | ((long) chunkZ << 32); }
    public static int chunkX(long key) { return (int) key; }
    /**
     * The cast back to int restores a negative Z from the high bits.
     */
    public static int chunkZ(long key) { return (int) (key >>> 32); }

    /**
     * Map keys are saved as decimal strings, because unboundedMap keys must encode as strings.
     */
    private static final Codec<Long> CHUNK_KEY = Codec.STRING.xmap(Long::parseLong, String::valueOf);
    private static final Codec<byte[]> TILE = Codec.BYTE_BUFFER.xmap(
        buffer -> { byte[] bytes = new byte[buffer.remaining()]; buffer.duplicate().get(bytes); return bytes; },
        ByteBuffer::wrap
    );
    private static final Codec<Integer> LAYER_KEY = Codec.STRING.xmap(Integer::parseInt, String::valueOf);
    private static final Codec<Map<UUID, Map<Integer, Map<Long, byte[]>>>> ATLASES = Codec.unboundedMap(UUIDUtil.STRING_CODEC,
        Codec.unboundedMap(LAYER_KEY, Codec.unboundedMap(CHUNK_KEY, TILE)));
    private static final Codec<AtlasSavedData> CODEC = ATLASES.xmap(AtlasSavedData::new, data -> data.atlases);

    public static final SavedDataType<AtlasSavedData> TYPE = new SavedDataType<>(
        Identifier.fromNamespaceAndPath("bibliomania", "atlas_maps"),
        AtlasSavedData::new, CODEC
    );

    /** Tiles by atlas id, then layer, then chunk key. */
    private final Map<UUID, Map<Integer, Map<Long, byte[]>>> atlases = new HashMap<>();

    public AtlasSavedData() {}

    /**
     * Loaded maps are copied into HashMaps so that tiles() can add to them later. The tile arrays
     * themselves are not copied.
     */
    private AtlasSavedData(Map<UUID, Map<Integer, Map<Long, byte[]>>> loaded) {
        loaded.forEach((id, layers) -> {
            Map<Integer, Map<Long, byte[]>> copy = new HashMap<>();
            layers.forEach((layer, tiles) -> copy.put(layer, new HashMap<>(tiles)));
            atlases.put(id, copy);
        });
    }

    public static AtlasSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /** Duplicate the first atlas's charting onto the second, so they each draw from their own copy. */
    public void copy(UUID from, UUID to) {
        Map<Integer, Map<Long, byte[]>> source = atlases.get(from);
        // A missing or empty source leaves the target's charting untouched.
        if (source == null || source.isEmpty()) return;
        Map<Integer, Map<Long, byte[]>> copied = new HashMap<>();
        source.forEach((layer, tiles) -> {
            Map<Long, byte[]> layerCopy = new HashMap<>();
            tiles.forEach((chunk, tile) -> layerCopy.put(chunk, tile.clone()));
            copied.put(layer, layerCopy);
        });
        // Any charting already under the target id is replaced.
        atlases.put(to, copied);
        setDirty();
    }

    /** The tiles of an atlas on a layer, by chunk key, created empty if missing. */
    public Map<Long, byte[]> tiles(UUID atlas, int layer) {
        // The returned map is live, so writes go straight into the saved data but don't mark it
        // dirty.
        return atlases.computeIfAbsent(atlas, id -> new HashMap<>()).computeIfAbsent(layer, l -> new HashMap<>());
    }

    /** The tile of one chunk on a layer, one colour byte per column of the chunk. */
    public byte[] tile(UUID atlas, int layer, long chunk) {
        // There are 256 bytes for the 16×16 columns of a chunk, and a new tile starts zero-filled.
        return tiles(atlas, layer).computeIfAbsent(chunk, c -> new byte[256]);
    }
}
