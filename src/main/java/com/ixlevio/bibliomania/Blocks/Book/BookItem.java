/*
 * Item form of a book block, storing paged contents in the stack through IPagedStorageItem.
 * Capacity, default page count, accepted items and manual-insert permission all come from the
 * BookBlock this item places, so every stack of one item behaves the same. Acceptance also needs
 * the stack's held filter to allow the resource. Inventory clicks and the tooltip image go to
 * PagedStorageInteractions, main-hand use to HeldFilters, and the reading paper to ReadingPapers.
 * On a shelf, only item transport gets a handler.
 */
package com.ixlevio.bibliomania.Blocks.Book;

import com.ixlevio.bibliomania.Blocks.Bookcase.PagedShelfHandler;
import com.ixlevio.bibliomania.Blocks.Bookcase.ShelvedBook;
import com.ixlevio.bibliomania.Blocks.Library.LibraryPriority;
import com.ixlevio.mowlib.filter.HeldFilters;
import com.ixlevio.mowlib.keys.IKeyPlaceable;
import com.ixlevio.mowlib.paging.IPagedStorageItem;
import com.ixlevio.mowlib.paging.PagedStorageInteractions;
import com.ixlevio.mowlib.reading.ReadingPaper;
import com.ixlevio.mowlib.reading.ReadingPapers;
import com.ixlevio.mowlib.transport.TransportType;
import com.ixlevio.mowlib.transport.TransportTypes;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.resource.Resource;

import org.jetbrains.annotations.Nullable;

public class BookItem extends BlockItem implements IPagedStorageItem, ShelvedBook, IKeyPlaceable {
    @Nullable
    @Override
    public <R extends Resource> ResourceHandler<R> shelfHandler(TransportType<R> type, ItemAccess access) {
        // Any transport type other than items gets null, so a shelved book exposes nothing for
        // fluids or other resources.
        if (type != TransportTypes.ITEMS.get()) return null;
        // The unchecked cast holds because the check above leaves only the item type, whose
        // resource is ItemResource.
        return (ResourceHandler<R>) new PagedShelfHandler(access, this);
    }

    @Override
    public float shelfFullness(ItemStack book) {
        // Shelf display fullness is the same fullness the paged storage reports for this stack.
        return fullness(book);
    }

    public BookItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    /**
     * The cast throws ClassCastException if this item was built for a block that is not a
     * BookBlock.
     */
    private BookBlock book() {
        return (BookBlock) getBlock();
    }

    @Override
    public int pageCapacity(ItemStack stack) {
        return book().pageCapacity();
    }

    public int defaultPages(ItemStack stack) {
        return book().defaultPages();
    }

    @Override
    public boolean accepts(ItemStack self, ItemResource resource) {
        // Both tests must pass: a DeathBookBlock accepts every resource, so there only the stack's
        // filter limits what goes in.
        return book().accepts(resource) && HeldFilters.holderAllows(self, resource);
    }

    /** Whether a player may put items in by hand; decided by the block. */
    @Override
    public boolean allowsInsert(ItemStack self) {
        return book().allowsManualInsert();
    }

    /** Main-hand use is handed to {@link HeldFilters} for filter handling; anything else passes. */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // The stack in the main hand is this book, so its own insert permission is passed on; a
        // null result means HeldFilters did not handle the use.
        InteractionResult result = HeldFilters.useOnHeld(level, player, hand, allowsInsert(player.getMainHandItem()));
        if (result != null) return result;
        return InteractionResult.PASS;
    }

    /** The book's reading paper, with its priority after the name when one is set. */
    @Override
    @Nullable
    public ReadingPaper read(ItemStack stack, Level level, Player player) {
        // Only a positive priority is shown; zero or a negative value adds nothing after the name.
        int priority = LibraryPriority.ofBook(stack);
        List<Component> afterName = priority > 0
                ? List.of(Component.translatable("hud.bibliomania.priority", priority))
                : List.of();
        return ReadingPapers.pagedItem(stack, level, player, afterName, List.of());
    }

    public boolean overrideStackedOnOther(ItemStack self, Slot slot, ClickAction clickAction, Player player) {
        // Returning true tells the inventory the click was consumed here.
        return PagedStorageInteractions.stackedOnOther(this, self, slot, clickAction, player);
    }

    public boolean overrideOtherStackedOnMe(ItemStack self, ItemStack other, Slot slot, ClickAction clickAction,
                                            Player player, SlotAccess carriedItem) {
        return PagedStorageInteractions.otherStackedOnMe(this, self, other, slot, clickAction, player, carriedItem);
    }

    /** No tooltip image for a book that takes no manual insert and holds nothing. */
    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        // A book that allows manual insert always shows the image, even when empty; one that does
        // not shows it only while it holds at least one item.
        if (!allowsInsert(stack) && contents(stack).totalAmount() <= 0) return Optional.empty();
        return PagedStorageInteractions.tooltipImage(this, stack);
    }
}
