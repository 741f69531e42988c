package com.ixlevio.bibliomania.Blocks.StorageBook;

import com.ixlevio.bibliomania.Blocks.Book.BookBlock;
import com.ixlevio.bibliomania.Blocks.Book.PickupableBook;
import com.ixlevio.bibliomania.Blocks.Library.LibraryPriority;
import com.ixlevio.bibliomania.Blocks.libBlockEntityRegistry;
import com.ixlevio.bibliomania.Items.DataComponentRegistry;
import com.ixlevio.mowlib.blockentity.CBSyncedBlockEntity;
import com.ixlevio.mowlib.registry.MowLibDataComponents;
import com.ixlevio.mowlib.transport.ItemTransportStorage;
import com.ixlevio.mowlib.transport.TransportContents;
import com.ixlevio.mowlib.transport.TransportStorage;
import com.ixlevio.mowlib.transport.TransportStorageHost;
import com.ixlevio.mowlib.transport.TransportType;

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
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jetbrains.annotations.Nullable;

/**
 * A storage book placed in the world. It holds a single-slot storage of its book's
 * {@link #type() transport type}; the contents and priority round-trip through the
 * item's data components.
 */
public class StorageBookBlockEntity extends CBSyncedBlockEntity implements TransportStorageHost, PickupableBook, LibraryPriority.Holder{

    /**
     * These keys name the block entity's own save data; changing one makes worlds saved under the
     * old key load with the default value.
     */
    private static final String TAG_STORAGE = "storage";
    private static final String TAG_FLOW_TICK = "flow_tick";
    private static final String TAG_FLOW_IN = "flow_in";
    private static final String TAG_PRIORITY = "priority";

    /** Library transfer priority ({@link LibraryPriority}); saved with the block. */
    private int priority;

    /**
     * Created once in the constructor for the block's transport type and never replaced. Clearing
     * and loading fill this same instance.
     */
    private final TransportStorage<?> storage;

    private long flowTick = 0L;
    private boolean flowIn = true;
    /** Contents seen at the last flow check; a change picks the marker's direction. */
    private long lastAmount;

    /** Set when the contents change, acted on (once) by the server tick. */
    private boolean needsSync;

    /** Suppresses the drop-on-break when the book is being picked up (it becomes an item instead). */
    private boolean pickedUp;

    /** Game time of the last accepted click, for {@link #clickReady}. */
    private long lastClick = -100L;

    public StorageBookBlockEntity(BlockPos worldPosition, BlockState state) {
        super(libBlockEntityRegistry.STORAGE_BOOK.get(), worldPosition, state);
        // The storage type comes from the block state at construction, so this entity only works
        // on a StorageBookBlock; book() casts without checking.
        this.storage = book().type().createStorage(this);
    }

    public StorageBookBlock book() {
        return (StorageBookBlock) getBlockState().getBlock();
    }

    /** The transport category this book moves. */
    public TransportType<?> type() {
        return book().type();
    }

    /** The carried storage, type-erased, for generic code. */
    public TransportStorage<?> storage() {
        return storage;
    }

    /** The book's storage for {@code expected} — only its own category, else an error. */
    @SuppressWarnings("unchecked")
    public <R extends Resource> ResourceHandler<R> storage(TransportType<R> expected) {
        // Types are compared by identity. A mismatch throws here, while storageFor returns null
        // instead.
        if (expected != type()) {
            throw new IllegalArgumentException("Book holds " + type().getId() + ", not " + expected.getId());
        }
        return (TransportStorage<R>) storage;
    }

    /**
     * The book's storage only if it is {@code asked}'s category, else {@code null} — the
     * type switch behind the generic storage-book capability registrar.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public <R extends Resource> ResourceHandler<R> storageFor(TransportType<R> asked) {
        return asked == type() ? (TransportStorage<R>) storage : null;
    }

    public long amount() {
        return storage.getAmountAsLong(0);
    }

    /** Fill fraction in [0,1], driving the marker thickness. */
    public float fullness() {
        // Example: 250 held in a 1000 capacity book gives 0.25. Contents above capacity clamp to
        // 1.
        return Math.min(1F, (float) amount() / book().capacity());
    }

    /**
     * The resource to show through the marker: the current contents, or — once empty —
     * the one it last held. {@code null} until it has carried something.
     */
    @Nullable
    private Resource lastResource;

    @SuppressWarnings("unchecked")
    @Nullable
    public Resource displayResource() {
        Resource current = storage.getResource(0);
        if (!current.isEmpty()) {
            // lastResource is not saved, so after a reload the marker shows nothing until the
            // storage is seen non-empty again.
            lastResource = current;
        }
        return lastResource;
    }

    public long flowTick() {
        return flowTick;
    }

    public boolean flowIn() {
        return flowIn;
    }

    /**
     * Click throttle: {@code false} if a click was accepted less than {@code delay} ticks
     * ago, otherwise records this click and returns {@code true}.
     */
    public boolean clickReady(int delay) {
        if (level == null) {
            return false;
        }
        // Example with delay 10 and the last click at 100: a click at 105 is refused and one at
        // 110 passes. The -100 start lets the first click through from game time 0.
        long now = level.getGameTime();
        // A game time behind the last click (e.g. reset) lets the click through.
        if (now - lastClick < delay && now >= lastClick) {
            return false;
        }
        lastClick = now;
        return true;
    }

    public void onStorageChanged(TransportType<?> type) {
        setChanged();
        needsSync = true;
    }

    public int getCapacity(TransportType<?> type) {
        return book().capacity();
    }

    /** Server tick: run the transport behaviour; sync at most every 4 ticks. */
    public void serverTick(ServerLevel serverLevel) {
        book().behaviour().serverTickPlaced(this, serverLevel);

        // Flow markers: when the contents change, record which way. The per-tick
        // handlers flag it; here we act on it at most every 4 ticks.
        if (!needsSync || serverLevel.getGameTime() % 4L != 0) {
            return;
        }
        // On other ticks needsSync stays set, so a change is delayed rather than lost. A change at
        // tick 101 is acted on at 104.
        needsSync = false;
        long amount = amount();
        if (amount != lastAmount) {
            // The direction is judged against the last checked amount. Filling from 200 to 300
            // marks flow in, and draining to 100 marks flow out.
            flowIn = amount > lastAmount;
            flowTick = serverLevel.getGameTime();
            lastAmount = amount;
        }
        // Thickness follows the contents; clients get a block update.
        if (getBlockState().getBlock() instanceof BookBlock bookBlock) {
            bookBlock.updateThickness(serverLevel, worldPosition, getBlockState(), fullness());
        }
        // The update is sent even when the amount matches, for example when contents were swapped
        // for the same amount.
        serverLevel.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    /** Breaking returns the item with its contents kept on the stack. */
    @Override
    public ItemStack toItem() {
        ItemStack stack = new ItemStack(getBlockState().getBlock());
        // The same components that collectImplicitComponents writes, so placing this stack
        // restores contents and priority.
        stack.applyComponents(collectComponents());
        return stack;
    }

    /** The book becomes an item, so nothing to drop. */
    public void markPickedUp() {
        pickedUp = true;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void setPriority(int newPriority) {
        // An unchanged priority does nothing, which avoids a redundant save mark and client
        // update.
        if (newPriority == priority) {
            return;
        }
        priority = newPriority;
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public int maxPriority() {
        return LibraryPriority.MAX_BOOK;
    }

    // === Persistence round-trips: block entity <-> item via data components ===

    @Override
    @SuppressWarnings("unchecked")
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        TransportContents<?> saved = components.get(MowLibDataComponents.TRANSPORT_CONTENTS.get());
        // Contents saved for another transport type are ignored and the storage stays empty.
        if (saved != null && saved.type() == type()) {
            ItemTransportStorage.fill(saved, (TransportStorage<Resource>) storage);
        }
        // Aligning lastAmount here keeps the first sync after placing from showing a flow marker.
        lastAmount = amount();
        Integer itemPriority = components.get(DataComponentRegistry.PRIORITY.get());
        // Only positive priorities are written to the item, so zero and negative values come back
        // as 0.
        priority = itemPriority == null ? 0 : itemPriority;
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        if (!storage.isEmpty()) {
            components.set(MowLibDataComponents.TRANSPORT_CONTENTS.get(), ItemTransportStorage.snapshot(type(), storage));
        }
        if (priority > 0) {
            components.set(DataComponentRegistry.PRIORITY.get(), priority);
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Broken in place: drop the book as an item (with contents) unless picked up.
        if (!pickedUp && level instanceof ServerLevel) {
            // A picked-up book is already an item, so nothing drops. Client levels never drop.
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), toItem());
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putChild(TAG_STORAGE, storage);
        output.putLong(TAG_FLOW_TICK, flowTick);
        output.putBoolean(TAG_FLOW_IN, flowIn);
        output.putInt(TAG_PRIORITY, priority);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Deserializing fills the existing storage, so leftovers must go first or loaded contents
        // stack on top of them.
        clear(storage);
        storage.deserialize(input.childOrEmpty(TAG_STORAGE));
        flowTick = input.getLongOr(TAG_FLOW_TICK, 0L);
        flowIn = input.getBooleanOr(TAG_FLOW_IN, true);
        priority = input.getIntOr(TAG_PRIORITY, 0);
        // Matches loaded contents so the next sync does not read the load as a flow.
        lastAmount = amount();
    }

    /** Empty a handler so deserialize() restores instead of stacking on leftovers. */
    @SuppressWarnings("unchecked")
    private static <R extends Resource> void clear(ResourceHandler<?> handler) {
        ResourceHandler<R> typed = (ResourceHandler<R>) handler;
        // One root transaction covers every slot and is committed only after all extractions.
        try (Transaction transaction = Transaction.openRoot()) {
            for (int index = 0; index < typed.size(); index++) {
                R resource = typed.getResource(index);
                if (!resource.isEmpty()) {
                    typed.extract(index, resource, typed.getAmountAsInt(index), transaction);
                }
            }
            transaction.commit();
        }
    }
}
