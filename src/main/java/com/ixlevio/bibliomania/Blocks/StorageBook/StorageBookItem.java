package com.ixlevio.bibliomania.Blocks.StorageBook;

import com.ixlevio.bibliomania.Blocks.Bookcase.ShelvedBook;
import com.ixlevio.bibliomania.Blocks.Bookcase.TransportShelfHandler;
import com.ixlevio.bibliomania.Items.ActivatableBook;
import com.ixlevio.mowlib.keys.IKeyPlaceable;
import com.ixlevio.mowlib.transport.ITransportStorageItem;
import com.ixlevio.mowlib.transport.ItemTransportStorage;
import com.ixlevio.mowlib.transport.TransportItemInteractions;
import com.ixlevio.mowlib.transport.TransportType;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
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
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.resource.Resource;

import org.jetbrains.annotations.Nullable;

/**
 * The storage book as an item: it carries its transport storage on the stack and
 * forwards use / inventory / swing to the configured {@link StorageBookBehaviour}.
 * Placing it restores that storage into the block entity.
 */
public class StorageBookItem extends BlockItem implements ActivatableBook, ShelvedBook, IKeyPlaceable, ITransportStorageItem {

    /** The key-mapping that toggles a held {@link ActivatableBook activatable} book's power. */
    public static final String TOGGLE_KEY = "key.mowlib.activate";

    /** So a shelf can reach the book's storage and show how full it is. */
    @Override
    @Nullable
    public <R extends Resource> ResourceHandler<R> shelfHandler(
            TransportType<R> type, net.neoforged.neoforge.transfer.access.ItemAccess access) {
        // Only the book's own transport type gets a shelf handler; other types get null.
        return type == book().type() ? new TransportShelfHandler<R>(access, type) : null;
    }

    @Override
    public float shelfFullness(ItemStack book) {
        ItemTransportStorage storage = ItemTransportStorage.open(book);
        // Example: 250 of 1000 gives 0.25. -1 is returned when the stack has no storage or zero
        // capacity.
        return storage != null && storage.capacity() > 0
                ? Math.min(1F, (float) storage.amount() / storage.capacity()) : -1.0F;
    }

    public StorageBookItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    public StorageBookBlock book() {
        return (StorageBookBlock) getBlock();
    }

    private StorageBookBehaviour behaviour() {
        return book().behaviour();
    }

    /** Ray trace from the player's eye along their view, for behaviours' block picks. */
    public static BlockHitResult rayTrace(Level level, Player player, ClipContext.Fluid fluidMode) {
        return getPlayerPOVHitResult(level, player, fluidMode);
    }

    /** Whether this book has an on/off toggle — the shared {@link ActivatableBook} switch. */
    @Override
    public boolean usesActivation(ItemStack stack) {
        return behaviour().usesActivation();
    }

    public static boolean isActive(ItemStack stack) {
        return ActivatableBook.isActive(stack);
    }

    /**
     * Whether a held book's actions are allowed to fire: always for an always-on behaviour,
     * but an {@link StorageBookBehaviour#usesActivation() activatable} one only while
     * toggled on.
     */
    public static boolean actionsOn(ItemStack stack) {
        // Stacks that are not storage books always pass. Books without activation pass whatever
        // their power state.
        return !(stack.getItem() instanceof StorageBookItem item)
                || !item.behaviour().usesActivation() || isActive(stack);
    }

    /** Flip the held book's power. */
    public static boolean toggle(ItemStack stack, Player player) {
        return ActivatableBook.toggle(stack, player);
    }

    /** Active books show the enchantment glint. */
    @Override
    public boolean isFoil(ItemStack stack) {
        // The glint shows either the normal foil or an active book.
        return super.isFoil(stack) || isActive(stack);
    }

    /** Right-clicking a block. For an activatable book, shift+right-click toggles it and an
     * inactive book just places; otherwise the behaviour acts, falling back to placing. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        net.minecraft.world.entity.player.Player player = context.getPlayer();
        // Shift is checked before power, so an inactive book can still be switched on.
        if (behaviour().usesActivation()) {
            if (player != null && player.isShiftKeyDown()) {
                return toggleHeld(context.getLevel(), player, context.getItemInHand());
            }
            if (!isActive(context.getItemInHand())) {
                return super.useOn(context);
            }
        }
        InteractionResult result = behaviour().useOnHeld(context);
        // A null result from the behaviour means it did not act, and the book is placed as a
        // block.
        return result != null ? result : super.useOn(context);
    }

    /** Right-clicking with the book. The same shift-to-toggle applies, and a
     * right-click is held back when the power is off. */
    @Override
    public InteractionResult use(Level level, net.minecraft.world.entity.player.Player player,
                                 InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (behaviour().usesActivation()) {
            if (player.isShiftKeyDown()) {
                return toggleHeld(level, player, stack);
            }
            if (!isActive(stack)) {
                // PASS lets other handling run while the power is off.
                return InteractionResult.PASS;
            }
        }
        return behaviour().useHeld(level, player, hand);
    }

    /** Toggle on the server; both sides consume the click. */
    private static InteractionResult toggleHeld(Level level, net.minecraft.world.entity.player.Player player,
                                                ItemStack stack) {
        // Only the server changes the stack. Both sides return CONSUME so the client does not go
        // on to place or use.
        if (!level.isClientSide()) {
            toggle(stack, player);
        }
        return InteractionResult.CONSUME;
    }

    /** On the server, lets the behaviour act on a swing of the held book. */
    @Override
    public boolean onEntitySwing(ItemStack stack,
                                 net.minecraft.world.entity.LivingEntity entity, InteractionHand hand) {
        // Only server-side player swings with actions on reach the behaviour. Everything else
        // falls to the default handling.
        if (entity instanceof net.minecraft.world.entity.player.Player player
                && !player.level().isClientSide() && actionsOn(stack)
                && behaviour().swingHeld(stack, player, hand)) {
            // The behaviour handled the swing.
            return false;
        }
        return super.onEntitySwing(stack, entity, hand);
    }

    /** Another stack is clicked onto the book in a slot: the behaviour handles it. */
    @Override
    public boolean overrideOtherStackedOnMe(ItemStack self, ItemStack other, Slot slot, ClickAction clickAction,
                                            net.minecraft.world.entity.player.Player player, SlotAccess carriedItem) {
        // Only a single book may be changed, and only in a slot the player may modify. Stacked
        // books keep the default clicking.
        if (self.getCount() == 1 && slot.allowModification(player) && actionsOn(self)) {
            return behaviour().clickedWith(self, other, slot, clickAction, player);
        }
        return false;
    }

    /** The carried book is clicked onto a non-empty slot: the behaviour handles it. */
    @Override
    public boolean overrideStackedOnOther(ItemStack self, Slot slot, ClickAction clickAction,
                                          net.minecraft.world.entity.player.Player player) {
        // Clicks onto an empty slot keep the default placing of the carried book.
        if (self.getCount() == 1 && !slot.getItem().isEmpty() && slot.allowModification(player) && actionsOn(self)) {
            return behaviour().clickedOnto(self, slot, clickAction, player);
        }
        return false;
    }

    /** Run the behaviour's inventory tick for a single book carried by a player. */
    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, net.minecraft.world.entity.Entity entity, @Nullable EquipmentSlot slot) {
        super.inventoryTick(stack, level, entity, slot);
        // Only player-carried single books tick the behaviour; stacks of two or more and books
        // held by other entities do not.
        if (entity instanceof net.minecraft.world.entity.player.Player player && stack.getCount() == 1) {
            behaviour().inventoryTick(stack, level, player);
        }
    }

    /** The book shows its stored contents, and (if activatable) its current power. */
    @Override
    public void appendHoverText(
            ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, tooltip, flag);
        ItemTransportStorage storage = ItemTransportStorage.open(stack);
        if (storage != null) {
            // Stacks without a storage component show no contents lines.
            behaviour().appendTooltip(storage, tooltip);
        }
        // Activatable books show the power's current state as a hover line; the key is named
        // by translatable keybind so it tracks the player's own binding.
        if (behaviour().usesActivation()) {
            tooltip.accept(isActive(stack)
                    ? Component.translatable("tooltip.bibliomania.storage_book.active").withStyle(ChatFormatting.LIGHT_PURPLE)
                    : Component.translatable("tooltip.bibliomania.storage_book.inactive",
                            Component.keybind(TOGGLE_KEY)).withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return TransportItemInteractions.barVisible(stack);
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        return TransportItemInteractions.barWidth(stack);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return TransportItemInteractions.barColor(stack);
    }

    // === ITransportStorageItem ===

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public TransportType<?> storageType(ItemStack stack) {
        // Type and capacity come from the block, so every stack of this item reports the same
        // values.
        return book().type();
    }

    @Override
    public int storageCapacity(ItemStack stack) {
        return book().capacity();
    }
}
