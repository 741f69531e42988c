// Stand-in of Minecraft's BaseContainerBlockEntity: a block entity with a fixed row of item slots, saved with its block.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
    protected final List<ItemStack> items;

    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) {
        super(type, pos, state);
        items = new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY));
    }

    public int getContainerSize() { return items.size(); }

    public boolean isEmpty() { return items.stream().allMatch(ItemStack::isEmpty); }

    /**
     * An out-of-range slot gives ItemStack.EMPTY here, while Minecraft reads the list directly and
     * throws.
     */
    public ItemStack getItem(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY; }

    public ItemStack removeItem(int slot, int count) {
        ItemStack taken = getItem(slot).isEmpty() || count <= 0 ? ItemStack.EMPTY : getItem(slot).split(count);
        if (!taken.isEmpty()) setChanged();
        return taken;
    }

    public void clearContent() { Collections.fill(items, ItemStack.EMPTY); }

    /**
     * Every slot is saved in one list with empty stacks in place, unlike Minecraft, which saves
     * only the filled slots, each with its slot index.
     */
    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.store("Items", ItemStack.OPTIONAL_CODEC.listOf(), List.copyOf(items));
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        clearContent();
        List<ItemStack> loaded = input.read("Items", ItemStack.OPTIONAL_CODEC.listOf()).orElse(List.of());
        for (int slot = 0; slot < Math.min(loaded.size(), items.size()); slot++) items.set(slot, loaded.get(slot));
    }
}
