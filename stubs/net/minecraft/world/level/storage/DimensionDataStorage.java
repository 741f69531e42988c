// Stand-in of Minecraft's DimensionDataStorage: a level's saved data by type, kept encoded through each type's codec.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Map<Identifier, SavedData> cache = new HashMap<>();
    private final Map<Identifier, SavedDataType<?>> types = new HashMap<>();
    /** What save() last wrote, by data id: the stand-in's disk. */
    private final Map<Identifier, JsonElement> saved = new HashMap<>();

    /** The loaded data, else the saved data decoded, else a new one. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        SavedData data = cache.get(type.id());
        if (data == null) {
            JsonElement stored = saved.get(type.id());
            data = stored == null ? type.constructor().get()
                    : type.codec().parse(JsonOps.INSTANCE, stored).getOrThrow(message -> new IllegalStateException("Bad saved data " + type.id() + ": " + message));
            cache.put(type.id(), data);
            types.put(type.id(), type);
        }
        return (T) data;
    }

    /** Encodes every dirty data through its codec; unloading then reads it back through computeIfAbsent. */
    public synchronized void save() {
        cache.forEach((id, data) -> {
            if (data.isDirty()) {
                saved.put(id, encode(types.get(id), data));
                data.setDirty(false);
            }
        });
    }

    /** Drops the loaded objects (after saving), as a level unload and reload would. */
    public synchronized void unload() {
        save();
        cache.clear();
    }

    @SuppressWarnings("unchecked")
    private static <T extends SavedData> JsonElement encode(SavedDataType<T> type, SavedData data) {
        return type.codec().encodeStart(JsonOps.INSTANCE, (T) data).getOrThrow(message -> new IllegalStateException("Cannot save " + type.id() + ": " + message));
    }
}
