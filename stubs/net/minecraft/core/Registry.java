// Stand-in of Minecraft's Registry: one id-to-value map per registry key, with its tags and data maps.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import org.jetbrains.annotations.Nullable;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final @Nullable Identifier defaultId;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<Identifier, Identifier> aliases = new HashMap<>();
    private final Map<TagKey<T>, List<Holder<T>>> tags = new HashMap<>();
    private final Map<DataMapType<T, ?>, Map<ResourceKey<T>, ?>> dataMaps = new HashMap<>();

    /** A registry; {@code defaultId} names the value unknown ids read as (air for items and blocks). */
    public Registry(ResourceKey<? extends Registry<T>> key, @Nullable Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    // ---- host members: filling the registry ----

    public static <T> T register(Registry<? super T> registry, Identifier id, T value) {
        registry.add(id, value);
        return value;
    }

    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return registry.add(id, value);
    }

    /**
     * Adding works at any time here; Minecraft's registries throw once frozen.
     */
    private Holder.Reference<T> add(Identifier id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key.identifier());
        Holder.Reference<T> ref = new Holder.Reference<>(this, ResourceKey.create(key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        return ref;
    }

    /** Old ids that read as another id. */
    public void addAlias(Identifier from, Identifier to) { aliases.put(from, to); }

    public void bindTag(TagKey<T> tag, List<Holder<T>> contents) { tags.put(tag, List.copyOf(contents)); }

    public void bindDataMap(DataMapType<T, ?> type, Map<ResourceKey<T>, ?> values) { dataMaps.put(type, Map.copyOf(values)); }

    boolean tagContains(TagKey<T> tag, Holder<T> holder) { return tagContents(tag).contains(holder); }

    List<Holder<T>> tagContents(TagKey<T> tag) { return tags.getOrDefault(tag, List.of()); }

    // ---- lookups ----

    private @Nullable Holder.Reference<T> ref(@Nullable Identifier id) {
        if (id == null) return null;
        Holder.Reference<T> ref = byId.get(id);
        return ref == null && aliases.containsKey(id) ? byId.get(aliases.get(id)) : ref;
    }

    public @Nullable Identifier getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? defaultId : ref.key().identifier();
    }

    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    public @Nullable T getValue(@Nullable Identifier id) {
        Holder.Reference<T> ref = ref(id);
        if (ref == null && defaultId != null) ref = byId.get(defaultId);
        return ref == null ? null : ref.value();
    }

    public Optional<T> getOptional(@Nullable Identifier id) { return Optional.ofNullable(ref(id)).map(Holder.Reference::value); }

    public Optional<Holder.Reference<T>> get(Identifier id) { return Optional.ofNullable(ref(id)); }

    public Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
        Holder.Reference<T> ref = ref(key.identifier());
        if (ref == null) throw new IllegalStateException("Missing " + key.identifier() + " in " + this.key.identifier());
        return ref;
    }

    /** The tag as a set that reads the registry's current binding. */
    public HolderSet.Named<T> getOrThrow(TagKey<T> tag) { return new HolderSet.Named<>(this, tag); }

    /**
     * A live view that lets callers remove ids; Minecraft's is unmodifiable.
     */
    public Set<Identifier> keySet() { return byId.keySet(); }

    public Stream<T> stream() { return byId.values().stream().map(Holder.Reference::value); }

    public Stream<Holder.Reference<T>> listElements() { return new ArrayList<>(byId.values()).stream(); }

    @Override public Iterator<T> iterator() { return stream().iterator(); }

    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @SuppressWarnings("unchecked")
    public <A> Map<ResourceKey<T>, A> getDataMap(DataMapType<T, A> type) {
        return (Map<ResourceKey<T>, A>) dataMaps.getOrDefault(type, Map.of());
    }

    // ---- codecs by id ----

    public Codec<T> byNameCodec() {
        return Identifier.CODEC.comapFlatMap(
                id -> Optional.ofNullable(ref(id)).map(r -> DataResult.success(r.value()))
                        .orElseGet(() -> DataResult.error(() -> "Unknown " + key.identifier() + " id: " + id)),
                this::getKey);
    }

    public Codec<Holder<T>> holderByNameCodec() {
        return Identifier.CODEC.comapFlatMap(
                id -> Optional.ofNullable(ref(id)).<DataResult<Holder<T>>>map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Unknown " + key.identifier() + " id: " + id)),
                h -> h.unwrapKey().map(ResourceKey::identifier).orElseGet(() -> getKey(h.value())));
    }
}
