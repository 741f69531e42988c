// Stand-in of Minecraft's ContextKey: a typed key named by an id.
package net.minecraft.util.context;

import net.minecraft.resources.Identifier;

public final class ContextKey<T> {
    private final Identifier name;

    public ContextKey(Identifier name) { this.name = name; }

    @Override public String toString() { return "<" + name + ">"; }
}
