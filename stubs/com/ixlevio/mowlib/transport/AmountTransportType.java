// Replacement of mowlib's transport type of plain amounts (experience, energy), written from the mod's calls.
package com.ixlevio.mowlib.transport;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.ItemCapability;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;

/** A type with one resource; its capabilities are mowlib's own, named after the resource. */
public class AmountTransportType extends TransportType<AmountResource> {
    private final AmountResource resource;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public AmountTransportType(AmountResource resource, String name, String unit, ChatFormatting color, int rgb) {
        super(name, unit, color, rgb,
                (BlockCapability) BlockCapability.createSided(Identifier.fromNamespaceAndPath("mowlib", resource.kind()), ResourceHandler.class),
                (ItemCapability) ItemCapability.create(Identifier.fromNamespaceAndPath("mowlib", resource.kind()), ResourceHandler.class, ItemAccess.class));
        this.resource = resource;
    }

    @Override protected boolean accepts(AmountResource r) { return r.equals(resource); }
    @Override public AmountResource empty() { return AmountResource.EMPTY; }
    @Override protected String resourceId(AmountResource r) { return ""; }
    @Override protected AmountResource resourceById(String id) { return resource; }
    @Override protected Component resourceName(AmountResource r) { return getName(); }
}
