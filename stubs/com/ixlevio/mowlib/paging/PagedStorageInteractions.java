// Replacement of mowlib's PagedStorageInteractions, written from the mod's calls.
package com.ixlevio.mowlib.paging;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.resource.ResourceStack;

/**
 * Bundle-like inventory clicks of paged storage items: a primary click with a stack on the other
 * side stores it; a secondary click onto an empty other side takes one stack out of the book.
 */
public final class PagedStorageInteractions {
    private PagedStorageInteractions() {}

    /** The book is on the cursor and was clicked onto {@code slot}. */
    public static boolean stackedOnOther(IPagedStorageItem item, ItemStack self, Slot slot, ClickAction action, Player player) {
        if (self.getCount() != 1) return false;
        ItemStack other = slot.getItem();
        if (action == ClickAction.PRIMARY && !other.isEmpty()) {
            int moved = item.insert(self, other, false);
            if (moved <= 0) return false;
            other.shrink(moved);
            slot.setChanged();
            player.playSound(SoundEvents.BUNDLE_INSERT, 0.8F, 1.0F);
            return true;
        }
        if (action == ClickAction.SECONDARY && other.isEmpty()) {
            ItemStack taken = takeOut(item, self);
            if (taken.isEmpty()) return false;
            slot.set(taken);
            slot.setChanged();
            player.playSound(SoundEvents.BUNDLE_REMOVE_ONE, 0.8F, 1.0F);
            return true;
        }
        return false;
    }

    /** The book sits in {@code slot} and was clicked with {@code other} on the cursor. */
    public static boolean otherStackedOnMe(IPagedStorageItem item, ItemStack self, ItemStack other, Slot slot,
                                           ClickAction action, Player player, SlotAccess carried) {
        if (self.getCount() != 1) return false;
        if (action == ClickAction.PRIMARY && !other.isEmpty()) {
            int moved = item.insert(self, other, false);
            if (moved <= 0) return false;
            other.shrink(moved);
            player.playSound(SoundEvents.BUNDLE_INSERT, 0.8F, 1.0F);
            return true;
        }
        if (action == ClickAction.SECONDARY && other.isEmpty()) {
            ItemStack taken = takeOut(item, self);
            if (taken.isEmpty()) return false;
            carried.set(taken);
            player.playSound(SoundEvents.BUNDLE_REMOVE_ONE, 0.8F, 1.0F);
            return true;
        }
        return false;
    }

    public static Optional<TooltipComponent> tooltipImage(IPagedStorageItem item, ItemStack stack) {
        return Optional.of(new PagedTooltip(item.contents(stack), item.pageCapacity(stack)));
    }

    /** One stack from the open page, or else from the first page that may be taken out. */
    private static ItemStack takeOut(IPagedStorageItem item, ItemStack book) {
        PagedContents contents = item.contents(book);
        int from = -1;
        if (!contents.stack(contents.selectedPage()).isEmpty() && item.allowsTakeOut(book, contents.selectedPage()))
            from = contents.selectedPage();
        for (int at = 0; at < contents.pages() && from < 0; at++)
            if (!contents.stack(at).isEmpty() && item.allowsTakeOut(book, at)) from = at;
        if (from < 0) return ItemStack.EMPTY;
        ResourceStack<ItemResource> stack = contents.stack(from);
        int count = Math.min(stack.amount(), stack.resource().toStack(1).getMaxStackSize());
        List<ResourceStack<ItemResource>> stacks = new ArrayList<>(contents.stacks());
        stacks.set(from, count < stack.amount() ? new ResourceStack<>(stack.resource(), stack.amount() - count)
                : new ResourceStack<>(ItemResource.EMPTY, 0));
        item.setContents(book, new PagedContents(contents.pages(), contents.page(), stacks));
        return stack.resource().toStack(count);
    }
}
