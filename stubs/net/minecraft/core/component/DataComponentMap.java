// Stand-in of Minecraft's DataComponentMap: an immutable set of typed components.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import com.mojang.serialization.Codec;
import java.util.Set;
import org.jetbrains.annotations.Nullable;

public interface DataComponentMap extends Iterable<TypedDataComponent<?>>, DataComponentGetter {
    DataComponentMap EMPTY = new Simple(Map.of());
    /** A map from component id to the value in its type's codec; transient types are left out. */
    Codec<DataComponentMap> CODEC = DataComponentPatch.CODEC.xmap(
            patch -> {
                Builder b = builder();
                // Removal keys like "!id" parse and are dropped here; Minecraft's map codec
                // rejects them as bad ids.
                patch.changes().forEach((t, v) -> v.ifPresent(value -> b.setUnchecked(t, value)));
                return b.build();
            },
            map -> {
                Map<DataComponentType<?>, Optional<?>> changes = new LinkedHashMap<>();
                for (TypedDataComponent<?> c : map) changes.put(c.type(), Optional.of(c.value()));
                return new DataComponentPatch(changes);
            });

    Set<DataComponentType<?>> keySet();

    default boolean has(DataComponentType<?> type) { return keySet().contains(type); }
    default boolean isEmpty() { return keySet().isEmpty(); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override default Iterator<TypedDataComponent<?>> iterator() {
        return keySet().stream().<TypedDataComponent<?>>map(t -> new TypedDataComponent(t, get(t))).toList().iterator();
    }

    static Builder builder() { return new Builder(); }

    /** Plain map-backed components. */
    record Simple(Map<DataComponentType<?>, Object> map) implements DataComponentMap {
        @SuppressWarnings("unchecked")
        @Override public <T> @Nullable T get(DataComponentType<? extends T> type) { return (T) map.get(type); }
        @Override public Set<DataComponentType<?>> keySet() { return Collections.unmodifiableSet(map.keySet()); }
    }

    class Builder {
        private final Map<DataComponentType<?>, Object> map = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, @Nullable T value) {
            if (value == null) map.remove(type); else map.put(type, value);
            return this;
        }

        @SuppressWarnings("unchecked")
        <T> void setUnchecked(DataComponentType<T> type, Object value) { set(type, (T) value); }

        public Builder addAll(DataComponentMap other) {
            for (TypedDataComponent<?> c : other) map.put(c.type(), c.value());
            return this;
        }

        public DataComponentMap build() { return map.isEmpty() ? EMPTY : new Simple(new LinkedHashMap<>(map)); }
    }
}
