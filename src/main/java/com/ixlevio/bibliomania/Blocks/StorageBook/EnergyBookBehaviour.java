/*
 * Forwards the placed-block and inventory-click actions unchanged to the GENERIC behaviour, and
 * adds a per-tick charging pass. Each tick the book's stored energy is spent across the holder's
 * other inventory items, slot by slot, within a budget taken from the server config.
 */
package com.ixlevio.bibliomania.Blocks.StorageBook;

import com.ixlevio.bibliomania.ServerConfig;
import com.ixlevio.mowlib.storage.StorageInteractions;
import com.ixlevio.mowlib.transport.ItemTransportStorage;
import com.ixlevio.mowlib.transport.TransportType;
import com.ixlevio.mowlib.transport.TransportTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;

/**
 * The Energy Book uses the shared moves of {@link StorageBookBehaviours#GENERIC} and charges items
 * in its holder's inventory.
 */
public class EnergyBookBehaviour implements StorageBookBehaviour
{
	@Override
	public InteractionResult useItemOnPlaced(ItemStack held, StorageBookBlockEntity book, Level level, BlockPos pos,
		Player player, InteractionHand hand)
	{
		return StorageBookBehaviours.GENERIC.useItemOnPlaced(held, book, level, pos, player, hand);
	}

	@Override
	public InteractionResult useItemOnStorage(TransportType<?> type, ResourceHandler<?> storage, ItemStack held,
		Level level, BlockPos pos, Player player, InteractionHand hand)
	{
		return StorageBookBehaviours.GENERIC.useItemOnStorage(type, storage, held, level, pos, player, hand);
	}

	@Override
	public boolean clickedWith(ItemStack book, ItemStack carried, Slot slot, ClickAction action, Player player)
	{
		return StorageBookBehaviours.GENERIC.clickedWith(book, carried, slot, action, player);
	}

	@Override
	public boolean clickedOnto(ItemStack book, Slot slot, ClickAction action, Player player)
	{
		return StorageBookBehaviours.GENERIC.clickedOnto(book, slot, action, player);
	}

	/** Charges the other items in the player's inventory from the energy stored in the book. */
	@Override
	public void inventoryTick(ItemStack bookStack, ServerLevel level, Player player)
	{
		ItemTransportStorage store = ItemTransportStorage.open(bookStack);
		// A book without storage or without any stored amount skips the pass.
		if (store == null || store.amount() <= 0)
			return;

		var energy = store.handler(TransportTypes.ENERGY.get());
		// The budget caps the total moved per tick across all slots. With a rate of 1000, if the
		// first item takes 600, only 400 is left for the rest, and the loop stops once the budget
		// reaches 0.
		int budget = ServerConfig.energyChargeRate();
		Inventory inventory = player.getInventory();

		for (int slot = 0; slot < inventory.getContainerSize() && budget > 0; slot++)
		{
			ItemStack item = inventory.getItem(slot);
			// The identity check skips the book's own stack, so it never tries to charge itself.
			if (item.isEmpty() || item == bookStack)
				continue;
			// A null handler means the item in this slot holds no energy.
			var itemEnergy = TransportTypes.ENERGY.get().getItemHandler(ItemAccess.forPlayerSlot(player, slot));
			if (itemEnergy == null)
				continue;
			// The amount move returns is deducted, so items further along only get what is left.
			budget -= StorageInteractions.move(TransportTypes.ENERGY.get(), energy, itemEnergy, budget);
		}
	}
}
