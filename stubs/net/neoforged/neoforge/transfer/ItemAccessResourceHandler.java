// Stand-in of NeoForge's ItemAccessResourceHandler: a handler whose contents live in the components of the item in an ItemAccess.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** Amounts are per held item times the held count; every change swaps the held items for changed ones. */
public abstract class ItemAccessResourceHandler<T extends Resource> implements ResourceHandler<T> {
    protected final ItemAccess itemAccess;
    protected final int size;

    protected ItemAccessResourceHandler(ItemAccess itemAccess, int size) {
        this.itemAccess = itemAccess;
        this.size = size;
    }

    protected abstract T getResourceFrom(ItemResource accessResource, int index);

    protected abstract int getAmountFrom(ItemResource accessResource, int index);

    protected abstract int getCapacity(int index, T resource);

    /** The held item with {@code amount} of {@code resource} at {@code index}; EMPTY refuses the change. */
    protected abstract ItemResource update(ItemResource accessResource, int index, T resource, int amount);

    @Override public int size() { return size; }

    @Override public T getResource(int index) { return getResourceFrom(itemAccess.getResource(), index); }

    @Override public long getAmountAsLong(int index) { return (long) getAmountFrom(itemAccess.getResource(), index) * itemAccess.getAmount(); }

    @Override public long getCapacityAsLong(int index, T resource) { return (long) getCapacity(index, resource) * itemAccess.getAmount(); }

    @Override public boolean isValid(int index, T resource) { return true; }

    @Override public int insert(int index, T resource, int amount, TransactionContext transaction) {
        int count = itemAccess.getAmount();
        ItemResource held = itemAccess.getResource();
        if (count <= 0 || resource.isEmpty() || index < 0 || index >= size || !isValid(index, resource)) return 0;
        T current = getResourceFrom(held, index);
        int have = getAmountFrom(held, index);
        if (have > 0 && !current.equals(resource)) return 0;
        int each = Math.min(amount / count, getCapacity(index, resource) - have);
        return each <= 0 ? 0 : change(held, index, resource, have + each, count, transaction) ? each * count : 0;
    }

    @Override public int extract(int index, T resource, int amount, TransactionContext transaction) {
        int count = itemAccess.getAmount();
        ItemResource held = itemAccess.getResource();
        if (count <= 0 || resource.isEmpty() || index < 0 || index >= size) return 0;
        int have = getAmountFrom(held, index);
        if (have <= 0 || !getResourceFrom(held, index).equals(resource)) return 0;
        int each = Math.min(amount / count, have);
        return each <= 0 ? 0 : change(held, index, resource, have - each, count, transaction) ? each * count : 0;
    }

    private boolean change(ItemResource held, int index, T resource, int amount, int count, TransactionContext transaction) {
        ItemResource changed = update(held, index, resource, amount);
        return !changed.isEmpty() && itemAccess.exchange(changed, count, transaction) == count;
    }
}
