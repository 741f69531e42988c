// Stand-in of Minecraft's ChiseledBookShelfBlockEntity: six one-book slots, saved with the block.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class ChiseledBookShelfBlockEntity extends BaseContainerBlockEntity {
    public static final int MAX_BOOKS_IN_STORAGE = 6;
    private static final TagKey<Item> BOOKSHELF_BOOKS = TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("bookshelf_books"));

    public ChiseledBookShelfBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.CHISELED_BOOKSHELF, pos, state, MAX_BOOKS_IN_STORAGE);
    }

    /**
     * Unlike the game's shelf, this marks the entity changed but never updates the block's
     * slot-occupied properties.
     */
    public void setItem(int slot, ItemStack stack) {
        if (stack.is(BOOKSHELF_BOOKS)) items.set(slot, stack);
        else if (stack.isEmpty()) items.set(slot, ItemStack.EMPTY);
        setChanged();
    }

    public ItemStack removeItemNoUpdate(int slot) { return removeItem(slot, 1); }

    public int getMaxStackSize() { return 1; }

    public boolean canPlaceItem(int slot, ItemStack stack) { return stack.is(BOOKSHELF_BOOKS) && getItem(slot).isEmpty(); }

    public boolean stillValid(Player player) { return !isRemoved(); }
}
