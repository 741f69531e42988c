/*
 * Moves fluid between a storage book's fluid handler and whatever the player uses the book with:
 * water bottles, other fluid containers, fluid source blocks, cauldrons, and blocks where fluid
 * can be placed. A click on a placed book forwards to useItemOnStorage with the book's fluid
 * handler. Right-clicks with a held book ray-trace the world. Inventory clicks go either to the
 * bottle swap or to moveWithContainer. Bottle swaps and cauldron changes run in a root transaction
 * that commits only when the full amount moves, so a partial transfer is undone. World and storage
 * changes happen only on the server, while the client still returns results.
 */
package com.ixlevio.bibliomania.Blocks.StorageBook;

import com.ixlevio.mowlib.storage.StorageInteractions;
import com.ixlevio.mowlib.transport.FluidTransportType;
import com.ixlevio.mowlib.transport.ItemTransportStorage;
import com.ixlevio.mowlib.transport.TransportType;
import com.ixlevio.mowlib.transport.TransportTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.fluids.CauldronFluidContent;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidUtil;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

/**
 * Fluids. Beyond plain transfers this handles water bottles: clicking a water bottle
 * pours 250 mB into the book, clicking an empty bottle fills it back up. Other fluid
 * containers go through NeoForge's fluid item handlers.
 */
public class FluidBookBehaviour implements StorageBookBehaviour
{
	/**
	 * Millibuckets per water bottle; useCauldron also charges this amount for raising a partly
	 * filled cauldron by one level.
	 */
	public static final int BOTTLE = 250;
	/**
	 * Upper limit on what moveWithContainer fills into a container in one click; storing into the
	 * book has no such limit.
	 */
	public static final int BUCKET = 1000;

	@Override
	public boolean usesActivation()
	{
		return true;
	}

	/**
	 * A placed book takes the same path as any other fluid storage, using the book's own fluid
	 * handler.
	 */
	@Override
	public InteractionResult useItemOnPlaced(ItemStack held, StorageBookBlockEntity book, Level level, BlockPos pos, Player player, InteractionHand hand)
	{
		return useItemOnStorage(TransportTypes.FLUIDS.get(), book.storage(TransportTypes.FLUIDS.get()), held, level, pos, player, hand);
	}

	@Override
	@SuppressWarnings("unchecked")
	public InteractionResult useItemOnStorage(TransportType<?> type, ResourceHandler<?> fluidStorage, ItemStack held, Level level, BlockPos pos, Player player, InteractionHand hand)
	{
		// Unchecked cast: callers must pass a handler of the fluid transport type, because nothing
		// here checks the type argument.
		ResourceHandler<FluidResource> storage = (ResourceHandler<FluidResource>) fluidStorage;
		// Bottles are checked before the generic container path: a water bottle pours into the
		// storage and a glass bottle draws water out.
		boolean water = isWaterBottle(held);
		if(water || held.is(Items.GLASS_BOTTLE))
		{
			if(!level.isClientSide())
			{
				// useBottle returns null when there is no room for, or no stock of, a full 250 mB
				// of water; the hand is then left unchanged.
				ItemStack result = useBottle(held, storage);
				if(result != null)
				{
					// createFilledResult takes one bottle from the held stack and returns what the
					// hand should hold, so a stack of 16 glass bottles stays in hand as 15 while
					// the filled bottle goes to the player.
					player.setItemInHand(hand, ItemUtils.createFilledResult(held, player, result));
					// A glass bottle as the result means water went into the storage, so the
					// emptying sound plays.
					bottleSound(level, pos, result.is(Items.GLASS_BOTTLE));
				}
			}
			// SUCCESS is returned on both sides even when nothing moved, so the click is consumed.
			return InteractionResult.SUCCESS;
		}
		FluidTransportType fluidType = (FluidTransportType) TransportTypes.FLUIDS.get();
		// An item with no fluid handler returns TRY_WITH_EMPTY_HAND, so the empty-hand interaction
		// gets the click instead.
		if(fluidType.getItemHandler(ItemAccess.forPlayerInteraction(player, hand)) == null)
			return InteractionResult.TRY_WITH_EMPTY_HAND;
		if(!level.isClientSide())
			FluidUtil.interactWithFluidHandler(player, hand, pos, storage, null);
		return InteractionResult.SUCCESS;
	}

	@Override
	@Nullable
	public InteractionResult useOnHeld(UseOnContext context)
	{
		// Returns PASS, not the interface's null that marks no handling of its own; the held
		// book's world actions all happen in useHeld.
		return InteractionResult.PASS;
	}

	@Override
	public InteractionResult useHeld(Level level, Player player, InteractionHand hand)
	{
		ItemStack held = player.getItemInHand(hand);
		// The first trace stops at fluid sources, so looking at a water source picks it up rather
		// than reaching the block behind it.
		BlockHitResult fluidHit = StorageBookItem.rayTrace(level, player, ClipContext.Fluid.SOURCE_ONLY);
		if(fluidHit.getType() == HitResult.Type.BLOCK && level.getFluidState(fluidHit.getBlockPos()).isSource()
				&& level.mayInteract(player, fluidHit.getBlockPos()))
		{
			if(!level.isClientSide())
			{
				// A stack that opens no storage gives null; nothing is picked up, but SUCCESS is
				// still returned.
				ItemTransportStorage storage = ItemTransportStorage.open(held);
				if(storage != null)
					FluidUtil.tryPickupFluid(storage.handler(TransportTypes.FLUIDS.get()), player, level, fluidHit.getBlockPos(), (TransactionContext) null);
			}
			return InteractionResult.SUCCESS;
		}
		// The second trace ignores fluids, so flowing fluid does not block aiming at a block.
		BlockHitResult blockHit = StorageBookItem.rayTrace(level, player, ClipContext.Fluid.NONE);
		if(blockHit.getType() != HitResult.Type.BLOCK)
			return InteractionResult.PASS;
		BlockPos pos = blockHit.getBlockPos();
		if(!level.mayInteract(player, pos))
			return InteractionResult.PASS;
		if(!level.isClientSide())
		{
			ItemTransportStorage storage = ItemTransportStorage.open(held);
			if(storage == null)
				return InteractionResult.PASS;
			ResourceHandler<FluidResource> fluids = storage.handler(TransportTypes.FLUIDS.get());
			BlockState state = level.getBlockState(pos);
			// Both a plain empty cauldron and any block that has registered cauldron fluid content
			// go to useCauldron.
			if(state.is(Blocks.CAULDRON) || CauldronFluidContent.getForBlock(state.getBlock()) != null)
			{
				useCauldron((ServerLevel) level, pos, state, fluids);
			}
			else
			{
				// A replaceable block takes the fluid in its own position; otherwise the fluid
				// goes next to the clicked face. For example, the top face of a solid block at
				// y=64 places fluid at y=65.
				BlockPos target = state.canBeReplaced() ? pos : pos.relative(blockHit.getDirection());
				FluidUtil.tryPlaceFluid(fluids, player, level, target, false, null);
			}
		}
		/* Client too, so the swing animation plays. */
		return InteractionResult.SUCCESS;
	}

	/**
	 * Cauldrons by hand: a full one drains into the book; a partly filled one of the book's
	 * fluid gains a level for a bottle's worth; an empty one takes a cauldron's worth of the
	 * book's fluid, if that fluid has a cauldron.
	 */
	private static void useCauldron(ServerLevel level, BlockPos pos, BlockState state, ResourceHandler<FluidResource> book)
	{
		// Reads only slot 0 as the book's stored fluid.
		FluidResource stored = book.getResource(0);
		CauldronFluidContent content = CauldronFluidContent.getForBlock(state.getBlock());
		// This branch covers an empty cauldron: either the plain cauldron block or content whose
		// fluid is EMPTY.
		if(state.is(Blocks.CAULDRON) || content == null || content.fluid == Fluids.EMPTY)
		{
			/* An empty cauldron takes the book's fluid. */
			if(stored.isEmpty())
				return;
			// getForFluid gives null when the stored fluid has no cauldron form, and then nothing
			// changes.
			CauldronFluidContent fill = CauldronFluidContent.getForFluid(stored.getFluid());
			if(fill != null && extractExactly(book, stored, fill.totalAmount))
			{
				BlockState filled = fill.block.defaultBlockState();
				// The level is set to its maximum so the new cauldron is full; a block without a
				// level property keeps its default state.
				if(fill.levelProperty != null)
					filled = filled.setValue(fill.levelProperty, fill.maxLevel);
				// UPDATE_ALL updates neighbours and sends the change to clients.
				level.setBlock(pos, filled, Block.UPDATE_ALL);
				level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1F, 1F);
			}
			return;
		}
		int current = content.currentLevel(state);
		FluidResource inside = FluidResource.of(content.fluid);
		if(current >= content.maxLevel)
		{
			/* Full: the whole cauldron drains into the book, all-or-nothing. */
			try(Transaction transaction = Transaction.openRoot())
			{
				// insert reports how much it accepted. If that is short of totalAmount, the method
				// returns without a commit, so the insert is undone and the cauldron stays full.
				if(book.insert(inside, content.totalAmount, transaction) < content.totalAmount)
					return;
				transaction.commit();
			}
			// The cauldron is emptied only after the insert has committed.
			level.setBlock(pos, Blocks.CAULDRON.defaultBlockState(), Block.UPDATE_ALL);
			level.playSound(null, pos, SoundEvents.BUCKET_FILL, SoundSource.BLOCKS, 1F, 1F);
			return;
		}
		// A top-up happens only when the cauldron has levels and its fluid matches the book's; a
		// mismatched or empty book leaves the cauldron as it is.
		if(content.levelProperty != null && stored.equals(inside))
		{
			/* A bottle's worth tops the cauldron up one level. */
			if(extractExactly(book, inside, BOTTLE))
			{
				// current is below maxLevel here, so current + 1 stays in range; for example,
				// level 1 becomes 2 for 250 mB.
				level.setBlock(pos, state.setValue(content.levelProperty, current + 1), Block.UPDATE_ALL);
				level.playSound(null, pos, SoundEvents.BOTTLE_EMPTY, SoundSource.BLOCKS, 1F, 1F);
			}
		}
	}

	/** Extracts exactly amount when the handler holds that much; all-or-nothing, no side effects otherwise. */
	private static boolean extractExactly(ResourceHandler<FluidResource> handler, FluidResource resource, int amount)
	{
		// Returning false before commit closes the transaction without committing, which undoes
		// any partial extract.
		try(Transaction transaction = Transaction.openRoot())
		{
			if(handler.extract(resource, amount, transaction) < amount)
				return false;
			transaction.commit();
			return true;
		}
	}

	@Override
	public boolean clickedWith(ItemStack book, ItemStack cursor, Slot slot, ClickAction action, Player player)
	{
		if(cursor.isEmpty())
			return false;
		ItemTransportStorage storage = ItemTransportStorage.open(book);
		if(storage == null)
			return false;
		ResourceHandler<FluidResource> fluids = storage.handler(TransportTypes.FLUIDS.get());
		// PRIMARY (left click) stores into the book; any other action draws out of it.
		boolean store = action == ClickAction.PRIMARY;
		// A left click with a water bottle pours in, and a right click with a glass bottle fills
		// it. Any other bottle combination falls through to moveWithContainer, where the handler
		// lookup decides.
		if(store ? isWaterBottle(cursor) : cursor.is(Items.GLASS_BOTTLE))
		{
			if(!player.level().isClientSide())
			{
				ItemStack result = useBottle(cursor, fluids);
				if(result != null)
				{
					// One bottle is used from the cursor. The result replaces the cursor when that
					// was the last bottle; otherwise it goes to the player.
					cursor.shrink(1);
					if(cursor.isEmpty())
						player.containerMenu.setCarried(result);
					else
						StorageInteractions.giveToPlayer(player, result);
					bottleSound(player.level(), player.blockPosition(), result.is(Items.GLASS_BOTTLE));
				}
			}
			// Returns true on the client as well, so both sides treat the click as handled.
			return true;
		}
		return moveWithContainer(fluids, StorageInteractions.cursorAccess(player), store, player);
	}

	@Override
	public boolean clickedOnto(ItemStack book, Slot slot, ClickAction action, Player player)
	{
		// Mirrors clickedWith, but the item in the slot is the target and the slot's contents are
		// updated.
		ItemStack target = slot.getItem();
		if(target.isEmpty())
			return false;
		ItemTransportStorage storage = ItemTransportStorage.open(book);
		if(storage == null)
			return false;
		ResourceHandler<FluidResource> fluids = storage.handler(TransportTypes.FLUIDS.get());
		boolean store = action == ClickAction.PRIMARY;
		if(store ? isWaterBottle(target) : target.is(Items.GLASS_BOTTLE))
		{
			if(!player.level().isClientSide())
			{
				ItemStack result = useBottle(target, fluids);
				if(result != null)
				{
					target.shrink(1);
					if(target.isEmpty())
						slot.set(result);
					else
						StorageInteractions.giveToPlayer(player, result);
					// The slot is marked changed after its stack was shrunk or replaced.
					slot.setChanged();
					bottleSound(player.level(), player.blockPosition(), result.is(Items.GLASS_BOTTLE));
				}
			}
			return true;
		}
		if(player.level().isClientSide())
		{
			/* The client only checks that the slot's item is a fluid container, on a copy. */
			FluidTransportType fluidType = (FluidTransportType) TransportTypes.FLUIDS.get();
			// The check runs on a copy so that probing for a handler cannot change the slot's real
			// stack.
			return fluidType.getItemHandler(ItemAccess.forStack(target.copy())) != null;
		}
		// withSlotAccess supplies an ItemAccess bound to this slot, so the container's fluid
		// handler writes back into the slot.
		return StorageInteractions.withSlotAccess(player, slot, access -> moveWithContainer(fluids, access, store, player));
	}

	/** Stores all of the container's fluid in the book, or fills the container with up to one bucket from the book. */
	private static boolean moveWithContainer(ResourceHandler<FluidResource> book, ItemAccess container, boolean store, Player player)
	{
		// A container with no fluid handler returns false, so the click is not consumed.
		ResourceHandler<FluidResource> item = ((FluidTransportType) TransportTypes.FLUIDS.get()).getItemHandler(container);
		if(item == null)
			return false;
		if(!player.level().isClientSide())
		{
			// Storing asks for Integer.MAX_VALUE, which empties the container as far as the book
			// has room. Drawing out stops at BUCKET: a book holding 3000 mB fills an empty bucket
			// with 1000 mB.
			int moved = store
					? StorageInteractions.move(TransportTypes.FLUIDS.get(), item, book, Integer.MAX_VALUE)
					: StorageInteractions.move(TransportTypes.FLUIDS.get(), book, item, BUCKET);
			if(moved > 0)
				player.level().playSound(null, player.blockPosition(), store ? SoundEvents.BUCKET_EMPTY : SoundEvents.BUCKET_FILL, SoundSource.PLAYERS, 0.6F, 1F);
		}
		// Returns true whenever the container has a fluid handler, even on the client or when
		// nothing moved.
		return true;
	}

	private static boolean isWaterBottle(ItemStack stack)
	{
		// Only plain potion items with water contents count; any other potion returns false.
		if(!stack.is(Items.POTION))
			return false;
		PotionContents potion = stack.get(DataComponents.POTION_CONTENTS);
		return potion != null && potion.is(Potions.WATER);
	}

	/** The bottle swap for one click: a bottle's worth in or out. Null when the book cannot take or give a bottle. */
	@Nullable
	private static ItemStack useBottle(ItemStack bottle, ResourceHandler<FluidResource> book)
	{
		// Bottles only ever move water, whatever fluid the book holds.
		FluidResource water = FluidResource.of(Fluids.WATER);
		try(Transaction transaction = Transaction.openRoot())
		{
			if(isWaterBottle(bottle))
			{
				// A water bottle needs room for the full 250 mB, or nothing changes.
				if(book.insert(water, BOTTLE, transaction) < BOTTLE)
					return null;
				transaction.commit();
				return new ItemStack(Items.GLASS_BOTTLE);
			}
			// Any other input is treated as a glass bottle, since callers pass only water or glass
			// bottles; it needs 250 mB of water in the book.
			if(book.extract(water, BOTTLE, transaction) < BOTTLE)
				return null;
			transaction.commit();
			return PotionContents.createItemStack(Items.POTION, Potions.WATER);
		}
	}

	private static void bottleSound(Level level, BlockPos pos, boolean emptied)
	{
		level.playSound(null, pos, emptied ? SoundEvents.BOTTLE_EMPTY : SoundEvents.BOTTLE_FILL, SoundSource.PLAYERS, 1F, 1F);
	}
}
