// Stand-in of Minecraft's crafting table menu, only as deep as the mod's custom recipes need: a 3x3 grid matched
// against the loaded recipes, the result slot's item assembled from it, and taking that result as the result slot does.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;

import org.jetbrains.annotations.Nullable;

public class CraftingMenu {
    private final Player player;
    private final List<?> recipes;
    private final List<ItemStack> grid = new ArrayList<>(Collections.nCopies(9, ItemStack.EMPTY));

    /** A crafting table opened by {@code player}; {@code recipes} are the loaded recipes (the start's Game.recipes()). */
    public CraftingMenu(Player player, List<?> recipes) {
        this.player = player;
        this.recipes = recipes;
    }

    public ItemStack getItem(int slot) { return grid.get(slot); }

    public void setItem(int slot, ItemStack stack) { grid.set(slot, stack); }

    private CraftingInput input() { return CraftingInput.of(3, 3, grid); }

    private @Nullable CustomRecipe recipe() {
        CraftingInput input = input();
        for (Object recipe : recipes)
            if (recipe instanceof CustomRecipe custom && custom.matches(input, player.level())) return custom;
        return null;
    }

    /** What the result slot shows: the first matching recipe's assembled item, or empty. */
    public ItemStack getResult() {
        CustomRecipe recipe = recipe();
        return recipe == null ? ItemStack.EMPTY : recipe.assemble(input());
    }

    /**
     * Takes the result: each grid stack loses one item, and the recipe's remainders go back into the emptied slots
     * (or to the player where a slot still holds something).
     */
    public ItemStack takeResult() {
        CustomRecipe recipe = recipe();
        if (recipe == null) return ItemStack.EMPTY;
        CraftingInput input = input();
        ItemStack result = recipe.assemble(input);
        NonNullList<ItemStack> remaining = recipe.getRemainingItems(input);
        for (int i = 0; i < grid.size(); i++) {
            ItemStack stack = grid.get(i);
            if (!stack.isEmpty()) {
                stack.shrink(1);
                if (stack.isEmpty()) grid.set(i, ItemStack.EMPTY);
            }
            ItemStack rest = remaining.get(i);
            if (rest.isEmpty()) continue;
            if (grid.get(i).isEmpty()) grid.set(i, rest);
            else if (!player.getInventory().add(rest)) player.drop(rest, false);
        }
        return result;
    }
}
