// Stand-in of NeoForge's Transaction: nested transactions per thread; closing without commit rolls back.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import org.jetbrains.annotations.Nullable;

public final class Transaction implements TransactionContext, AutoCloseable {
    private static final ThreadLocal<Deque<Transaction>> OPEN = ThreadLocal.withInitial(ArrayDeque::new);

    private final int depth;
    /** Journals that took a snapshot at this depth, in order. */
    private final List<SnapshotJournal<?>> journals = new ArrayList<>();
    private boolean closed;

    private Transaction(int depth) { this.depth = depth; }

    public static Transaction openRoot() {
        if (!OPEN.get().isEmpty()) throw new IllegalStateException("A root transaction is already open on this thread");
        return push(0);
    }

    /** A transaction nested in {@code parent}, which must be the innermost open one; a root when null. */
    public static Transaction open(@Nullable TransactionContext parent) {
        if (parent == null) return openRoot();
        if (OPEN.get().peek() != parent) throw new IllegalStateException("Transactions must be opened from the innermost open transaction");
        return push(parent.depth() + 1);
    }

    private static Transaction push(int depth) {
        Transaction tx = new Transaction(depth);
        OPEN.get().push(tx);
        return tx;
    }

    @Override public int depth() { return depth; }

    void enlist(SnapshotJournal<?> journal) { journals.add(journal); }

    /** The transaction one level out, or null for the root. */
    @Nullable Transaction parent() {
        var it = OPEN.get().iterator();
        while (it.hasNext()) if (it.next() == this) return it.hasNext() ? it.next() : null;
        return null;
    }

    public void commit() { finish(true); }

    @Override public void close() { if (!closed) finish(false); }

    private void finish(boolean commit) {
        if (closed) throw new IllegalStateException("Transaction already closed");
        if (OPEN.get().peek() != this) throw new IllegalStateException("Only the innermost transaction can be closed");
        Transaction parent = parent();
        // Later journals first on rollback, so the oldest state wins.
        for (int i = journals.size() - 1; i >= 0; i--) journals.get(i).closing(this, parent, commit);
        closed = true;
        OPEN.get().pop();
        if (commit && parent == null) for (SnapshotJournal<?> journal : journals) journal.rootCommitted();
    }
}
