// Replacement of mowlib's TransportTypes, written from the mod's calls.
package com.ixlevio.mowlib.transport;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;

/** The registry of transport types and mowlib's four types. */
public final class TransportTypes {
    public static final ResourceKey<Registry<TransportType<?>>> REGISTRY_KEY =
            ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("mowlib", "transport_types"));
    public static final Registry<TransportType<?>> REGISTRY = BuiltInRegistries.registry(REGISTRY_KEY);
    public static final DeferredRegister<TransportType<?>> TYPES = DeferredRegister.create(REGISTRY_KEY, "mowlib");

    public static final AmountResource ENERGY_RESOURCE = new AmountResource("energy");

    public static final DeferredHolder<TransportType<?>, TransportType<ItemResource>> ITEMS =
            TYPES.register("items", ItemTransportType::new);
    public static final DeferredHolder<TransportType<?>, TransportType<FluidResource>> FLUIDS =
            TYPES.register("fluids", FluidTransportType::new);
    public static final DeferredHolder<TransportType<?>, ExperienceTransportType> EXPERIENCE =
            TYPES.register("experience", ExperienceTransportType::new);
    public static final DeferredHolder<TransportType<?>, TransportType<AmountResource>> ENERGY =
            TYPES.register("energy", () -> new AmountTransportType(ENERGY_RESOURCE, "Energy", "FE", ChatFormatting.RED, 0xFF3030));

    private TransportTypes() {}
}
