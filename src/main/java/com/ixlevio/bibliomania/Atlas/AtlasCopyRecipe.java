package com.ixlevio.bibliomania.Atlas;

import com.ixlevio.bibliomania.Items.DataComponentRegistry;
import com.ixlevio.bibliomania.Items.RecipeRegistry;

import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Copying an atlas: shapeless, one filled atlas plus one blank atlas. The copy
 * takes the source's data and remembers which map it copies; the source stays
 * in the grid.
 */
public class AtlasCopyRecipe extends CustomRecipe
{
    /**
     * Stateless, so one shared instance serves every match.
     */
    public static final AtlasCopyRecipe INSTANCE = new AtlasCopyRecipe();

    /**
     * Slot indices of the filled atlas and the blank atlas in the crafting input.
     */
    private record Match(int source, int blank) {}

    @Override
    public boolean matches(CraftingInput input, Level level)
    {
        return match(input) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput input)
    {
        Match match = match(input);
        if (match == null) return ItemStack.EMPTY;
        ItemStack source = input.getItem(match.source());
        // The result is always one atlas, even when the blank slot holds a stack.
        ItemStack result = input.getItem(match.blank()).copyWithCount(1);
        result.set(DataComponentRegistry.ATLAS.get(), AtlasItem.data(source));
        // Remember what this is a copy of
        UUID from = mapOf(source);
        // A source that is itself a copy passes on its own copy-of id. A copy of a copy therefore
        // still points at the first map.
        if (from != null) result.set(DataComponentRegistry.ATLAS_COPY_OF.get(), from);
        return result;
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingInput input)
    {
        NonNullList<ItemStack> remaining = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        Match match = match(input);
        if (match != null)
        {
            // The grid consumes one item per slot. Handing the source back as a remainder keeps it
            // in place.
            remaining.set(match.source(), input.getItem(match.source()).copyWithCount(1));
        }
        return remaining;
    }

    @Override
    public RecipeSerializer<AtlasCopyRecipe> getSerializer()
    {
        return RecipeRegistry.ATLAS_COPY.get();
    }

    /**
     * The map an atlas is for: its own id, or else the id of the map it was
     * copied from.
     */
    @Nullable
    private static UUID mapOf(ItemStack atlas)
    {
        UUID id = atlas.get(DataComponentRegistry.BOOK_ID.get());
        return id != null ? id : atlas.get(DataComponentRegistry.ATLAS_COPY_OF.get());
    }

    /**
     * An atlas with no map of its own, no copy source and no atlas data.
     */
    private static boolean isBlank(ItemStack atlas)
    {
        return mapOf(atlas) == null && !atlas.has(DataComponentRegistry.ATLAS.get());
    }

    @Nullable
    private static Match match(CraftingInput input)
    {
        int source = -1;
        int blank = -1;
        for (int slot = 0; slot < input.size(); slot++)
        {
            ItemStack stack = input.getItem(slot);
            if (stack.isEmpty()) continue;
            // Any other item in the grid means no match.
            if (!(stack.getItem() instanceof AtlasItem)) return null;
            if (isBlank(stack))
            {
                if (blank >= 0) return null; // two blanks — ambiguous
                blank = slot;
            }
            else
            {
                if (source >= 0) return null; // two filled atlases — also ambiguous
                source = slot;
            }
        }
        // Needs exactly one filled atlas and exactly one blank atlas.
        return source >= 0 && blank >= 0 ? new Match(source, blank) : null;
    }
}
