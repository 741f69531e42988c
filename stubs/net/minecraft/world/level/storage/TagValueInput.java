// Stand-in of Minecraft's TagValueInput: a ValueInput that reads a CompoundTag (JSON) through JsonOps.
package net.minecraft.world.level.storage;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public final class TagValueInput implements ValueInput {
    private final CompoundTag tag;

    private TagValueInput(CompoundTag tag) { this.tag = tag; }

    /** The registries are global in the stand-in, so the lookup is not needed. */
    public static ValueInput create(HolderLookup.Provider registries, CompoundTag tag) { return new TagValueInput(tag); }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        JsonElement json = tag.json().get(key);
        return json == null ? Optional.empty() : codec.parse(JsonOps.INSTANCE, json).result();
    }

    private Optional<JsonPrimitive> number(String key) {
        return tag.json().get(key) instanceof JsonPrimitive p && p.isNumber() ? Optional.of(p) : Optional.empty();
    }

    @Override public int getIntOr(String key, int fallback) { return number(key).map(JsonPrimitive::getAsInt).orElse(fallback); }

    @Override public long getLongOr(String key, long fallback) { return number(key).map(JsonPrimitive::getAsLong).orElse(fallback); }

    @Override
    public boolean getBooleanOr(String key, boolean fallback) {
        // Only a JSON boolean counts here, so a number under the key gives the fallback; Minecraft
        // reads any numeric tag as a boolean.
        return tag.json().get(key) instanceof JsonPrimitive p && p.isBoolean() ? p.getAsBoolean() : fallback;
    }

    @Override
    public ValueInput childOrEmpty(String key) { return new TagValueInput(tag.getCompound(key).orElseGet(CompoundTag::new)); }
}
