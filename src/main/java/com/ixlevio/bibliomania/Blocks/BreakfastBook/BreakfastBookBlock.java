/*
 * Defines an eight-page book block whose pages take one 64-item stack each and accept only things
 * that can be eaten. A cake counts as seven servings, and the servings left on a part-eaten page
 * are read from a USES_LEFT list on the block entity's components. While the open page holds a
 * part-eaten cake, left-clicks and creative-mode breaking are refused with a failure sound instead
 * of going through to BookBlock.
 */
package com.ixlevio.bibliomania.Blocks.BreakfastBook;

import com.ixlevio.bibliomania.Blocks.Book.BookBlock;
import com.ixlevio.bibliomania.Blocks.Book.BookBlockEntity;
import com.ixlevio.bibliomania.Items.DataComponentRegistry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CakeBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.transfer.item.ItemResource;

public class BreakfastBookBlock extends BookBlock
{
    public static final int PAGES = 8;
    /** A page holds one vanilla stack. */
    public static final int PAGE_CAPACITY = 64;
    /** Food and saturation given by one cake slice. */
    public static final int SLICE_NUTRITION = 2;
    public static final float SLICE_SATURATION = 0.1F;

    public BreakfastBookBlock(BlockBehaviour.Properties properties)
    {
        // Passes the per-page capacity and the page count to the book block.
        super(properties, PAGE_CAPACITY, PAGES);
    }

    @Override
    public boolean accepts(ItemResource resource)
    {
        // Tests a one-item stack of the resource, so the resource's components decide.
        return isEdible(resource.toStack(1));
    }

    /** Anything consumable, any food, or anything eaten in servings. */
    public static boolean isEdible(ItemStack stack)
    {
        // A cake passes through usesOf even when it has neither the CONSUMABLE nor the FOOD
        // component.
        return stack.has(DataComponents.CONSUMABLE)
            || stack.has(DataComponents.FOOD)
            || usesOf(stack) > 0;
    }

    /**
     * Servings in one whole thing of this food: a cake takes seven slices.
     * Zero means an ordinary food, eaten whole.
     */
    public static int usesOf(ItemStack stack)
    {
        // Any block item whose block is a CakeBlock, subclasses included, gives seven; everything
        // else gives zero.
        return stack.getItem() instanceof BlockItem blockItem && blockItem.getBlock() instanceof CakeBlock ? 7 : 0;
    }

    private static boolean openPageHalfEaten(Level level, BlockPos pos)
    {
        // With no book block entity at the position, nothing counts as half-eaten.
        if(!(level.getBlockEntity(pos) instanceof BookBlockEntity book)) return false;
        List<Integer> usesLeft = book.components().get(DataComponentRegistry.USES_LEFT.get());
        int page = book.getPage();
        // Half-eaten means the open page's USES_LEFT entry is positive; a missing list or a page
        // past its end means none, and with the list [0, 0, 3] page 2 is half-eaten with three
        // servings left.
        return usesLeft != null && page < usesLeft.size() && usesLeft.get(page) > 0;
    }

    @Override
    protected void attack(BlockState state, Level level, BlockPos pos, Player player)
    {
        // Only the open page is checked; a part-eaten cake on another page does not block the
        // click.
        if(openPageHalfEaten(level, pos)) refuse(level, pos);
        else super.attack(state, level, pos, player);
    }

    @Override
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, ItemStack toolStack, boolean willHarvest, FluidState fluid)
    {
        // Outside creative mode this check is skipped and destruction goes through as usual.
        if(player.isCreative() && openPageHalfEaten(level, pos))
        {
            refuse(level, pos);
            // Returning false leaves the block in place.
            return false;
        }
        return super.onDestroyedByPlayer(state, level, pos, player, toolStack, willHarvest, fluid);
    }

    private static void refuse(Level level, BlockPos pos)
    {
        // The sound plays only on the server, with no excluded player, so everyone nearby, the
        // clicker included, hears it.
        if(!level.isClientSide())
            level.playSound(null, pos, SoundEvents.BUNDLE_INSERT_FAIL, SoundSource.BLOCKS, 1F, 1F);
    }
}
