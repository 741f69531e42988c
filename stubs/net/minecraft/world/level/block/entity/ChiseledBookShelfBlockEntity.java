// Stand-in of Minecraft's ChiseledBookShelfBlockEntity: six one-book slots, saved with the block.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ChiseledBookShelfBlockEntity extends BlockEntity implements Container {
    public static final int MAX_BOOKS_IN_STORAGE = 6;
    private static final TagKey<Item> BOOKSHELF_BOOKS = TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("bookshelf_books"));
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(MAX_BOOKS_IN_STORAGE, ItemStack.EMPTY));

    public ChiseledBookShelfBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.CHISELED_BOOKSHELF, pos, state);
    }

    public int getContainerSize() { return MAX_BOOKS_IN_STORAGE; }

    public boolean isEmpty() { return items.stream().allMatch(ItemStack::isEmpty); }

    public ItemStack getItem(int slot) { return slot >= 0 && slot < MAX_BOOKS_IN_STORAGE ? items.get(slot) : ItemStack.EMPTY; }

    public void setItem(int slot, ItemStack stack) {
        if (stack.is(BOOKSHELF_BOOKS)) items.set(slot, stack);
        else if (stack.isEmpty()) items.set(slot, ItemStack.EMPTY);
        setChanged();
    }

    public ItemStack removeItem(int slot, int count) {
        ItemStack taken = getItem(slot).isEmpty() || count <= 0 ? ItemStack.EMPTY : getItem(slot).split(count);
        if (!taken.isEmpty()) setChanged();
        return taken;
    }

    public ItemStack removeItemNoUpdate(int slot) { return removeItem(slot, 1); }

    public int getMaxStackSize() { return 1; }

    public boolean canPlaceItem(int slot, ItemStack stack) { return stack.is(BOOKSHELF_BOOKS) && getItem(slot).isEmpty(); }

    public boolean stillValid(Player player) { return !isRemoved(); }

    public void clearContent() { Collections.fill(items, ItemStack.EMPTY); }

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
        for (int slot = 0; slot < Math.min(loaded.size(), MAX_BOOKS_IN_STORAGE); slot++) items.set(slot, loaded.get(slot));
    }
}
