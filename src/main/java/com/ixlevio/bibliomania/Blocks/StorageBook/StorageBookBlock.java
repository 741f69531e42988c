/*
 * A placed book that holds one transport type and hands placed-book right-clicks to the behaviour
 * registered for that type. The type, capacity and behaviour are all looked up through suppliers
 * or the registry on each call. Crouching with an empty-hand use picks the book up as an item
 * along with its contents, before the behaviour sees the click. Left-clicks, player breaking and
 * item insertion through the book-block hooks are all refused. On the server each block entity
 * ticks through serverTick.
 */
package com.ixlevio.bibliomania.Blocks.StorageBook;

import com.ixlevio.bibliomania.Blocks.Book.BookBlock;
import com.ixlevio.bibliomania.Blocks.libBlockEntityRegistry;
import com.ixlevio.mowlib.transport.TransportType;

import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Storage Book: a placed book holding one transport type, whose interactions come
 * from that type's behaviour.
 */
public class StorageBookBlock extends BookBlock
{
	private final Supplier<? extends TransportType<?>> type;
	private final IntSupplier capacity;

	public StorageBookBlock(BlockBehaviour.Properties properties, Supplier<? extends TransportType<?>> type, IntSupplier capacity)
	{
		super(properties, 1, 1);
		this.type = type;
		this.capacity = capacity;
	}

	public TransportType<?> type()
	{
		return type.get();
	}

	/** Capacity, at least 1. */
	public int capacity()
	{
		// Clamps the supplier's value, so a result of 0 or less still gives a capacity of 1.
		return Math.max(1, capacity.getAsInt());
	}

	public StorageBookBehaviour behaviour()
	{
		// Looked up on every call, so the behaviour registered at call time is used.
		return StorageBookBehaviours.get(type());
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state)
	{
		return new StorageBookBlockEntity(pos, state);
	}

	@Nullable
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType)
	{
		// Only the server gets a ticker, and only for the storage book entity type; the client
		// gets null and does not tick.
		if(!level.isClientSide() && blockEntityType == libBlockEntityRegistry.STORAGE_BOOK.get())
			return (tickLevel, pos, tickState, blockEntity) -> ((StorageBookBlockEntity) blockEntity).serverTick((ServerLevel) tickLevel);
		return null;
	}

	/* Contents go in only through the behaviour's interactions. */
	@Override
	public boolean accepts(ItemResource resource)
	{
		return false;
	}

	@Override
	protected boolean allowsManualInsert()
	{
		return false;
	}

	@Override
	@NotNull
	protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult)
	{
		// If the position holds no storage book entity, the click falls through to the empty-hand
		// path.
		if(level.getBlockEntity(pos) instanceof StorageBookBlockEntity book)
			return behaviour().useItemOnPlaced(stack, book, level, pos, player, hand);
		return InteractionResult.TRY_WITH_EMPTY_HAND;
	}

	@Override
	@NotNull
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult)
	{
		if(!(level.getBlockEntity(pos) instanceof StorageBookBlockEntity book))
			return InteractionResult.PASS;
		if(player.isShiftKeyDown())
		{
			/* Crouching picks the book up with its contents, before any behaviour gets a say. */
			if(level instanceof ServerLevel serverLevel)
			{
				// The item is built from the block entity and the entity is flagged as picked up
				// before the block is removed.
				ItemStack item = book.toItem();
				book.markPickedUp();
				serverLevel.removeBlock(pos, false);
				player.setItemInHand(InteractionHand.MAIN_HAND, item);
				SoundType sound = state.getSoundType();
				// The block's break sound plays quieter and lower than normal: volume (v + 1) / 2
				// turns 0.5 into 0.75, and pitch is scaled by 0.8.
				level.playSound(null, pos, sound.getBreakSound(), SoundSource.BLOCKS, (sound.getVolume() + 1) / 2F, sound.getPitch() * 0.8F);
			}
			// SUCCESS on both sides; only the server changes the world.
			return InteractionResult.SUCCESS;
		}
		return behaviour().useWithoutItemPlaced(book, level, pos, player);
	}

	@Override
	protected void attack(BlockState state, Level level, BlockPos pos, Player player)
	{
		/* Left-clicks do nothing on a placed book. */
	}

	@Override
	public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, ItemStack toolStack, boolean willHarvest, FluidState fluid)
	{
		/* Players cannot break a placed book. */
		return false;
	}
}
