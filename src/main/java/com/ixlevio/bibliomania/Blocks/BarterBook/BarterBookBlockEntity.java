/*
 * Keeps a barter book's whole state in one BarterContents value, which is replaced as a unit
 * through setContents. setContents marks the entity dirty and, on the server, resizes the book
 * from its stored gold and pushes a block update to clients. Each server tick hands the contents
 * to BarterActions.tick, pops any loot at the block and stores the returned contents. The same
 * value is saved with the world under its own key and travels as a data component when the book
 * becomes an item. The pickedUp flag decides whether removing the block also drops the book.
 */
package com.ixlevio.bibliomania.Blocks.BarterBook;

import com.ixlevio.bibliomania.Blocks.Book.BookBlock;
import com.ixlevio.bibliomania.Blocks.Book.PickupableBook;
import com.ixlevio.bibliomania.Blocks.MobBook.MobBookActions;
import com.ixlevio.bibliomania.Blocks.libBlockEntityRegistry;
import com.ixlevio.bibliomania.Items.DataComponentRegistry;
import com.ixlevio.bibliomania.ServerConfig;
import com.ixlevio.mowlib.blockentity.CBSyncedBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class BarterBookBlockEntity extends CBSyncedBlockEntity implements PickupableBook
{
    /**
     * Key under which the contents are written to and read from saved block entity data.
     */
    private static final String TAG_BARTER = "barter";

    private BarterContents contents = BarterContents.EMPTY;
    /**
     * Set by the sneak pickup just before the block is removed, so preRemoveSideEffects skips its
     * drop.
     */
    private boolean pickedUp = false;
    @Nullable
    private Entity displayPiglin; // render helper, lazily created

    public BarterBookBlockEntity(BlockPos pos, BlockState state)
    {
        super(libBlockEntityRegistry.BARTER_BOOK.get(), pos, state);
    }

    public BarterContents getContents()
    {
        return contents;
    }

    public void setContents(BarterContents newContents)
    {
        this.contents = newContents;
        setChanged();
        if(level != null && !level.isClientSide())
        {
            // Thickness is the fill fraction of the gold cap, for example 32 of 64 gives 0.5; the
            // float cast avoids integer division, which would give 0 for anything below the cap.
            if(getBlockState().getBlock() instanceof BookBlock book)
                book.updateThickness(level, worldPosition, getBlockState(),
                        (float)contents.gold() / ServerConfig.barterMaxGold());
            // UPDATE_CLIENTS resends the block so clients see the new contents, for example the
            // display piglin's held ingot.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /** Server tick: drops any due barter loot and stores the updated contents. */
    public void serverTick(ServerLevel serverLevel)
    {
        BarterActions.Result result = BarterActions.tick(serverLevel, contents, Vec3.atCenterOf(worldPosition));
        // Returning here also skips setContents, so idle ticks neither mark the entity dirty nor
        // send block updates.
        if(result.contents() == null) return; // nothing happened
        for(ItemStack item : result.items())
            Block.popResource(serverLevel, worldPosition, item);
        if(!result.items().isEmpty())
            serverLevel.playSound(null, worldPosition, SoundEvents.PIGLIN_CELEBRATE, SoundSource.BLOCKS, 0.6f, 1f);
        setContents(result.contents());
    }

    /** The rendered piglin, or null if the book holds none or has no level yet. */
    @Nullable
    public Entity getDisplayPiglin()
    {
        if(level == null || !contents.piglin()) return null;
        if(displayPiglin == null)
            displayPiglin = MobBookActions.createTemporary(EntityType.PIGLIN, level, EntitySpawnReason.LOAD);
        // Holds a gold ingot in its offhand while the book has gold stored.
        if(displayPiglin instanceof LivingEntity holder)
        {
            var held = contents.gold() > 0 ? new ItemStack(Items.GOLD_INGOT) : ItemStack.EMPTY;
            // Comparing first avoids replacing the offhand stack on every call when nothing
            // changed.
            if(!ItemStack.matches(holder.getItemBySlot(EquipmentSlot.OFFHAND), held))
                holder.setItemSlot(EquipmentSlot.OFFHAND, held);
        }
        return displayPiglin;
    }

    @Override
    public ItemStack toItem()
    {
        ItemStack stack = new ItemStack(getBlockState().getBlock());
        // collectComponents includes collectImplicitComponents, so the item carries the current
        // BarterContents.
        stack.applyComponents(collectComponents());
        return stack;
    }

    public void markPickedUp()
    {
        pickedUp = true;
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components)
    {
        super.applyImplicitComponents(components);
        BarterContents fromItem = components.get(DataComponentRegistry.BARTER_CONTENTS.get());
        // Clearing nextDrop drops a game time saved where the book was picked up; the next tick
        // sees 0 and schedules a fresh interval from the current time.
        if(fromItem != null) this.contents = fromItem.withNextDrop(0);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components)
    {
        super.collectImplicitComponents(components);
        components.set(DataComponentRegistry.BARTER_CONTENTS.get(), contents);
    }

    public void preRemoveSideEffects(BlockPos pos, BlockState state)
    {
        // A picked-up book is already in the player's hand, and clients never drop items.
        if(pickedUp || !(level instanceof ServerLevel)) return;
        Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), toItem());
    }

    @Override
    protected void saveAdditional(ValueOutput output)
    {
        super.saveAdditional(output);
        output.store(TAG_BARTER, BarterContents.CODEC, contents);
    }

    @Override
    protected void loadAdditional(ValueInput input)
    {
        super.loadAdditional(input);
        // Data without the barter key loads as BarterContents.EMPTY, not as an error.
        this.contents = input.read(TAG_BARTER, BarterContents.CODEC).orElse(BarterContents.EMPTY);
    }
}
