// Stand-in of NeoForge's Capabilities: the item and fluid handler capabilities, with what vanilla blocks and items offer.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.item.BucketItem;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.fluid.BucketResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.VanillaContainerWrapper;
import org.jetbrains.annotations.Nullable;

public final class Capabilities {
    private Capabilities() {}

    public static final class Item {
        private Item() {}

        /** Vanilla containers (chests, dispensers, ...) are served as item handlers. */
        public static final BlockCapability<ResourceHandler<ItemResource>, @Nullable Direction> BLOCK = new BlockCapability<>(
                Identifier.fromNamespaceAndPath("neoforge", "item_handler"),
                (be, side) -> be instanceof Container container ? VanillaContainerWrapper.of(container) : null);
        public static final ItemCapability<ResourceHandler<ItemResource>, ItemAccess> ITEM = new ItemCapability<>(
                Identifier.fromNamespaceAndPath("neoforge", "item_handler"), null);
    }

    public static final class Fluid {
        private Fluid() {}

        /**
         * Built with the constructor rather than createSided, so it is left out of that method's
         * by-name map: createSided for this same name gives a different instance in this stub,
         * while NeoForge hands back one capability per name and type.
         */
        public static final BlockCapability<ResourceHandler<FluidResource>, @Nullable Direction> BLOCK = new BlockCapability<>(
                Identifier.fromNamespaceAndPath("neoforge", "fluid_handler"), null);
        /** Vanilla buckets fill and drain through this. */
        public static final ItemCapability<ResourceHandler<FluidResource>, ItemAccess> ITEM = new ItemCapability<>(
                Identifier.fromNamespaceAndPath("neoforge", "fluid_handler"),
                (stack, access) -> stack.getItem() instanceof BucketItem ? new BucketResourceHandler(access) : null);
    }
}
