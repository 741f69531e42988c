// Replacement of mowlib's CompactingItemHandler, written from the mod's calls.
package com.ixlevio.mowlib.compacting;

import com.ixlevio.mowlib.filter.HeldFilters;
import com.ixlevio.mowlib.registry.MowLibDataComponents;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ItemAccessResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.item.ItemResource;

/**
 * The item handler of a compacting item in an {@link ItemAccess}: index = tier; each tier shows
 * the amount the units make split largest tier first. The item's held filter limits the chains.
 */
public class CompactingItemHandler extends ItemAccessResourceHandler<ItemResource> {
    public CompactingItemHandler(ItemAccess access) {
        super(access, CompactingChains.MAX_TIERS);
    }

    private static CompactingContents contents(ItemResource book) {
        return ICompactingItem.contents(book.toStack(1));
    }

    private static int capacityOf(CompactingContents contents) {
        return contents.isSet() && contents.capacity() > 0 ? contents.capacity() : Compacting.DEFAULT_CAPACITY;
    }

    @Override
    protected ItemResource getResourceFrom(ItemResource book, int index) {
        CompactingContents contents = contents(book);
        return contents.amountAt(index) > 0 ? ItemResource.of(contents.stack(index, 1)) : ItemResource.EMPTY;
    }

    @Override
    protected int getAmountFrom(ItemResource book, int index) {
        return contents(book).amountAt(index);
    }

    @Override
    protected int getCapacity(int index, ItemResource resource) {
        CompactingContents contents = contents(itemAccess.getResource());
        CompactingChains.Chain chain = CompactingChains.chainOf(resource.getItem());
        if (chain == null || index >= chain.tiers().size()) return 0;
        long held = contents.isSet() ? contents.units() : 0;
        return (int) Math.min(Integer.MAX_VALUE, contents.amountAt(index) + Math.max(0, capacityOf(contents) - held) / chain.unitsPer(index));
    }

    @Override
    public boolean isValid(int index, ItemResource resource) {
        ItemStack book = itemAccess.getResource().toStack(1);
        CompactingContents contents = ICompactingItem.contents(book);
        CompactingChains.Chain chain = resource.isEmpty() ? null : CompactingChains.chainOf(resource.getItem());
        return chain != null && chain.tiers().indexOf(resource.getItem()) == index && resource.equals(ItemResource.of(resource.getItem()))
                && (!contents.isSet() || contents.base() == chain.base()) && CompactingChains.filterAllows(HeldFilters.get(book), chain);
    }

    @Override
    protected ItemResource update(ItemResource book, int index, ItemResource resource, int amount) {
        CompactingContents contents = contents(book);
        CompactingChains.Chain chain = CompactingChains.chainOf(resource.getItem());
        if (chain == null) return ItemResource.EMPTY;
        long units = (contents.isSet() ? contents.units() : 0) + (amount - (long) contents.amountAt(index)) * chain.unitsPer(index);
        if (units < 0) return ItemResource.EMPTY;
        if (units == 0) return book.without(MowLibDataComponents.COMPACTING_CONTENTS.get());
        return book.with(MowLibDataComponents.COMPACTING_CONTENTS.get(), new CompactingContents(chain.base(), units,
                contents.isSet() ? contents.page() : index, capacityOf(contents)));
    }
}
