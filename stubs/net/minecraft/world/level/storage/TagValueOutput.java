// Stand-in of Minecraft's TagValueOutput: a ValueOutput that writes into a CompoundTag (JSON) through JsonOps.
package net.minecraft.world.level.storage;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.common.util.ValueIOSerializable;

public final class TagValueOutput implements ValueOutput {
    private final CompoundTag tag;

    private TagValueOutput(CompoundTag tag) { this.tag = tag; }

    /** The registries are global in the stand-in, so the lookup is not needed. */
    public static TagValueOutput createWithContext(HolderLookup.Provider registries) { return new TagValueOutput(new CompoundTag()); }

    public CompoundTag buildResult() { return tag; }

    private JsonObject json() { return tag.json(); }

    @Override public void putInt(String key, int value) { json().addProperty(key, value); }

    @Override public void putLong(String key, long value) { json().addProperty(key, value); }

    @Override public void putBoolean(String key, boolean value) { json().addProperty(key, value); }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        // A value the codec cannot encode throws here; Minecraft's TagValueOutput reports the
        // problem and leaves the key unwritten.
        json().add(key, codec.encodeStart(JsonOps.INSTANCE, value)
                .getOrThrow(message -> new IllegalStateException("Cannot save " + key + ": " + message)));
    }

    @Override
    public void putChild(String key, ValueIOSerializable value) {
        CompoundTag child = new CompoundTag();
        value.serialize(new TagValueOutput(child));
        tag.put(key, child);
    }
}
