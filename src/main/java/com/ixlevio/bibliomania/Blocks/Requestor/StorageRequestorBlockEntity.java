/*
 * Requests a fixed set of items, described by a nine-cell pattern, from a linked library and
 * pushes them into the item handler in front of the block's facing, or drops them into the world
 * when there is no handler. request() does all extraction and insertion in one root transaction,
 * so any shortfall returns before commit and everything rolls back. Paging input is used to change
 * the count of the pattern cell that a nearby player is looking at. The pattern and the library
 * link both call sync when they change, and both are saved and loaded after the base data.
 */
package com.ixlevio.bibliomania.Blocks.Requestor;

import com.ixlevio.bibliomania.Blocks.Library.LibraryControllerBlockEntity;
import com.ixlevio.bibliomania.Blocks.Library.LibraryDeposit;
import com.ixlevio.bibliomania.Blocks.Library.LibraryLink;
import com.ixlevio.bibliomania.Blocks.Library.LibraryMember;
import com.ixlevio.bibliomania.Blocks.libBlockEntityRegistry;
import com.ixlevio.mowlib.blockentity.CBSyncedBlockEntity;
import com.ixlevio.mowlib.paging.IPageHolder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.dispenser.DefaultDispenseItemBehavior;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jetbrains.annotations.Nullable;

/**
 * A Storage Requestor: takes the arranged request from the connected library and sends it forwards.
 */
public class StorageRequestorBlockEntity extends CBSyncedBlockEntity implements LibraryMember, PatternHolder, IPageHolder
{
	public static final int SLOTS = 9;

	/** Step size for a page turn while sneaking. */
	private static final int SNEAK_STEP = 8;

	/**
	 * Each of the SLOTS cells caps its count at RequestPattern.MAX_COUNT, and any edit triggers
	 * sync.
	 */
	private final RequestPattern pattern = new RequestPattern(SLOTS, RequestPattern.MAX_COUNT, this::sync);
	private final LibraryLink libraryLink = new LibraryLink(this::sync);

	public StorageRequestorBlockEntity(BlockPos pos, BlockState state)
	{
		super(libBlockEntityRegistry.STORAGE_REQUESTOR.get(), pos, state);
	}

	@Override
	public RequestPattern pattern()
	{
		return pattern;
	}

	/**
	 * Pulls the pattern's request from the linked library and spits it forwards — whole, from a
	 * single transaction that fails as one. Lacking the items fires nothing.
	 */
	public boolean request(ServerLevel level, BlockState state)
	{
		LibraryControllerBlockEntity library = library(level, worldPosition);
		// With no library or an empty pattern nothing moves, and false tells the caller nothing
		// was sent.
		if (library == null || pattern.isEmpty())
			return false;

		Direction out = state.getValue(DispenserBlock.FACING);
		// The handler is looked up on the neighbour's face that points back at this block. It is
		// null when the neighbour exposes no item handler, and then the taken stacks are dropped
		// instead.
		ResourceHandler<ItemResource> into = level.getCapability(Capabilities.Item.BLOCK,
				worldPosition.relative(out), out.getOpposite());
		// These stacks are spawned only after commit, because spawning an entity cannot be rolled
		// back with the transaction.
		List<ItemStack> unhandled = new ArrayList<>();

		try (Transaction transaction = Transaction.openRoot())
		{
			for (int cell = 0; cell < SLOTS; cell++)
			{
				ItemStack item = pattern.item(cell);
				int count = pattern.count(cell);
				if (item.isEmpty())
					continue;

				List<ItemStack> taken = LibraryDeposit.take(library, item, count, pattern.exact(),
					worldPosition, transaction);
				// A shortfall returns without committing, so closing the transaction also undoes
				// the takes from earlier cells. For example, if a cell asks for 16 and the library
				// holds 10, nothing leaves the library.
				if (LibraryDeposit.total(taken) < count)
					return false;

				for (ItemStack stack : taken)
				{
					if (into == null)
					{
						unhandled.add(stack);
						continue;
					}
					// A partial insert also aborts the whole request, so the target must accept
					// every taken stack in full.
					if (ResourceHandlerUtil.insertStacking(into, ItemResource.of(stack), stack.getCount(),
						transaction) < stack.getCount())
						return false;
				}
			}

			transaction.commit();
		}

		for (ItemStack stack : unhandled)
			drop(level, stack, out);

		return true;
	}

	/** Spits an item out in front of the block, forward-dispenser style. */
	private void drop(ServerLevel level, ItemStack stack, Direction out)
	{
		// The spawn point is the block centre moved 0.7 along the facing. Facing east from x=10,
		// that gives x=11.2.
		Vec3 front = new Vec3(worldPosition.getX() + 0.5 + out.getStepX() * 0.7,
			worldPosition.getY() + 0.5 + out.getStepY() * 0.7, worldPosition.getZ() + 0.5 + out.getStepZ() * 0.7);
		// Splitting at the max stack size means each spawned item entity holds a legal stack.
		while (!stack.isEmpty())
			DefaultDispenseItemBehavior.spawnItem(level, stack.split(stack.getMaxStackSize()), 6, out, front);
	}

	// -- paging adjusts the pattern cell a nearby player is looking at. --

	@Override
	public void turnPage(int direction)
	{
		// Locked requestors and the client side ignore paging.
		if (isLocked() || !(level instanceof ServerLevel level))
			return;

		Vec3 centre = Vec3.atCenterOf(worldPosition);
		for (Player player : level.players())
		{
			// Only players within 8 blocks (squared distance 64) are considered.
			if (player.distanceToSqr(centre) > 64D)
				continue;
			// The player's own look ray, at their interaction range, must land on this block.
			if (!(player.pick(player.blockInteractionRange(), 1F, false) instanceof BlockHitResult hit)
				|| !hit.getBlockPos().equals(worldPosition))
				continue;

			// A negative cell means the hit lies outside the pattern cells.
			int cell = PatternDispenserBlock.cellAt(getBlockState(), hit, this);
			if (cell < 0)
				continue;

			// For example, direction -1 while sneaking gives a step of -8.
			int step = direction * (player.isShiftKeyDown() ? SNEAK_STEP : 1);
			// The first player whose adjustment returns true ends the loop; otherwise the next
			// player is tried.
			if (pattern.adjust(cell, step))
				return;
		}
	}

	/**
	 * There is a single fixed page, so setPage has nothing to change.
	 */
	public int getPageCount()
	{
		return 1;
	}

	public int getPage()
	{
		return 0;
	}

	public void setPage(int page)
	{
	}

	@Override
	@Nullable
	public BlockPos getLibrary()
	{
		return libraryLink.library();
	}

	@Override
	public void setLibrary(@Nullable BlockPos pos)
	{
		libraryLink.setLibrary(pos);
	}

	@Override
	public boolean isLocked()
	{
		return libraryLink.locked();
	}

	@Override
	public void setLocked(boolean locked)
	{
		libraryLink.setLocked(locked);
	}

	@Override
	protected void saveAdditional(ValueOutput output)
	{
		super.saveAdditional(output);
		pattern.save(output);
		libraryLink.save(output);
	}

	@Override
	protected void loadAdditional(ValueInput input)
	{
		super.loadAdditional(input);
		// The load order mirrors saveAdditional: pattern first, then the library link.
		pattern.load(input);
		libraryLink.load(input);
	}
}
