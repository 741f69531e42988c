// Stand-in of NeoForge's TransactionContext: an open transaction as seen by participants.
package net.neoforged.neoforge.transfer.transaction;

public sealed interface TransactionContext permits Transaction {
    /** 0 for the root, one more per nesting level. */
    int depth();
}
