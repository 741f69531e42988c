// Replacement of mowlib's IPagedStorageItem, written from the mod's calls.
package com.ixlevio.mowlib.paging;

import com.ixlevio.mowlib.registry.MowLibDataComponents;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.resource.ResourceStack;

/** An item holding paged storage in its PAGED_CONTENTS component. */
public interface IPagedStorageItem extends IPageable {
    default PagedContents contents(ItemStack stack) {
        PagedContents contents = stack.get(MowLibDataComponents.PAGED_CONTENTS.get());
        return contents != null ? contents : PagedContents.empty(defaultPages(stack));
    }

    default void setContents(ItemStack stack, PagedContents contents) {
        stack.set(MowLibDataComponents.PAGED_CONTENTS.get(), contents);
    }

    default int pageCapacity(ItemStack stack) { return 64; }

    default int defaultPages(ItemStack stack) { return 1; }

    default boolean accepts(ItemStack self, ItemResource resource) { return !resource.isEmpty(); }

    default boolean allowsInsert(ItemStack self) { return true; }

    default boolean allowsTakeOut(ItemStack self, int page) { return true; }

    /** Share of the whole capacity in use, 0..1. */
    default float fullness(ItemStack stack) {
        PagedContents contents = contents(stack);
        long room = (long) contents.pages() * pageCapacity(stack);
        return room <= 0 ? 0f : Math.min(1f, contents.totalAmount() / (float) room);
    }

    @Override default int getPageCount(ItemStack stack) { return contents(stack).pages(); }
    @Override default int getPage(ItemStack stack) { return contents(stack).selectedPage(); }

    @Override
    default void setPage(ItemStack stack, int page) {
        PagedContents contents = contents(stack);
        int count = contents.pages();
        setContents(stack, new PagedContents(count, count <= 0 ? 0 : Math.floorMod(page, count), contents.stacks()));
    }

    /**
     * Stores {@code in} (the argument is left unchanged): first on a page holding the same item,
     * then the open page if empty, then the first empty page. Returns how many were accepted.
     */
    default int insert(ItemStack book, ItemStack in, boolean simulate) {
        if (in.isEmpty() || book.getCount() != 1 || !allowsInsert(book)) return 0;
        ItemResource resource = ItemResource.of(in);
        if (!accepts(book, resource)) return 0;
        PagedContents contents = contents(book);
        int target = -1;
        for (int at = 0; at < contents.pages() && target < 0; at++)
            if (contents.stack(at).resource().equals(resource)) target = at;
        if (target < 0 && contents.pages() > 0 && contents.stack(contents.selectedPage()).isEmpty()) target = contents.selectedPage();
        for (int at = 0; at < contents.pages() && target < 0; at++)
            if (contents.stack(at).isEmpty()) target = at;
        if (target < 0) return 0;
        int held = contents.stack(target).amount();
        int moved = Math.min(in.getCount(), pageCapacity(book) - held);
        if (moved <= 0) return 0;
        if (!simulate) {
            List<ResourceStack<ItemResource>> stacks = new ArrayList<>(contents.stacks());
            while (stacks.size() < contents.pages()) stacks.add(new ResourceStack<>(ItemResource.EMPTY, 0));
            stacks.set(target, new ResourceStack<>(resource, held + moved));
            setContents(book, new PagedContents(contents.pages(), contents.page(), stacks));
        }
        return moved;
    }
}
