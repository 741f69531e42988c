package com.ixlevio.bibliomania.Blocks.CardCatalog;

import com.ixlevio.bibliomania.Blocks.Library.LibraryControllerBlockEntity;
import com.ixlevio.bibliomania.Blocks.Library.LibraryLink;
import com.ixlevio.bibliomania.Blocks.Library.LibraryMember;
import com.ixlevio.bibliomania.Blocks.libBlockEntityRegistry;
import com.ixlevio.mowlib.blockentity.CBSyncedBlockEntity;
import com.ixlevio.mowlib.tint.CBTintData;
import com.ixlevio.mowlib.tint.ITintHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * A Card Catalog: up to sixteen {@link DrawerEntry drawers}. A drawer is marked
 * {@linkplain #isMissing missing} when the linked Library can't supply its entry.
 */
public class CardCatalogBlockEntity extends CBSyncedBlockEntity implements ITintHolder, LibraryMember {
	/**
	 * Bit n of the missing mask stands for drawer n, so the drawer count has to stay within the 32
	 * bits of an int.
	 */
	public static final int MAX_DRAWERS = 16;
	/** Ticks between two checks against the Library. */
	private static final int CHECK_TICKS = 40;
	private static final String TAG_DRAWERS = "drawers";
	private static final String TAG_MISSING = "missing";

	private final DrawerEntry[] drawers = new DrawerEntry[MAX_DRAWERS];
	private int missing;
	private final CBTintData tints;
	private final LibraryLink libraryLink;

	public CardCatalogBlockEntity(BlockPos pos, BlockState state) {
		super(libBlockEntityRegistry.CARD_CATALOG.get(), pos, state);
		// The tint regions number 16 + 1 = 17: region 0 is the case and regions 1 to 16 are
		// drawers 0 to 15.
		this.tints = new CBTintData(this, CardCatalogLayout.drawers(MAX_DRAWERS).length + 1);
		this.libraryLink = new LibraryLink(this::sync);
	}

	/** Number of drawers, read from the block. */
	public int size() {
		// Falls back to one drawer when the state isn't a Card Catalog block.
		return getBlockState().getBlock() instanceof CardCatalogBlock catalog ? catalog.size() : 1;
	}

	/** The drawer at {@code drawer}, or {@code null} when it is out of range or empty. */
	@Nullable
	public DrawerEntry drawer(int drawer) {
		// The bound is MAX_DRAWERS, not size(), so drawers past the block's size stay readable.
		return drawer >= 0 && drawer < MAX_DRAWERS ? drawers[drawer] : null;
	}

	/** Fills (or empties) a drawer. */
	public void setDrawer(int drawer, @Nullable DrawerEntry entry) {
		if (drawer < 0 || drawer >= MAX_DRAWERS) return;
		drawers[drawer] = entry;
		// The check runs before sync so that one update carries both the new entry and its missing
		// flag. Only the server checks.
		if (level instanceof ServerLevel serverLevel) check(serverLevel);
		sync();
	}

	/** Whether the drawer's entry can't currently be supplied by the Library. */
	public boolean isMissing(int drawer) {
		// Callers pass a drawer index from 0 to 15. Drawers past size() always read as not
		// missing.
		return (missing & (1 << drawer)) != 0;
	}

	public void serverTick(ServerLevel level) {
		// This runs every 40 ticks, which is two seconds at the normal 20 ticks per second.
		if (level.getGameTime() % CHECK_TICKS == 0L) check(level);
	}

	/**
	 * Marks every filled drawer as missing when there is no Library, it is unfuelled, or it doesn't
	 * have the drawer's entry; syncs when the result changed.
	 */
	public void check(ServerLevel level) {
		LibraryControllerBlockEntity library = library(level, worldPosition);
		int newMissing = 0;
		// Only drawers below size() are checked, so bits for drawers past it stay clear.
		for (int drawer = 0; drawer < size(); drawer++) {
			DrawerEntry entry = drawers[drawer];
			if (entry == null) continue;
			if (library == null || !library.isFueled() || !library.has(entry)) newMissing |= 1 << drawer;
		}
		// Unchanged results skip sync, so the periodic check sends nothing while nothing changes.
		if (newMissing == missing) return;
		missing = newMissing;
		sync();
	}

	// LibraryMember

	@Override
	@Nullable
	public BlockPos getLibrary() {
		return libraryLink.library();
	}

	@Override
	public void setLibrary(@Nullable BlockPos controller) {
		libraryLink.setLibrary(controller);
	}

	@Override
	public boolean isLocked() {
		return libraryLink.locked();
	}

	@Override
	public void setLocked(boolean locked) {
		libraryLink.setLocked(locked);
	}

	// ITintHolder

	public int getColor(int region) {
		return tints.getColor(region);
	}

	public void setColor(int region, int color) {
		tints.setColor(region, color);
	}

	/**
	 * A drawer whose entry has a tint uses it; otherwise the stored color of that region applies.
	 * Tint index {@code n} belongs to drawer {@code n - 1}, so index 0 is the case.
	 */
	public int getTint(int tintIndex) {
		// Tint index 0 asks for drawer -1, which is always null, so the case always uses its
		// stored tint.
		DrawerEntry drawer = drawer(tintIndex - 1);
		return drawer != null && drawer.hasTint() ? drawer.tint() : tints.getTint(tintIndex);
	}

	// The stored color travels with the item.

	@Override
	protected void applyImplicitComponents(DataComponentGetter components) {
		super.applyImplicitComponents(components);
		tints.applyItemColor(components, 0);
	}

	@Override
	protected void collectImplicitComponents(DataComponentMap.Builder components) {
		super.collectImplicitComponents(components);
		tints.collectItemColor(components);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		List<DrawerEntry.Slot> slots = new ArrayList<>();
		for (int drawer = 0; drawer < MAX_DRAWERS; drawer++) {
			// Only filled drawers are written, each with its index. Empty slots leave no entry.
			if (drawers[drawer] != null) slots.add(new DrawerEntry.Slot(drawer, drawers[drawer]));
		}
		output.store(TAG_DRAWERS, DrawerEntry.Slot.CODEC.listOf(), slots);
		// The mask is stored so that a load restores it without waiting for the next check.
		output.putInt(TAG_MISSING, missing);
		tints.save(output);
		libraryLink.save(output);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// On the client, colors are reloaded only when a drawer tint or a stored color changed.
		int[] fixedBefore = fixedTints();
		// Clearing first is needed because empty drawers aren't saved. Without it, a drawer
		// emptied elsewhere would keep its old entry here.
		Arrays.fill(drawers, null);
		for (DrawerEntry.Slot slot : input.read(TAG_DRAWERS, DrawerEntry.Slot.CODEC.listOf()).orElse(List.of())) {
			// Indexes outside 0 to 15 are dropped.
			if (slot.drawer() >= 0 && slot.drawer() < MAX_DRAWERS) drawers[slot.drawer()] = slot.entry();
		}
		missing = input.getIntOr(TAG_MISSING, 0);
		libraryLink.load(input);
		// With no level, or on the server, colors always reload. On the client they reload when
		// any drawer's entry tint changed.
		boolean colours = level == null || !level.isClientSide() || !Arrays.equals(fixedBefore, fixedTints());
		for (int region = 0; region <= MAX_DRAWERS && !colours; region++) {
			// Region 0 is read from "color", and regions 1 to 16 from "color1" to "color16".
			String key = region == 0 ? "color" : "color" + region;
			// A missing key reads as -1, which counts as a change unless the stored color is -1.
			if (input.getIntOr(key, -1) != tints.getColor(region)) colours = true;
		}
		if (colours) tints.load(input);
	}

	/** Each drawer's entry tint, or -1 for an empty drawer. */
	private int[] fixedTints() {
		int[] fixed = new int[MAX_DRAWERS];
		for (int drawer = 0; drawer < MAX_DRAWERS; drawer++) {
			// Comparing these arrays catches a drawer being filled, emptied or given an entry with
			// another tint.
			fixed[drawer] = drawers[drawer] == null ? -1 : drawers[drawer].tint();
		}
		return fixed;
	}
}
