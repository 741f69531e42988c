/*
 * The match method scans the grid once, counting filled, maxed and empty villager books and
 * recording their slots. The matches, assemble and getRemainingItems methods each run it again on
 * the same input, so they agree on which slots play which part. Reset contents come from
 * VillagerBookActions.reset, either from the lone book or from the first maxed book found.
 */
package com.ixlevio.bibliomania.Blocks.VillagerBook;

import com.ixlevio.bibliomania.Items.RecipeRegistry;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A single filled villager book alone resets it; two maxed-level books plus an empty book
 * put a reset copy of the first maxed villager into the empty book, keeping both maxed books.
 */
public class VillagerBookRecipe extends CustomRecipe {

    /**
     * The recipe keeps no state, so one shared instance serves every match.
     */
    public static final VillagerBookRecipe INSTANCE = new VillagerBookRecipe();

    /**
     * target is the stack copied for the output; parent is null for a single-book reset; parentA
     * and parentB hold the maxed books' slots, or -1 when unused.
     */
    private record Match(ItemStack target, @Nullable VillagerContents parent, int parentA, int parentB) {}

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return match(input) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        Match match = match(input);
        if (match == null)
            return ItemStack.EMPTY;
        // Only one book is produced, whatever the target stack's count.
        ItemStack result = match.target().copyWithCount(1);
        // With no parent, the single book resets its own contents.
        VillagerContents source = match.parent() != null ? match.parent() : VillagerBookItem.getContents(match.target());
        VillagerBookItem.setContents(result, VillagerBookActions.reset(source));
        return result;
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        NonNullList<ItemStack> remaining = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        Match match = match(input);
        // In the single-book reset no remainders are set, so that book is used up.
        if (match == null || match.parent() == null)
            return remaining;
        // Both maxed books are kept.
        remaining.set(match.parentA(), input.getItem(match.parentA()).copyWithCount(1));
        remaining.set(match.parentB(), input.getItem(match.parentB()).copyWithCount(1));
        return remaining;
    }

    @Override
    public RecipeSerializer<VillagerBookRecipe> getSerializer() {
        return RecipeRegistry.VILLAGER_BOOK.get();
    }

    @Nullable
    private static Match match(CraftingInput input) {
        int full = 0;
        int maxed = 0;
        int empty = 0;
        int firstFull = -1;
        int secondFull = -1;
        int emptySlot = -1;
        for (int slot = 0; slot < input.size(); slot++) {
            ItemStack stack = input.getItem(slot);
            if (stack.isEmpty())
                continue;
            // Any item other than a villager book in the grid rejects the recipe.
            if (!(stack.getItem() instanceof VillagerBookItem))
                return null;
            VillagerContents contents = VillagerBookItem.getContents(stack);
            if (contents.hasVillager()) {
                full++;
                // Wandering traders never count as maxed.
                if (!contents.wandering() && contents.level() >= VillagerBookActions.MAX_LEVEL)
                    maxed++;
                if (firstFull < 0)
                    firstFull = slot;
                else
                    secondFull = slot;
            } else {
                empty++;
                emptySlot = slot;
            }
        }
        // A filled book beside an empty one matches neither case: it gives full 1 and empty 1, and
        // no rule fits that.
        if (full == 1 && empty == 0)
            return new Match(input.getItem(firstFull), null, -1, -1);
        // Two filled books where only one is maxed fail here, because maxed must also equal 2.
        if (full == 2 && maxed == 2 && empty == 1)
            return new Match(input.getItem(emptySlot), VillagerBookItem.getContents(input.getItem(firstFull)),
                    firstFull, secondFull);
        return null;
    }
}
