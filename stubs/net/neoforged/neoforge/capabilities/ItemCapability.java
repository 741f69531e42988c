// Stand-in of NeoForge's ItemCapability: a capability of an item stack, with the providers registered per item.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public final class ItemCapability<T, C> {
    private final Identifier name;
    private final Map<Item, List<ICapabilityProvider<ItemStack, C, T>>> byItem = new HashMap<>();
    private final @Nullable ICapabilityProvider<ItemStack, C, T> fallback;

    ItemCapability(Identifier name, @Nullable ICapabilityProvider<ItemStack, C, T> fallback) {
        this.name = name;
        this.fallback = fallback;
    }

    public static <T, C> ItemCapability<T, C> create(Identifier name, Class<T> type, Class<C> context) {
        return new ItemCapability<>(name, null);
    }

    public Identifier name() { return name; }

    void register(Item item, ICapabilityProvider<ItemStack, C, T> provider) {
        byItem.computeIfAbsent(item, i -> new ArrayList<>()).add(provider);
    }

    /** The capability of {@code stack}: the first provider registered for its item that answers. */
    public @Nullable T getCapability(ItemStack stack, C context) {
        if (stack.isEmpty()) return null;
        for (ICapabilityProvider<ItemStack, C, T> p : byItem.getOrDefault(stack.getItem(), List.of())) {
            T found = p.getCapability(stack, context);
            if (found != null) return found;
        }
        return fallback == null ? null : fallback.getCapability(stack, context);
    }

    @Override public String toString() { return "ItemCapability[" + name + "]"; }
}
