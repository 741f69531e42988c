package com.ixlevio.bibliomania.Blocks.Requestor;

import com.ixlevio.bibliomania.Blocks.Library.LibraryControllerBlockEntity;
import com.ixlevio.bibliomania.Blocks.Library.LibraryDeposit;
import com.ixlevio.bibliomania.Blocks.Library.LibraryLink;
import com.ixlevio.bibliomania.Blocks.Library.LibraryMember;
import com.ixlevio.bibliomania.Blocks.StorageBook.StorageBookItem;
import com.ixlevio.bibliomania.Blocks.libBlockEntityRegistry;
import com.ixlevio.mowlib.transport.ItemTransportStorage;
import com.ixlevio.mowlib.transport.TransportTypes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.dispenser.BlockSource;
import net.minecraft.core.dispenser.DispenseItemBehavior;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidUtil;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Storage Dispenser's state: the cell's template, the loading slot, and the library link. Each pulse
 * returns anything that doesn't match the template to the library, loads the wanted item from the
 * library if the slot is empty, and dispenses it. Fluid books place or pick up a bucket of fluid instead.
 */
public class StorageDispenserBlockEntity extends DispenserBlockEntity implements LibraryMember, PatternHolder {
    /**
     * One cell with a maximum of 1: the dispenser loads a single item at a time. Every pattern
     * edit resyncs clients.
     */
    private final RequestPattern pattern = new RequestPattern(1, 1, this::sync);
    private final LibraryLink libraryLink = new LibraryLink(this::sync);

    public StorageDispenserBlockEntity(BlockPos pos, BlockState state) {
        super(libBlockEntityRegistry.STORAGE_DISPENSER.get(), pos, state);
    }

    @Override
    public RequestPattern pattern() {
        return pattern;
    }

    @Override
    public ItemStack inUse() {
        // Slot 0 is the loading slot. The other slots only hold items waiting to go back to the
        // library.
        return getItem(0);
    }

    /// One pulse. Returns whether something was dispensed.
    public boolean dispense(ServerLevel level, BlockState state, StorageDispenserBlock block) {
        LibraryControllerBlockEntity library = library(level, worldPosition);
        ItemStack wanted = pattern.item(0);

        // With no linked or fuelled library, nothing moves, not even the extras.
        if (library == null || !library.isFueled()) return false;

        // Anything in the other slots goes back to the library.
        storeExtras(library);

        // A loaded item that no longer matches the template goes back too.
        ItemStack held = getItem(0);
        // Matching here compares item type only, even when the pattern is exact. With no template,
        // any loaded item goes back.
        if (!held.isEmpty() && (wanted.isEmpty() || !ItemStack.isSameItem(held, wanted))) {
            ItemStack left = LibraryDeposit.storeItems(library, held, worldPosition);
            setItem(0, left);
            // If the library can't take all of it, the rest stays loaded and the pulse stops, so a
            // non-matching item is never fired.
            if (!left.isEmpty()) return false;
        }
        if (wanted.isEmpty()) return false;

        // Fluid books branch off before loading, so the book itself is never loaded or fired.
        if (isFluidBook(wanted))
            return workFluid(level, state, library, bookFluid(wanted));

        // Loading happens only into an empty slot. A matching item left over from an earlier pulse
        // is fired as it is.
        if (getItem(0).isEmpty() && !load(library, wanted)) return false;

        ItemStack loaded = getItem(0);
        DispenseItemBehavior behaviour = block.behaviourFor(level, loaded);
        // An item with no dispense behaviour stays in the slot and the pulse counts as failed.
        if (behaviour == DispenseItemBehavior.NOOP) return false;

        // Whatever the behaviour hands back stays loaded if it is still the wanted item; anything else
        // goes to the library.
        ItemStack result = behaviour.dispense(new BlockSource(level, worldPosition, state, this), loaded);
        // Take a water-bucket template: the empty bucket handed back is a different item, so it
        // goes to the library.
        if (!result.isEmpty() && !ItemStack.isSameItem(result, wanted))
            setItem(0, LibraryDeposit.storeItems(library, result, worldPosition));
        else
            setItem(0, result);
        // A behaviour can leave items in the other slots. They are returned within the same pulse.
        storeExtras(library);
        return true;
    }


    // == Fluid cells ==

    public static boolean isFluidBook(ItemStack stack) {
        return stack.getItem() instanceof StorageBookItem book
                && book.book().type() == TransportTypes.FLUIDS.get();
    }

    /// The book's fluid, or empty while it is blank.
    public static FluidResource bookFluid(ItemStack book) {
        ItemTransportStorage storage = ItemTransportStorage.open(book);
        // Only the first resource of the book's storage is read.
        return storage != null && storage.storage().getResource(0) instanceof FluidResource fluid
                ? fluid : FluidResource.EMPTY;
    }

    /// What a cell's book shows as: a bucket of its fluid, or an empty bucket while blank.
    public static ItemStack displayIcon(ItemStack template) {
        if (!isFluidBook(template)) return template;
        FluidResource fluid = bookFluid(template);
        // A fluid without a bucket item yields an empty stack here, which falls back to a plain
        // bucket.
        ItemStack bucket = fluid.isEmpty() ? ItemStack.EMPTY : new ItemStack(fluid.getFluid().getBucket());
        return bucket.isEmpty() ? new ItemStack(Items.BUCKET) : bucket;
    }

    /// What sits in a cell's corner badge: the fluid book itself. Nothing else earns a badge.
    public static ItemStack displayBadge(ItemStack template) {
        // A fresh single item, without the book's data.
        return isFluidBook(template) ? new ItemStack(template.getItem()) : ItemStack.EMPTY;
    }

    /// One fluid pulse: a blank book picks up the fluid in front into the library, a book with a fluid
    /// takes a bucket of it from the library and places it in front.
    private boolean workFluid(ServerLevel level, BlockState state, LibraryControllerBlockEntity library,
                              FluidResource fluid) {
        Direction facing = state.getValue(DispenserBlock.FACING);
        BlockPos front = worldPosition.relative(facing);

        if (fluid.isEmpty()) {
            // This wrapper only inserts, so a pickup can add to the library but never take from
            // it.
            ResourceHandler<FluidResource> into =
                    new LibraryDeposit.InsertOnly<>(() -> library, TransportTypes.FLUIDS.get(), worldPosition);
            return !FluidUtil.tryPickupFluid(into, null, level, front, facing.getOpposite(), null).isEmpty();
        }

        ResourceHandler<FluidResource> fluids =
                library.typeHandler(TransportTypes.FLUIDS.get());
        if (fluids == null) return false;
        // Extraction and placement share one root transaction. It commits only after the fluid is
        // placed; otherwise it is rolled back on close.
        try (var transaction = Transaction.openRoot()) {
            // Anything short of one full bucket (1000 mB) places nothing.
            if (LibraryDeposit.paidExtract(library, TransportTypes.FLUIDS.get(), fluids, -1, fluid,
                    net.neoforged.neoforge.fluids.FluidType.BUCKET_VOLUME, worldPosition, transaction)
                    < net.neoforged.neoforge.fluids.FluidType.BUCKET_VOLUME)
                return false;
            if (!FluidUtil.tryPlaceFluid(fluid, null, level, front, false)) return false;
            transaction.commit();
            return true;
        }
    }

    private boolean load(LibraryControllerBlockEntity library, ItemStack wanted) {
        try (var transaction = Transaction.openRoot()) {
            // Takes one item, honouring the pattern's exact flag. The transaction commits only if
            // something came back.
            List<ItemStack> got = LibraryDeposit.take(library, wanted, 1, pattern.exact(),
                    false, worldPosition, transaction);
            if (got.isEmpty()) return false;
            transaction.commit();
            setItem(0, got.getFirst());
            return true;
        }
    }

    private void storeExtras(LibraryControllerBlockEntity library) {
        // Starts at 1 to leave the loading slot alone.
        for (int slot = 1; slot < getContainerSize(); slot++) {
            ItemStack extra = getItem(slot);
            if (!extra.isEmpty()) setItem(slot, LibraryDeposit.storeItems(library, extra, worldPosition));
        }
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Returning false here stops automation from inserting into any slot. Only this block
        // entity fills the slots.
        return false;
    }

    @Override
    public boolean canTakeItem(Container target, int slot, ItemStack stack) {
        // Returning false here stops containers such as hoppers from pulling anything out.
        return false;
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // A removed Dispenser returns what it holds to its library.
        LibraryControllerBlockEntity library = library(level, pos);
        if (library != null) {
            for (int slot = 0; slot < getContainerSize(); slot++) {
                ItemStack stack = getItem(slot);
                // Whatever the library refuses stays in its slot for the parent's removal handling
                // below.
                if (!stack.isEmpty()) setItem(slot, LibraryDeposit.storeItems(library, stack, worldPosition));
            }
        }
        super.preRemoveSideEffects(pos, state);
    }

    // == Library membership ==

    @Override
    public @Nullable BlockPos getLibrary() {
        return libraryLink.library();
    }

    @Override
    public void setLibrary(@Nullable BlockPos controller) {
        libraryLink.setLibrary(controller);
    }

    @Override
    public boolean isLocked() {
        return libraryLink.locked();
    }

    @Override
    public void setLocked(boolean locked) {
        libraryLink.setLocked(locked);
    }

    private void sync() {
        setChanged();
        // UPDATE_CLIENTS sends the change to clients.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        super.setItem(slot, stack);
        // Only slot 0 is synced, because that is all clients read through inUse.
        if (slot == 0) sync(); // the loading slot is synced to clients
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // The pattern and link are written after the parent's inventory data, and loadAdditional
        // reads them in the same order.
        pattern.save(output);
        libraryLink.save(output);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        pattern.load(input);
        libraryLink.load(input);
    }

    @Override
    public @NotNull CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag carries the full saved data, including the loading slot, pattern and
        // link, so clients can render them.
        return saveCustomOnly(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
