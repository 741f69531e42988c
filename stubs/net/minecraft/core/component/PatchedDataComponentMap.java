// Stand-in of Minecraft's PatchedDataComponentMap: an item's default components with a stack's changes over them.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import org.jetbrains.annotations.Nullable;

public final class PatchedDataComponentMap implements DataComponentMap {
    private final DataComponentMap prototype;
    /** Set values, or empty for a default that was removed. */
    private final Map<DataComponentType<?>, Optional<?>> patch;

    public PatchedDataComponentMap(DataComponentMap prototype) { this(prototype, new LinkedHashMap<>()); }

    private PatchedDataComponentMap(DataComponentMap prototype, Map<DataComponentType<?>, Optional<?>> patch) {
        this.prototype = prototype;
        this.patch = patch;
    }

    @SuppressWarnings("unchecked")
    @Override public <T> @Nullable T get(DataComponentType<? extends T> type) {
        Optional<?> changed = patch.get(type);
        return changed != null ? (T) changed.orElse(null) : prototype.get(type);
    }

    @Override public Set<DataComponentType<?>> keySet() {
        Set<DataComponentType<?>> keys = new LinkedHashSet<>(prototype.keySet());
        patch.forEach((t, v) -> { if (v.isPresent()) keys.add(t); else keys.remove(t); });
        return keys;
    }

    /** Sets (or, for null, removes) a component; returns the previous value. */
    public <T> @Nullable T set(DataComponentType<T> type, @Nullable T value) {
        T old = get(type);
        if (value == null) return remove(type);
        if (value.equals(prototype.get(type))) patch.remove(type); else patch.put(type, Optional.of(value));
        return old;
    }

    public <T> @Nullable T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        if (prototype.has(type)) patch.put(type, Optional.empty()); else patch.remove(type);
        return old;
    }

    public DataComponentPatch asPatch() { return new DataComponentPatch(new LinkedHashMap<>(patch)); }

    public void applyPatch(DataComponentPatch changes) {
        changes.changes().forEach((t, v) -> {
            if (v.isPresent()) setUnchecked(t, v.get()); else remove(t);
        });
    }

    @SuppressWarnings("unchecked")
    private <T> void setUnchecked(DataComponentType<T> type, Object value) { set(type, (T) value); }

    public PatchedDataComponentMap copy() { return new PatchedDataComponentMap(prototype, new LinkedHashMap<>(patch)); }

    @Override public boolean equals(Object o) {
        return o instanceof PatchedDataComponentMap p && p.prototype == prototype && p.patch.equals(patch);
    }
    @Override public int hashCode() { return patch.hashCode(); }
}
