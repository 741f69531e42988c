// Stand-in of NeoForge's ResourceHandler: indexed storage of one resource kind, changed inside transactions.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public interface ResourceHandler<T extends Resource> {
    int size();

    T getResource(int index);

    long getAmountAsLong(int index);

    default int getAmountAsInt(int index) { return (int) Math.min(Integer.MAX_VALUE, getAmountAsLong(index)); }

    long getCapacityAsLong(int index, T resource);

    default int getCapacityAsInt(int index, T resource) { return (int) Math.min(Integer.MAX_VALUE, getCapacityAsLong(index, resource)); }

    boolean isValid(int index, T resource);

    /** Inserts up to {@code amount} at one index; returns what went in. */
    int insert(int index, T resource, int amount, TransactionContext transaction);

    /** Extracts up to {@code amount} from one index; returns what came out. */
    int extract(int index, T resource, int amount, TransactionContext transaction);

    /** Inserts across every index in order. */
    default int insert(T resource, int amount, TransactionContext transaction) {
        int done = 0;
        for (int i = 0; i < size() && done < amount; i++) done += insert(i, resource, amount - done, transaction);
        return done;
    }

    /** Extracts across every index in order. */
    default int extract(T resource, int amount, TransactionContext transaction) {
        int done = 0;
        for (int i = 0; i < size() && done < amount; i++) done += extract(i, resource, amount - done, transaction);
        return done;
    }
}
