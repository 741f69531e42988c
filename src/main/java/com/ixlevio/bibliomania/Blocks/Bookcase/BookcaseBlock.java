package com.ixlevio.bibliomania.Blocks.Bookcase;

import com.ixlevio.bibliomania.BibliomaniaTags;
import com.ixlevio.bibliomania.Blocks.Library.LibraryLockable;
import com.ixlevio.bibliomania.Blocks.StorageBook.StorageBookItem;
import com.ixlevio.bibliomania.Blocks.libBlockEntityRegistry;
import com.ixlevio.mowlib.block.HorizontalFacing;
import com.ixlevio.mowlib.paging.IPagedStorageItem;
import com.ixlevio.mowlib.paging.PagedContents;
import com.ixlevio.mowlib.registry.MowLibDataComponents;
import com.ixlevio.mowlib.storage.StorageInteractions;
import com.ixlevio.mowlib.tint.IColorableBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The bookcase: six book slots on two shelves of three (slots 0–2 on the upper
 * shelf, 3–5 on the lower one). Clicking the front with a book shelves it, an
 * empty hand takes a book back.
 */
public class BookcaseBlock extends Block implements IColorableBlock {
    /**
     * The front faces away from the player who placed the block. Clicks register only on that
     * face, and slotAt reads positions along it.
     */
    public static final EnumProperty<Direction> FACING = HorizontalFacing.FACING;
    /** Set once the block has been dyed. */
    public static final net.minecraft.world.level.block.state.properties.BooleanProperty DYED
            = net.minecraft.world.level.block.state.properties.BooleanProperty.create("dyed");

    // Usable span of a shelf on the front face, in pixels.
    private static final float SHELF_LEFT = 1f;
    private static final float SHELF_WIDTH = 14f;
    /**
     * Worked widths: a plain 5 px book takes 5 × 0.44 + 0.15 = 2.35 px. The thickest, 10 px, takes
     * 4.55 px, so three of them (13.65 px) still fit the 14 px shelf.
     */
    public static final float BOOK_SCALE = 0.44f;        // book width = thickness × scale
    public static final float BOOK_GAP = 0.15f;          // breathing room between books
    // Thickness of plain books and of THICK_ON_SHELF books, in pixels.
    private static final float FIXED_THICKNESS = 5f;
    private static final float MAX_THICKNESS = 10f;
    // Thickness the storage book model is built at; storageModelStretch scales from it.
    public static final float STORAGE_MODEL_THICKNESS = 5f;

    public BookcaseBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(DYED, false));
    }

    @Override
    protected void createBlockStateDefinition(net.minecraft.world.level.block.state.StateDefinition.Builder<net.minecraft.world.level.block.Block, net.minecraft.world.level.block.state.BlockState> builder) {
        builder.add(FACING, DYED);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // A bookcase item carrying a dye color places already marked DYED.
        return defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(DYED, context.getItemInHand().has(net.minecraft.core.component.DataComponents.DYED_COLOR));
    }

    @Override
    protected BlockState rotate(BlockState state, net.minecraft.world.level.block.Rotation rotation) {
        return HorizontalFacing.rotate(state, rotation);
    }

    @Override
    protected BlockState mirror(BlockState state, net.minecraft.world.level.block.Mirror mirror) {
        return HorizontalFacing.mirror(state, mirror);
    }

    /** Depth of the shelf front face. */
    public float shelfFront(BlockState state) {
        return 0f;
    }
    /** Shelf floor height in pixels: row 0 is the upper shelf, every other row the lower one. */
    public float shelfFloor(int row) {
        // Any row other than 0 counts as the lower shelf, including values outside 0..1.
        return row == 0 ? 8.5f : 1f;
    }

    /** Thickness of a book on the shelf, in pixels: THICK_ON_SHELF books are the
     *  thickest, storage books and other paged storage items grow with their
     *  fullness, everything else has a fixed thickness. */
    public static float bookThickness(ItemStack book) {
        // This tag is checked first, so it wins even over a storage book's fullness.
        if (book.is(BibliomaniaTags.THICK_ON_SHELF)) {
            return MAX_THICKNESS;
        }
        // An empty storage book still shelves at the thinnest tier.
        if (book.getItem() instanceof StorageBookItem s) {
            // Negative readings are clamped to 0, so they get the 1.5 px tier.
            return thicknessFor(Math.max(0f, s.shelfFullness(book)));
        }
        if (!(book.getItem() instanceof IPagedStorageItem)) {
            return FIXED_THICKNESS;
        }
        return thicknessFor(shelfFullness(book));
    }

    // Fullness in tenths maps to thickness 2..10; empty maps to 1.5.
    private static float thicknessFor(float fullness) {
        // Small epsilon so float rounding doesn't floor a value one tier low.
        int tier = Math.clamp((int) Math.floor(fullness * 10f + 0.0001), 0, 9);
        // Examples: 0.05 gives tier 0 and 1.5 px, 0.35 gives tier 3 and 4 px, and 1.0 gives
        // floor(10.0001) = 10, clamped to 9, so 10 px.
        return tier == 0 ? 1.5f : tier + 1;
    }

    /** How far a storage book's model is stretched to reach its shelf
     *  thickness; 1 for every other book. */
    public static float storageModelStretch(ItemStack book) {
        if (book.getItem() instanceof StorageBookItem && !book.is(BibliomaniaTags.THICK_ON_SHELF)) {
            // Full book: 10 / 5 = 2×. Empty book: 1.5 / 5 = 0.3×. A tagged storage book keeps its
            // model size.
            return bookThickness(book) / STORAGE_MODEL_THICKNESS;
        }
        return 1f;
    }

    /** Share of a paged storage item's pages that hold something; 0 for
     *  anything that isn't paged storage. */
    public static float shelfFullness(ItemStack book) {
        if (!(book.getItem() instanceof IPagedStorageItem paged)) return 0f;
        PagedContents pc = paged.contents(book);
        int filled = 0;
        for (int at = 0; at < pc.pages(); at++) {
            // Pages are counted, not items, so one item on a page counts as much as a full page.
            if (pc.stack(at).amount() > 0) filled++;
        }
        // A book with no pages reads 0 instead of dividing by zero.
        return pc.pages() <= 0 ? 0f : filled / (float) pc.pages();
    }

    /** Render-only copy of a paged storage book whose pages show its fullness:
     *  as many pages as are in use are filled to capacity with stone. Other
     *  books are returned as they are. */
    public static ItemStack shelfLook(ItemStack book) {
        if (!(book.getItem() instanceof IPagedStorageItem paged)) return book;
        PagedContents pc = paged.contents(book);
        // Rounding recovers the whole page count: 3 of 8 pages in use gives 0.375 × 8 = 3.
        int showPages = java.lang.Math.round(shelfFullness(book) * pc.pages());
        // At least 1 so a filled page is never empty.
        int cap = java.lang.Math.max(1, paged.pageCapacity(book));
        java.util.List<net.neoforged.neoforge.transfer.resource.ResourceStack<net.neoforged.neoforge.transfer.item.ItemResource>> pages = new java.util.ArrayList<>();
        for (int at = 0; at < showPages; at++) {
            pages.add(new net.neoforged.neoforge.transfer.resource.ResourceStack<>(
                    net.neoforged.neoforge.transfer.item.ItemResource.of(net.minecraft.world.item.Items.STONE), cap));
        }
        // Only the copy's contents change; the page count and current page are kept, so the
        // shelved stack itself is left alone.
        ItemStack look = book.copy();
        look.set(MowLibDataComponents.PAGED_CONTENTS.get(), new PagedContents(pc.pages(), pc.page(), pages));
        return look;
    }

    /** Width a book takes along the shelf: its scaled thickness plus the gap. */
    public static float bookWidth(ItemStack book) {
        // An empty slot takes no room, so the books after it close up to the left.
        return book.isEmpty() ? 0f : bookThickness(book) * BOOK_SCALE + BOOK_GAP;
    }

    /** Which shelf slot the player pointed at, from where on the front face the
     *  ray hit; -1 for other faces or hits outside the shelf. The upper half of
     *  the face is the upper shelf. Along a shelf each shelved book covers its
     *  width from the left; past the books the first empty slot of that shelf
     *  is chosen. */
    public int slotAt(BlockState state, net.minecraft.world.phys.BlockHitResult hit, BookcaseBlockEntity bookcase) {
        Direction facing = state.getValue(FACING);
        // Clicks on the sides, top or back never pick a slot.
        if (hit.getDirection() != facing) return -1;
        BlockPos pos = hit.getBlockPos();
        net.minecraft.world.phys.Vec3 at = hit.getLocation().subtract(pos.getX(), pos.getY(), pos.getZ());
        // Puts the hit into the model's x axis, so "from the left" means the same for all four
        // facings.
        double modelX = switch (facing) {
            case SOUTH -> 1 - at.x();
            case EAST -> at.z();
            case WEST -> 1 - at.z();
            default -> at.x();
        };
        // Pixels from the shelf's left edge: modelX = 0.5 gives 16 − 1 − 8 = 7. Only modelX in
        // (1/16, 15/16] falls inside 0..14.
        double fromLeft = 16 - SHELF_LEFT - modelX * 16;
        if (fromLeft < 0 || fromLeft >= SHELF_WIDTH) return -1;
        // The upper half of the face maps to slots 0–2, the lower half to 3–5.
        int first = (at.y() >= 0.5) ? 0 : 3;
        float cursor = 0;
        // Books sit packed from the left in slot order, with empty slots skipped. Two plain books
        // cover 0–2.35 and 2.35–4.7 px.
        for (int slot = first; slot < first + 3; slot++) {
            ItemStack book = bookcase.getBook(slot);
            if (book.isEmpty()) continue;
            cursor += bookWidth(book);
            if (fromLeft < cursor) return slot;
        }
        // A click past the last book targets the first free slot. On a full shelf it returns -1.
        for (int slot = first; slot < first + 3; slot++) {
            if (bookcase.getBook(slot).isEmpty()) return slot;
        }
        return -1;
    }

    /** What may be placed on a shelf: book blocks and atlases. */
    public static boolean isShelfBook(ItemStack stack) {
        // The slot handler's isValid uses this same rule, so automation and clicks accept the same
        // items.
        return (stack.getItem() instanceof net.minecraft.world.item.BlockItem bi
                        && bi.getBlock() instanceof com.ixlevio.bibliomania.Blocks.Book.BookBlock)
                || stack.getItem() instanceof com.ixlevio.bibliomania.Atlas.AtlasItem;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BookcaseBlockEntity(pos, state);
    }

    public boolean usesTintBlockEntity() {
        return false;
    }

    /** Server-side ticker for the bookcase's block entity; none on the client. */
    @Nullable
    @Override
    public <T extends BlockEntity> net.minecraft.world.level.block.entity.BlockEntityTicker<T> getTicker(Level level, BlockState state, net.minecraft.world.level.block.entity.BlockEntityType<T> type) {
        // Only the bookcase's own block entity type gets a ticker, which the cast below relies on.
        if (level.isClientSide() || type != libBlockEntityRegistry.BOOKCASE.get()) {
            return null;
        }
        return (tickLevel, pos, tickState, entity) -> {
            ((BookcaseBlockEntity) entity).serverTick((ServerLevel) tickLevel);
        };
    }

    /**
     * Dyes the bookcase unless it is locked; otherwise shelves a held book in
     * the slot clicked, handing back any book it replaces.
     */
    @NotNull
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // A lock only skips dyeing. The click still falls through to shelving below.
        InteractionResult dyeResult = level.getBlockEntity(pos) instanceof LibraryLockable ll && ll.isLocked() ? InteractionResult.TRY_WITH_EMPTY_HAND : tryDyeBlock(stack, state, level, pos, player, hitResult);
        if (dyeResult == InteractionResult.SUCCESS) {
            // DYED is set once, on the server. Clients get it through the block update.
            if (!level.isClientSide() && !state.getValue(DYED)) {
                level.setBlock(pos, state.setValue(DYED, true), Block.UPDATE_ALL);
            }
            return dyeResult;
        }
        if (isShelfBook(stack) && level.getBlockEntity(pos) instanceof BookcaseBlockEntity be) {
            int slot = slotAt(state, hitResult, be);
            // A click outside any slot is left to the empty-hand handler.
            if (slot < 0) return InteractionResult.TRY_WITH_EMPTY_HAND;
            if (!level.isClientSide()) {
                // The old book is copied before setBook overwrites the slot.
                ItemStack displaced = be.getBook(slot).copy();
                // A slot holds one book, so only one leaves the held stack.
                be.setBook(slot, stack.copyWithCount(1));
                stack.consume(1, player);
                if (!displaced.isEmpty()) {
                    // Put the replaced book in the emptied hand if possible.
                    if (player.getItemInHand(hand).isEmpty()) player.setItemInHand(hand, displaced);
                    else StorageInteractions.giveToPlayer(player, displaced);
                }
                // A null player makes the sound play for everyone nearby, the clicking player
                // included.
                level.playSound(null, pos, SoundEvents.CHISELED_BOOKSHELF_INSERT, SoundSource.BLOCKS, 1, 1);
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    /**
     * Bare-handed pickup: the clicked book goes to the main hand when that's
     * free, else into the inventory.
     */
    @NotNull
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof BookcaseBlockEntity be)) {
            return InteractionResult.PASS;
        }
        int slot = slotAt(state, hitResult, be);
        // Clicking an empty slot or a spot outside the shelf does nothing.
        if (slot < 0 || be.getBook(slot).isEmpty()) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide()) {
            ItemStack taken = be.getBook(slot).copy();
            be.setBook(slot, ItemStack.EMPTY);
            if (player.getMainHandItem().isEmpty()) {
                player.setItemInHand(InteractionHand.MAIN_HAND, taken);
            } else {
                StorageInteractions.giveToPlayer(player, taken);
            }
            level.playSound(null, pos, SoundEvents.CHISELED_BOOKSHELF_PICKUP, SoundSource.BLOCKS, 1, 1);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    // Comparator signal: the mean fullness of the shelved books that report
    // one, ceil-scaled so any fill reads at least 1; 0 when none reports.
    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction hitSide) {
        if (level.getBlockEntity(pos) instanceof BookcaseBlockEntity be) {
            float f = be.fullness();
            // Examples: 0.01 reads ceil(0.15) = 1, 0.5 reads ceil(7.5) = 8, and the -1 "no report"
            // value reads 0.
            return f < 0f ? 0 : (int) Math.ceil(f * 15f);
        }
        return 0;
    }
}
