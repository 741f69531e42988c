/*
 * Block entity of a placed essence book that holds its EssenceContents, the game time of the last
 * kill and a cached mob for display. Every content change goes through changed(), which marks the
 * entity dirty and, on the server only, resizes a BookBlock's thickness from the fullness and
 * resends the block to clients. serverTick lets the contents advance themselves and stores them
 * only when tick returns a replacement. Contents move between item and block through the
 * ESSENCE_CONTENTS data component. A removal without a prior markPickedUp drops the book as an
 * item carrying those contents.
 */
package com.ixlevio.bibliomania.Blocks.EssenceBook;

import com.ixlevio.bibliomania.Blocks.Book.BookBlock;
import com.ixlevio.bibliomania.Blocks.Book.PickupableBook;
import com.ixlevio.bibliomania.Blocks.MobBook.IMobBookDisplay;
import com.ixlevio.bibliomania.Blocks.MobBook.MobAppearance;
import com.ixlevio.bibliomania.Blocks.MobBook.MobBookActions;
import com.ixlevio.bibliomania.Blocks.libBlockEntityRegistry;
import com.ixlevio.bibliomania.Items.DataComponentRegistry;
import com.ixlevio.mowlib.blockentity.CBSyncedBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

public class EssenceBookBlockEntity extends CBSyncedBlockEntity implements IMobBookDisplay, PickupableBook
{
    private static final String TAG_ESSENCE = "essence";
    private static final String TAG_LAST_KILL = "last_kill";

    private EssenceContents contents = EssenceContents.EMPTY;
    /**
     * Loading falls back to the same -100, so a save without the tag reads back like a fresh
     * entity.
     */
    private long lastKill = -100L;
    /**
     * Set by markPickedUp and read only in preRemoveSideEffects; it is not saved.
     */
    private boolean pickedUp = false;

    // Cached display mob and the appearance it was built from.
    private @Nullable Entity displayMob;
    /**
     * The appearance displayMob was built from; getDisplayMob compares it with the current one to
     * decide whether to rebuild.
     */
    private @Nullable DataComponentMap displayLook;

    public EssenceBookBlockEntity(BlockPos pos, BlockState state)
    {
        super(libBlockEntityRegistry.ESSENCE_BOOK.get(), pos, state);
    }

    public EssenceContents getContents()
    {
        return contents;
    }

    public void setContents(EssenceContents contents)
    {
        this.contents = contents;
        changed();
    }

    @Override
    public long getLastKill()
    {
        return lastKill;
    }

    /** Records the game time at which the held mob was killed. */
    public void markKilled()
    {
        // With no level yet, no time is recorded, but the change is still marked.
        if (level != null)
            lastKill = level.getGameTime();
        changed();
    }

    /** Contents/kill state changed: update the fill thickness and sync to clients. */
    private void changed()
    {
        setChanged();
        // On the client, or before a level is set, only the dirty flag is set: no thickness update
        // or resend.
        if (level == null || level.isClientSide())
            return;
        if (getBlockState().getBlock() instanceof BookBlock book)
            book.updateThickness(level, worldPosition, getBlockState(), contents.fullness());
        // Resends the block with UPDATE_CLIENTS so clients receive the new contents and kill time.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    public void serverTick(ServerLevel level)
    {
        // A null result keeps the current contents and skips changed(), so a tick that changes
        // nothing neither marks dirty nor resends.
        EssenceContents ticked = contents.tick(level.getGameTime(), level.getRandom());
        if (ticked != null)
            setContents(ticked);
    }

    // ---- IMobBookDisplay ----

    @Override
    public @Nullable Entity getDisplayMob()
    {
        if (level == null || contents.type().isEmpty())
            return null;
        EntityType<?> type = contents.type().get();
        // Rebuilds when there is no cached mob, the held type has changed, or the appearance
        // differs from the one last applied.
        if (displayMob == null || displayMob.getType() != type || !contents.appearance().equals(displayLook))
        {
            displayMob = MobBookActions.createTemporary(type, level, EntitySpawnReason.LOAD);
            // displayMob is now null, so the next call tries to create it again.
            if (displayMob == null)
                return null;
            MobAppearance.apply(displayMob, contents.appearance());
            // Anchored at the block centre.
            displayMob.setPos(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5);
            displayLook = contents.appearance();
        }
        return displayMob;
    }

    @Override
    public @Nullable EntityType<?> getDisplayType()
    {
        return contents.type().orElse(null);
    }

    @Override
    public float getDisplayScale()
    {
        // Grows with the stored essence.
        return 0.4F + 0.6F * Math.min(1F, contents.essence());
    }

    // ---- items ----

    /** The block as an item, carrying the contents. */
    @Override
    public ItemStack toItem()
    {
        ItemStack stack = new ItemStack(getBlockState().getBlock());
        // Copies this entity's implicit components, including the contents, onto the new stack.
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
        EssenceContents fromItem = components.get(DataComponentRegistry.ESSENCE_CONTENTS.get());
        // An item without the component leaves the contents as they are.
        if (fromItem != null)
            contents = fromItem;
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components)
    {
        super.collectImplicitComponents(components);
        components.set(DataComponentRegistry.ESSENCE_CONTENTS.get(), contents);
    }

    public void preRemoveSideEffects(BlockPos pos, BlockState state)
    {
        // Removed by anything other than a pickup: drop the book as an item.
        if (!pickedUp && level instanceof ServerLevel)
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), toItem());
    }

    // ---- persistence ----

    @Override
    protected void saveAdditional(ValueOutput output)
    {
        super.saveAdditional(output);
        // The contents are always written, even when EMPTY.
        output.store(TAG_ESSENCE, EssenceContents.CODEC, contents);
        output.putLong(TAG_LAST_KILL, lastKill);
    }

    @Override
    protected void loadAdditional(ValueInput input)
    {
        super.loadAdditional(input);
        // A missing or unreadable tag loads as EMPTY.
        contents = input.read(TAG_ESSENCE, EssenceContents.CODEC).orElse(EssenceContents.EMPTY);
        lastKill = input.getLongOr(TAG_LAST_KILL, -100L);
    }
}
