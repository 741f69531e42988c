// Replacement of mowlib's TransportStorage, written from the mod's calls.
package com.ixlevio.mowlib.transport;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.util.ValueIOSerializable;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.resource.ResourceStack;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;
import org.jetbrains.annotations.Nullable;

/**
 * One index of one resource of a transport type. The capacity comes from the host; every
 * committed change is reported to the host.
 */
public class TransportStorage<R extends Resource> implements ResourceHandler<R>, ValueIOSerializable {
    private static final String TAG = "contents";
    private final TransportType<R> type;
    private final TransportStorageHost host;
    private R resource;
    private int amount;
    private final SnapshotJournal<ResourceStack<R>> journal = new SnapshotJournal<>() {
        @Override protected ResourceStack<R> createSnapshot() { return new ResourceStack<>(resource, amount); }

        @Override
        protected void revertToSnapshot(ResourceStack<R> snapshot) {
            resource = snapshot.resource();
            amount = snapshot.amount();
        }

        @Override protected void onRootCommit(ResourceStack<R> original) { host.onStorageChanged(type); }
    };

    public TransportStorage(TransportType<R> type, TransportStorageHost host) {
        this.type = type;
        this.host = host;
        this.resource = type.empty();
    }

    public TransportType<R> type() { return type; }

    public boolean isEmpty() { return amount <= 0 || resource.isEmpty(); }

    /** A line naming the contents, or null when empty. */
    @Nullable
    public Component describe() {
        return type.describe(resource, amount, host.getCapacity(type));
    }

    /** Sets the contents directly, outside any transaction and without telling the host. */
    void set(R newResource, int newAmount) {
        boolean empty = newResource.isEmpty() || newAmount <= 0;
        resource = empty ? type.empty() : newResource;
        amount = empty ? 0 : newAmount;
    }

    @Override public int size() { return 1; }
    @Override public R getResource(int index) { return resource; }
    @Override public long getAmountAsLong(int index) { return amount; }
    @Override public long getCapacityAsLong(int index, R r) { return host.getCapacity(type); }

    @Override
    public boolean isValid(int index, R r) {
        return index == 0 && type.accepts(r);
    }

    @Override
    public int insert(int index, R r, int max, TransactionContext transaction) {
        if (max <= 0 || !isValid(index, r) || (!isEmpty() && !resource.equals(r))) return 0;
        int moved = (int) Math.min(max, Math.max(0L, (long) host.getCapacity(type) - amount));
        if (moved <= 0) return 0;
        journal.updateSnapshots(transaction);
        resource = r;
        amount += moved;
        return moved;
    }

    @Override
    public int extract(int index, R r, int max, TransactionContext transaction) {
        if (max <= 0 || index != 0 || isEmpty() || !resource.equals(r)) return 0;
        int moved = Math.min(max, amount);
        journal.updateSnapshots(transaction);
        amount -= moved;
        if (amount == 0) resource = type.empty();
        return moved;
    }

    @Override
    public void serialize(ValueOutput output) {
        if (!isEmpty()) output.store(TAG, TransportContents.CODEC, new TransportContents<>(type, List.of(new ResourceStack<>(resource, amount))));
    }

    @Override
    public void deserialize(ValueInput input) {
        input.read(TAG, TransportContents.CODEC).ifPresent(this::fillFrom);
    }

    /** Takes the first stack of {@code contents} when they are of this type. */
    @SuppressWarnings("unchecked")
    void fillFrom(TransportContents<?> contents) {
        if (contents.type() != type || contents.stacks().isEmpty()) return;
        ResourceStack<R> stack = (ResourceStack<R>) contents.stacks().getFirst();
        set(stack.resource(), stack.amount());
    }
}
