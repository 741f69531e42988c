// Stand-in of Minecraft's HolderSet: only what Bibliomania and the host's codecs call.
package net.minecraft.core;

import java.util.List;
import java.util.Optional;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> {
    List<Holder<T>> contents();

    default int size() { return contents().size(); }
    default boolean contains(Holder<T> holder) {
        for (Holder<T> h : contents()) if (h == holder || h.value() == holder.value()) return true;
        return false;
    }
    /** The tag behind this set, empty for a plain list. */
    default Optional<TagKey<T>> unwrapKey() { return Optional.empty(); }

    static <T> HolderSet<T> direct(List<? extends Holder<T>> holders) {
        List<Holder<T>> copy = List.copyOf(holders);
        return () -> copy;
    }

    /** A set read live from a registry's tag, so tags bound after decoding still count. */
    record Named<T>(Registry<T> registry, TagKey<T> key) implements HolderSet<T> {
        @Override public List<Holder<T>> contents() { return registry.tagContents(key); }
        @Override public Optional<TagKey<T>> unwrapKey() { return Optional.of(key); }
    }
}
