// Stand-in of Minecraft's CustomRecipe: a crafting recipe decided by code rather than a pattern.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class CustomRecipe {
    public abstract boolean matches(CraftingInput input, Level level);

    public abstract ItemStack assemble(CraftingInput input);

    /** What stays in each grid slot after crafting: nothing by default. */
    public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        return NonNullList.withSize(input.size(), ItemStack.EMPTY);
    }

    public abstract RecipeSerializer<? extends CustomRecipe> getSerializer();
}
