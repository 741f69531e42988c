package com.ixlevio.bibliomania.Blocks.CropBook;

import com.ixlevio.bibliomania.Blocks.Book.BookBlock;
import com.ixlevio.bibliomania.Blocks.Book.PickupableBook;
import com.ixlevio.bibliomania.Blocks.libBlockEntityRegistry;
import com.ixlevio.bibliomania.Items.DataComponentRegistry;
import com.ixlevio.mowlib.blockentity.CBSyncedBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Holds a crop book's contents and their saving and syncing; the rules live in {@link CropBookActions}. */
public class CropBookBlockEntity extends CBSyncedBlockEntity implements PickupableBook {

    private static final String TAG_CROP = "crop";

    /**
     * Never null. A book starts empty and loads as empty when no contents are saved.
     */
    private CropContents contents = CropContents.EMPTY;
    private boolean pickedUp = false; // set when a player picked the book up, so removal doesn't drop a copy

    public CropBookBlockEntity(BlockPos pos, BlockState state) {
        super(libBlockEntityRegistry.CROP_BOOK.get(), pos, state);
    }

    public CropContents getContents() {
        return contents;
    }

    /** Swap the contents; on the server also update the shown thickness to the growth stage and sync to clients. */
    public void setContents(CropContents newContents) {
        contents = newContents;
        setChanged();
        // The client only stores the contents. Thickness and sync run only on the server with a
        // level.
        if (level == null || level.isClientSide()) return;
        if (getBlockState().getBlock() instanceof BookBlock book) {
            CropProfile profile = contents.profile();
            // Stage 3 of max stage 6 gives 0.5. The max(1, ...) keeps a max stage of 0 from
            // dividing by zero.
            float growth = profile == null ? 0f : (float) contents.stage() / Math.max(1, profile.maxStage());
            book.updateThickness(level, worldPosition, getBlockState(), growth);
        }
        // UPDATE_CLIENTS sends the new state to clients without updating neighbours.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    @Override // pick-up: the block becomes the item with its components
    public ItemStack toItem() {
        // The item carries the collected components, which include the crop contents.
        ItemStack stack = new ItemStack(getBlockState().getBlock());
        stack.applyComponents(collectComponents());
        return stack;
    }

    public void markPickedUp() {pickedUp = true;}

    // Contents placed from an item start with their next tick reset.
    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        CropContents contents = components.get(DataComponentRegistry.CROP_CONTENTS.get());
        if (contents != null) this.contents = contents.withNextTick(0L);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        components.set(DataComponentRegistry.CROP_CONTENTS.get(), contents);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Drop the book with its contents, unless a player already picked it up.
        if (pickedUp || !(level instanceof ServerLevel)) return;
        Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), toItem());
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Saved contents live under this key, so renaming it drops existing contents on load.
        output.store(TAG_CROP, CropContents.CODEC, contents);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing or unreadable entry loads as empty instead of null.
        contents = input.read(TAG_CROP, CropContents.CODEC).orElse(CropContents.EMPTY);
    }
}
