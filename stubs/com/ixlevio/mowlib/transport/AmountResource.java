// Replacement of mowlib's AmountResource, written from the mod's calls.
package com.ixlevio.mowlib.transport;

import net.neoforged.neoforge.transfer.resource.Resource;

/** A resource that is only an amount of one kind (experience points, energy); "" is empty. */
public record AmountResource(String kind) implements Resource {
    public static final AmountResource EMPTY = new AmountResource("");

    @Override
    public boolean isEmpty() {
        return kind.isEmpty();
    }
}
