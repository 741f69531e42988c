package com.ixlevio.bibliomania.Blocks.VillagerBook;

import com.ixlevio.bibliomania.Blocks.Book.PickupableBook;
import com.ixlevio.bibliomania.Blocks.libBlockEntityRegistry;
import com.ixlevio.bibliomania.Items.DataComponentRegistry;
import com.ixlevio.mowlib.blockentity.CBSyncedBlockEntity;
import com.ixlevio.mowlib.paging.IPageHolder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

public class VillagerBookBlockEntity extends CBSyncedBlockEntity implements IPageHolder, PickupableBook
{
    private static final String TAG_VILLAGER = "villager";

    /**
     * Starts empty until it is loaded or filled from the placed item's components.
     */
    private VillagerContents contents = VillagerContents.EMPTY;
    /** Set when the block picks itself up as an item, so the drop on removal doesn't duplicate it. */
    private boolean pickedUp = false;

    /**
     * The display entity for the captured villager or wandering trader. It's never added to the level and never saved.
     */
    @Nullable
    private LivingEntity displayVillager;

    public VillagerBookBlockEntity(BlockPos pos, BlockState state)
    {
        super(libBlockEntityRegistry.VILLAGER_BOOK.get(), pos, state);
    }

    public VillagerContents getContents()
    {
        return contents;
    }

    public void setContents(VillagerContents newContents)
    {
        this.contents = newContents;
        setChanged();
        // Sync the new contents to clients.
        if (level != null && !level.isClientSide())
        {
            // UPDATE_CLIENTS sends the update to clients without notifying neighbours.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public int getPageCount()
    {
        return contents.pageCount();
    }

    @Override
    public int getPage()
    {
        return contents.page();
    }

    @Override
    public void setPage(int page)
    {
        // Goes through setContents so a page turn is saved and synced.
        setContents(contents.withPage(page));
    }

    /** Fires a scheduled restock once the cooldown has elapsed. */
    public void serverTick(ServerLevel serverLevel)
    {
        // A restockAt of 0 means none is pending. A time that has already passed fires on the
        // first tick.
        if (contents.restockAt() != 0L && serverLevel.getGameTime() >= contents.restockAt())
        {
            setContents(VillagerBookActions.restock(contents));
            serverLevel.playSound(null, worldPosition, SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
    }

    /** The display entity for rendering, rebuilt when the captured villager or wandering trader changes. */
    @Nullable
    public LivingEntity getDisplayVillager()
    {
        if (level == null || contents.villager().isEmpty())
        {
            return null;
        }
        if (contents.wandering())
        {
            // A trader is made once and reused, while a villager left from earlier contents is
            // replaced.
            if (displayVillager == null || displayVillager instanceof Villager)
            {
                displayVillager = VillagerBookActions.temporaryWanderingTrader(level);
            }
        }
        else if (!(displayVillager instanceof Villager villager) || !villager.getVillagerData().equals(contents.villager().get()))
        {
            // Rebuilt only when the villager data changes, so rendering doesn't create an entity
            // on every call.
            displayVillager = VillagerBookActions.temporaryVillager(level, contents.villager().get(), 0);
        }
        return displayVillager;
    }

    /** This book with its captured contents carried over, for picking it up as an item. */
    @Override
    public ItemStack toItem()
    {
        ItemStack stack = new ItemStack(getBlockState().getBlock());
        // collectComponents includes the contents through collectImplicitComponents, so they carry
        // over to the item.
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
        VillagerContents fromItem = components.get(DataComponentRegistry.VILLAGER_CONTENTS.get());
        // An item without stored contents leaves the current contents in place.
        if (fromItem != null)
        {
            contents = fromItem;
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components)
    {
        super.collectImplicitComponents(components);
        components.set(DataComponentRegistry.VILLAGER_CONTENTS.get(), contents);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state)
    {
        // Drops the book with its contents unless it was picked up.
        if (!pickedUp && level instanceof ServerLevel)
        {
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), toItem());
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output)
    {
        super.saveAdditional(output);
        output.store(TAG_VILLAGER, VillagerContents.CODEC, contents);
    }

    @Override
    protected void loadAdditional(ValueInput input)
    {
        super.loadAdditional(input);
        // A missing or unreadable tag loads as an empty book.
        contents = input.read(TAG_VILLAGER, VillagerContents.CODEC).orElse(VillagerContents.EMPTY);
    }
}
