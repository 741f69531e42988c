// Stand-in of Minecraft's DispenserBlockEntity: a nine-slot container saved with its block.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class DispenserBlockEntity extends BaseContainerBlockEntity {
    public static final int CONTAINER_SIZE = 9;

    protected DispenserBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, CONTAINER_SIZE);
    }

    public DispenserBlockEntity(BlockPos pos, BlockState state) {
        this(BlockEntityType.DISPENSER, pos, state);
    }

    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        items.set(slot, ItemStack.EMPTY);
        return stack;
    }

    public boolean stillValid(Player player) { return !isRemoved() && player.distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(worldPosition)) <= 64; }

    /** The slot a stack would go into (the first free one), or -1. */
    public int insertItem(ItemStack stack) {
        // The game's insertItem merges into matching stacks and returns the leftover; here the
        // whole stack takes the first empty slot.
        for (int slot = 0; slot < CONTAINER_SIZE; slot++)
            if (getItem(slot).isEmpty()) {
                setItem(slot, stack);
                return slot;
            }
        return -1;
    }
}
