// Stand-in of Minecraft's Holder: only what Bibliomania calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import org.jetbrains.annotations.Nullable;

public interface Holder<T> {
    T value();

    default boolean is(TagKey<T> tag) { return false; }

    default Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }

    /** The value of a data map for this holder, null when unregistered or absent. */
    default <A> @Nullable A getData(DataMapType<T, A> type) { return null; }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    record Direct<T>(T value) implements Holder<T> {}

    /** A holder of a registered value: its key and registry. */
    final class Reference<T> implements Holder<T> {
        private final Registry<T> owner;
        private final ResourceKey<T> key;
        private final T value;

        Reference(Registry<T> owner, ResourceKey<T> key, T value) { this.owner = owner; this.key = key; this.value = value; }

        public ResourceKey<T> key() { return key; }
        @Override public T value() { return value; }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }
        @Override public boolean is(TagKey<T> tag) { return owner.tagContains(tag, this); }
        @Override public <A> @Nullable A getData(DataMapType<T, A> type) { return owner.getDataMap(type).get(key); }
        @Override public String toString() { return "Reference{" + key.identifier() + "=" + value + "}"; }
    }
}
