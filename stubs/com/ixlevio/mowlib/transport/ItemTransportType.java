// Replacement of mowlib's item transport type, written from the mod's calls.
package com.ixlevio.mowlib.transport;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.item.ItemResource;

/** Items, through NeoForge's item handler capabilities (saved by item id). */
public class ItemTransportType extends TransportType<ItemResource> {
    public ItemTransportType() {
        super("Items", "items", ChatFormatting.GOLD, 0xC8A060, Capabilities.Item.BLOCK, Capabilities.Item.ITEM);
    }

    @Override public ItemResource empty() { return ItemResource.EMPTY; }
    @Override protected String resourceId(ItemResource r) { return BuiltInRegistries.ITEM.getKey(r.getItem()).toString(); }
    @Override protected ItemResource resourceById(String id) { return ItemResource.of(BuiltInRegistries.ITEM.getValue(Identifier.parse(id))); }
    @Override protected Component resourceName(ItemResource r) { return r.getHoverName(); }
}
