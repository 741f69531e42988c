package com.ixlevio.bibliomania.Blocks.StorageBook;

import com.ixlevio.bibliomania.ServerConfig;
import com.ixlevio.mowlib.storage.StorageInteractions;
import com.ixlevio.mowlib.transport.AmountResource;
import com.ixlevio.mowlib.transport.ExperienceTransportType;
import com.ixlevio.mowlib.transport.ItemTransportStorage;
import com.ixlevio.mowlib.transport.TransportType;
import com.ixlevio.mowlib.transport.TransportTypes;
import com.ixlevio.mowlib.util.MowLibXpUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jetbrains.annotations.Nullable;

/**
 * The Experience Book stores XP rather than items: it takes in Experience Bottles and the player's
 * experience, gives back levels and filled bottles, and pulls nearby experience orbs when placed.
 */
public class ExperienceBookBehaviour implements StorageBookBehaviour
{
	/** Points drawn from the store per filled bottle. */
	public static final int POINTS_PER_BOTTLE = 11;

	/** Debounce for a looping click. */
	private static final int CLICK_DELAY = 5;

	/**
	 * Experience view of an item-held store.
	 */
	private static ResourceHandler<AmountResource> xp(ItemTransportStorage store)
	{
		return store.handler(TransportTypes.EXPERIENCE.get());
	}

	@Override
	public boolean usesActivation()
	{
		return true;
	}

	// ==================================================================
	//  Activation
	// ==================================================================

	@Override
	public InteractionResult useItemOnPlaced(ItemStack held, StorageBookBlockEntity book, Level level, BlockPos pos,
		Player player, InteractionHand hand)
	{
		return useItemOnStorage(TransportTypes.EXPERIENCE.get(),
			book.storage(TransportTypes.EXPERIENCE.get()), held, level, pos, player, hand);
	}

	@Override
	public InteractionResult useWithoutItemPlaced(StorageBookBlockEntity book, Level level, BlockPos pos,
		Player player)
	{
		return useWithoutItemOnStorage(TransportTypes.EXPERIENCE.get(),
			book.storage(TransportTypes.EXPERIENCE.get()), level, pos, player);
	}

	@Override
	public boolean leftClickPlaced(StorageBookBlockEntity book, Level level, BlockPos pos, Player player)
	{
		// Inside the CLICK_DELAY window, or on the client, the click still reports handled but
		// does nothing.
		if (level.isClientSide() || !book.clickReady(CLICK_DELAY))
			return true;
		return leftClickStorage(TransportTypes.EXPERIENCE.get(),
			book.storage(TransportTypes.EXPERIENCE.get()), level, pos, player);
	}

	@Override
	public InteractionResult useItemOnStorage(TransportType<?> type, ResourceHandler<?> storageIn, ItemStack held,
		Level level, BlockPos pos, Player player, InteractionHand hand)
	{
		@SuppressWarnings("unchecked")
		ResourceHandler<AmountResource> storage = (ResourceHandler<AmountResource>) storageIn;

		// Bottles in, glass bottles out; a store without room for the whole stack eats nothing.
		if (!held.is(Items.EXPERIENCE_BOTTLE))
			return InteractionResult.TRY_WITH_EMPTY_HAND;

		if (!level.isClientSide() && storeBottles(storage, held.getCount(), level.getRandom()))
		{
			// The count is read before consume shrinks the stack. If storeBottles refuses, nothing
			// is consumed, yet SUCCESS is still returned.
			int count = held.getCount();
			held.consume(count, player);
			StorageInteractions.giveToPlayer(player, new ItemStack(Items.GLASS_BOTTLE, count));
			orbSound(level, pos);
		}
		return InteractionResult.SUCCESS;
	}

	@Override
	public InteractionResult useWithoutItemOnStorage(TransportType<?> type, ResourceHandler<?> storageIn, Level level,
		BlockPos pos, Player player)
	{
		if (level.isClientSide())
			return InteractionResult.SUCCESS;

		@SuppressWarnings("unchecked")
		ResourceHandler<AmountResource> storage = (ResourceHandler<AmountResource>) storageIn;

		if (storeAll(player, storage) > 0)
			orbSound(level, pos);
		return InteractionResult.SUCCESS;
	}

	@Override
	public boolean leftClickStorage(TransportType<?> type, ResourceHandler<?> storageIn, Level level, BlockPos pos,
		Player player)
	{
		if (level.isClientSide())
			return true;

		@SuppressWarnings("unchecked")
		ResourceHandler<AmountResource> storage = (ResourceHandler<AmountResource>) storageIn;

		ItemStack held = player.getMainHandItem();
		if (held.is(Items.GLASS_BOTTLE))
			fillBottles(player, storage, held);
		else
		{
			// 10 levels when sneaking, otherwise 1.
			int levels = player.isShiftKeyDown() ? 10 : 1;
			if (giveLevels(player, storage, levels) > 0)
				orbSound(level, pos);
		}
		return true;
	}

	// ==================================================================
	//  Orb absorption
	// ==================================================================

	/**
	 * Every other tick, pulls nearby experience orbs towards the book and absorbs those touching it.
	 * Skipped entirely when the store is full.
	 */
	@Override
	public void serverTickPlaced(StorageBookBlockEntity book, ServerLevel level)
	{
		// Runs only on even game ticks.
		if (level.getGameTime() % 2 != 0)
			return;

		ResourceHandler<AmountResource> storage = book.storage(TransportTypes.EXPERIENCE.get());
		// Only slot 0 of the store is checked against capacity.
		if (storage.getAmountAsLong(0) >= storage.getCapacityAsLong(0, ExperienceTransportType.EXPERIENCE))
			return;

		BlockPos pos = book.getBlockPos();
		Vec3 centre = Vec3.atCenterOf(pos);
		// Orbs touching the block box grown by 0.3 are absorbed. Orbs within the configured range
		// are only pulled.
		AABB affect = new AABB(pos).inflate(0.3);
		AABB seek = new AABB(pos).inflate(ServerConfig.experiencePullRange());

		for (ExperienceOrb orb : level.getEntitiesOfClass(ExperienceOrb.class, seek))
		{
			if (orb.getBoundingBox().intersects(affect))
				TransportTypes.EXPERIENCE.get().absorbEntity(level, orb, storage, orb.getValue());
			else
			{
				Vec3 pull = centre.subtract(orb.position());
				// Keeps 60% of the old motion and adds 0.15 towards the centre, so orbs curve in
				// rather than snap.
				orb.setDeltaMovement(orb.getDeltaMovement().scale(0.6).add(pull.normalize().scale(0.15)));
				// Marks the orb so its changed motion is sent to clients.
				orb.hurtMarked = true;
			}
		}
	}

	// ==================================================================
	//  Handheld activation
	// ==================================================================

	/** Game time of each player's last right-click with the book. */
	static final Map<UUID, Long> LAST_RIGHT_CLICK = new HashMap<>();

	/** The Experience Book defines no use-on action. */
	@Override
	@Nullable
	public InteractionResult useOnHeld(UseOnContext context)
	{
		return InteractionResult.PASS;
	}

	/** Right-click stores everything from the player's experience bar. */
	@Override
	public InteractionResult useHeld(Level level, Player player, InteractionHand hand)
	{
		if (level.isClientSide())
			return InteractionResult.CONSUME;

		ItemTransportStorage store = ItemTransportStorage.open(player.getItemInHand(hand));
		if (store != null && storeAll(player, xp(store)) > 0)
			orbSound(level, player.blockPosition());
		return InteractionResult.CONSUME;
	}

	/**
	 * A swing gives a level (10 when sneaking). It is ignored within a tick of a right-click
	 * (see {@link #LAST_RIGHT_CLICK}) and while the book is on cooldown.
	 */
	@Override
	public boolean swingHeld(ItemStack bookStack, Player player, InteractionHand hand)
	{
		long now = player.level().getGameTime();

		// A swing right after a right-click belongs to that click.
		Long lastUse = LAST_RIGHT_CLICK.get(player.getUUID());
		// A swing at most one tick after the right-click is ignored. For example, a click at tick
		// 100 blocks swings at 100 and 101 but not at 102.
		if (lastUse != null && now - lastUse <= 1)
			return false;

		// The cooldown keeps a held swing from firing every tick.
		if (player.getCooldowns().isOnCooldown(bookStack))
			return false;
		// The cooldown starts before the store is opened, so even a swing that gives nothing
		// starts it.
		player.getCooldowns().addCooldown(bookStack, CLICK_DELAY);

		ItemTransportStorage store = ItemTransportStorage.open(bookStack);
		if (store != null && giveLevels(player, xp(store), player.isShiftKeyDown() ? 10 : 1) > 0)
			orbSound(player.level(), player.blockPosition());
		return true;
	}

	// ==================================================================
	//  Inventory clicks: cursor and slot
	// ==================================================================

	@Override
	public boolean clickedWith(ItemStack bookStack, ItemStack carried, Slot slot, ClickAction action,
		Player player)
	{
		ItemTransportStorage store = ItemTransportStorage.open(bookStack);
		if (store == null)
			return false;
		// Changes happen only on the server. Both sides still return the same result, so the click
		// is treated as handled on both.
		boolean serverSide = !player.level().isClientSide();

		// Empty cursor: primary stores all of the player's experience, secondary gives 5 levels.
		if (carried.isEmpty())
		{
			if (serverSide)
			{
				// Primary banks all experience; secondary withdraws 5 levels.
				int gained = action == ClickAction.PRIMARY
					? storeAll(player, xp(store))
					: giveLevels(player, xp(store), 5);
				if (gained > 0)
					orbSound(player.level(), player.blockPosition());
			}
			return true;
		}

		// Otherwise the carried stack may be bottles.
		return useBottles(store, carried, action, player, serverSide);
	}

	@Override
	public boolean clickedOnto(ItemStack bookStack, Slot slot, ClickAction action, Player player)
	{
		ItemTransportStorage store = ItemTransportStorage.open(bookStack);
		// An empty slot is not handled, so the normal click goes ahead.
		if (store == null || slot.getItem().isEmpty())
			return false;

		boolean serverSide = !player.level().isClientSide();
		boolean used = useBottles(store, slot.getItem(), action, player, serverSide);
		// The slot's stack was changed in place, so the slot is marked changed.
		if (used)
			slot.setChanged();
		return used;
	}

	/**
	 * Bottle interaction shared by cursor and slot clicks. Primary stores every Experience Bottle in
	 * the stack at once, secondary fills as many glass bottles as the stored experience pays for.
	 *
	 * @return {@code true} when the action belongs to bottles
	 */
	private static boolean useBottles(ItemTransportStorage store, ItemStack bottles, ClickAction action,
		Player player, boolean serverSide)
	{
		if (action == ClickAction.PRIMARY && bottles.is(Items.EXPERIENCE_BOTTLE))
		{
			if (serverSide && storeBottles(xp(store), bottles.getCount(), player.getRandom()))
			{
				// The count is read before shrink empties the stack. One glass bottle is returned
				// per bottle stored.
				int count = bottles.getCount();
				bottles.shrink(count);
				StorageInteractions.giveToPlayer(player, new ItemStack(Items.GLASS_BOTTLE, count));
				orbSound(player.level(), player.blockPosition());
			}
			return true;
		}
		if (action == ClickAction.SECONDARY && bottles.is(Items.GLASS_BOTTLE))
		{
			if (serverSide)
				fillBottles(player, xp(store), bottles);
			return true;
		}
		return false;
	}

	// ==================================================================
	//  XP movement
	// ==================================================================

	/** Banks every point the player carries, taking only what is accepted. Returns what moved. */
	private static int storeAll(Player player, ResourceHandler<AmountResource> storage)
	{
		int held = MowLibXpUtils.getPlayerExperience(player);
		// A player with no experience stores nothing and opens no transaction.
		if (held <= 0)
			return 0;

		int accepted;
		try (Transaction tx = Transaction.openRoot())
		{
			// The store may accept less than the player holds. The player then loses only the
			// accepted amount.
			accepted = storage.insert(ExperienceTransportType.EXPERIENCE, held, tx);
			if (accepted > 0)
				tx.commit();
		}
		// Only ever take exactly what the store reported as taken — never over-extract.
		if (accepted > 0)
			MowLibXpUtils.takePlayerExperience(player, accepted);
		return accepted;
	}

	/** Withdraws enough to add {@code levels} to the player's experience level. */
	private static int giveLevels(Player player, ResourceHandler<AmountResource> storage, int levels)
	{
		int held = MowLibXpUtils.getPlayerExperience(player);
		// want is the gap between the points needed for the target level and the points held. For
		// example, 100 held and a target of 160 gives 60.
		int target = MowLibXpUtils.pointsForLevel(player.experienceLevel + levels);
		int want = target - held;
		if (want <= 0)
			return 0;

		int extracted;
		try (Transaction tx = Transaction.openRoot())
		{
			extracted = storage.extract(ExperienceTransportType.EXPERIENCE, want, tx);
			if (extracted > 0)
				tx.commit();
		}
		if (extracted > 0)
			MowLibXpUtils.setPlayerExperience(player, held + extracted);
		return extracted;
	}

	/** Stores the points of the given bottles, all or nothing. */
	private static boolean storeBottles(ResourceHandler<AmountResource> storage, int count, RandomSource random)
	{
		// One bottle rolls 3 to 11 points; several give a flat 7 each, for example 16 bottles give
		// 112. Filling costs POINTS_PER_BOTTLE (11), the top of the single-bottle roll.
		int points = count == 1
			? 3 + random.nextInt(9)
			: count * 7;
		try (Transaction tx = Transaction.openRoot())
		{
			// Returning without commit rolls back the partial insert, so nothing is stored.
			if (storage.insert(ExperienceTransportType.EXPERIENCE, points, tx) < points)
				return false;
			tx.commit();
			return true;
		}
	}

	/** Fills as many glass bottles as the stored experience pays for — leftovers stay banked. */
	private static void fillBottles(Player player, ResourceHandler<AmountResource> storage, ItemStack bottles)
	{
		int held = bottles.getCount();
		// For example, 5 glass bottles and 40 stored points give min(5, 40 / 11 = 3) = 3 bottles.
		// That costs 33 points and leaves 7 banked.
		int available = (int) Math.min(held, storage.getAmountAsLong(0) / POINTS_PER_BOTTLE);
		if (available <= 0)
			return;

		try (Transaction tx = Transaction.openRoot())
		{
			// A short extract returns before commit, so the store and the bottles both stay
			// unchanged.
			if (storage.extract(ExperienceTransportType.EXPERIENCE, available * POINTS_PER_BOTTLE, tx)
					< available * POINTS_PER_BOTTLE)
				return;
			tx.commit();
		}
		// The bottles change only after the extract has committed.
		bottles.consume(available, player);
		StorageInteractions.giveToPlayer(player, new ItemStack(Items.EXPERIENCE_BOTTLE, available));
		player.level().playSound(null, player.blockPosition(), SoundEvents.BOTTLE_FILL, SoundSource.PLAYERS, 1F, 1F);
	}

	private static void orbSound(Level level, BlockPos pos)
	{
		level.playSound(null, pos, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.5F,
			0.9F + level.getRandom().nextFloat() * 0.3F);
	}

	// ==================================================================
	//  Display
	// ==================================================================

	@Override
	public void appendTooltip(ItemTransportStorage storage, Consumer<Component> tooltip)
	{
		// The stored amount is cast to int, and the level shown is derived from those points.
		int points = (int) storage.amount();
		tooltip.accept(Component
			.translatable("tooltip.bibliomania.experience_book.amount", points, storage.capacity(),
				MowLibXpUtils.levelForPoints(points))
			.withStyle(TransportTypes.EXPERIENCE.get().getColor()));
	}
}
