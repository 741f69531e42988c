/*
 * Toggles the lock of any block entity that implements LibraryLockable: the server flips the
 * state, tells the player and plays a page-turn sound, while the client only reports success.
 */
package com.ixlevio.bibliomania.Items;

import com.ixlevio.bibliomania.Blocks.Library.LibraryLockable;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * The Library Seal -- right-click a lockable library block to lock or unlock it.
 */
public class LibrarySealItem extends Item
{
    public LibrarySealItem(Properties properties)
    {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context)
    {
        Level level = context.getLevel();
        // PASS on anything not lockable lets other use handlers act on the click.
        if (!(level.getBlockEntity(context.getClickedPos()) instanceof LibraryLockable lockable))
            return InteractionResult.PASS;

        // Only the server changes the lock; the client just swings.
        Player player = context.getPlayer();
        if (!level.isClientSide())
        {
            // Each use inverts the current state, so two uses restore the original.
            boolean locked = !lockable.isLocked();
            lockable.setLocked(locked);
            // The context's player may be null, in which case no message is sent but the lock
            // still changes.
            if (player != null)
                LibraryQuillItem.message(player, locked ? "sealed" : "unsealed");
            // Lower pitch when locking, higher when unlocking, so the two are told apart by ear; a
            // null player lets everyone nearby hear it.
            level.playSound(null, context.getClickedPos(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 0.8F, locked ? 0.8F : 1.2F);
        }
        return InteractionResult.SUCCESS;
    }
}
