/*
 * Exposes one transport category of a storage book as a single-slot resource handler over the book
 * held in an ItemAccess. Each read opens an ItemTransportStorage from the book and delegates to
 * that storage's handler for the bound type at its index 0, so the caller's index is not used.
 * Writes replace the whole TRANSPORT_CONTENTS component with one stack of the bound type, or
 * remove it when the amount is zero or less.
 */
package com.ixlevio.bibliomania.Blocks.Bookcase;

import com.ixlevio.mowlib.registry.MowLibDataComponents;
import com.ixlevio.mowlib.transport.ItemTransportStorage;
import com.ixlevio.mowlib.transport.TransportContents;
import com.ixlevio.mowlib.transport.TransportStorage;
import com.ixlevio.mowlib.transport.TransportType;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ItemAccessResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.resource.ResourceStack;

/**
 * Shelf handler view binding one {@link TransportType} onto an
 * {@link ItemTransportStorage}, with a single index.
 */
public class TransportShelfHandler<R extends Resource> extends ItemAccessResourceHandler<R>
{
    private final TransportType<R> type;
    private final Item bookItem;

    public TransportShelfHandler(ItemAccess access, TransportType<R> type)
    {
        // One index, whatever layout the underlying storage has.
        super(access, 1);
        this.type = type;
        this.bookItem = access.getResource().getItem();
    }

    private TransportStorage<R> storage(ItemResource bookResource)
    {
        // A resource that is not the captured book item is not opened at all.
        ItemTransportStorage storage = bookResource.is(this.bookItem)
            ? ItemTransportStorage.open(bookResource.toStack(1))
            : null;
        // When opening fails or was skipped, a fresh default stack of the book item is opened
        // instead, so reads fall back to a blank storage.
        if (storage == null)
            storage = ItemTransportStorage.open(new ItemStack(this.bookItem));
        // Reached only when even a plain stack of the book item opens no storage.
        if (storage == null)
            throw new IllegalStateException("Not a storage book: " + this.bookItem);
        return storage.handler(this.type);
    }

    @Override
    protected R getResourceFrom(ItemResource bookResource, int index)
    {
        // Always slot 0 of the type's handler.
        return storage(bookResource).getResource(0);
    }

    protected int getAmountFrom(ItemResource bookResource, int index)
    {
        return storage(bookResource).getAmountAsInt(0);
    }

    protected int getCapacity(int index, R resource)
    {
        // Capacity and validity look at the resource currently in the access.
        return storage(this.itemAccess.getResource()).getCapacityAsInt(0, resource);
    }

    @Override
    public boolean isValid(int index, R resource)
    {
        return storage(this.itemAccess.getResource()).isValid(0, resource);
    }

    protected ItemResource update(ItemResource bookResource, int index, R resource, int amount)
    {
        // A zero or negative amount drops the component entirely rather than storing an empty
        // entry.
        if (amount <= 0)
            return bookResource.without(MowLibDataComponents.TRANSPORT_CONTENTS.get());
        // The new contents hold just this type and one stack, replacing whatever the component
        // held before.
        @SuppressWarnings({"unchecked", "rawtypes"})
        TransportContents<R> contents = new TransportContents(this.type,
            List.of(new ResourceStack<>(resource, amount)));
        return bookResource.with(MowLibDataComponents.TRANSPORT_CONTENTS.get(), contents);
    }
}
