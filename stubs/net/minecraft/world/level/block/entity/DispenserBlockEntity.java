// Stand-in of Minecraft's DispenserBlockEntity: a nine-slot container saved with its block.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class DispenserBlockEntity extends BlockEntity implements Container {
    public static final int CONTAINER_SIZE = 9;
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(CONTAINER_SIZE, ItemStack.EMPTY));

    protected DispenserBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public DispenserBlockEntity(BlockPos pos, BlockState state) {
        this(BlockEntityType.DISPENSER, pos, state);
    }

    public int getContainerSize() { return CONTAINER_SIZE; }

    public boolean isEmpty() { return items.stream().allMatch(ItemStack::isEmpty); }

    public ItemStack getItem(int slot) { return slot >= 0 && slot < CONTAINER_SIZE ? items.get(slot) : ItemStack.EMPTY; }

    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    public ItemStack removeItem(int slot, int count) {
        ItemStack taken = getItem(slot).isEmpty() || count <= 0 ? ItemStack.EMPTY : getItem(slot).split(count);
        if (!taken.isEmpty()) setChanged();
        return taken;
    }

    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        items.set(slot, ItemStack.EMPTY);
        return stack;
    }

    public boolean stillValid(Player player) { return !isRemoved() && player.distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(worldPosition)) <= 64; }

    public void clearContent() { Collections.fill(items, ItemStack.EMPTY); }

    /** The slot a stack would go into (the first free one), or -1. */
    public int insertItem(ItemStack stack) {
        for (int slot = 0; slot < CONTAINER_SIZE; slot++)
            if (getItem(slot).isEmpty()) {
                setItem(slot, stack);
                return slot;
            }
        return -1;
    }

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
        for (int slot = 0; slot < Math.min(loaded.size(), CONTAINER_SIZE); slot++) items.set(slot, loaded.get(slot));
    }
}
