/*
 * A Mob Book item keeps its captured mobs in the MOB_CONTENTS data component, and every path reads
 * that component settled to the current game time. On a bookcase shelf and in a player's
 * inventory, the settled contents go through MobBookDrops.tick. Due drops are stored in the shelf
 * or given to the player, and the new contents are written back. Entity clicks capture, while
 * inventory and lectern clicks feed, dye, milk, shear or kill through useOn. All of these change
 * the stack only on the server; the client side only plays a sound. Tooltips read settled contents
 * but never write them.
 */
package com.ixlevio.bibliomania.Blocks.MobBook;

import com.ixlevio.bibliomania.Blocks.Bookcase.BookcaseBlockEntity;
import com.ixlevio.bibliomania.Blocks.Bookcase.ShelvedBook;
import com.ixlevio.bibliomania.Items.DataComponentRegistry;
import com.ixlevio.mowlib.keys.IKeyPlaceable;
import com.ixlevio.mowlib.storage.IInventoryUsable;
import com.ixlevio.mowlib.storage.InventoryClick;
import com.ixlevio.mowlib.storage.InventoryClicks;
import com.ixlevio.mowlib.storage.StorageInteractions;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * A Mob Book: mobs of one kind held in the pages. Right-click a mob with the
 * book to capture it.
 */
public class MobBookItem extends BlockItem implements ShelvedBook, IKeyPlaceable, IInventoryUsable {

    /**
     * Shelf tick: settles the book and stores what came due in the shelf. When
     * the shelf cannot store the drops, the slot is paused and the book is left
     * as it was.
     */
    @Override
    public boolean shelfTick(ItemStack stack, ServerLevel level, BookcaseBlockEntity shelf, int slot) {
        // Drops are rolled at the shelf's centre. A null contents means tick found nothing to
        // change (no mob type, or no timer or grow-up change), so the stack is left untouched.
        MobBookDrops.Result result = MobBookDrops.tick(level, settled(stack, level), shelf.center());
        if (result.contents() == null) {
            return false;
        }
        // If the shelf cannot take every drop, the rolled items are dropped and the contents are
        // not written. The drop timer therefore stays due and a fresh roll happens on a later
        // tick.
        if (!shelf.storeAll(result.items())) {
            shelf.pause(slot);
            return false;
        }
        // Contents are written only after the drops were stored, so the timer and the delivered
        // items always advance together.
        setContents(stack, result.contents());
        return true;
    }

    public MobBookItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    /**
     * The contents of the book in {@code stack}, or {@link MobBookContents#EMPTY}
     * when it has none.
     */
    public static MobBookContents contentsOf(ItemStack stack) {
        // The component is absent on a book that has never held a mob, so null maps to EMPTY.
        MobBookContents contents = stack.get(DataComponentRegistry.MOB_CONTENTS.get());
        return contents != null ? contents : MobBookContents.EMPTY;
    }

    /** The book's contents settled to the current game time. */
    private static MobBookContents settled(ItemStack stack, Level level) {
        return contentsOf(stack).settle(level.getGameTime());
    }

    private static void setContents(ItemStack stack, MobBookContents contents) {
        stack.set(DataComponentRegistry.MOB_CONTENTS.get(), contents);
    }

    /**
     * An empty book is refused; one with contents places its block through the normal BlockItem
     * path.
     */
    @Override
    public InteractionResult place(BlockPlaceContext context) {
        // An empty book cannot be placed.
        if (contentsOf(context.getItemInHand()).isEmpty()) {
            return MobBookActions.refusePlacing(context);
        }
        return super.place(context);
    }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        Level level = player.level();
        ItemStack book = player.getItemInHand(hand);
        // The contents come from the item in the given hand, settled first so breeding and growth
        // timers are current before the capture check.
        MobBookContents contents = settled(book, level);

        // Both sides must agree: the target must be capturable at all, and the book must accept
        // this entity type.
        if (MobBookActions.canCapture(target) && contents.canCapture(target.getType())) {
            // Only the server writes the new contents, spawns 10 poof particles at half the
            // target's height and removes the target. The client still returns SUCCESS so the
            // interaction counts on both sides.
            if (level instanceof ServerLevel server) {
                setContents(book, contents.withCaptured(target.getType(), MobAppearance.capture(target)));
                server.sendParticles(ParticleTypes.POOF,
                        target.getX(), target.getY() + target.getBbHeight() / 2, target.getZ(),
                        10, 0.3, 0.3, 0.3, 0.02);
                level.playSound(null, target.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0F, 1.0F);
                target.discard();
            }
            return InteractionResult.SUCCESS;
        }
        player.playSound(SoundEvents.BUNDLE_INSERT_FAIL, 1.0F, 1.0F);
        return InteractionResult.FAIL;
    }

    /**
     * A carried book pays its drops to the player carrying it. Only an unstacked
     * book ticks.
     */
    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, @Nullable EquipmentSlot slot) {
        super.inventoryTick(stack, level, entity, slot);
        // Only a stack of exactly one ticks. The component is set on the whole stack, so a stack
        // of two would pay one book's drops for both.
        if (!(entity instanceof Player player) || stack.getCount() != 1) {
            return;
        }
        // Drops are rolled at the player's position.
        MobBookDrops.Result result = MobBookDrops.tick(level, settled(stack, level), player.position());
        if (result.contents() == null) {
            return;
        }
        // The contents are written first; the items then go to the player one stack at a time.
        setContents(stack, result.contents());
        for (ItemStack drop : result.items()) {
            StorageInteractions.giveToPlayer(player, drop);
        }
    }

    public boolean overrideStackedOnOther(ItemStack self, Slot slot, ClickAction clickAction, Player player) {
        return InventoryClicks.stackedOnOther(this, self, slot, clickAction, player);
    }

    public boolean overrideOtherStackedOnMe(ItemStack self, ItemStack other, Slot slot, ClickAction clickAction, Player player, SlotAccess carriedItem) {
        return InventoryClicks.otherStackedOnMe(this, self, other, slot, clickAction, player, carriedItem);
    }

    public boolean usedWith(ItemStack self, ItemStack other, ClickAction action, Player player, InventoryClick click) {
        return useOn(self, other, action, player);
    }

    public boolean refusesOtherClicks(ItemStack self) {
        return true;
    }

    /** Uses {@code held} on a book on a lectern, trying a primary use and then a secondary one. */
    public static boolean lecternUse(ItemStack book, ItemStack held, Player player) {
        if (held.isEmpty()) {
            return false;
        }
        // The primary use (feed or dye) is tried first, and the secondary one only if that fails,
        // so at most one use happens.
        return useOn(book, held, ClickAction.PRIMARY, player)
                || useOn(book, held, ClickAction.SECONDARY, player);
    }

    /**
     * Applies {@code other} to the book: a primary click feeds or dyes, a
     * secondary click milks, shears or kills. Results go to the player.
     */
    private static boolean useOn(ItemStack self, ItemStack other, ClickAction clickAction, Player player) {
        Level level = player.level();
        // The checks below run in a fixed order and the first that matches wins. Every branch
        // returns true on both sides but changes state only on the server.
        MobBookContents contents = settled(self, level);

        if (clickAction == ClickAction.PRIMARY && MobBookActions.isBreedingFood(level, contents, other)) {
            // At most maxFeed items are eaten. For example, holding 5 food with maxFeed 2 eats 2.
            // When maxFeed is 0, false is returned and no other use is tried.
            int eaten = Math.min(other.getCount(), contents.maxFeed());
            if (eaten <= 0) {
                return false;
            }
            if (level instanceof ServerLevel) {
                setContents(self, contents.withFed(eaten, level.getGameTime()));
                other.consume(eaten, player);
            } else {
                player.playSound(SoundEvents.GENERIC_EAT.value(), 0.6F, 1.0F);
            }
            return true;
        }
        if (clickAction == ClickAction.PRIMARY && MobBookActions.canDye(contents, other)) {
            if (level instanceof ServerLevel) {
                // Dyeing swaps in a dyed appearance and uses up one dye item.
                setContents(self, contents.withAppearance(
                        MobAppearance.dyed(contents.appearance(), MobBookActions.dyeColor(other))));
                other.consume(1, player);
            } else {
                player.playSound(SoundEvents.DYE_USE, 1.0F, 1.0F);
            }
            return true;
        }
        if (clickAction == ClickAction.SECONDARY && MobBookMilking.canMilk(level, contents, other)) {
            if (level instanceof ServerLevel server) {
                // canMilk already found a milking for this vessel, so milkingFor does not return
                // null here. amount gives one vessel per adult, up to the held count: 3 buckets
                // and 5 adults draw 3.
                MobBookMilking.Milking milking = MobBookMilking.milkingFor(contents, other);
                int drawn = MobBookMilking.amount(contents, other);
                for (ItemStack milk : MobBookMilking.milk(server, milking, other, drawn, player, player.blockPosition())) {
                    StorageInteractions.giveToPlayer(player, milk);
                }
                // The milking time is recorded, which starts the wait checked by canMilk and shown
                // as milk_in.
                setContents(self, contents.withMilked(level.getGameTime()));
            }
            return true;
        }
        // Shears kill the mob when it has a shear kill drop, otherwise they shear it.
        if (clickAction == ClickAction.SECONDARY && MobBookActions.isShears(other)
                && MobBookDrops.shearKillFor(contents) != null && contents.adults() > 0) {
            // This branch needs at least one adult. With no adults it falls through, and the plain
            // shearing check below is tried instead. The book takes the contents returned by
            // shearKill, and the shears lose one durability.
            if (level instanceof ServerLevel server) {
                setContents(self, MobBookActions.shearKill(server, contents, player, other, player.position(), true));
                other.hurtAndBreak(1, server, player, it -> {});
            }
            return true;
        }
        if (clickAction == ClickAction.SECONDARY && MobBookActions.isShears(other) && MobBookActions.canShear(level, contents)) {
            if (level instanceof ServerLevel server) {
                for (ItemStack drop : MobBookActions.shear(server, contents, player, other, player.position())) {
                    StorageInteractions.giveToPlayer(player, drop);
                }
                // The shear time is recorded, which drives the regrow wait shown in the tooltip.
                setContents(self, contents.withSheared(level.getGameTime()));
                other.hurtAndBreak(1, server, player, it -> {});
            }
            return true;
        }
        if (clickAction == ClickAction.SECONDARY && MobBookActions.isKillWeapon(other) && contents.adults() > 0 && contents.type().isPresent()) {
            if (level instanceof ServerLevel server) {
                // One mob is asked to be killed, and the number kill reports is what withKilled
                // removes.
                int killed = MobBookActions.kill(server, contents, 1, player, player.position(), true);
                setContents(self, contents.withKilled(killed));
            }
            return true;
        }
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, tooltip, flag);

        Level level = context.level();
        // Without a level, time 0 is used for settling and for every countdown below.
        long now = level != null ? level.getGameTime() : 0L;
        MobBookContents contents = contentsOf(stack).settle(now);
        if (contents.isEmpty() || contents.type().isEmpty()) {
            tooltip.accept(line("empty").withStyle(ChatFormatting.GRAY));
            return;
        }

        tooltip.accept(line("count", contents.type().get().getDescription(), contents.adults())
                .withStyle(ChatFormatting.GRAY));

        if (contents.growing() > 0) {
            tooltip.accept(line("growing", contents.growing(), time(contents.cooldownLeft(now)))
                    .withStyle(ChatFormatting.GREEN));
        }

        // Free breeding room takes the place of the cooldown line: only one of the two is shown.
        int canBreed = contents.maxFeed();
        if (canBreed > 0) {
            tooltip.accept(line("can_breed", canBreed).withStyle(ChatFormatting.YELLOW));
        } else if (contents.onCooldown(now)) {
            tooltip.accept(line("breed_in", time(contents.cooldownLeft(now))).withStyle(ChatFormatting.GRAY));
        }

        DyeColor color = contents.color();
        if (color != null) {
            // The colour name comes from the vanilla dye translation key for that colour.
            tooltip.accept(line("color", Component.translatable("color.minecraft." + color.getName()))
                    .withStyle(ChatFormatting.GRAY));
        }

        if (contents.regrowing(now)) {
            tooltip.accept(line("regrow_in", time(contents.regrowLeft(now))).withStyle(ChatFormatting.GRAY));
        }

        if (contents.milkWaiting(now)) {
            tooltip.accept(line("milk_in", time(contents.milkLeft(now))).withStyle(ChatFormatting.GRAY));
        }

        // A timer of 0 means none is running (MobBookDrops.tick clears it when there are no adults
        // or no interval drop), so no countdown is shown.
        if (contents.nextDrop() > 0L && MobBookDrops.hasDrops(contents)) {
            tooltip.accept(line("drop_in", time(contents.dropLeft(now)))
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    private static MutableComponent line(String key, Object... args) {
        return Component.translatable("tooltip.bibliomania.mob_book." + key, args);
    }

    /** Formats ticks as m:ss, rounding up to whole seconds. */
    private static String time(long ticks) {
        // Adding 19 before dividing rounds up. 21 ticks give 40/20 = 2 s, shown as "0:02"; 1200
        // ticks give 1219/20 = 60 s, shown as "1:00".
        long seconds = (ticks + 19L) / 20L;
        return String.format("%d:%02d", seconds / 60L, seconds % 60L);
    }

    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        // The stored contents are read without settling, so the image shows the adult count as
        // last saved.
        MobBookContents contents = contentsOf(stack);
        if (contents.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(new MobBookTooltip(contents.type().get(), contents.adults()));
    }
}
