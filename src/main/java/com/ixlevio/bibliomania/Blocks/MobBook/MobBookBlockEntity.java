package com.ixlevio.bibliomania.Blocks.MobBook;

import com.ixlevio.bibliomania.Blocks.Book.PickupableBook;
import com.ixlevio.bibliomania.Blocks.libBlockEntityRegistry;
import com.ixlevio.bibliomania.Items.DataComponentRegistry;
import com.ixlevio.mowlib.blockentity.CBSyncedBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Holds a book's mob contents; builds the cosmetic display entity on demand. */
public class MobBookBlockEntity extends CBSyncedBlockEntity implements IMobBookDisplay, PickupableBook {

    private static final String TAG_MOBS = "mobs";
    /** Save key of the last kill time. */
    private static final String TAG_LAST_KILL = "last_kill";

    /**
     * This field holds the state as last set and is not settled; getContents() settles it each
     * time it is read.
     */
    private MobBookContents contents = MobBookContents.EMPTY;
    /** Game time of the last kill. -100 = none. */
    private long lastKill = -100L;
    /** Set by sneak-pickup: the book left as an item, so {@link #preRemoveSideEffects} must not drop a duplicate on the ground. */
    private boolean pickedUp = false;

    @Nullable
    private Entity displayAdult;
    @Nullable
    private Entity displayBaby;
    @Nullable
    private DataComponentMap displayLook; // the look baked into the cached mobs; a new look rebuilds them

    public MobBookBlockEntity(BlockPos pos, BlockState state) {
        super(libBlockEntityRegistry.MOB_BOOK.get(), pos, state);
    }

    /** The contents as of the current game time (finished breeding is settled). */
    public MobBookContents getContents() {
        // Settling only changes the counts and timers, so methods that read the raw field for type
        // or appearance see the same values.
        return level == null ? contents : contents.settle(level.getGameTime());
    }

    public void setContents(MobBookContents newContents) {
        contents = newContents;
        changed();
    }

    @Override
    public long getLastKill() {
        return lastKill;
    }

    public void markKilled() {
        // Game time, not wall-clock.
        if (level != null) lastKill = level.getGameTime();
        changed();
    }

    private void changed() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            if (getBlockState().getBlock() instanceof MobBookBlock bookBlock) {
                // Thickness follows the settled fullness, so finished breeding shows up on the
                // next change.
                bookBlock.updateThickness(level, worldPosition, getBlockState(), getContents().fullness());
            }
            // UPDATE_CLIENTS sends the new state to clients so the display and thickness refresh.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /** Called by the block's ticker on the server: pops out any drops that are due. */
    public void serverTick(ServerLevel serverLevel) {
        MobBookDrops.Result result = MobBookDrops.tick(serverLevel, getContents(), Vec3.atCenterOf(worldPosition));
        // When the contents come back null, nothing is dropped and nothing is saved.
        if (result.contents() == null) return; // nothing changed
        for (ItemStack drop : result.items()) Block.popResource(serverLevel, worldPosition, drop);
        if (!result.items().isEmpty()) {
            serverLevel.playSound(null, worldPosition, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 0.8f, 1.2f);
        }
        setContents(result.contents());
    }

    /** The display shows a baby while babies are growing during the breeding cooldown. */
    private boolean showBaby() {
        if (level == null) return false;
        var contents = getContents();
        return contents.growing() > 0 && contents.onCooldown(level.getGameTime());
    }

    @Nullable
    @Override
    public Entity getDisplayMob() {
        return getDisplayMob(showBaby());
    }

    @Nullable
    @Override
    public EntityType<?> getDisplayType() {
        return contents.type().orElse(null);
    }

    /** Scale of the displayed mob: grows with the breeding progress while a baby is shown, otherwise 1. */
    @Override
    public float getDisplayScale() {
        // For example, halfway through the cooldown the scale is 1.5, which rises to 2 at the end.
        return showBaby() && level != null ? 1.0f + getContents().growProgress(level.getGameTime()) : 1.0f;
    }

    /** The cached display entity on the book's face, or null if the mob can't be created. */
    @Nullable
    public Entity getDisplayMob(boolean baby) {
        if (level == null || contents.type().isEmpty()) return null;

        EntityType<?> type = contents.type().get();
        // On the first call displayLook is null and never equals the appearance, which sets up the
        // cache.
        if (!contents.appearance().equals(displayLook)) { // new look: drop the cached mobs
            displayAdult = null;
            displayBaby = null;
            displayLook = contents.appearance();
        }
        Entity mob = baby ? displayBaby : displayAdult;
        // The mob is rebuilt when the cached one has another type, for example after the book was
        // emptied and refilled.
        if (mob == null || mob.getType() != type) {
            mob = MobBookActions.createTemporary(type, level, EntitySpawnReason.LOAD);
            if (mob == null) return null;
            MobAppearance.apply(mob, contents.appearance());
            mob.setPos(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5);
            if (baby && mob instanceof AgeableMob ageable) ageable.setBaby(true);
            if (baby) {
                displayBaby = mob;
            } else {
                displayAdult = mob;
            }
        }
        // Shown sheared while the wool regrows.
        if (mob instanceof Sheep sheep) {
            // This is set on every call because regrowth depends on the current game time, not on
            // the cached mob.
            sheep.setSheared(contents.regrowing(level.getGameTime()));
        }
        return mob;
    }

    /** The book as an item, with its components (including the contents). */
    @Override
    public ItemStack toItem() {
        ItemStack stack = new ItemStack(getBlockState().getBlock());
        // The item gets the settled contents through collectImplicitComponents.
        stack.applyComponents(collectComponents());
        return stack;
    }

    /** Set by the block's pickup action right before the block is removed. */
    public void markPickedUp() {
        pickedUp = true;
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        MobBookContents fromItem = components.get(DataComponentRegistry.MOB_CONTENTS.get());
        // An item with no contents component leaves the current contents unchanged.
        if (fromItem != null) contents = fromItem;
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        components.set(DataComponentRegistry.MOB_CONTENTS.get(), getContents());
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Removed other than by sneak-pickup: drop the book with its contents.
        if (!pickedUp && level instanceof ServerLevel) {
            // This runs only on the server, and toItem() is read before the entity is gone.
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), toItem());
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // The raw contents are saved; settling happens again when they are read after loading.
        output.store(TAG_MOBS, MobBookContents.CODEC, contents);
        output.putLong(TAG_LAST_KILL, lastKill);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        contents = input.read(TAG_MOBS, MobBookContents.CODEC).orElse(MobBookContents.EMPTY);
        lastKill = input.getLongOr(TAG_LAST_KILL, -100L);
    }

}
