/*
 * A placeable book item that keeps compacting storage on its stack and reads it through
 * ICompactingItem.contents. A main-hand use first offers the stack to HeldFilters and otherwise
 * falls back to normal block-item use. On a shelf, only item transport gets a
 * CompactingItemHandler over the given access. Paging and the tooltip both read the same stored
 * contents, and a page change is written back to the stack only when contents are set.
 */
package com.ixlevio.bibliomania.Blocks.CompactingBook;

import com.ixlevio.bibliomania.Blocks.Bookcase.ShelvedBook;
import com.ixlevio.mowlib.compacting.Compacting;
import com.ixlevio.mowlib.compacting.CompactingContents;
import com.ixlevio.mowlib.compacting.CompactingItemHandler;
import com.ixlevio.mowlib.compacting.ICompactingItem;
import com.ixlevio.mowlib.filter.HeldFilters;
import com.ixlevio.mowlib.keys.IKeyPlaceable;
import com.ixlevio.mowlib.paging.IPageable;
import com.ixlevio.mowlib.transport.TransportType;
import com.ixlevio.mowlib.transport.TransportTypes;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.resource.Resource;

import org.jetbrains.annotations.Nullable;

/**
 * A book item with compacting storage, shown page by page. On a shelf it exposes its contents as an item handler.
 */
public class CompactingBookItem extends BlockItem implements ShelvedBook, IPageable, IKeyPlaceable, ICompactingItem {

    /**
     * The capacity passed to the compacting tooltip.
     */
    public static final int CAPACITY = 1024;

    public CompactingBookItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    public static CompactingContents contentsOf(ItemStack stack) {
        return ICompactingItem.contents(stack);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Only the main hand interacts.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // A null result means HeldFilters did not handle the use. Any other result ends the
        // interaction before placement is tried.
        InteractionResult interaction = HeldFilters.useOnHeld(level, player, hand, true);
        if (interaction != null) return interaction;
        return super.use(level, player, hand);
    }

    @Override
    @Nullable
    public <R extends Resource> ResourceHandler<R> shelfHandler(TransportType<R> type, ItemAccess access) {
        // The unchecked cast holds only because the type is the item transport type. Every other
        // transport type gets null, so the shelf exposes nothing for it.
        return type == TransportTypes.ITEMS.get() ? (ResourceHandler<R>) new CompactingItemHandler(access) : null;
    }

    @Override
    public float shelfFullness(ItemStack book) {
        return contentsOf(book).fullness();
    }

    @Override
    public int getPageCount(ItemStack stack) {
        // At least one page is always reported, so an empty book has 1 page, while contents of
        // size 3 give 3.
        return Math.max(1, contentsOf(stack).size());
    }

    public int getPage(ItemStack stack) {
        return contentsOf(stack).page();
    }

    @Override
    public void setPage(ItemStack stack, int page) {
        CompactingContents contents = contentsOf(stack);
        // Unset contents are not written back. A page change on a fresh book is dropped, and
        // getPage keeps returning what the unset contents report.
        if (contents.isSet()) ICompactingItem.setContents(stack, contents.withPage(page));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, lines, flag);
        CompactingContents contents = contentsOf(stack);
        // The filter line, when a filter is held, comes before the compacting lines.
        ItemStack held = HeldFilters.get(stack);
        if (!held.isEmpty()) {
            lines.accept(Component.translatable("hud.bibliomania.book_filter", held.getHoverName())
                    .withStyle(ChatFormatting.GRAY));
        }
        Compacting.tooltip(contents, CAPACITY, lines);
    }
}
