// Stand-in of NeoForge's ResourceStack: a resource with an amount.
package net.neoforged.neoforge.transfer.resource;

public record ResourceStack<T extends Resource>(T resource, int amount) {
    public boolean isEmpty() { return amount <= 0 || resource.isEmpty(); }
}
