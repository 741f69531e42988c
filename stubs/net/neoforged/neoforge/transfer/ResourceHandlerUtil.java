// Stand-in of NeoForge's ResourceHandlerUtil: only what Bibliomania calls.
package net.neoforged.neoforge.transfer;

import java.util.function.Predicate;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.resource.ResourceStack;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;
import org.jetbrains.annotations.Nullable;

public final class ResourceHandlerUtil {
    private ResourceHandlerUtil() {}

    /** Extracts up to {@code amount} of the first stored resource that matches; null when nothing came out. */
    public static <T extends Resource> @Nullable ResourceStack<T> extractFirst(ResourceHandler<T> handler, Predicate<T> filter,
            int amount, TransactionContext transaction) {
        for (int i = 0; i < handler.size(); i++) {
            T resource = handler.getResource(i);
            if (resource.isEmpty() || !filter.test(resource)) continue;
            int got = handler.extract(resource, amount, transaction);
            if (got > 0) return new ResourceStack<>(resource, got);
        }
        return null;
    }

    /** Inserts into indices that already hold the resource first, then anywhere. */
    public static <T extends Resource> int insertStacking(ResourceHandler<T> handler, T resource, int amount, TransactionContext transaction) {
        if (resource.isEmpty() || amount <= 0) return 0;
        int done = 0;
        for (int i = 0; i < handler.size() && done < amount; i++)
            if (handler.getResource(i).equals(resource)) done += handler.insert(i, resource, amount - done, transaction);
        for (int i = 0; i < handler.size() && done < amount; i++)
            if (handler.getResource(i).isEmpty()) done += handler.insert(i, resource, amount - done, transaction);
        return done;
    }
}
