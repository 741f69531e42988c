// Stand-in of NeoForge's DeferredRegister: collects named factories, fills the registry when RegisterEvent fires.
package net.neoforged.neoforge.registries;

import java.util.*;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    /** Host: every registry some DeferredRegister fills, in first-seen order (the launcher fires RegisterEvent for each). */
    private static final Set<ResourceKey<? extends Registry<?>>> REGISTRY_KEYS = new LinkedHashSet<>();

    private record Entry<T>(DeferredHolder<T, ? extends T> holder, Function<Identifier, ? extends T> factory) {}

    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final List<Entry<T>> entries = new ArrayList<>();
    private final Map<Identifier, Identifier> aliases = new LinkedHashMap<>();
    private boolean attached;
    private boolean registered;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
        synchronized (REGISTRY_KEYS) { REGISTRY_KEYS.add(registryKey); }
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public static Blocks createBlocks(String namespace) { return new Blocks(namespace); }

    public static Items createItems(String namespace) { return new Items(namespace); }

    public static DataComponents createDataComponents(ResourceKey<Registry<DataComponentType<?>>> registryKey, String namespace) {
        return new DataComponents(registryKey, namespace);
    }

    /**
     * A host helper with no counterpart in NeoForge's DeferredRegister; it returns a copy, so keys
     * added later are not seen in it.
     */
    public static List<ResourceKey<? extends Registry<?>>> registryKeys() {
        synchronized (REGISTRY_KEYS) { return List.copyOf(REGISTRY_KEYS); }
    }

    /**
     * NeoForge also offers a register overload taking a Function of the id; this stub has only the
     * Supplier form.
     */
    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        return add(name, id -> supplier.get(), DeferredHolder::create);
    }

    protected <I extends T, H extends DeferredHolder<T, I>> H add(String name, Function<Identifier, ? extends I> factory,
            HolderFactory<T, H> holders) {
        if (registered) throw new IllegalStateException("Cannot register new entries after " + registryKey.identifier() + " was filled");
        Identifier id = Identifier.fromNamespaceAndPath(namespace, name);
        H holder = holders.make(registryKey, id);
        // No duplicate-name check here; NeoForge's DeferredRegister throws at once when a name is
        // registered twice.
        entries.add(new Entry<>(holder, factory));
        return holder;
    }

    protected interface HolderFactory<T, H> { H make(ResourceKey<? extends Registry<T>> registryKey, Identifier id); }

    public void addAlias(Identifier from, Identifier to) { aliases.put(from, to); }

    public void register(IEventBus bus) {
        if (attached) throw new IllegalStateException("DeferredRegister for " + registryKey.identifier() + " attached twice");
        attached = true;
        bus.addListener(RegisterEvent.class, event -> {
            if (event.getRegistryKey().equals(registryKey)) fill();
        });
    }

    private void fill() {
        if (registered) return;
        registered = true;
        Registry<T> registry = BuiltInRegistries.registry(registryKey);
        for (Entry<T> entry : entries) {
            Identifier id = entry.holder().getId();
            Holder.Reference<T> ref = Registry.registerForHolder(registry, id, entry.factory().apply(id));
            entry.holder().bind(ref);
        }
        aliases.forEach(registry::addAlias);
    }

    /** Blocks, each made from Properties that already carry its id. */
    public static class Blocks extends DeferredRegister<Block> {
        protected Blocks(String namespace) { super(Registries.BLOCK, namespace); }

        public <B extends Block> DeferredBlock<B> registerBlock(String name, Function<BlockBehaviour.Properties, ? extends B> func) {
            return add(name, id -> func.apply(BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, id))),
                    (key, id) -> DeferredBlock.createBlock(id));
        }
    }

    /** Items, each made from Properties that already carry its id. */
    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) { super(Registries.ITEM, namespace); }

        public <I extends Item> DeferredItem<I> registerItem(String name, Function<Item.Properties, ? extends I> func) {
            return add(name, id -> func.apply(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id))),
                    (key, id) -> DeferredItem.createItem(id));
        }
    }

    /** Data component types, each built from a fresh builder. */
    public static class DataComponents extends DeferredRegister<DataComponentType<?>> {
        protected DataComponents(ResourceKey<Registry<DataComponentType<?>>> registryKey, String namespace) { super(registryKey, namespace); }

        public <D> DeferredHolder<DataComponentType<?>, DataComponentType<D>> registerComponentType(String name,
                UnaryOperator<DataComponentType.Builder<D>> builder) {
            return register(name, () -> builder.apply(DataComponentType.builder()).build());
        }
    }
}
