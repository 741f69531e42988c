/*
 * Keeps a fixed array of template slots, each an item copy of count 1 paired with a target count
 * clamped to 1..maxCount, plus one exact-matching flag for the whole pattern. Each mutator that
 * changes something runs the onChanged callback, which the owner uses to save and sync; load does
 * not run it. save writes only filled slots with their indices and load rebuilds from that list,
 * so filled slots can be sparse.
 */
package com.ixlevio.bibliomania.Blocks.Requestor;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A fixed number of template slots. Each template holds one item and a target count for it, clamped
 * between 1 and the pattern's maximum.
 */
public final class RequestPattern {
    public static final int MAX_COUNT = 64;

    /**
     * items and counts are parallel by slot; an empty item means the slot is unset, and count then
     * reads 0 whatever number is stored.
     */
    private final ItemStack[] items;
    private final int[] counts;
    private final int maxCount;
    /**
     * Run after each real change, from set, clear, adjust and toggleExact.
     */
    private final Runnable onChanged;

    /// Whether a template matches its item's full component data, rather than just its type.
    private boolean exact;

    public RequestPattern(int size, int maxCount, Runnable onChanged) {
        this.items = new ItemStack[size];
        this.counts = new int[size];
        this.maxCount = maxCount;
        this.onChanged = onChanged;
        // Fills with EMPTY so no slot is null, since readers call isEmpty on these entries.
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int size() {
        return items.length;
    }

    public ItemStack item(int slot) {
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY;
    }

    public int count(int slot) {
        // Out-of-range and unset slots read as 0, which adjust relies on to refuse changes to
        // unset slots.
        return slot < 0 || slot >= items.length || items[slot].isEmpty() ? 0 : counts[slot];
    }

    public boolean isEmpty() {
        for (ItemStack item : items) if (!item.isEmpty()) return false;
        return true;
    }

    /// Points a template at an item: keeps a single copy of the held stack and takes its count, clamped,
    /// as the target.
    public void set(int slot, ItemStack held) {
        if (slot < 0 || slot >= items.length) return;
        // A single copy keeps the template apart from the held stack's size and from later changes
        // to that stack.
        items[slot] = held.copyWithCount(1);
        // Example: with maxCount 64 a held stack of 16 sets the target to 16; with maxCount 1 any
        // held stack gives 1.
        counts[slot] = Mth.clamp(held.getCount(), 1, maxCount);
        onChanged.run();
    }

    public void clear(int slot) {
        if (slot < 0 || slot >= items.length || items[slot].isEmpty()) return;
        items[slot] = ItemStack.EMPTY;
        counts[slot] = 0;
        onChanged.run();
    }

    /// Returns whether the clamp moved the count at all.
    public boolean adjust(int slot, int by) {
        if (count(slot) == 0) return false;
        // The lower bound of 1 means adjust never clears a slot: a count of 3 adjusted by -10
        // stops at 1.
        int clamped = Mth.clamp(counts[slot] + by, 1, maxCount);
        // Example with maxCount 64: 60 adjusted by +10 clamps to 64 and returns true, while 64
        // adjusted by +1 stays 64, so onChanged is skipped and false is returned.
        if (clamped == counts[slot]) return false;
        counts[slot] = clamped;
        onChanged.run();
        return true;
    }

    public boolean exact() {
        return exact;
    }

    public boolean toggleExact() {
        exact = !exact;
        onChanged.run();
        return exact;
    }

    /**
     * One serialized entry: slot index, template item and target count.
     */
    private record Saved(int slot, ItemStack item, int count) {
        static final Codec<Saved> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.fieldOf("slot").forGetter(Saved::slot),
                ItemStack.CODEC.fieldOf("item").forGetter(Saved::item),
                Codec.INT.fieldOf("count").forGetter(Saved::count)
        ).apply(instance, Saved::new));
    }

    private static final String TAG_PATTERN = "pattern";
    private static final String TAG_EXACT = "exact";

    public void save(ValueOutput output) {
        List<Saved> saved = new ArrayList<>();
        for (int slot = 0; slot < items.length; slot++) {
            // Empty slots are skipped, so a pattern with no templates saves an empty list.
            if (!items[slot].isEmpty()) saved.add(new Saved(slot, items[slot], counts[slot]));
        }
        output.store(TAG_PATTERN, Saved.CODEC.listOf(), saved);
        output.putBoolean(TAG_EXACT, exact);
    }

    public void load(ValueInput input) {
        // Resets first so slots absent from the saved list end up empty instead of keeping old
        // data.
        Arrays.fill(items, ItemStack.EMPTY);
        Arrays.fill(counts, 0);
        // A missing flag reads as fuzzy matching.
        exact = input.getBooleanOr(TAG_EXACT, false);
        for (Saved saved : input.read(TAG_PATTERN, Saved.CODEC.listOf()).orElse(List.of())) {
            // Entries with a slot index outside this pattern's size, or with an empty item, are
            // ignored.
            if (saved.slot() < 0 || saved.slot() >= items.length || saved.item().isEmpty()) continue;
            items[saved.slot()] = saved.item().copyWithCount(1);
            // Re-applies the single-copy and clamp rules, so a saved count of 0 becomes 1 and one
            // above maxCount becomes maxCount.
            counts[saved.slot()] = Mth.clamp(saved.count(), 1, maxCount);
        }
    }
}
