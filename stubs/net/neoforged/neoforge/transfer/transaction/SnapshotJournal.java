// Stand-in of NeoForge's SnapshotJournal: keeps a participant's state per open transaction level and restores it on rollback.
package net.neoforged.neoforge.transfer.transaction;

import java.util.HashMap;
import java.util.Map;
import org.jetbrains.annotations.Nullable;

public abstract class SnapshotJournal<T> {
    /** Snapshot taken in each open transaction, by depth. */
    private final Map<Integer, T> snapshots = new HashMap<>();
    private @Nullable T rootOriginal;
    private boolean rootPending;

    protected abstract T createSnapshot();

    protected abstract void revertToSnapshot(T snapshot);

    /** Called once the outermost transaction committed, with the state from before it. */
    protected void onRootCommit(T originalState) {}

    /** Call before changing state inside {@code transaction}. */
    public void updateSnapshots(TransactionContext transaction) {
        Transaction tx = (Transaction) transaction;
        if (snapshots.containsKey(tx.depth())) return;
        snapshots.put(tx.depth(), createSnapshot());
        tx.enlist(this);
    }

    void closing(Transaction tx, @Nullable Transaction parent, boolean commit) {
        T snapshot = snapshots.remove(tx.depth());
        if (!commit) {
            revertToSnapshot(snapshot);
        } else if (parent != null) {
            // The outer level keeps its own older snapshot if it has one.
            if (!snapshots.containsKey(parent.depth())) {
                snapshots.put(parent.depth(), snapshot);
                parent.enlist(this);
            }
        } else {
            rootOriginal = snapshot;
            rootPending = true;
        }
    }

    void rootCommitted() {
        if (!rootPending) return;
        rootPending = false;
        T original = rootOriginal;
        rootOriginal = null;
        onRootCommit(original);
    }
}
