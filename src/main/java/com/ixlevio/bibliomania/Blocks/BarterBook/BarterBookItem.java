/*
 * Keeps a piglin-bartering state on the book's stack as a BarterContents data component. That
 * state covers whether a piglin is held, the stored gold, the tick of the next drop and the
 * upgrades. Right-clicking an adult piglin captures it into the book. Gold and upgrades come in
 * through inventory clicks or a lectern, both via give. BarterActions.tick advances the trading
 * while the book sits as a single stack in a player's inventory or on a bookcase shelf, and the
 * dropped items go to the player or into the shelf. The block can only be placed once a piglin is
 * held, and the tooltip reads the same component.
 */
package com.ixlevio.bibliomania.Blocks.BarterBook;

import com.ixlevio.bibliomania.Blocks.Bookcase.BookcaseBlockEntity;
import com.ixlevio.bibliomania.Blocks.Bookcase.ShelvedBook;
import com.ixlevio.bibliomania.Blocks.MobBook.MobBookActions;
import com.ixlevio.bibliomania.Items.DataComponentRegistry;
import com.ixlevio.bibliomania.ServerConfig;
import com.ixlevio.mowlib.keys.IKeyPlaceable;
import com.ixlevio.mowlib.storage.IInventoryUsable;
import com.ixlevio.mowlib.storage.InventoryClick;
import com.ixlevio.mowlib.storage.InventoryClicks;
import com.ixlevio.mowlib.storage.StorageInteractions;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.jetbrains.annotations.Nullable;

@EventBusSubscriber(modid = "bibliomania")
public class BarterBookItem extends BlockItem implements ShelvedBook, IKeyPlaceable, IInventoryUsable
{
    /**
     * On a shelf the piglin barters by itself and the drops are stored in the
     * shelf. If the shelf can't take the drops, the slot is paused and the
     * book is left unchanged. No piglin = no trading.
     */
    @Override
    public boolean shelfTick(ItemStack book, ServerLevel level, BookcaseBlockEntity shelf, int slot) {
        // Trading is centred on the shelf's centre. A null contents in the result means nothing
        // changed this tick, and false is returned.
        BarterActions.Result result = BarterActions.tick(level, getContents(book), shelf.center());
        if (result.contents() == null) return false;
        // The book is written only after all drops are stored, so a full shelf leaves the gold and
        // next-drop tick exactly as they were.
        if (!shelf.storeAll(result.items())) {
            shelf.pause(slot);
            return false;
        }
        setContents(book, result.contents());
        return true;
    }

    public BarterBookItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    /**
     * A stack without the component reads as EMPTY, so callers never get null and a fresh book
     * counts as having no piglin and 0 gold.
     */
    public static BarterContents getContents(ItemStack stack) {
        BarterContents contents = stack.get(DataComponentRegistry.BARTER_CONTENTS.get());
        return contents != null ? contents : BarterContents.EMPTY;
    }

    /**
     * BarterContents is an immutable record, so every change is a with* copy written back through
     * this setter.
     */
    public static void setContents(ItemStack stack, BarterContents contents) {
        stack.set(DataComponentRegistry.BARTER_CONTENTS.get(), contents);
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        ItemStack book = event.getItemStack();
        // Other items or targets return without touching the event, so their normal interaction
        // goes ahead.
        if (!(book.getItem() instanceof BarterBookItem)) return;
        if (!(event.getTarget() instanceof Piglin piglin)) return;
        Player player = event.getEntity();
        // Once a barter book meets a piglin, the event is cancelled with SUCCESS on both sides,
        // even when the capture is then refused.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        BarterContents contents = getContents(book);
        // This check also runs client-side, so a refused capture gives a fail sound for a book
        // already holding a piglin or for a baby piglin.
        if (contents.piglin() || piglin.isBaby()) {
            player.playSound(SoundEvents.BUNDLE_INSERT_FAIL, 1,1);
            return;
        }
        // The client stops here, and only the server changes the book, shows the effects and
        // removes the piglin.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        setContents(book, contents.withPiglin());
        level.sendParticles(ParticleTypes.POOF, piglin.getX(), piglin.getY() + 1, piglin.getZ(), 10, 0.3, 0.5, 0.3, 0.02);
        level.playSound(null, piglin.blockPosition(), SoundEvents.PIGLIN_CELEBRATE, SoundSource.PLAYERS, 1,1);
        // discard removes the piglin outright rather than killing it, since it now lives in the
        // book.
        piglin.discard();
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        // A book without a piglin cannot be placed as a block.
        if (!getContents(context.getItemInHand()).piglin())
            return MobBookActions.refusePlacing(context);
        return super.place(context);
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, @Nullable EquipmentSlot slotContext) {
        super.inventoryTick(stack, level, entity, slotContext);
        // Only a player's inventory barters, and only when the stack count is exactly 1.
        if (!(entity instanceof Player player) || stack.getCount() != 1) return;
        // Trading is centred on the player's position, and each dropped stack is handed over by
        // giveToPlayer.
        BarterActions.Result result = BarterActions.tick(level, getContents(stack), player.position());
        if (result.contents() == null) return;
        setContents(stack, result.contents());
        for (ItemStack item : result.items()) StorageInteractions.giveToPlayer(player, item);
    }

    @Override
    public boolean overrideStackedOnOther(ItemStack self, Slot slot, ClickAction clickAction, Player player) {
        // Cursor-on-slot clicks go to the shared helper, with this item passed as the
        // IInventoryUsable.
        return InventoryClicks.stackedOnOther(this, self, slot, clickAction, player);
    }

    @Override
    public boolean overrideOtherStackedOnMe(ItemStack self, ItemStack other, Slot slot, ClickAction clickAction, Player player, SlotAccess carriedItem) {
        return InventoryClicks.otherStackedOnMe(this, self, other, slot, clickAction, player, carriedItem);
    }

    @Override
    public boolean usedWith(ItemStack self, ItemStack other, ClickAction action, Player player, InventoryClick click) {
        // Gives false for a secondary click, an empty other stack, or an item give does not
        // handle.
        return action == ClickAction.PRIMARY && !other.isEmpty() && give(self, other, player);
    }

    /** Lectern interaction: same rules as giving an item to the book in an inventory. */
    public static boolean lecternUse(ItemStack book, ItemStack held, Player player) {
        return !held.isEmpty() && give(book, held, player);
    }

    /** Gold items are added to the stored gold as far as they fit; an upgrade
     *  consumes one item. A gold item or upgrade the book can't take plays a
     *  refusal sound but still counts as handled. */
    private static boolean give(ItemStack book, ItemStack item, Player player) {
        BarterContents contents = getContents(book);
        // Gold is tried first. If, say, 3 items fit and each is worth 9, gold rises by 27 and 3
        // items are used.
        int fits = BarterActions.goldItemsThatFit(contents, item);
        BarterContents changed;
        int used = 0;
        if (fits > 0) {
            changed = contents.withGold(contents.gold() + fits * BarterActions.goldValue(item));
            used = fits;
        } else if (BarterActions.isUpgrade(item)) {
            changed = BarterActions.applyUpgrade(contents, item);
            used = 1;
        } else if (BarterActions.goldValue(item) == 0) {
            return false;
        } else {
            // A gold item that cannot fit leaves changed null, which leads to the fail sound but
            // still returns true.
            changed = null;
        }
        if (changed == null) {
            player.playSound(SoundEvents.BUNDLE_INSERT_FAIL, 1,1);
            return true;
        }
        // Only the server writes the book and shrinks the given stack in place, while the client
        // just plays the sound.
        if (!player.level().isClientSide()) {
            setContents(book, changed);
            item.shrink(used);
        }
        player.playSound(SoundEvents.PIGLIN_ADMIRING_ITEM, 0.6f,1);
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, tooltip, flag);
        BarterContents contents = getContents(stack);
        if (!contents.piglin()) tooltip.accept(line("no_piglin").withStyle(ChatFormatting.GRAY));
        tooltip.accept(line("gold", contents.gold(), ServerConfig.barterMaxGold()).withStyle(ChatFormatting.GOLD));
        if (contents.nextDrop() > 0 && context.level() != null) {
            // nextDrop is an absolute game tick, and the remaining ticks are clamped at 0 and
            // rounded up to whole seconds. For example, 1250 ticks gives (1250+19)/20 = 63 s,
            // shown as "1:03".
            long ticks = Math.max(0, contents.nextDrop() - context.level().getGameTime());
            long seconds = (ticks + 19) / 20;
            tooltip.accept(line("next", String.format("%d:%02d", seconds / 60, seconds % 60)).withStyle(ChatFormatting.GRAY));
        } else if (contents.piglin() && contents.gold() <= 0) {
            tooltip.accept(line("empty").withStyle(ChatFormatting.DARK_GRAY));
        }
        // The yields line shows barters per drop, for example 2 yields gives 3.
        if (contents.yields() > 0) tooltip.accept(line("yields", contents.perBarter()).withStyle(ChatFormatting.LIGHT_PURPLE));
        if (contents.speedUps() > 0) tooltip.accept(line("speed", contents.speedUps()).withStyle(ChatFormatting.LIGHT_PURPLE));
    }

    private static MutableComponent line(String name, Object... args) {
        // Keys take the form tooltip.bibliomania.barter_book.<name>, with args filled into the
        // translation.
        return Component.translatable("tooltip.bibliomania.barter_book." + name, args);
    }
}
