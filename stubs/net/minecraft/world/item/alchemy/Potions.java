// Stand-in of Minecraft's Potions: the potions Bibliomania names, registered under their vanilla ids.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Potions {
    private Potions() {}

    static final Registry<Potion> REGISTRY = BuiltInRegistries.registry(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("potion")));

    public static final Holder<Potion> WATER = Registry.registerForHolder(REGISTRY, Identifier.withDefaultNamespace("water"), new Potion("water"));
}
