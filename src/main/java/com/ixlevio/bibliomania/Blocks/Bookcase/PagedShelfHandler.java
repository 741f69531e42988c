/*
 * Exposes a paged storage book held in an ItemAccess as a resource handler with one index per
 * page. Reads decode the PagedContents from the given book resource. Writes rebuild the page list
 * and return a copy of the book resource that carries the new PAGED_CONTENTS component. The book's
 * item is captured at construction, so reads and validity checks on a resource that is no longer
 * that item come back empty or refused.
 */
package com.ixlevio.bibliomania.Blocks.Bookcase;

import com.ixlevio.mowlib.paging.IPagedStorageItem;
import com.ixlevio.mowlib.paging.PagedContents;
import com.ixlevio.mowlib.registry.MowLibDataComponents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ItemAccessResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.resource.ResourceStack;

/**
 * Shelf handler view of an {@link IPagedStorageItem}, one index per page.
 */
public class PagedShelfHandler extends ItemAccessResourceHandler<ItemResource>
{
    private final IPagedStorageItem book;
    private final Item bookItem;

    public PagedShelfHandler(ItemAccess access, IPagedStorageItem book)
    {
        // The handler's size is read once here from the page count, so it does not follow later
        // changes to that count.
        super(access, book.contents(access.getResource().toStack(1)).pages());
        this.book = book;
        // Kept so later calls can tell whether the access still holds the same kind of book.
        this.bookItem = access.getResource().getItem();
    }

    private PagedContents contents(ItemResource bookResource)
    {
        return this.book.contents(bookResource.toStack(1));
    }

    @Override
    protected ItemResource getResourceFrom(ItemResource bookResource, int index)
    {
        // If the resource is a different item, the index reads as empty instead of decoding
        // contents from it.
        return bookResource.is(this.bookItem) ? contents(bookResource).stack(index).resource() : ItemResource.EMPTY;
    }

    protected int getAmountFrom(ItemResource bookResource, int index)
    {
        return bookResource.is(this.bookItem) ? contents(bookResource).stack(index).amount() : 0;
    }

    @Override
    protected int getCapacity(int index, ItemResource resource)
    {
        // Every page shares one capacity, taken from the book now in the access; the index and
        // resource play no part.
        return this.book.pageCapacity(this.itemAccess.getResource().toStack(1));
    }

    @Override
    public boolean isValid(int index, ItemResource resource)
    {
        // Checks the live resource in the access, not a passed-in one, and refuses once it is a
        // different item.
        if (!this.itemAccess.getResource().is(this.bookItem))
            return false;
        ItemStack self = this.itemAccess.getResource().toStack(1);
        // Both the book-wide insert switch and the per-resource check must pass.
        return this.book.allowsInsert(self) && this.book.accepts(self, resource);
    }

    @Override
    protected ItemResource update(ItemResource bookResource, int index, ItemResource resource, int amount)
    {
        PagedContents contents = contents(bookResource);
        if (index >= contents.pages())
            return ItemResource.EMPTY;
        List<ResourceStack<ItemResource>> stacks = new ArrayList<>(contents.stacks());
        // The stored list may be shorter than the page count, so it is padded with empty stacks
        // first; with 8 pages and 3 stored stacks, writing page 5 pads to 8 entries before setting
        // it.
        while (stacks.size() < contents.pages())
            stacks.add(new ResourceStack<>(ItemResource.EMPTY, 0));
        // A zero or negative amount clears the page instead of storing a resource with no amount.
        stacks.set(index, amount > 0
            ? new ResourceStack<>(resource, amount)
            : new ResourceStack<>(ItemResource.EMPTY, 0));
        // The page count and open page carry over unchanged; only the stack list differs.
        return bookResource.with(MowLibDataComponents.PAGED_CONTENTS.get(),
            new PagedContents(contents.pages(), contents.page(), stacks));
    }
}
