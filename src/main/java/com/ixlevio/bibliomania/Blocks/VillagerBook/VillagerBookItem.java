/*
 * The item keeps one captured villager or wandering trader in a VillagerContents data component on
 * the stack. Every handler reads that component through getContents and writes a new immutable
 * value back through setContents. Right-clicking a trader with an empty book captures it and
 * removes the entity, and right-clicking a profession block rewrites a stored villager's
 * profession. Inventory clicks go through InventoryClicks to usedWith, which buys the offer on the
 * current page or applies an upgrade. Restocks fire from inventoryTick and shelfTick once game
 * time reaches restockAt, and the tooltip and reading paper render the same contents.
 */
package com.ixlevio.bibliomania.Blocks.VillagerBook;

import com.ixlevio.bibliomania.Blocks.Bookcase.BookcaseBlockEntity;
import com.ixlevio.bibliomania.Blocks.Bookcase.ShelvedBook;
import com.ixlevio.bibliomania.Blocks.MobBook.MobBookActions;
import com.ixlevio.bibliomania.Items.DataComponentRegistry;
import com.ixlevio.bibliomania.ServerConfig;
import com.ixlevio.mowlib.keys.IKeyPlaceable;
import com.ixlevio.mowlib.paging.IPageable;
import com.ixlevio.mowlib.reading.ReadingPaper;
import com.ixlevio.mowlib.reading.ReadingPapers;
import com.ixlevio.mowlib.storage.IInventoryUsable;
import com.ixlevio.mowlib.storage.InventoryClick;
import com.ixlevio.mowlib.storage.InventoryClicks;
import com.ixlevio.mowlib.storage.StorageInteractions;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.jetbrains.annotations.Nullable;

@EventBusSubscriber(modid = "bibliomania")
public class VillagerBookItem extends BlockItem implements IPageable, ShelvedBook, IKeyPlaceable, IInventoryUsable {

    /**
     * Restocks the stored villager's offers when its restock timer comes due while the book
     * sits on a shelf.
     */
    @Override
    public boolean shelfTick(ItemStack stack, ServerLevel level, BookcaseBlockEntity shelf, int slot) {
        VillagerContents contents = getContents(stack);
        // A restockAt of zero means nothing is scheduled; otherwise the restock waits until game
        // time reaches it, so restockAt 24000 fires on tick 24000 or any later tick. The method
        // returns true only when the contents were replaced.
        if (contents.restockAt() == 0L || level.getGameTime() < contents.restockAt())
            return false;
        setContents(stack, VillagerBookActions.restock(contents));
        return true;
    }

    public VillagerBookItem(Block block, Properties props) {
        super(block, props);
    }

    public static VillagerContents getContents(ItemStack stack) {
        // A stack without the component falls back to the shared EMPTY value, so callers never
        // handle null contents.
        VillagerContents contents = stack.get(DataComponentRegistry.VILLAGER_CONTENTS.get());
        return contents != null ? contents : VillagerContents.EMPTY;
    }

    public static void setContents(ItemStack stack, VillagerContents contents) {
        // VillagerContents is an immutable record whose with-methods build new values, so each
        // change takes effect only once it is written back here.
        stack.set(DataComponentRegistry.VILLAGER_CONTENTS.get(), contents);
    }

    // --- Paging: one page per offer ---

    @Override
    public int getPageCount(ItemStack stack) {
        // pageCount is at least 1 even with no offers, so the modulo in getPage never divides by
        // zero.
        return getContents(stack).pageCount();
    }

    @Override
    public int getPage(ItemStack stack) {
        // floorMod wraps any stored page into range, including negative ones: page -1 with 3
        // offers gives 2, and page 4 with 3 offers gives 1.
        return Math.floorMod(getContents(stack).page(), getPageCount(stack));
    }

    @Override
    public void setPage(ItemStack stack, int page) {
        // The empty state has no pages; the stored page stays where it was.
        VillagerContents contents = getContents(stack);
        // withPage wraps the requested page with floorMod as well, so paging past the last offer
        // returns to the first.
        if (contents.hasVillager())
            setContents(stack, contents.withPage(page));
    }

    // --- Capturing ---

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        ItemStack stack = event.getItemStack();
        // Returning before the cancel leaves interactions with other items untouched.
        if (!(stack.getItem() instanceof VillagerBookItem))
            return;

        Entity target = event.getTarget();
        // Other entities keep their normal interaction.
        if (!(target instanceof Villager) && !(target instanceof WanderingTrader))
            return;

        Player player = event.getEntity();
        // Always consume the interaction when villagers are involved, so the trade GUI
        // cannot open while a book is in hand.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        // One trader per book.
        if (getContents(stack).hasVillager() || !VillagerBookActions.canCapture(target)) {
            player.playSound(SoundEvents.BUNDLE_INSERT_FAIL, 1f, 1f);
            return;
        }

        Level level = event.getLevel();
        // The cancel above runs on both sides, so the client never opens the trade screen, but the
        // capture itself runs only on the server.
        if (!(level instanceof ServerLevel serverLevel))
            return;

        // Wandering traders go through their own capture overload, which the cast makes safe
        // because the earlier check allows only these two types.
        VillagerContents captured = target instanceof Villager villager
                ? VillagerBookActions.capture(getContents(stack), villager)
                : VillagerBookActions.capture(getContents(stack), (WanderingTrader) target);
        // A null capture leaves the book and the entity unchanged, although the interaction stays
        // cancelled.
        if (captured == null)
            return;

        setContents(stack, captured);
        serverLevel.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                target.getX(), target.getY() + 1, target.getZ(),
                10, 0.3, 0.5, 0.3, 0);
        serverLevel.playSound(null, target.blockPosition(), SoundEvents.VILLAGER_CELEBRATE, SoundSource.PLAYERS, 1f, 1f);
        // The entity is removed only after its data is stored in the book, so the trader lives on
        // in the stack.
        target.discard();
    }

    // --- Placing ---

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        // An empty book refuses placing through MobBookActions, so only a filled book puts down
        // its block.
        if (!getContents(context.getItemInHand()).hasVillager())
            return MobBookActions.refusePlacing(context);
        return super.place(context);
    }

    /**
     * Changing a villager's profession: right-clicking a block that belongs to a profession
     * writes that profession into the book.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        ItemStack stack = event.getItemStack();
        if (!(stack.getItem() instanceof VillagerBookItem))
            return;

        VillagerContents contents = getContents(stack);
        // Empty books and wandering traders return here before any cancel, so the clicked block
        // keeps its normal use.
        if (!contents.hasVillager() || contents.wandering())
            return;

        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        Optional<Holder<VillagerProfession>> profession = VillagerBookActions.professionFor(state);
        // Blocks with no profession return before the cancel as well, so only profession blocks
        // are intercepted.
        if (profession.isEmpty())
            return;

        // Keep the block's own interaction from running.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        // Both sides cancel before this server check, so the client does not run the block's use
        // either.
        if (!(level instanceof ServerLevel serverLevel))
            return;

        VillagerContents changed = VillagerBookActions.setProfession(serverLevel, contents, profession.get(), state.getBlock());
        // A null result leaves the book unchanged, but the block interaction stays cancelled.
        if (changed == null)
            return;

        setContents(stack, changed);
        serverLevel.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5,
                10, 0.3, 0.2, 0.3, 0);
        serverLevel.playSound(null, pos, SoundEvents.VILLAGER_WORK_LIBRARIAN, SoundSource.PLAYERS, 1f, 1f);
    }

    // --- Ticking ---

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, @Nullable EquipmentSlot slot) {
        super.inventoryTick(stack, level, entity, slot);

        VillagerContents contents = getContents(stack);
        // The due check matches shelfTick: nothing happens while restockAt is zero or still ahead
        // of game time.
        if (contents.restockAt() == 0L || level.getGameTime() < contents.restockAt())
            return;

        setContents(stack, VillagerBookActions.restock(contents));
        // The bell plays at the holding entity's position as a signal that the offers were
        // refreshed.
        level.playSound(null, entity.blockPosition(), SoundEvents.BELL_BLOCK, SoundSource.PLAYERS, 0.6f, 1f);
    }

    // --- Trading ---

    @Override
    public boolean overrideStackedOnOther(ItemStack stack, Slot slot, ClickAction action, Player player) {
        // Both overrides pass this item as the IInventoryUsable handler together with the click
        // details.
        return InventoryClicks.stackedOnOther(this, stack, slot, action, player);
    }

    @Override
    public boolean overrideOtherStackedOnMe(ItemStack book, ItemStack offered, Slot slot, ClickAction action,
                                            Player player, SlotAccess carriedAccess) {
        return InventoryClicks.otherStackedOnMe(this, book, offered, slot, action, player, carriedAccess);
    }

    /**
     * Inventory use of the book:
     *  - secondary click with nothing on the other stack buys the current offer;
     *  - primary click with an upgrade item applies it;
     *  - primary click with a price item buys the current offer.
     */
    @Override
    public boolean usedWith(ItemStack book, ItemStack cursor, ClickAction action, Player player, InventoryClick click) {
        VillagerContents contents = getContents(book);
        // A secondary click with an empty cursor buys from a filled book; an empty book falls
        // through to the checks below.
        if (action == ClickAction.SECONDARY && cursor.isEmpty() && contents.hasVillager()) {
            // The trade runs only on the server, while returning true on both sides consumes the
            // click everywhere.
            if (player.level() instanceof ServerLevel level) {
                ItemStack collected = buy(book, player, level, ItemStack.EMPTY);
                if (!collected.isEmpty())
                    click.giveTaken(collected, player);
            }
            return true;
        }

        // Every other secondary click and any primary click with an empty cursor return false, so
        // normal slot handling applies.
        if (action != ClickAction.PRIMARY || cursor.isEmpty())
            return false;

        // Upgrades are checked before prices, so an item that qualifies as both is applied as an
        // upgrade.
        if (VillagerBookActions.isUpgrade(cursor))
            return upgrade(book, cursor, player);

        if (VillagerBookActions.isPrice(contents, cursor)) {
            if (player.level() instanceof ServerLevel level) {
                // Only a stack held on the cursor is handed to the trade.
                ItemStack fromCursor = click.kind() == InventoryClick.Kind.CURSOR ? cursor : ItemStack.EMPTY;
                // For a non-cursor click the trade gets EMPTY instead of the clicked stack.
                ItemStack collected = buy(book, player, level, fromCursor);
                if (!collected.isEmpty())
                    StorageInteractions.giveToPlayer(player, collected);
            }
            return true;
        }

        return false;
    }

    /**
     * Runs the current trade, plays the villager's answer, and returns what was bought
     * (empty when the trade was refused).
     */
    private static ItemStack buy(ItemStack book, Player player, ServerLevel level, ItemStack cursor) {
        // A null trade means the trade was refused, and the same null check picks the yes or no
        // sound.
        VillagerBookActions.Trade trade = VillagerBookActions.trade(level, player, getContents(book), cursor);
        level.playSound(null, player.blockPosition(),
                trade != null ? SoundEvents.VILLAGER_YES : SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 0.6f, 1f);
        if (trade == null)
            return ItemStack.EMPTY;
        // The updated contents are written before the bought stack is returned, so the trade's
        // effect on the offers is kept even if the caller drops the result.
        setContents(book, trade.contents());
        return trade.result();
    }

    /** Applies an upgrade item to the book, using up one of it. */
    private static boolean upgrade(ItemStack book, ItemStack upgrade, Player player) {
        VillagerContents upgraded = VillagerBookActions.applyUpgrade(getContents(book), upgrade);
        if (upgraded == null) {
            // Not applicable: the click is still consumed.
            player.playSound(SoundEvents.BUNDLE_INSERT_FAIL, 1f, 1f);
            return true;
        }
        // Only the server writes the contents and uses up the item, and the client just plays the
        // sound.
        if (!player.level().isClientSide()) {
            setContents(book, upgraded);
            // Exactly one item leaves the stack per applied upgrade, so a stack of five upgrades
            // needs five clicks.
            upgrade.shrink(1);
        }
        player.playSound(SoundEvents.VILLAGER_CELEBRATE, 0.6f, 1f);
        return true;
    }

    // --- Appearance ---

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> consumer, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, consumer, flag);
        VillagerContents contents = getContents(stack);
        // An empty book shows only the empty line, with no restock, upgrade or offer lines.
        if (contents.villager().isEmpty()) {
            consumer.accept(line("empty").withStyle(ChatFormatting.GRAY));
            return;
        }

        VillagerData villager = contents.villager().get();
        if (contents.wandering()) {
            consumer.accept(Component.empty().append(EntityType.WANDERING_TRADER.getDescription())
                    .withStyle(ChatFormatting.GREEN));
        } else if (villager.level() >= VillagerBookActions.MAX_LEVEL) {
            consumer.accept(line("villager_max", villager.profession().value().name(),
                    VillagerBookActions.levelName(villager.level())).withStyle(ChatFormatting.GREEN));
        } else {
            consumer.accept(line("villager", villager.profession().value().name(),
                    VillagerBookActions.levelName(villager.level()),
                    VillagerBookActions.percentToNextLevel(villager.level(), contents.xp())).withStyle(ChatFormatting.GREEN));
        }

        // Time until the next restock, rounded up to whole seconds.
        if (contents.restockAt() > 0L && context.level() != null) {
            // An overdue restock clamps to zero ticks instead of showing a negative time.
            long ticksLeft = Math.max(0L, contents.restockAt() - context.level().getGameTime());
            // Adding 19 before dividing by 20 rounds up: 21 ticks give 2 seconds, 20 ticks give 1,
            // and 0 ticks give 0.
            long seconds = (ticksLeft + 19L) / 20L;
            // Seconds are shown as minutes and two-digit seconds, so 125 seconds reads "2:05".
            consumer.accept(line("restock", String.format("%d:%02d", seconds / 60, seconds % 60))
                    .withStyle(ChatFormatting.GRAY));
        }

        // The upgrade line appears once either count is above zero and shows discounts against the
        // configured maximum.
        if (contents.discounts() > 0 || contents.speedUps() > 0)
            consumer.accept(line("upgrades", contents.discounts(), ServerConfig.villagerMaxDiscounts(),
                    contents.speedUps()).withStyle(ChatFormatting.LIGHT_PURPLE));

        if (contents.offers().isEmpty())
            return;

        consumer.accept(line("inventory_hint").withStyle(ChatFormatting.DARK_GRAY));
        for (int index = 0; index < contents.offers().size(); index++) {
            MerchantOffer offer = contents.offers().get(index);
            MutableComponent cost = describe(offer.getCostA());
            // The second cost is optional, and it is appended only when present.
            if (!offer.getCostB().isEmpty())
                cost = cost.append(", ").append(describe(offer.getCostB()));

            MutableComponent text = line("trade", cost, describe(offer.getResult()),
                    offer.getUses(), offer.getMaxUses());

            // The current page's offer is highlighted; spent offers are dimmed.
            int current = Math.floorMod(contents.page(), contents.offers().size());
            // A spent offer is dimmed even when it is on the current page, because the
            // out-of-stock check comes first.
            consumer.accept(text.withStyle(offer.isOutOfStock()
                    ? ChatFormatting.DARK_GRAY
                    : (index == current ? ChatFormatting.YELLOW : ChatFormatting.GRAY)));
        }
    }

    private static MutableComponent describe(ItemStack stack) {
        // Each stack is written as its count, a space, then its hover name.
        return Component.empty().append(stack.getCount() + " ").append(stack.getHoverName());
    }

    private static MutableComponent line(String key, Object... args) {
        // Every tooltip line shares one translation key prefix, and the args fill the placeholders
        // in the translated text.
        return Component.translatable("tooltip.bibliomania.villager_book." + key, args);
    }

    // --- Reading ---

    @Override
    @Nullable
    public ReadingPaper read(ItemStack stack, Level readingLevel, Player reader) {
        // The tooltip lines are copied into a mutable list because addWorthReading appends to it.
        List<Component> lines = new ArrayList<>(ReadingPapers.tooltip(stack, readingLevel, reader));

        // The current offer's result and prices are assessed as well.
        MerchantOffer offer = getContents(stack).currentOffer();
        // currentOffer is null when the book has no offers, and then only the tooltip lines are
        // read.
        if (offer != null)
            ReadingPapers.addWorthReading(lines, List.of(offer.getResult(), offer.getCostA(), offer.getCostB()),
                    readingLevel, reader);

        return ReadingPaper.of(lines);
    }
}
