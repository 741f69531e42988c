/*
 * When a server player dies carrying a death book, places a death book block near the death spot
 * and stores the drops in it. The handler takes the first death book among the drops, searches
 * upward from the death height for a replaceable block, and places the block facing the player. It
 * then uses up one book and inserts a named player head, then as many drops as fit, into the block
 * entity's storage. Anything that does not fit stays in the drop list.
 */
package com.ixlevio.bibliomania.EventHandlers;

import com.ixlevio.bibliomania.Blocks.BlockRegistry;
import com.ixlevio.bibliomania.Blocks.Book.BookBlock;
import com.ixlevio.bibliomania.Blocks.Book.BookBlockEntity;
import com.ixlevio.bibliomania.Blocks.Book.DeathBookBlock;
import com.ixlevio.mowlib.storage.CBBulkItemHandler;
import com.ixlevio.mowlib.storage.StorageInteractions;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

import org.jetbrains.annotations.Nullable;

@EventBusSubscriber(modid = "bibliomania")
public class DeathBookHandler
{
    /**
     * Number of blocks above the start height to try, giving up to nine positions (offsets 0 to
     * 8).
     */
    private static final int SEARCH_UP = 8;

    /**
     * Lowest priority makes this run after other handlers have changed the drop list.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerDrops(LivingDropsEvent event)
    {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = player.level();
        var drops = event.getDrops();

        ItemEntity bookDrop = findDeathBook(drops);
        if (bookDrop == null) return;

        BlockPos pos = findSpot(level, player.blockPosition());
        if (pos == null) return;
        // The comparison matches only the source water fluid, so flowing water leaves the block
        // unwaterlogged.
        boolean water = level.getFluidState(pos).getType() == Fluids.WATER;
        BlockState state = BlockRegistry.DEATH_BOOK.get().defaultBlockState()
                .setValue(BookBlock.FACING, player.getDirection())
                .setValue(BookBlock.WATERLOGGED, water);

        level.setBlock(pos, state, Block.UPDATE_ALL);

        // If no book block entity appears, the handler returns before using up the book, leaving
        // the drops untouched.
        if (!(level.getBlockEntity(pos) instanceof BookBlockEntity book)) return;

        // One death book is consumed to become the placed block
        bookDrop.getItem().shrink(1);
        // An emptied entity is removed so that no empty stack is spawned.
        if (bookDrop.getItem().isEmpty())
            drops.remove(bookDrop);


        CBBulkItemHandler items = book.getItems();
        // The head is inserted before any drop.
        StorageInteractions.insertStack(items, playerHead(player), false);
        Iterator<ItemEntity> iterator = drops.iterator();
        while (iterator.hasNext())
        {
            ItemStack stack = iterator.next().getItem();
            // The returned count is removed from the drop's stack; for example, 40 of 64 accepted
            // leaves 24, which still drop. Only fully emptied entities are removed, through the
            // iterator so the list can change while looping.
            int inserted = StorageInteractions.insertStack(items, stack, false);
            stack.shrink(inserted);
            if (stack.isEmpty()) iterator.remove();
        }

        book.setPage(0);
    }

    @Nullable
    private static ItemEntity findDeathBook(Collection<ItemEntity> drops)
    {
        // Returns the first drop whose item is a block item for a DeathBookBlock, subclasses
        // included.
        for (ItemEntity drop : drops) {
            if (!(drop.getItem().getItem() instanceof BlockItem blockItem)
                    || !(blockItem.getBlock() instanceof DeathBookBlock)) continue;
            return drop;
        }
        return null;
    }

    @Nullable
    private static BlockPos findSpot(ServerLevel level, BlockPos deathPos)
    {
        // Clamping keeps a death outside the build height starting inside it, such as a fall into
        // the void starting at the minimum Y.
        int y = Mth.clamp(deathPos.getY(), level.getMinY(), level.getMaxY());
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(deathPos.getX(), y, deathPos.getZ());
        // The loop stops after the eighth step or at the top of the world, so a death at y = 64
        // checks y = 64 through 72.
        for (int i = 0; i <= SEARCH_UP && pos.getY() <= level.getMaxY(); i++) {
            if (level.getBlockState(pos).canBeReplaced())
                return pos.immutable();
            pos.move(0, 1, 0);
        }
        return null;
    }

    private static ItemStack playerHead(ServerPlayer player)
    {
        ItemStack head = new ItemStack(Items.PLAYER_HEAD);
        // The head carries the player's profile, and its lore shows the death message in dark red.
        head.set(DataComponents.PROFILE, ResolvableProfile.createResolved(player.getGameProfile()));
        Component message = player.getCombatTracker().getDeathMessage()
                .copy().withStyle(ChatFormatting.DARK_RED);
        head.set(DataComponents.LORE, new ItemLore(List.of(message)));
        return head;
    }
}
