// Stand-in of Minecraft's DataComponentPatch: a stack's component changes, as saved ("id": value, "!id": {} for a removed default).
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public record DataComponentPatch(Map<DataComponentType<?>, Optional<?>> changes) {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, DataComponentPatch patch) {
            Map<String, T> out = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.changes.entrySet()) {
                DataComponentType<?> type = e.getKey();
                Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
                // An unregistered type is skipped here; Minecraft's codec gives an error for it.
                if (id == null || type.isTransient()) continue;
                if (e.getValue().isEmpty()) { out.put("!" + id, ops.createMap(Map.of())); continue; }
                DataResult<T> value = encode(ops, type, e.getValue().get());
                if (value.isError()) return DataResult.error(() -> "Component " + id + ": " + value.errorMessage().orElse(""));
                out.put(id.toString(), value.getOrThrow());
            }
            return DataResult.success(ops.createMap(out));
        }

        @Override public <T> DataResult<DataComponentPatch> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                Map<DataComponentType<?>, Optional<?>> changes = new LinkedHashMap<>();
                for (Map.Entry<String, T> e : map.entrySet()) {
                    boolean removed = e.getKey().startsWith("!");
                    Identifier id = Identifier.tryParse(removed ? e.getKey().substring(1) : e.getKey());
                    DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
                    if (type == null || type.codec() == null) return DataResult.error(() -> "Unknown component " + e.getKey());
                    if (removed) { changes.put(type, Optional.empty()); continue; }
                    DataResult<?> value = type.codec().parse(ops, e.getValue());
                    if (value.isError()) return DataResult.error(() -> "Component " + id + ": " + value.errorMessage().orElse(""));
                    changes.put(type, Optional.of(value.getOrThrow()));
                }
                return DataResult.success(new DataComponentPatch(changes));
            });
        }
    };

    @SuppressWarnings("unchecked")
    private static <T, V> DataResult<T> encode(DynamicOps<T> ops, DataComponentType<V> type, Object value) {
        return type.codec().encodeStart(ops, (V) value);
    }
}
