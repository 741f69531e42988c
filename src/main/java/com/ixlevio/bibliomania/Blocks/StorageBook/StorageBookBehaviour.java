package com.ixlevio.bibliomania.Blocks.StorageBook;

import com.ixlevio.mowlib.transport.ItemTransportStorage;
import com.ixlevio.mowlib.transport.TransportType;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.transfer.ResourceHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The type-specific behaviour of a Storage Book. One instance drives every held or placed
 * book of its type; the defaults do nothing.
 */
public interface StorageBookBehaviour
{
	default boolean usesActivation()
	{
		return false;
	}

	/** Right-click on a placed book with an item. */
	default InteractionResult useItemOnPlaced(ItemStack held, StorageBookBlockEntity book, Level level, BlockPos pos, Player player, InteractionHand hand)
	{
		// TRY_WITH_EMPTY_HAND lets the empty-hand use run next.
		return InteractionResult.TRY_WITH_EMPTY_HAND;
	}

	/** Right-click on a placed book with an empty hand. */
	default InteractionResult useWithoutItemPlaced(StorageBookBlockEntity book, Level level, BlockPos pos, Player player)
	{
		return InteractionResult.PASS;
	}

	/** Left-click on a placed book. */
	default boolean leftClickPlaced(StorageBookBlockEntity book, Level level, BlockPos pos, Player player)
	{
		return false;
	}

	/** Right-click with an item on a storage of this type. */
	default InteractionResult useItemOnStorage(TransportType<?> type, ResourceHandler<?> storage, ItemStack held, Level level, BlockPos pos, Player player, InteractionHand hand)
	{
		return InteractionResult.TRY_WITH_EMPTY_HAND;
	}

	/** Right-click with an empty hand on a storage of this type. */
	default InteractionResult useWithoutItemOnStorage(TransportType<?> type, ResourceHandler<?> storage, Level level, BlockPos pos, Player player)
	{
		return InteractionResult.PASS;
	}

	/** Left-click on a storage of this type. */
	default boolean leftClickStorage(TransportType<?> type, ResourceHandler<?> storage, Level level, BlockPos pos, Player player)
	{
		return false;
	}

	/** Server tick of a placed book. */
	default void serverTickPlaced(StorageBookBlockEntity book, ServerLevel level)
	{
	}

	/** Right-click with the held book onto a block; null when the type has no handling of its own. */
	@Nullable
	default InteractionResult useOnHeld(UseOnContext context)
	{
		// Null, unlike PASS, means the type adds no handling of its own.
		return null;
	}

	/** Right-click with the book in hand. */
	default InteractionResult useHeld(Level level, Player player, InteractionHand hand)
	{
		return InteractionResult.PASS;
	}

	/** Swing with the book in hand. */
	default boolean swingHeld(ItemStack book, Player player, InteractionHand hand)
	{
		return false;
	}

	/** Click on the book in a slot with an item on the cursor. */
	default boolean clickedWith(ItemStack book, ItemStack cursor, Slot slot, ClickAction action, Player player)
	{
		// Returning false means the click was not handled here.
		return false;
	}

	/** Click with the book on the cursor onto an item in a slot. */
	default boolean clickedOnto(ItemStack book, Slot slot, ClickAction action, Player player)
	{
		// Returning false means the click was not handled here.
		return false;
	}

	/** Ticks a book in a player's inventory. */
	default void inventoryTick(ItemStack book, ServerLevel level, Player player)
	{
	}

	/** Tooltip line describing the stored contents, or an empty note. */
	default void appendTooltip(ItemTransportStorage storage, Consumer<Component> tooltip)
	{
		// describe() may return null, and the empty note is shown in that case.
		Component line = storage.storage().describe();
		tooltip.accept(line != null ? line : Component.translatable("tooltip.bibliomania.storage_book.empty"));
	}
}
