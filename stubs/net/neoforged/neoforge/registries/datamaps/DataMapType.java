// Stand-in of NeoForge's DataMapType: a typed map attached to a registry, read from data/<ns>/data_maps/<registry>/<name>.json.
package net.neoforged.neoforge.registries.datamaps;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class DataMapType<R, T> {
    private final Identifier id;
    private final ResourceKey<? extends Registry<R>> registryKey;
    private final Codec<T> codec;

    private DataMapType(Identifier id, ResourceKey<? extends Registry<R>> registryKey, Codec<T> codec) {
        this.id = id;
        this.registryKey = registryKey;
        this.codec = codec;
    }

    public static <R, T> Builder<R, T> builder(Identifier id, ResourceKey<? extends Registry<R>> registryKey, Codec<T> codec) {
        return new Builder<>(id, registryKey, codec);
    }

    public Identifier id() { return id; }

    public ResourceKey<? extends Registry<R>> registryKey() { return registryKey; }

    public Codec<T> codec() { return codec; }

    @Override
    public String toString() { return "DataMapType{" + id + "}"; }

    public static final class Builder<R, T> {
        private final Identifier id;
        private final ResourceKey<? extends Registry<R>> registryKey;
        private final Codec<T> codec;

        private Builder(Identifier id, ResourceKey<? extends Registry<R>> registryKey, Codec<T> codec) {
            this.id = id;
            this.registryKey = registryKey;
            this.codec = codec;
        }

        /** Syncing to clients: in one process both sides read the same registry, so nothing more is kept. */
        public Builder<R, T> synced(Codec<T> networkCodec, boolean mandatory) { return this; }

        /**
         * The built type keeps no network codec or mandatory-sync flag, unlike NeoForge's, which
         * records both from synced.
         */
        public DataMapType<R, T> build() { return new DataMapType<>(id, registryKey, codec); }
    }
}
