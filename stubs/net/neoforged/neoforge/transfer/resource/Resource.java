// Stand-in of NeoForge's Resource: an immutable kind of thing a handler stores (amount kept apart).
package net.neoforged.neoforge.transfer.resource;

public interface Resource {
    boolean isEmpty();
}
