// Stand-in of Minecraft's CompoundTag: a named-value tree, held as a gson JsonObject.
package net.minecraft.nbt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class CompoundTag {
    /** Copies the tree to and from any format. */
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CompoundTag value) { return DataResult.success(toOps(ops, value.json)); }

        public <T> DataResult<CompoundTag> parse(DynamicOps<T> ops, T input) {
            return fromOps(ops, input) instanceof JsonObject o ? DataResult.success(new CompoundTag(o.deepCopy()))
                    : DataResult.error(() -> "Not a compound: " + input);
        }
    };

    private final JsonObject json;

    public CompoundTag() { this(new JsonObject()); }

    private CompoundTag(JsonObject json) { this.json = json; }

    /** Host member: the live tree, which the stand-in's ValueInput/ValueOutput read and write. */
    public JsonObject json() { return json; }

    public void putString(String key, String value) { json.addProperty(key, value); }

    public void putInt(String key, int value) { json.addProperty(key, value); }

    public int getIntOr(String key, int fallback) {
        return json.get(key) instanceof JsonPrimitive p && p.isNumber() ? p.getAsInt() : fallback;
    }

    public void put(String key, CompoundTag value) { json.add(key, value.json); }

    public Optional<String> getString(String key) {
        return json.get(key) instanceof JsonPrimitive p && p.isString() ? Optional.of(p.getAsString()) : Optional.empty();
    }

    public Optional<CompoundTag> getCompound(String key) {
        return json.get(key) instanceof JsonObject o ? Optional.of(new CompoundTag(o)) : Optional.empty();
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag t && t.json.equals(json); }

    @Override public int hashCode() { return json.hashCode(); }

    /**
     * Prints JSON with quoted keys, not the SNBT text Minecraft's tags print.
     */
    @Override public String toString() { return json.toString(); }

    private static <T> T toOps(DynamicOps<T> ops, JsonElement e) {
        if (e instanceof JsonObject o) {
            Map<String, T> map = new java.util.LinkedHashMap<>();
            o.entrySet().forEach(entry -> map.put(entry.getKey(), toOps(ops, entry.getValue())));
            return ops.createMap(map);
        }
        if (e instanceof JsonArray a) return ops.createList(a.asList().stream().map(x -> toOps(ops, x)).toList());
        if (e instanceof JsonPrimitive p)
            return p.isBoolean() ? ops.createBoolean(p.getAsBoolean()) : p.isNumber() ? ops.createNumeric(p.getAsNumber()) : ops.createString(p.getAsString());
        return ops.empty();
    }

    private static <T> JsonElement fromOps(DynamicOps<T> ops, T value) {
        Optional<Map<String, T>> map = ops.getMap(value).result();
        if (map.isPresent()) {
            JsonObject o = new JsonObject();
            map.get().forEach((k, v) -> o.add(k, fromOps(ops, v)));
            return o;
        }
        Optional<List<T>> list = ops.getList(value).result();
        if (list.isPresent()) {
            JsonArray a = new JsonArray();
            list.get().forEach(v -> a.add(fromOps(ops, v)));
            return a;
        }
        if (ops.getStringValue(value).isSuccess()) return new JsonPrimitive(ops.getStringValue(value).getOrThrow());
        if (ops.getBooleanValue(value).isSuccess()) return new JsonPrimitive(ops.getBooleanValue(value).getOrThrow());
        if (ops.getNumberValue(value).isSuccess()) return new JsonPrimitive(ops.getNumberValue(value).getOrThrow());
        return JsonNull.INSTANCE;
    }
}
