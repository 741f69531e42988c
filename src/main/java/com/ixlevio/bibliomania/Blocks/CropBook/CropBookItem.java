/*
 * Keeps a crop's whole state in one CropContents data component on the stack and advances it on a
 * timer, either while shelved in a bookcase (shelfTick) or while carried by a player
 * (inventoryTick). Both tick paths share the same schedule logic: arm nextTick one interval out,
 * roll growth when due, harvest when grown and reset the stage to 0. Inventory clicks feed soil,
 * seeds, buckets and bone meal into the same component or pull the top item out. The tooltip reads
 * that component back. Every change builds a new immutable CropContents and writes it back with
 * setContents.
 */
package com.ixlevio.bibliomania.Blocks.CropBook;

import com.ixlevio.bibliomania.Blocks.Bookcase.BookcaseBlockEntity;
import com.ixlevio.bibliomania.Blocks.Bookcase.ShelvedBook;
import com.ixlevio.bibliomania.Items.DataComponentRegistry;
import com.ixlevio.bibliomania.ServerConfig;
import com.ixlevio.mowlib.keys.IKeyPlaceable;
import com.ixlevio.mowlib.storage.IInventoryUsable;
import com.ixlevio.mowlib.storage.InventoryClick;
import com.ixlevio.mowlib.storage.InventoryClicks;
import com.ixlevio.mowlib.storage.StorageInteractions;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * A book holding one soil and at most one seed. The crop grows while the book is shelved
 * (harvest goes into the bookcase) or carried alone by a player (harvest goes to the player).
 */
public class CropBookItem extends BlockItem implements ShelvedBook, IKeyPlaceable, IInventoryUsable
{
    /**
     * Returns true exactly when it rewrote the stack's component, and false when nothing is
     * planted or the roll is not yet due.
     */
    @Override
    public boolean shelfTick(ItemStack stack, ServerLevel level, BookcaseBlockEntity shelf, int slot)
    {
        CropContents crop = contentsOf(stack);
        if (!crop.planted()) {
            return false;
        }
        long now = level.getGameTime();
        int interval = CropBookActions.inventoryInterval(crop);
        // With interval 100 at game time 1000, a nextTick of 0 or of 5000 both become 1100, so a
        // schedule further than one interval ahead is pulled back rather than waited out.
        if (crop.nextTick() == 0L || crop.nextTick() > now + interval) {
            // not yet scheduled, or scheduled too far ahead: arm one interval out without a growth roll
            setContents(stack, crop.withNextTick(now + interval));
            return true;
        }
        if (now < crop.nextTick()) {
            return false; // not due yet
        }
        // tryGrow yields null when no growth happens, but the schedule still moves one interval
        // forward, so a failed roll costs a full interval.
        CropContents grown = CropBookActions.tryGrow(crop, level.getRandom());
        CropContents next = (grown != null ? grown : crop).withNextTick(now + interval);
        if (next.grown()) {
            // The stage resets only if the bookcase accepted every stack. Otherwise the book keeps
            // its grown stage and the slot is paused, so the crop stays ripe until a later attempt
            // succeeds.
            if (shelf.storeAll(CropBookActions.harvest(level, next, shelf.getBlockPos(), ItemStack.EMPTY, null))) {
                next = next.withStage(0);
            } else {
                shelf.pause(slot); // no room for the harvest
            }
        }
        setContents(stack, next);
        return true;
    }

    public CropBookItem(Block block, Item.Properties properties)
    {
        super(block, properties);
    }

    /** @return this book's crop; an empty crop if it is fresh. */
    public static CropContents contentsOf(ItemStack stack)
    {
        CropContents crop = stack.get(DataComponentRegistry.CROP_CONTENTS.get());
        return crop != null ? crop : CropContents.EMPTY;
    }

    public static void setContents(ItemStack stack, CropContents crop)
    {
        // The record is immutable, so any change to a book must be written back through here or it
        // is lost.
        stack.set(DataComponentRegistry.CROP_CONTENTS.get(), crop);
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, @Nullable EquipmentSlot slot)
    {
        super.inventoryTick(stack, level, entity, slot);
        if (!(entity instanceof Player player)) return;
        // Stacked books share one component, so growing a stack would change every book in it at
        // once.
        if (stack.getCount() != 1) return; // only a single book grows while carried
        CropContents crop = contentsOf(stack);
        if (!crop.planted()) return;
        long now = level.getGameTime();
        int interval = CropBookActions.inventoryInterval(crop);
        // Same arm-then-roll schedule as shelfTick, but arming returns without writing anything
        // else.
        if (crop.nextTick() == 0L || crop.nextTick() > now + interval) {
            setContents(stack, crop.withNextTick(now + interval)); // arm the first interval
            return;
        }
        if (now < crop.nextTick()) return;
        CropContents grown = CropBookActions.tryGrow(crop, level.getRandom());
        CropContents next = (grown != null ? grown : crop).withNextTick(now + interval);
        if (next.grown()) {
            // The harvest is rolled at the player's position with the player passed in, and the
            // stage resets unconditionally because giveToPlayer offers no failure result here.
            for (ItemStack drop : CropBookActions.harvest(level, next, player.blockPosition(), ItemStack.EMPTY,
                    player)) {
                StorageInteractions.giveToPlayer(player, drop);
            }
            next = next.withStage(0);
        }
        setContents(stack, next);
    }

    @Override
    public boolean overrideStackedOnOther(ItemStack stack, Slot slot, ClickAction clickAction, Player player)
    {
        // Both click overrides hand the click to the shared InventoryClicks helper along with this
        // item.
        return InventoryClicks.stackedOnOther(this, stack, slot, clickAction, player);
    }

    @Override
    public boolean overrideOtherStackedOnMe(ItemStack stack, ItemStack other, Slot slot,
                                            ClickAction clickAction, Player player, SlotAccess carriedItem)
    {
        return InventoryClicks.otherStackedOnMe(this, stack, other, slot, clickAction, player, carriedItem);
    }

    /**
     * Right-click with an empty cursor removes the top item. Left-click with an item tries a
     * bucket, then bone meal, then planting, in that order. The book and the other stack change
     * only on the server, while sounds play on both sides. Returning true claims the click.
     */
    public boolean usedWith(ItemStack stack, ItemStack other, ClickAction clickAction, Player player, InventoryClick click)
    {
        CropContents crop = contentsOf(stack);
        boolean server = !player.level().isClientSide();

        if (clickAction == ClickAction.SECONDARY && other.isEmpty())
        {
            // topItem and withoutTop both work on the seed first, and on the soil only once the
            // seed is gone.
            ItemStack top = CropBookActions.topItem(crop);
            if (top.isEmpty()) return false;
            if (server)
            {
                setContents(stack, crop.withoutTop());
                click.giveTaken(top, player);
            }
            player.playSound(SoundEvents.BUNDLE_REMOVE_ONE, 0.8f, 1.0f);
            return true;
        }

        if (clickAction == ClickAction.PRIMARY && !other.isEmpty())
        {
            // buckets water or drain the soil
            CropContents watered = CropBookActions.useBucket(crop, other);
            if (watered != null)
            {
                if (server)
                {
                    setContents(stack, watered);
                    // Exactly one bucket is swapped for whatever bucketAfter returns for it.
                    click.exchangeOne(other, CropBookActions.bucketAfter(other), player);
                }
                // The sound follows the result: soil that ends up watered plays the emptying
                // sound, and drained soil plays the filling sound.
                player.playSound(watered.water() ? SoundEvents.BUCKET_EMPTY : SoundEvents.BUCKET_FILL, 0.8f, 1.0f);
                return true;
            }
            if (CropBookActions.isBoneMeal(other)) return boneMeal(stack, other, player);
            CropContents planted = CropBookActions.insert(crop, other);
            if (planted == null)
            {
                // only a cursor click claims a rejected item
                if (click.kind() != InventoryClick.Kind.CURSOR) return false;
                player.playSound(SoundEvents.BUNDLE_INSERT_FAIL, 1.0f, 1.0f);
                return true;
            }
            if (server)
            {
                setContents(stack, planted);
                // Each accepted click plants or adds a single item, however large the held stack
                // is.
                other.shrink(1);
            }
            player.playSound(SoundEvents.CROP_PLANTED, 0.8f, 1.0f);
            return true;
        }
        return false;
    }

    /**
     * Always returns true, so a bone meal click is claimed even when it does nothing.
     */
    private static boolean boneMeal(ItemStack book, ItemStack boneMeal, Player player)
    {
        CropBookActions.BoneMeal result = CropBookActions.boneMeal(contentsOf(book), player.getRandom());
        // A null result means bone meal cannot act on this crop. Only the fail sound plays and no
        // bone meal is used.
        if (result == null)
        {
            player.playSound(SoundEvents.BUNDLE_INSERT_FAIL, 1.0f, 1.0f);
            return true;
        }
        if (player.level() instanceof ServerLevel level)
        {
            CropContents next = result.contents();
            for (ItemStack drop : result.drops())
            {
                StorageInteractions.giveToPlayer(player, drop);
            }
            // Bone meal that brings the crop to its last stage harvests it at once into the
            // player's inventory, matching the carried-growth path.
            if (next.grown())
            {
                for (ItemStack drop : CropBookActions.harvest(level, next, player.blockPosition(), ItemStack.EMPTY,
                        player))
                {
                    StorageInteractions.giveToPlayer(player, drop);
                }
                next = next.withStage(0);
            }
            setContents(book, next);
            boneMeal.shrink(1);
        }
        player.playSound(SoundEvents.BONE_MEAL_USE, 0.8f, 1.0f);
        return true;
    }

    // ── Tooltip ──

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag)
    {
        super.appendHoverText(stack, context, display, tooltip, flag);
        CropContents crop = contentsOf(stack);
        // The yields and boosts recorded
        if (crop.yields() > 0) tooltip.accept(line("yields", crop.yields(), Math.round(crop.yields() * ServerConfig.cropYieldPercent())).withStyle(ChatFormatting.LIGHT_PURPLE));
        if (crop.boosts() > 0) tooltip.accept(line("boosts", crop.boosts(), Math.round(crop.boosts() * ServerConfig.cropBoostPercent())).withStyle(ChatFormatting.LIGHT_PURPLE));
        if (crop.soil().isEmpty())
        {
            tooltip.accept(line("no_soil").withStyle(ChatFormatting.GRAY));
            return;
        }
        tooltip.accept(line("soil", crop.soil().get().getName()).withStyle(ChatFormatting.GRAY));
        if (crop.water())
            tooltip.accept(line("water").withStyle(ChatFormatting.AQUA));
        CropProfile profile = crop.profile();
        if (profile == null)
        {
            tooltip.accept(line("no_seed").withStyle(ChatFormatting.GRAY));
            return;
        }
        // Stages are stored from 0, so the display adds 1. Stage 0 of maxStage 7 reads 1 of 8.
        tooltip.accept(line("crop", new ItemStack(profile.seed()).getHoverName(), crop.stage() + 1, profile.maxStage() + 1)
                .withStyle(ChatFormatting.GREEN));
        // growChance is a fraction, shown as a whole percent: 0.345 shows as 35.
        tooltip.accept(line("chance", Math.round(CropBookActions.growChance(crop) * 100f))
                .withStyle(ChatFormatting.DARK_GRAY));
        // Only the first matching status is shown. A dead form with dry soil outranks needing
        // water, and the countdown appears only for a live, unripe crop with a schedule and a
        // level.
        if (profile.dead() != null && !crop.water())
            tooltip.accept(line("dead").withStyle(ChatFormatting.GOLD));
        else if (CropBookActions.needsWater(crop))
            tooltip.accept(line("needs_water").withStyle(ChatFormatting.RED));
        else if (profile.flower())
            tooltip.accept(line("flower").withStyle(ChatFormatting.GOLD));
        else if (crop.grown())
            tooltip.accept(line("ripe").withStyle(ChatFormatting.GOLD));
        else if (crop.nextTick() > 0L && context.level() != null)
        {
            // remaining ticks, rounded up to whole seconds
            long seconds = (Math.max(0L, crop.nextTick() - context.level().getGameTime()) + 19L) / 20L;
            // With 1234 ticks left, the rounding gives 62 seconds, shown as 1:02.
            tooltip.accept(line("next", String.format("%d:%02d", seconds / 60, seconds % 60))
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    private static MutableComponent line(String name, Object... args)
    {
        // Every tooltip line uses a translation key under the crop_book prefix, with args filling
        // the placeholders.
        return Component.translatable("tooltip.bibliomania.crop_book." + name, args);
    }
}
