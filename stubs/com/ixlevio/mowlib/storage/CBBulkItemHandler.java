// Replacement of mowlib's CBBulkItemHandler, written from the mod's calls.
package com.ixlevio.mowlib.storage;

import java.util.Arrays;
import java.util.function.Predicate;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Bulk item slots: one resource kind per index, a capacity in items per index (max stack size
 * ignored). Changes roll back with their transaction; every root commit runs {@code onChanged}.
 */
public class CBBulkItemHandler implements ResourceHandler<ItemResource> {
    private ItemResource[] resources;
    private int[] amounts;
    private final int capacity;
    private final Predicate<ItemResource> accepts;
    private final Journal journal = new Journal();
    private final Runnable onChanged;

    public CBBulkItemHandler(int size, int capacity, Predicate<ItemResource> accepts, Runnable onChanged) {
        this.capacity = capacity;
        this.accepts = accepts;
        this.onChanged = onChanged;
        resize(size);
    }

    /** Sets the slot count, clearing every slot. */
    public void resize(int size) {
        resources = new ItemResource[Math.max(0, size)];
        Arrays.fill(resources, ItemResource.EMPTY);
        amounts = new int[resources.length];
    }

    /** Sets one slot outside any transaction. */
    public void set(int index, ItemResource resource, int amount) {
        boolean empty = resource.isEmpty() || amount <= 0;
        resources[index] = empty ? ItemResource.EMPTY : resource;
        amounts[index] = empty ? 0 : amount;
    }

    /** Share of the whole capacity in use, 0..1. */
    public float fullness() {
        long total = 0;
        for (int amount : amounts) total += amount;
        return size() == 0 || capacity <= 0 ? 0f : Math.min(1f, total / (float) ((long) size() * capacity));
    }

    @Override public int size() { return resources.length; }
    @Override public ItemResource getResource(int index) { return resources[index]; }
    @Override public long getAmountAsLong(int index) { return amounts[index]; }
    @Override public long getCapacityAsLong(int index, ItemResource resource) { return capacity; }

    @Override
    public boolean isValid(int index, ItemResource resource) {
        return !resource.isEmpty() && accepts.test(resource);
    }

    @Override
    public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        if (amount <= 0 || index < 0 || index >= size() || !isValid(index, resource)) return 0;
        if (!resources[index].isEmpty() && !resources[index].equals(resource)) return 0;
        int moved = Math.min(amount, capacity - amounts[index]);
        if (moved <= 0) return 0;
        journal.updateSnapshots(transaction);
        resources[index] = resource;
        amounts[index] += moved;
        return moved;
    }

    /** Fills indices that already hold the resource first, then empty ones. */
    @Override
    public int insert(ItemResource resource, int amount, TransactionContext transaction) {
        int moved = 0;
        for (int pass = 0; pass < 2; pass++) {
            for (int index = 0; index < size() && moved < amount; index++) {
                if (resources[index].isEmpty() == (pass == 0)) continue;
                moved += insert(index, resource, amount - moved, transaction);
            }
        }
        return moved;
    }

    @Override
    public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
        if (amount <= 0 || index < 0 || index >= size() || resource.isEmpty() || !resources[index].equals(resource)) return 0;
        int moved = Math.min(amount, amounts[index]);
        journal.updateSnapshots(transaction);
        amounts[index] -= moved;
        if (amounts[index] == 0) resources[index] = ItemResource.EMPTY;
        return moved;
    }

    @Override
    public int extract(ItemResource resource, int amount, TransactionContext transaction) {
        int moved = 0;
        for (int index = 0; index < size() && moved < amount; index++) moved += extract(index, resource, amount - moved, transaction);
        return moved;
    }

    private record Snapshot(ItemResource[] resources, int[] amounts) {}

    private final class Journal extends SnapshotJournal<Snapshot> {
        @Override
        protected Snapshot createSnapshot() {
            return new Snapshot(resources.clone(), amounts.clone());
        }

        @Override
        protected void revertToSnapshot(Snapshot snapshot) {
            resources = snapshot.resources();
            amounts = snapshot.amounts();
        }

        @Override
        protected void onRootCommit(Snapshot original) {
            onChanged.run();
        }
    }
}
