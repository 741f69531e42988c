// Replacement of mowlib's TransportType, written from the mod's calls.
package com.ixlevio.mowlib.transport;

import java.util.function.BiFunction;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.ItemCapability;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.resource.Resource;
import org.jetbrains.annotations.Nullable;

/**
 * A kind of thing that moves between storages (items, fluids, experience, energy): its
 * capabilities, how its resources are named and saved, and how it looks.
 */
public abstract class TransportType<R extends Resource> {
    private final String name;
    private final String unit;
    private final ChatFormatting color;
    private final int rgb;
    private final BlockCapability<ResourceHandler<R>, @Nullable Direction> blockCapability;
    private final ItemCapability<ResourceHandler<R>, ItemAccess> itemCapability;

    protected TransportType(String name, String unit, ChatFormatting color, int rgb,
                            BlockCapability<ResourceHandler<R>, @Nullable Direction> blockCapability,
                            ItemCapability<ResourceHandler<R>, ItemAccess> itemCapability) {
        this.name = name;
        this.unit = unit;
        this.color = color;
        this.rgb = rgb;
        this.blockCapability = blockCapability;
        this.itemCapability = itemCapability;
    }

    /** The empty resource of this type. */
    public abstract R empty();

    /** Whether a storage of this type may hold {@code resource}. */
    protected boolean accepts(R resource) {
        return !resource.isEmpty();
    }

    /** The id a resource is saved under ("" for types with a single resource). */
    protected abstract String resourceId(R resource);

    protected abstract R resourceById(String id);

    /** The display name of a stored resource. */
    protected abstract Component resourceName(R resource);

    /** The registry id, e.g. mowlib:fluids. */
    public Identifier getId() {
        return TransportTypes.REGISTRY.getKey(this);
    }

    public Component getName() {
        return Component.literal(name);
    }

    public ChatFormatting getColor() { return color; }

    public int getRgb() { return rgb; }

    public TransportStorage<R> createStorage(TransportStorageHost host) {
        return new TransportStorage<>(this, host);
    }

    /** Registers {@code provider} as this type's handler capability for the block entity type. */
    public <BE extends BlockEntity> void registerBlockCapability(RegisterCapabilitiesEvent event, BlockEntityType<BE> type,
                                                                 BiFunction<BE, @Nullable Direction, @Nullable ResourceHandler<R>> provider) {
        event.registerBlockEntity(blockCapability, type, provider::apply);
    }

    /** This type's handler of the item in {@code access}, or null when it has none. */
    @Nullable
    public ResourceHandler<R> getItemHandler(ItemAccess access) {
        ResourceHandler<R> found = access.getCapability(itemCapability);
        if (found != null) return found;
        ItemStack stack = access.getResource().toStack(1);
        return stack.getItem() instanceof ITransportStorageItem item && item.storageType(stack) == this
                ? new ItemTransportStorage.AccessHandler<>(access, this) : null;
    }

    /** "amount / capacity unit resource", or null when empty. */
    @Nullable
    Component describe(R resource, long amount, int capacity) {
        if (resource.isEmpty() || amount <= 0) return null;
        MutableComponent line = Component.literal(String.format("%,d / %,d %s", amount, capacity, unit));
        String id = resourceId(resource);
        return (id.isEmpty() ? line : line.append(" ").append(resourceName(resource))).withStyle(color);
    }
}
