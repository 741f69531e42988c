// Stand-in of Minecraft's RegistryAccess: the one provider of the built-in registries a level hands out.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess BUILT_IN = new RegistryAccess() {};
}
