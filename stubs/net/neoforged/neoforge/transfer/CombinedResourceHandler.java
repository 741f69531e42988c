// Stand-in of NeoForge's CombinedResourceHandler: several handlers seen as one, indices end to end.
package net.neoforged.neoforge.transfer;

import java.util.List;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class CombinedResourceHandler<T extends Resource> implements ResourceHandler<T> {
    private final List<? extends ResourceHandler<T>> parts;

    public CombinedResourceHandler(List<? extends ResourceHandler<T>> parts) { this.parts = List.copyOf(parts); }

    @Override public int size() {
        int n = 0;
        for (ResourceHandler<T> p : parts) n += p.size();
        return n;
    }

    /** The part holding a global index, with the index inside it. */
    private record Local<T extends Resource>(ResourceHandler<T> part, int index) {}

    private Local<T> local(int index) {
        int i = index;
        for (ResourceHandler<T> p : parts) {
            if (i >= 0 && i < p.size()) return new Local<>(p, i);
            i -= p.size();
        }
        throw new IndexOutOfBoundsException("Index " + index + " out of " + size());
    }

    @Override public T getResource(int index) { Local<T> l = local(index); return l.part.getResource(l.index); }
    @Override public long getAmountAsLong(int index) { Local<T> l = local(index); return l.part.getAmountAsLong(l.index); }
    @Override public long getCapacityAsLong(int index, T resource) { Local<T> l = local(index); return l.part.getCapacityAsLong(l.index, resource); }
    @Override public boolean isValid(int index, T resource) { Local<T> l = local(index); return l.part.isValid(l.index, resource); }
    @Override public int insert(int index, T resource, int amount, TransactionContext tx) { Local<T> l = local(index); return l.part.insert(l.index, resource, amount, tx); }
    @Override public int extract(int index, T resource, int amount, TransactionContext tx) { Local<T> l = local(index); return l.part.extract(l.index, resource, amount, tx); }

    /** Each part in order, through its own insert (which may pay, route or refuse). */
    @Override public int insert(T resource, int amount, TransactionContext tx) {
        int done = 0;
        for (ResourceHandler<T> p : parts) { if (done >= amount) break; done += p.insert(resource, amount - done, tx); }
        return done;
    }

    @Override public int extract(T resource, int amount, TransactionContext tx) {
        int done = 0;
        for (ResourceHandler<T> p : parts) { if (done >= amount) break; done += p.extract(resource, amount - done, tx); }
        return done;
    }
}
