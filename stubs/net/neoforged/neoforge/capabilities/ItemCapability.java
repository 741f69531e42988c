// Stand-in of NeoForge's ItemCapability: a capability of an item stack, asked through an ItemAccess.
package net.neoforged.neoforge.capabilities;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public final class ItemCapability<T, C> {
    private final Identifier name;
    /** What vanilla items offer (buckets for fluids); null when nothing does. */
    private final @Nullable ICapabilityProvider<ItemStack, C, T> vanilla;

    ItemCapability(Identifier name, @Nullable ICapabilityProvider<ItemStack, C, T> vanilla) {
        this.name = name;
        this.vanilla = vanilla;
    }

    public static <T, C> ItemCapability<T, C> create(Identifier name, Class<T> type, Class<C> context) {
        return new ItemCapability<>(name, null);
    }

    public @Nullable T getCapability(ItemStack stack, C context) {
        return stack.isEmpty() || vanilla == null ? null : vanilla.getCapability(stack, context);
    }

    @Override public String toString() { return "ItemCapability[" + name + "]"; }
}
