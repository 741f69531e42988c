/*
 * Maps transport-type ids to the behaviour that drives storage books of that type. Any id without
 * an entry falls back to GENERIC, which hands transfers to TransportItemInteractions. The static
 * block registers the fluid, experience and energy behaviours when the class initialises. A later
 * register call for the same id replaces the earlier behaviour.
 */
package com.ixlevio.bibliomania.Blocks.StorageBook;

import com.ixlevio.mowlib.storage.StorageInteractions;
import com.ixlevio.mowlib.transport.TransportItemInteractions;
import com.ixlevio.mowlib.transport.TransportType;
import com.ixlevio.mowlib.transport.TransportTypes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;

/**
 * Behaviour registry keyed by transport-type id.
 */
public final class StorageBookBehaviours
{
	private StorageBookBehaviours() {}

	/**
	 * Keyed by the type's id rather than by the type object, so lookups go through getId.
	 */
	private static final Map<Identifier, StorageBookBehaviour> BEHAVIOURS = new HashMap<>();

	/** Anything unregistered: generic container transfers. */
	public static final StorageBookBehaviour GENERIC = new Generic();

	public static void register(Identifier typeId, StorageBookBehaviour behaviour)
	{
		BEHAVIOURS.put(typeId, behaviour);
	}

	public static StorageBookBehaviour get(TransportType<?> type)
	{
		// Any type whose id was never registered gets GENERIC.
		return BEHAVIOURS.getOrDefault(type.getId(), GENERIC);
	}

	/**
	 * Runs after BEHAVIOURS and GENERIC are set because static initialisers run in the order they
	 * appear; placed above the map field, register would find it null.
	 */
	static
	{
		register(TransportTypes.FLUIDS.getId(), new FluidBookBehaviour());
		register(TransportTypes.EXPERIENCE.getId(), new ExperienceBookBehaviour());
		register(TransportTypes.ENERGY.getId(), new EnergyBookBehaviour());
	}

	private static class Generic implements StorageBookBehaviour
	{
		@Override
		public InteractionResult useItemOnPlaced(ItemStack held, StorageBookBlockEntity book, Level level, BlockPos pos, Player player, InteractionHand hand)
		{
			// Uses the block entity's own type and storage, whatever that type is.
			return useItemOnStorage(book.type(), book.storage(), held, level, pos, player, hand);
		}

		@Override
		public InteractionResult useItemOnStorage(TransportType<?> type, ResourceHandler<?> storage, ItemStack held, Level level, BlockPos pos, Player player, InteractionHand hand)
		{
			// Crouching reverses the direction and moves into the held item. A false result from
			// useContainer becomes TRY_WITH_EMPTY_HAND.
			return useWith(type, storage, StorageInteractions.heldAccess(player, hand), player.isShiftKeyDown(), level.isClientSide())
					? InteractionResult.SUCCESS : InteractionResult.TRY_WITH_EMPTY_HAND;
		}

		@Override
		public boolean clickedWith(ItemStack book, ItemStack cursor, Slot slot, ClickAction action, Player player)
		{
			return TransportItemInteractions.otherStackedOnMe(book, cursor, slot, action, player);
		}

		@Override
		public boolean clickedOnto(ItemStack book, Slot slot, ClickAction action, Player player)
		{
			return TransportItemInteractions.stackedOnOther(book, slot, action, player);
		}

		private static boolean useWith(TransportType<?> type, ResourceHandler<?> book, ItemAccess item, boolean toItem, boolean clientSide)
		{
			return TransportItemInteractions.useContainer(type, book, item, toItem, clientSide);
		}
	}
}
