// Stand-in of NeoForge's DeferredHolder: names an entry now, holds its value once the registry is filled.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Not a Holder here; unlike NeoForge's, get() never looks the key up in the registry and fails
 * until bind is called.
 */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private Holder.Reference<R> holder;

    protected DeferredHolder(ResourceKey<R> key) { this.key = key; }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, Identifier id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    void bind(Holder.Reference<R> holder) { this.holder = holder; }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        if (holder == null) throw new IllegalStateException("Registry entry not present: " + key.identifier());
        return (T) holder.value();
    }

    public boolean isBound() { return holder != null; }

    public Identifier getId() { return key.identifier(); }

    public ResourceKey<R> getKey() { return key; }

    @Override
    public String toString() { return "DeferredHolder{" + key.identifier() + "}"; }
}
