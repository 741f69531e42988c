// Stand-in of Minecraft's HolderLookup: only the Provider type Bibliomania names.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {}
}
