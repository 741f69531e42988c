/*
 * Lets a player eat from a breakfast book held in hand: the food on the selected page sets the use
 * duration, animation and sounds, and finishing the use eats it from that page. Ordinary food runs
 * a copy's own finishUsingItem, then one item comes off the page, and any leftover item either
 * takes the emptied page or goes to the player. Cakes are eaten one slice at a time, with the
 * servings left on each page kept in the USES_LEFT list. A page part-way through a cake cannot be
 * taken out. Players with infinite materials eat without using anything up.
 */
package com.ixlevio.bibliomania.Blocks.BreakfastBook;

import com.ixlevio.bibliomania.Blocks.Book.BookItem;
import com.ixlevio.bibliomania.Items.DataComponentRegistry;
import com.ixlevio.mowlib.paging.PagedContents;
import com.ixlevio.mowlib.storage.StorageInteractions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.resource.ResourceStack;

public class BreakfastBookItem extends BookItem
{
    public BreakfastBookItem(Block block, Item.Properties properties)
    {
        super(block, properties);
    }

    /** The food on the open page, or {@link ItemStack#EMPTY} for an empty page or
     *  anything that is not something you can eat. */
    private ItemStack selectedFood(ItemStack book)
    {
        PagedContents contents = contents(book);
        ResourceStack<ItemResource> stack = contents.stack(contents.selectedPage());
        if(stack.isEmpty()) return ItemStack.EMPTY;
        ItemStack food = stack.resource().toStack(1);
        // Anything not edible counts as empty, so such a page cannot be eaten from.
        return BreakfastBookBlock.isEdible(food) ? food : ItemStack.EMPTY;
    }

    private static List<Integer> usesLeft(ItemStack book)
    {
        // A missing component reads as an empty list.
        return book.getOrDefault(DataComponentRegistry.USES_LEFT.get(), List.of());
    }

    /** Servings left on one page; zero means none recorded. */
    public static int usesLeft(ItemStack book, int page)
    {
        List<Integer> list = usesLeft(book);
        // Pages beyond the recorded list read as zero, the same as a cake not yet started.
        return page < list.size() ? list.get(page) : 0;
    }

    private static void setUsesLeft(ItemStack book, int page, int uses)
    {
        // The stored list is copied before editing and padded with zeros; setting page 3 on [5]
        // gives [5, 0, 0, uses].
        List<Integer> list = new ArrayList<>(usesLeft(book));
        while(list.size() <= page) list.add(0);
        list.set(page, uses);
        book.set(DataComponentRegistry.USES_LEFT.get(), list);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand)
    {
        ItemStack food = selectedFood(player.getItemInHand(hand));
        if(food.isEmpty()) return InteractionResult.PASS;

        FoodProperties properties = food.get(DataComponents.FOOD);
        boolean cake = BreakfastBookBlock.usesOf(food) > 0;
        // Eating starts for food with no FOOD component that is not a cake, or whenever canEat
        // allows it; a cake without FOOD passes false, so it starts only when canEat(false) does,
        // while canAlwaysEat food passes true.
        if(properties == null && !cake || player.canEat(properties != null && properties.canAlwaysEat()))
        {
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.FAIL;
    }

    public int getUseDuration(ItemStack book, LivingEntity entity)
    {
        ItemStack food = selectedFood(book);
        if(food.isEmpty()) return 0;
        // Cake slices take a fixed 32 ticks; other food keeps its own duration.
        return BreakfastBookBlock.usesOf(food) > 0 ? 32 : food.getUseDuration(entity);
    }

    public ItemUseAnimation getUseAnimation(ItemStack book)
    {
        ItemStack food = selectedFood(book);
        if(food.isEmpty()) return ItemUseAnimation.NONE;
        return BreakfastBookBlock.usesOf(food) > 0 ? ItemUseAnimation.EAT : food.getUseAnimation();
    }

    public void onUseTick(Level level, LivingEntity entity, ItemStack book, int remainingUseDuration)
    {
        // Sounds play on every fourth remaining tick, and only on the server.
        if(remainingUseDuration % 4 != 0 || level.isClientSide()) return;
        ItemStack food = selectedFood(book);
        Consumable consumable = food.get(DataComponents.CONSUMABLE);
        // Food that is neither consumable nor a cake plays no sound.
        if(consumable == null && BreakfastBookBlock.usesOf(food) == 0) return;
        level.playSound(null, entity.blockPosition(),
            consumable != null ? consumable.sound().value() : SoundEvents.GENERIC_EAT.value(),
            entity.getSoundSource(), 0.5F, 0.9F + level.getRandom().nextFloat() * 0.2F);
    }

    public ItemStack finishUsingItem(ItemStack book, Level level, LivingEntity entity)
    {
        // On the client, or for users that are not players, nothing changes and the book comes
        // back as it was.
        if(!(level instanceof ServerLevel) || !(entity instanceof Player player)) return book;

        ItemStack food = selectedFood(book);
        if(food.isEmpty()) return book;

        int uses = BreakfastBookBlock.usesOf(food);
        if(uses > 0)
        {
            eatSlice(book, player, uses);
            return book;
        }

        boolean stackable = food.getMaxStackSize() > 1;
        // A copy is eaten, so hunger and effects come from the food itself while the page is
        // changed separately below.
        ItemStack remainder = food.copy().finishUsingItem(level, player);
        // Infinite-materials players keep the page as it was.
        if(player.hasInfiniteMaterials()) return book;

        // A remainder identical to the food counts as nothing left over, so only a different item,
        // such as an emptied container, is kept.
        if(remainder.isEmpty() || ItemStack.isSameItemSameComponents(remainder, food))
            remainder = ItemStack.EMPTY;

        // Stackable food may leave more on the page, so its remainder goes to the
        // player; otherwise the remainder takes the emptied page.
        ItemStack kept = remainder;
        boolean emptied = takeOneFromSelected(book, stackable ? ItemStack.EMPTY : kept);
        // The remainder goes to the player when the food is stackable, or when items were still
        // left on the page; a non-stackable last item's remainder sits on the page instead.
        if(!kept.isEmpty() && (stackable || !emptied))
            StorageInteractions.giveToPlayer(player, kept);
        return book;
    }

    private void eatSlice(ItemStack book, Player player, int uses)
    {
        // Each slice gives the block's fixed nutrition and saturation, whatever the cake.
        player.getFoodData().eat(BreakfastBookBlock.SLICE_NUTRITION, BreakfastBookBlock.SLICE_SATURATION);
        player.awardStat(Stats.EAT_CAKE_SLICE);
        player.level().playSound(null, player.blockPosition(), SoundEvents.GENERIC_EAT.value(), player.getSoundSource(), 1F, 1F);

        if(player.hasInfiniteMaterials()) return;

        int page = contents(book).selectedPage();
        int left = usesLeft(book, page);
        // Zero means no cake started, so counting begins at full servings: with 7 servings the
        // first slice stores 6, and the seventh slice, finding 1, takes the cake off the page and
        // resets the entry to 0.
        if(left <= 0) left = uses;
        if(--left <= 0)
        {
            takeOneFromSelected(book, ItemStack.EMPTY);
            setUsesLeft(book, page, 0);
        }
        else setUsesLeft(book, page, left);
    }

    /** Takes one whole item off the selected page, putting leaveBehind on the page
     *  when the last one goes. Returns whether the last one went. */
    private boolean takeOneFromSelected(ItemStack book, ItemStack leaveBehind)
    {
        PagedContents contents = contents(book);
        int page = contents.selectedPage();
        ResourceStack<ItemResource> current = contents.stack(page);
        List<ResourceStack<ItemResource>> stacks = new ArrayList<>(contents.stacks());
        while(stacks.size() <= page) stacks.add(new ResourceStack<>(ItemResource.EMPTY, 0));

        // An amount of one or less counts as the last item.
        boolean emptied = current.amount() <= 1;
        if(!emptied) stacks.set(page, new ResourceStack<>(current.resource(), current.amount() - 1));
        else if(!leaveBehind.isEmpty()) stacks.set(page, new ResourceStack<>(ItemResource.of(leaveBehind), leaveBehind.getCount()));
        else stacks.set(page, new ResourceStack<>(ItemResource.EMPTY, 0));

        // Writes the rebuilt list back with the page count and open page unchanged.
        setContents(book, new PagedContents(contents.pages(), contents.page(), stacks));
        return emptied;
    }

    public boolean allowsTakeOut(ItemStack self, int page)
    {
        // A page with servings recorded, which is a part-eaten cake, cannot be taken out; zero or
        // no entry allows it.
        return usesLeft(self, page) <= 0;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag)
    {
        super.appendHoverText(stack, context, display, tooltip, flag);
        PagedContents contents = contents(stack);
        for(int page = 0; page < contents.pages(); page++)
        {
            ResourceStack<ItemResource> onPage = contents.stack(page);
            if(onPage.isEmpty()) continue;
            ItemStack item = onPage.resource().toStack(1);
            int uses = BreakfastBookBlock.usesOf(item);
            // Only pages holding a cake get a line.
            if(uses == 0) continue;
            int left = usesLeft(stack, page);
            // The page is shown one-based, and servings left fall back to the full count when none
            // are recorded, so a fresh cake on page 0 passes 1, its name, 7 and 7.
            tooltip.accept(Component.translatable("tooltip.bibliomania.breakfast_book.uses",
                page + 1, item.getHoverName(), left > 0 ? left : uses, uses
            ).withStyle(ChatFormatting.GRAY));
        }
    }
}
