// Stand-in of NeoForge's ItemResource: an item with its components, without a count.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.transfer.resource.Resource;
import org.jetbrains.annotations.Nullable;

public final class ItemResource implements Resource, DataComponentGetter {
    public static final ItemResource EMPTY = new ItemResource(ItemStack.EMPTY);

    /** A private count-1 copy; never handed out without copying. */
    private final ItemStack stack;

    private ItemResource(ItemStack stack) { this.stack = stack; }

    public static ItemResource of(ItemStack stack) { return stack.isEmpty() ? EMPTY : new ItemResource(stack.copyWithCount(1)); }

    public static ItemResource of(ItemLike item) { return of(new ItemStack(item)); }

    @Override public boolean isEmpty() { return stack.isEmpty(); }

    public Item getItem() { return stack.getItem(); }

    public boolean is(Item item) { return stack.is(item); }

    public boolean matches(ItemStack other) { return ItemStack.isSameItemSameComponents(stack, other); }

    public ItemStack toStack(int count) { return isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(count); }

    public int getMaxStackSize() { return stack.getMaxStackSize(); }

    public Component getHoverName() { return stack.getHoverName(); }

    @Override public <T> @Nullable T get(DataComponentType<? extends T> type) { return stack.get(type); }

    public <T> ItemResource with(DataComponentType<T> type, T value) {
        ItemStack copy = stack.copy();
        copy.set(type, value);
        return of(copy);
    }

    public ItemResource without(DataComponentType<?> type) {
        ItemStack copy = stack.copy();
        copy.remove(type);
        return of(copy);
    }

    @Override public boolean equals(Object o) {
        return o == this || o instanceof ItemResource r && ItemStack.isSameItemSameComponents(stack, r.stack);
    }
    @Override public int hashCode() { return stack.getItem().hashCode(); }
    @Override public String toString() { return isEmpty() ? "ItemResource[empty]" : "ItemResource[" + stack.getItem() + "]"; }
}
