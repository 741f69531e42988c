/*
 * Places blocks taken from the book's pages. A plain right click on a block face picks a page,
 * builds a one-item stack from it, hands that stack to the page's BlockItem to place, and takes
 * one from the page only when the placement used the stack up. Sneaking flips the ActivatableBook
 * flag, in the air or on a block. When the flag is on, the page is drawn at random from those
 * holding block items; otherwise the selected page is used. Mode changes and placement run only on
 * the server, and the tooltip reports the current mode and its keys.
 */
package com.ixlevio.bibliomania.Blocks.BuilderBook;

import com.ixlevio.bibliomania.Blocks.Book.BookItem;
import com.ixlevio.bibliomania.Items.ActivatableBook;
import com.ixlevio.mowlib.paging.PagedContents;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.resource.ResourceStack;

/** The item form of the Builder's Book: a right click on a block face places one block from its pages. */
public class BuilderBookItem extends BookItem implements ActivatableBook {
    public static final String PLACE_BOOK_KEY = "key.mowlib.place";

    public BuilderBookItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public boolean usesActivation(ItemStack stack) {
        return true;
    }

    /** Shows the enchantment glint whenever random mode is on. */
    @Override
    public boolean isFoil(ItemStack stack) {
        return super.isFoil(stack) || ActivatableBook.isActive(stack);
    }

    /** Shift toggles random mode from the air. */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Without sneaking, an air click passes on and does nothing.
        if (!player.isShiftKeyDown()) return InteractionResult.PASS;
        if (!level.isClientSide()) ActivatableBook.toggle(player.getItemInHand(hand), player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        Level level = context.getLevel();
        ItemStack book = context.getItemInHand();
        if (player != null && player.isShiftKeyDown()) {
            // The click belongs to the book itself: flip the mode.
            if (!level.isClientSide()) ActivatableBook.toggle(book, player);
            return InteractionResult.SUCCESS;
        }

        // Both sides pick a page, so an empty book fails on the client too. The client's random
        // choice is never used past this point, because it returns SUCCESS next.
        int page = pageToPlace(book, level);
        if (page < 0) return InteractionResult.FAIL;
        if (!(level instanceof ServerLevel)) return InteractionResult.SUCCESS;

        PagedContents contents = contents(book);
        ResourceStack<ItemResource> onPage = contents.stack(page);
        if (!(onPage.resource().getItem() instanceof BlockItem blockItem)) return InteractionResult.FAIL;

        // Placement works on this temporary one-item copy, so the book's own contents change only
        // through takeOne below.
        ItemStack placing = onPage.resource().toStack(1);
        // BlockPlaceContext needs a BlockHitResult, so one is rebuilt from the use context's click
        // data.
        BlockHitResult hit = new BlockHitResult(context.getClickLocation(), context.getClickedFace(),
                context.getClickedPos(), context.isInside());
        InteractionResult result = blockItem.place(new BlockPlaceContext(level, player, context.getHand(),
                placing, hit));
        // A placement that did nothing returns its own result and leaves the book untouched.
        if (!result.consumesAction()) return result;

        // The page loses an item only if placement emptied the one-item stack; if the stack was
        // left intact, the page keeps its count.
        if (placing.isEmpty()) takeOne(book, page);
        if (player != null) {
            SoundType sound = blockItem.getBlock().defaultBlockState().getSoundType();
            // A null player sends the sound to everyone nearby. For example, a volume of 1.0 stays
            // 1.0 and a pitch of 1.0 becomes 0.8.
            level.playSound(null, context.getClickedPos(), sound.getPlaceSound(), SoundSource.BLOCKS,
                    (sound.getVolume() + 1.0F) / 2.0F, sound.getPitch() * 0.8F);
        }
        return InteractionResult.SUCCESS;
    }

    /** The page to build from: the selected one in static mode, a random block page in random mode. */
    private int pageToPlace(ItemStack book, Level level) {
        PagedContents contents = contents(book);
        if (!ActivatableBook.isActive(book)) {
            int selected = contents.selectedPage();
            return holdsBlock(contents, selected) ? selected : -1;
        }
        // Random mode collects every page holding a block item and picks one uniformly. For
        // example, with pages 0, 3 and 5 eligible, nextInt(3) returning 1 picks page 3.
        List<Integer> pages = new ArrayList<>();
        for (int page = 0; page < contents.pages(); page++) {
            if (holdsBlock(contents, page)) pages.add(page);
        }
        return pages.isEmpty() ? -1 : pages.get(level.getRandom().nextInt(pages.size()));
    }

    /**
     * A page counts only if it is non-empty and holds a BlockItem, so pages with other items are
     * never picked.
     */
    private static boolean holdsBlock(PagedContents contents, int page) {
        ResourceStack<ItemResource> stack = contents.stack(page);
        return !stack.isEmpty() && stack.resource().getItem() instanceof BlockItem;
    }

    /** A placed block is consumed on the page it came from, never rearranged around it. */
    private void takeOne(ItemStack book, int page) {
        PagedContents contents = contents(book);
        ResourceStack<ItemResource> current = contents.stack(page);
        // Works on a copy of the stacks. Padding with empty slots lets set(page) stay in range
        // when the stored list is shorter than the page count.
        List<ResourceStack<ItemResource>> stacks = new ArrayList<>(contents.stacks());
        while (stacks.size() <= page) stacks.add(new ResourceStack<>(ItemResource.EMPTY, 0));
        // A count of 5 becomes 4, while a last item leaves an empty slot rather than a zero-count
        // stack of the block.
        stacks.set(page, current.amount() <= 1
                ? new ResourceStack<>(ItemResource.EMPTY, 0)
                : new ResourceStack<>(current.resource(), current.amount() - 1));
        // Keeps the same page count and current page, so only the one slot changes.
        setContents(book, new PagedContents(contents.pages(), contents.page(), stacks));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, tooltip, flag);
        boolean random = ActivatableBook.isActive(stack);
        // The mode picks the key suffix, random or selected, and the colour.
        tooltip.accept(Component.translatable("tooltip.bibliomania.builder_book."
                        + (random ? "random" : "selected"))
                .withStyle(random ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.GRAY));
        tooltip.accept(Component.translatable("tooltip.bibliomania.builder_book.keys",
                        Component.keybind("key.mowlib.activate"), Component.keybind(PLACE_BOOK_KEY))
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
