/*
 * Routes player clicks at a reading lectern either to the book it currently shows or to every
 * library book of a selected transport type. The single-book ops (use, attack, turnBookPage) read
 * the lectern's current page and fetch the book stack from its bookcase slot. They change that
 * stack by item kind, then call done to mark the slot and refresh the lectern. The type ops walk
 * the library's matching books and stop at the first one that acts, except use with an empty hand.
 * Storage books are handled through placed, which builds a temporary block entity from the stack
 * and copies its transport contents back onto the stack.
 */
package com.ixlevio.bibliomania.Blocks.Lectern;

import com.ixlevio.bibliomania.Blocks.BarterBook.BarterBookItem;
import com.ixlevio.bibliomania.Blocks.Bookcase.BookcaseBlockEntity;
import com.ixlevio.bibliomania.Blocks.CardCatalog.DrawerEntry;
import com.ixlevio.bibliomania.Blocks.CropBook.CropBookActions;
import com.ixlevio.bibliomania.Blocks.CropBook.CropBookItem;
import com.ixlevio.bibliomania.Blocks.CropBook.CropContents;
import com.ixlevio.bibliomania.Blocks.CropBook.CropProfile;
import com.ixlevio.bibliomania.Blocks.EssenceBook.EssenceBookItem;
import com.ixlevio.bibliomania.Blocks.Library.LibraryControllerBlockEntity;
import com.ixlevio.bibliomania.Blocks.MobBook.MobBookItem;
import com.ixlevio.bibliomania.Blocks.StorageBook.StorageBookBehaviour;
import com.ixlevio.bibliomania.Blocks.StorageBook.StorageBookBehaviours;
import com.ixlevio.bibliomania.Blocks.StorageBook.StorageBookBlock;
import com.ixlevio.bibliomania.Blocks.StorageBook.StorageBookBlockEntity;
import com.ixlevio.bibliomania.Blocks.StorageBook.StorageBookItem;
import com.ixlevio.bibliomania.Blocks.VillagerBook.VillagerBookActions;
import com.ixlevio.bibliomania.Blocks.VillagerBook.VillagerBookItem;
import com.ixlevio.bibliomania.Blocks.VillagerBook.VillagerContents;
import com.ixlevio.mowlib.paging.IPageable;
import com.ixlevio.mowlib.registry.MowLibDataComponents;
import com.ixlevio.mowlib.storage.StorageInteractions;
import com.ixlevio.mowlib.transport.TransportContents;
import com.ixlevio.mowlib.transport.TransportType;

import java.util.Objects;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Actions on the book shown by a {@link ReadingLecternBlockEntity}. Every op returns whether it did
 * something.
 */
public final class LecternActions {

    private LecternActions() {}

    /** Right-click the current page's book: useItemOn when holding something, else use. */
    public static boolean use(ServerLevel level, Player player, InteractionHand hand, ItemStack held, ReadingLecternBlockEntity lectern) {
        ReadingLecternBlockEntity.Page page = lectern.currentPage();
        // Only a shown page with a negative bookPage reaches the book. A null page, or a bookPage
        // of zero or more, returns false without touching the shelf.
        if (page == null || page.bookPage() >= 0) return false;
        BookcaseBlockEntity shelf = page.shelf();
        // The branches below change this stack directly. done passes only the slot number to the
        // shelf, not the stack.
        ItemStack book = shelf.getBook(page.slot());
        BlockPos pos = lectern.getBlockPos();
        boolean changed = false;
        // The item kinds are tested in order and the first match wins. A book of any other kind
        // leaves changed false, so nothing is saved or refreshed.
        if (book.getItem() instanceof CropBookItem) {
            changed = useCrop(level, player, hand, held, book, pos);
        } else if (book.getItem() instanceof VillagerBookItem) {
            changed = useLedger(level, player, held, book, pos);
        } else if (book.getItem() instanceof BarterBookItem) {
            changed = BarterBookItem.lecternUse(book, held, player);
        } else if (book.getItem() instanceof MobBookItem) {
            changed = MobBookItem.lecternUse(book, held, player);
        } else if (book.getItem() instanceof EssenceBookItem) {
            changed = EssenceBookItem.lecternUse(book, held, player);
        } else if (book.getItem() instanceof StorageBookItem storageBook) {
            // With an empty hand, any result other than PASS counts as acting. With an item, the
            // result must consume the action. placed then also requires the stored contents to
            // differ.
            changed = placed(level, book, pos, copy -> held.isEmpty()
                    ? storageBook.book().behaviour().useWithoutItemPlaced(copy, level, pos, player) != InteractionResult.PASS
                    : storageBook.book().behaviour().useItemOnPlaced(held, copy, level, pos, player, hand).consumesAction());
        }
        if (changed) done(level, shelf, page.slot(), lectern);
        return changed;
    }

    /** Left-click the current page's book. */
    public static boolean attack(ServerLevel level, Player player, ReadingLecternBlockEntity lectern) {
        ReadingLecternBlockEntity.Page page = lectern.currentPage();
        if (page == null || page.bookPage() >= 0) return false;
        BookcaseBlockEntity shelf = page.shelf();
        ItemStack book = shelf.getBook(page.slot());
        // There is no hand argument, so left-click always offers the main-hand item.
        ItemStack held = player.getMainHandItem();
        BlockPos pos = lectern.getBlockPos();
        boolean changed = false;
        // Barter and villager books have no left-click branch, so attacking them returns false.
        if (book.getItem() instanceof CropBookItem) {
            changed = harvestCrop(level, player, book, pos);
        } else if (book.getItem() instanceof MobBookItem) {
            changed = MobBookItem.lecternUse(book, held, player);
        } else if (book.getItem() instanceof EssenceBookItem) {
            changed = EssenceBookItem.lecternUse(book, held, player);
        } else if (book.getItem() instanceof StorageBookItem storageBook) {
            changed = placed(level, book, pos, copy -> storageBook.book().behaviour().leftClickPlaced(copy, level, pos, player));
        }
        if (changed) done(level, shelf, page.slot(), lectern);
        return changed;
    }

    /** Right-click every book of the selected type; a held item goes to the first book that takes it. */
    public static boolean useType(ServerLevel level, Player player, InteractionHand hand, ItemStack held, ReadingLecternBlockEntity lectern) {
        // Without a drawer entry, a transport type on it, or a library controller, this returns
        // false and the lectern is not refreshed.
        DrawerEntry entry = lectern.typeSelection();
        LibraryControllerBlockEntity library = lectern.library(level, lectern.getBlockPos());
        TransportType<?> type = entry == null ? null : entry.transportType();
        if (type == null || library == null) return false;
        // One behaviour is looked up for the type and reused for every book. use instead takes the
        // behaviour from each book's own block.
        StorageBookBehaviour behaviour = StorageBookBehaviours.get(type);
        BlockPos pos = lectern.getBlockPos();
        boolean changed = false;
        // With an empty hand every book of the type is used. With an item in hand the loop stops
        // at the first book that acts, so the item is offered once. Read before the loop, as that
        // book may use the item up.
        boolean empty = held.isEmpty();
        // typeBooks yields shelf-and-slot places matching the type and the entry's filter, and
        // each stack is fetched fresh for its place.
        for (LibraryControllerBlockEntity.BookPlace place : library.typeBooks(type, entry.filter())) {
            ItemStack book = place.shelf().getBook(place.slot());
            boolean acted = empty
                    ? placed(level, book, pos, copy -> behaviour.useWithoutItemPlaced(copy, level, pos, player) != InteractionResult.PASS)
                    : placed(level, book, pos, copy -> behaviour.useItemOnPlaced(held, copy, level, pos, player, hand).consumesAction());
            if (acted) {
                // Each acting book marks its own shelf slot, since the places can sit on different
                // shelves.
                place.shelf().bookUpdated(place.slot());
                changed = true;
                if (!empty) break; // held items are single use: the first book takes them
            }
        }
        // Once the early checks pass, refresh runs even when no book acted.
        lectern.refresh(level, true);
        return changed;
    }

    /** Left-click with the selected type: the first in the group that has a reaction. */
    public static boolean attackType(ServerLevel level, Player player, ReadingLecternBlockEntity lectern) {
        DrawerEntry entry = lectern.typeSelection();
        LibraryControllerBlockEntity library = lectern.library(level, lectern.getBlockPos());
        TransportType<?> type = entry == null ? null : entry.transportType();
        if (type == null || library == null) return false;
        StorageBookBehaviour behaviour = StorageBookBehaviours.get(type);
        BlockPos pos = lectern.getBlockPos();
        boolean changed = false;
        for (LibraryControllerBlockEntity.BookPlace place : library.typeBooks(type, entry.filter())) {
            ItemStack book = place.shelf().getBook(place.slot());
            // Only the first book whose left-click changes its contents is attacked. For example,
            // with three books where only the second reacts: the first is tried and fails, the
            // second acts and breaks the loop, and the third is never built.
            if (placed(level, book, pos, copy -> behaviour.leftClickPlaced(copy, level, pos, player))) {
                place.shelf().bookUpdated(place.slot());
                changed = true;
                break;
            }
        }
        lectern.refresh(level, true);
        return changed;
    }

    /** Turn the shown book item's page by {@code dir}. */
    public static boolean turnBookPage(ServerLevel level, int dir, ReadingLecternBlockEntity lectern) {
        ReadingLecternBlockEntity.Page page = lectern.currentPage();
        if (page == null || page.bookPage() >= 0) return false;
        ItemStack book = page.shelf().getBook(page.slot());
        // Non-pageable items, and books with a page count of one or less, return false. How far
        // dir moves and how the ends are handled is decided by nextPage.
        if (!(book.getItem() instanceof IPageable pageable) || pageable.getPageCount(book) <= 1) return false;
        pageable.setPage(book, pageable.nextPage(book, dir));
        done(level, page.shelf(), page.slot(), lectern);
        // No check compares the old and new page, so this returns true whenever a multi-page book
        // was reached.
        return true;
    }

    /** Save the mutated book back to its slot and refresh the open view of its shelf. */
    private static void done(ServerLevel level, BookcaseBlockEntity shelf, int slot, ReadingLecternBlockEntity lectern) {
        // Marks the slot on its own shelf and then refreshes the lectern, matching the two steps
        // the type loops do inline.
        shelf.bookUpdated(slot);
        lectern.refresh(level, true);
    }

    /** Run an action against a scratch placement of a stored book: whether it changed. */
    private static boolean placed(ServerLevel level, ItemStack book, BlockPos pos, Function<StorageBookBlockEntity, Boolean> action) {
        // Any non-storage item fails here, which lets the type loops pass stacks of any kind.
        if (!(book.getItem() instanceof StorageBookItem item)) return false;
        StorageBookBlock block = item.book();
        // The entity is built from the book's block in its default state at the lectern position.
        // It is not added to the level here; setLevel only gives it a level reference.
        BlockEntity created = block.newBlockEntity(pos, block.defaultBlockState());
        if (!(created instanceof StorageBookBlockEntity copy)) return false;
        copy.setLevel(level);
        // Copying the stack's components gives the temporary entity the book's stored contents
        // before the action runs.
        copy.applyComponentsFromItemStack(book);
        // A false action discards the copy and leaves the stack unchanged.
        if (!action.apply(copy)) return false;

        // before is read ahead of the write below, so the comparison sees the old value.
        TransportContents<?> before = book.get(MowLibDataComponents.TRANSPORT_CONTENTS.get());
        TransportContents<?> contents = copy.toItem().get(MowLibDataComponents.TRANSPORT_CONTENTS.get());
        // Only TRANSPORT_CONTENTS is carried back from the copy. A null result removes the
        // component from the stack instead of leaving the old contents behind.
        if (contents == null) book.remove(MowLibDataComponents.TRANSPORT_CONTENTS.get());
        else book.set(MowLibDataComponents.TRANSPORT_CONTENTS.get(), contents);

        // An action that reports success but leaves the contents equal counts as no change, so
        // callers skip saving. For example, null before and null after gives false.
        return !Objects.equals(before, contents);
    }

    // --- crop book ----------------------------------------------------------

    private static boolean useCrop(ServerLevel level, Player player, InteractionHand hand, ItemStack held,
                                   ItemStack book, BlockPos pos) {
        // The held item is checked as bone meal, then as a bucket, then as something to plant, and
        // the first match decides. Bone meal that cannot grow the crop returns false without
        // trying the other two.
        CropContents contents = CropBookItem.contentsOf(book);
        if (CropBookActions.isBoneMeal(held)) {
            CropBookActions.BoneMeal grown = CropBookActions.boneMeal(contents, level.getRandom());
            if (grown == null) return false;
            CropBookItem.setContents(book, grown.contents());
            for (ItemStack drop : grown.drops()) StorageInteractions.giveToPlayer(player, drop);
            // One bone meal is used only after growth succeeds, and the drops have already gone to
            // the player.
            held.consume(1, player);
            level.levelEvent(1505, pos, 15); // bone meal particles
            return true;
        }
        CropContents watered = CropBookActions.useBucket(contents, held);
        if (watered != null) {
            CropBookItem.setContents(book, watered);
            // The held bucket is replaced through createFilledResult using the stack from
            // bucketAfter.
            player.setItemInHand(hand, ItemUtils.createFilledResult(held, player, CropBookActions.bucketAfter(held)));
            // The sound follows the new contents: water true means the bucket was emptied into the
            // book.
            level.playSound(null, pos,
                    watered.water() ? SoundEvents.BUCKET_EMPTY : SoundEvents.BUCKET_FILL, SoundSource.BLOCKS, 1f, 1f);
            return true;
        }
        CropContents planted = CropBookActions.insert(contents, held);
        // A null result means the held item cannot be planted in this book, so nothing is
        // consumed.
        if (planted == null) return false;
        CropBookItem.setContents(book, planted);
        held.consume(1, player);
        level.playSound(null, pos, SoundEvents.CROP_PLANTED, SoundSource.BLOCKS, 1f, 1f);
        return true;
    }

    private static boolean harvestCrop(ServerLevel level, Player player, ItemStack book, BlockPos pos) {
        CropContents contents = CropBookItem.contentsOf(book);
        CropProfile profile = contents.profile();
        ItemStack tool = player.getMainHandItem();
        // Harvesting needs a profile, grown contents and a tool the profile accepts. Otherwise it
        // returns false and nothing drops.
        if (profile == null || !contents.grown() || !profile.canHarvestWith(tool)) return false;
        for (ItemStack drop : CropBookActions.harvest(level, contents, pos, tool, player)) {
            StorageInteractions.giveToPlayer(player, drop);
        }
        // Trees cost the tool one point of durability after the drops are made.
        if (profile.tree() != null) tool.hurtAndBreak(1, player, InteractionHand.MAIN_HAND);
        // The crop goes back to stage 0 and keeps its profile, so it must grow again before the
        // next harvest.
        CropBookItem.setContents(book, contents.withStage(0));
        return true;
    }

    // --- ledger -------------------------------------------------------------

    private static boolean useLedger(ServerLevel level, Player player, ItemStack held, ItemStack book, BlockPos pos) {
        VillagerContents contents = VillagerBookItem.getContents(book);
        // A ledger without a villager ignores every held item.
        if (!contents.hasVillager()) return false;
        if (VillagerBookActions.isUpgrade(held)) {
            VillagerContents upgraded = VillagerBookActions.applyUpgrade(contents, held);
            // The sound plays before the null check, so a failed upgrade still gives the refusal
            // sound. The held item is consumed only on success.
            level.playSound(null, pos,
                    upgraded != null ? SoundEvents.VILLAGER_CELEBRATE : SoundEvents.VILLAGER_NO,
                    SoundSource.BLOCKS, 1f, 1f);
            if (upgraded == null) return false;
            VillagerBookItem.setContents(book, upgraded);
            held.consume(1, player);
            return true;
        }
        // A held item that is neither an upgrade nor the villager's price returns false with no
        // sound.
        if (!VillagerBookActions.isPrice(contents, held)) return false;
        VillagerBookActions.Trade trade = VillagerBookActions.trade(level, player, contents);
        // As with upgrades, the sound plays before the null check. trade receives the player
        // rather than the held stack, so taking the price is left to that method.
        level.playSound(null, pos, trade != null ? SoundEvents.VILLAGER_YES : SoundEvents.VILLAGER_NO, SoundSource.BLOCKS, 1f, 1f);
        if (trade == null) return false;
        VillagerBookItem.setContents(book, trade.contents());
        StorageInteractions.giveToPlayer(player, trade.result());
        return true;
    }
}
