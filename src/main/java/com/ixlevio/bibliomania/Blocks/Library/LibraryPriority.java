package com.ixlevio.bibliomania.Blocks.Library;

import com.ixlevio.bibliomania.Items.DataComponentRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChiseledBookShelfBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Shared priority rules for the library blocks and the chiseled bookshelf: reading a
 * block's priority, a book's priority, and changing a block's priority. The chiseled
 * bookshelf starts at {@link #CHISELED_DEFAULT} and goes up to {@link #MAX_CASE}.
 */
public final class LibraryPriority {
    /** Highest priority a bookcase or a chiseled bookshelf can be set to. */
    public static final int MAX_CASE = 1000;

    /** Highest priority a book can be set to. */
    public static final int MAX_BOOK = 100;

    /** Priority of a chiseled bookshelf that has never been adjusted. */
    public static final int CHISELED_DEFAULT = 100;

    /**
     * Key in the chiseled bookshelf's persistent data, which is where its priority is stored. A
     * shelf without the key reads as CHISELED_DEFAULT.
     */
    private static final String CHISELED_KEY = "bibliomania_priority";

    private LibraryPriority() {
    }

    /** A block whose reading priority can be read and adjusted. */
    public interface Holder {
        int getPriority();

        void setPriority(int priority);

        int maxPriority();
    }

    /** Current priority of any supported library block, 0 if it is not one. */
    public static int of(@Nullable BlockEntity blockEntity) {
        if (blockEntity instanceof Holder holder) return holder.getPriority();
        if (blockEntity instanceof ChiseledBookShelfBlockEntity bookshelf) {
            // A missing key gives 100, not 0, so an unadjusted shelf still reports
            // CHISELED_DEFAULT.
            return bookshelf.getPersistentData().getIntOr(CHISELED_KEY, CHISELED_DEFAULT);
        }
        return 0;
    }

    /** Priority of a book (0 when it has none set). */
    public static int ofBook(ItemStack book) {
        Integer priority = book.get(DataComponentRegistry.PRIORITY.get());
        return priority == null ? 0 : priority;
    }

    /**
     * Accepts the same two kinds of block entity that of and adjust handle.
     */
    public static boolean hasPriority(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        return blockEntity instanceof Holder || blockEntity instanceof ChiseledBookShelfBlockEntity;
    }

    /**
     * Raise or lower a block's priority (clamped to 0..max), show it in the overlay and
     * play the page-turn sound. Returns false (and does nothing) when {@code pos} is
     * not a library block. Lockable blocks refuse changes while locked.
     */
    public static boolean adjust(ServerLevel level, BlockPos pos, int delta, Player player) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // This check guarantees the block entity is a Holder or a chiseled bookshelf, so the cast
        // in the else branch cannot fail.
        if (!hasPriority(level, pos)) return false;

        // Returns true with no change so the click still counts as handled, and the player sees
        // the locked message instead.
        if (blockEntity instanceof LibraryLockable lockable && lockable.isLocked()) {
            player.sendOverlayMessage(Component.translatable("message.bibliomania.library.locked"));
            return true;
        }

        int max;
        int value;
        if (blockEntity instanceof Holder holder) {
            max = holder.maxPriority();
            // Clamped to 0..max, e.g. 995 + 10 with max 1000 gives 1000, and 3 - 10 gives 0.
            value = Mth.clamp(holder.getPriority() + delta, 0, max);
            holder.setPriority(value);
        } else {
            ChiseledBookShelfBlockEntity bookshelf = (ChiseledBookShelfBlockEntity) blockEntity;
            max = MAX_CASE;
            // Starts from the stored value or CHISELED_DEFAULT, e.g. an unadjusted shelf stepped
            // by -10 becomes 90.
            value = Mth.clamp(of(bookshelf) + delta, 0, max);
            bookshelf.getPersistentData().putInt(CHISELED_KEY, value);
            // Marks the shelf dirty so the new persistent value is saved.
            bookshelf.setChanged();
        }
        player.sendOverlayMessage(Component.translatable("message.bibliomania.priority", value, max));
        // Pitch 1.4 when raising; a delta of 0 or less uses the lower 0.8.
        level.playSound(null, pos, SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 0.8F,
                delta > 0 ? 1.4F : 0.8F);
        return true;
    }

    /** Priority change per click: 10 while sneaking, otherwise 1. */
    public static int step(Player player) {
        return player.isShiftKeyDown() ? 10 : 1;
    }
}
