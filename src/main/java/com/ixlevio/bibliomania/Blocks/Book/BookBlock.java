package com.ixlevio.bibliomania.Blocks.Book;

import com.ixlevio.mowlib.block.HorizontalFacing;
import com.ixlevio.mowlib.filter.HeldFilters;
import com.ixlevio.mowlib.items.CBColorPickerItem;
import com.ixlevio.mowlib.keys.IPickupableBlock;
import com.ixlevio.mowlib.paging.PageArrows;
import com.ixlevio.mowlib.storage.StorageInteractions;
import com.ixlevio.mowlib.tint.IColorableBlock;
import com.ixlevio.mowlib.tint.IDyeSource;
import com.ixlevio.mowlib.util.CBPixelBox;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A flat, waterloggable storage book: its pages hold items, the corners turn
 * pages, and its thickness grows with how full it is.
 */
public class BookBlock extends Block implements EntityBlock, SimpleWaterloggedBlock
{
    public static final EnumProperty<Direction> FACING = HorizontalFacing.FACING;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    /** Visual thickness of the pages, 0..5, picked from the fullness steps below. */
    public static final IntegerProperty THICKNESS = IntegerProperty.create("thickness", 0, 5);
    /**
     * Must stay ascending, and its length of 5 must match the highest THICKNESS value, since one
     * step reached adds one thickness.
     */
    private static final float[] THICKNESS_STEPS = {0.10f, 0.20f, 0.40f, 0.60f, 0.80f};

    private static final PageArrows ARROWS = PageArrows.BOOK_CORNERS;

    /** Items taken per left click while sneaking. */
    private static final int SHIFT_EXTRACT = 64;

    /** One shape per orientation and thickness. */
    private final Map<Direction, VoxelShape[]> shapes = new EnumMap<>(Direction.class);

    private final int pageCapacity;
    private final int defaultPages;

    public int pageCapacity() { return pageCapacity; }

    public int defaultPages() { return defaultPages; }

    /** The thickness a fullness (0..1) shows. */
    public static int thicknessFor(float fullness) {
        int thickness = 0;
        while (thickness < THICKNESS_STEPS.length && fullness >= THICKNESS_STEPS[thickness]) thickness++;
        return thickness;
    }

    /** Whether an item can go into the book; books themselves are refused. */
    public boolean accepts(ItemResource resource) {
        return !(resource.getItem() instanceof BlockItem blockItem
                && blockItem.getBlock() instanceof BookBlock);
    }

    /**
     * Whether held items (and filters) can be inserted by hand. True for the
     * base block; subclasses may turn it off.
     */
    protected boolean allowsManualInsert() { return true; }

    public int getTintRegionCount() { return 0; }

    public BookBlock(BlockBehaviour.Properties properties, int pageCapacity, int defaultPages) {
        super(properties);
        this.pageCapacity = pageCapacity;
        this.defaultPages = defaultPages;
        registerDefaultState(defaultBlockState()
                .setValue(FACING, Direction.NORTH)
                .setValue(WATERLOGGED, false)
                .setValue(THICKNESS, 0));

        // Every shape for the 4 horizontal facings is built once here, so getShape is only an
        // array lookup.
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            // One slot per thickness 0..5, indexed by the THICKNESS value.
            VoxelShape[] byThickness = new VoxelShape[THICKNESS_STEPS.length + 1];
            for (int thickness = 0; thickness < byThickness.length; thickness++) {
                int turns = HorizontalFacing.quarterTurns(facing);
                byThickness[thickness] = CBPixelBox.union(
                        northBoxes(thickness).stream().map(box -> box.rotateY(turns)).toList());
            }
            this.shapes.put(facing, byThickness);
        }
    }

    private static List<CBPixelBox> northBoxes(int thickness) {
        // Boxes for a north-facing book; the pages start on top of the cover.
        double coverTop = thickness == 0 ? 0.25 : 1.0;
        // Page top is 0.5 at thickness 0, 1.5 at thickness 1, and equal to the thickness from 2 to
        // 5.
        double pagesTop = thickness == 0 ? 0.5 : thickness == 1 ? 1.5 : thickness;
        return List.of(
                new CBPixelBox(-6.25, 0.0, 1.0, 21.25, coverTop, 15.0),
                new CBPixelBox(-3.25, coverTop, 1.25, 18.25, pagesTop, 14.75));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BookBlockEntity(pos, state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FACING, WATERLOGGED, THICKNESS);
    }

    @Nullable @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return this.defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection())
                .setValue(WATERLOGGED, context.getLevel().getFluidState(context.getClickedPos()).getType() == Fluids.WATER);
    }

    @Override
    protected @NotNull VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext context) {
        // Relies on every facing having a shape for each THICKNESS value.
        return this.shapes.get(state.getValue(FACING))[state.getValue(THICKNESS)];
    }

    /**
     * Schedules a water tick when the block is waterlogged.
     */
    @Override
    protected @NotNull BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess scheduledTickAccess, BlockPos pos, Direction directionToNeighbour, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        if (state.getValue(WATERLOGGED)) {
            // Lets the held water flow on to neighbours, as waterlogged blocks do.
            scheduledTickAccess.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        return super.updateShape(state, level, scheduledTickAccess, pos, directionToNeighbour, neighbourPos, neighbourState, random);
    }

    /**
     * Reports water when the block is waterlogged.
     */
    @Override
    protected @NotNull FluidState getFluidState(BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected @NotNull BlockState rotate(BlockState state, Rotation rotation) {
        return HorizontalFacing.rotate(state, rotation);
    }

    /**
     * Handles mirroring a blockstate
     */
    @Override
    protected @NotNull BlockState mirror(BlockState state, Mirror mirror) {
        return HorizontalFacing.mirror(state, mirror);
    }

    /** Sets the thickness for the given fullness, if the block is still this one. */
    public void updateThickness(Level level, BlockPos pos, BlockState state, float fullness) {
        // The block may have been replaced since the state was read; a different block is left
        // alone.
        if (level.getBlockState(pos).getBlock() != this) return;
        int thickness = thicknessFor(fullness);
        // The block is set only when the thickness changes, so no needless updates are sent.
        if (state.getValue(THICKNESS) != thickness) {
            level.setBlock(pos, state.setValue(THICKNESS, thickness), Block.UPDATE_ALL);
        }
    }

    /**
     * A click on a corner arrow turns the page. Otherwise a filter in the
     * offhand is inserted, color pickers pass, dyes recolor the block, and
     * any other accepted held item goes into the open page.
     */
    @Override
    protected @NotNull InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof BookBlockEntity book))
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        // A non-zero value is the turn for the arrow hit; page turning takes priority over every
        // other use.
        int turn = ARROWS.arrowAt(state.getValue(FACING), hitResult);
        if (turn != 0) {
            // Only the server turns the page, but both sides return SUCCESS.
            if (!level.isClientSide()) {
                book.turnPage(turn);
                PageArrows.playTurnSound(level, pos);
            }
            return InteractionResult.SUCCESS;
        }
        // Only the main-hand use inserts the offhand filter, so one click can't insert it twice.
        if (hand == InteractionHand.MAIN_HAND && HeldFilters.isFilter(player.getOffhandItem())
                && allowsManualInsert()) {
            if (!level.isClientSide() && book.insertFilter(player.getOffhandItem()))
                level.playSound(null, pos, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 1f, 1.2f);
            // SUCCESS even when the filter was not taken, so nothing else handles the click.
            return InteractionResult.SUCCESS;
        }
        // Color pickers are left to the item; dyes recolor colorable books.
        if (stack.getItem() instanceof CBColorPickerItem)
            return InteractionResult.PASS;
        if (stack.getItem() instanceof IDyeSource && this instanceof IColorableBlock colorable)
            return colorable.tryDyeBlock(stack, state, level, pos, player, hitResult);
        // accepts keeps a book from being stored inside a book.
        if (!stack.isEmpty() && allowsManualInsert() && accepts(ItemResource.of(stack))) {
            if (level instanceof ServerLevel) {
                int inserted = book.insertIntoOpenPage(stack);
                if (inserted > 0) {
                    // Only the amount that fit is taken from the hand; consume leaves a creative
                    // player's stack whole.
                    stack.consume(inserted, player);
                    level.playSound(null, pos, SoundEvents.BOOK_PUT, SoundSource.BLOCKS, 1.0F, 1.0F);
                }
            }
            // SUCCESS even when nothing fit, so the click does not fall through to the empty-hand
            // use.
            return InteractionResult.SUCCESS;
        }
        // Falls through to useWithoutItem.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    /**
     * Right-clicking with shift held (empty hand) picks the book up whole.
     */
    @Override
    protected @NotNull InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Without sneaking the empty-hand use is passed on.
        if (!player.isShiftKeyDown())
            return InteractionResult.PASS;
        if (level instanceof ServerLevel serverLevel
                && level.getBlockEntity(pos) instanceof BookBlockEntity book)
            pickUp(serverLevel, pos, state, book, player);
        return InteractionResult.SUCCESS;
    }

    /**
     * Hand a placed book back as an item: whole, contents and all.
     */
    public void pickUp(ServerLevel level, BlockPos pos, BlockState state, BookBlockEntity book, Player player) {
        // The item is built while the block entity still holds the contents.
        ItemStack item = book.toItem();
        // Marked before the block is removed, so the removal doesn't drop the contents.
        book.markPickedUp();
        level.removeBlock(pos, false);
        IPickupableBlock.give(player, item);
        SoundType sound = state.getSoundType();
        // Volume is halfway between the block's volume and 1, e.g. 0.5 plays at 0.75; pitch is
        // lowered to 80%.
        level.playSound(null, pos, sound.getBreakSound(), SoundSource.BLOCKS,
                (sound.getVolume() + 1f) / 2f, sound.getPitch() * 0.8f);
    }

    /** Left click takes items out of the open page. */
    @Override
    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
        // Extraction runs on the server only.
        if (level instanceof ServerLevel serverLevel)
            extract(serverLevel, pos, player);
    }

    /** The block is never destroyed by a player; in creative, breaking extracts instead. */
    @Override
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, ItemStack toolStack, boolean willHarvest, FluidState fluid) {
        if (player.isCreative() && level instanceof ServerLevel serverLevel)
            extract(serverLevel, pos, player);
        // Returning false keeps the block and its contents for every player; only pickUp removes
        // it.
        return false;
    }

    /** Gives the player a filter, or else one item (a stack when sneaking) from the open page. */
    private void extract(ServerLevel level, BlockPos pos, Player player) {
        if (!(level.getBlockEntity(pos) instanceof BookBlockEntity book))
            return;
        // A filter is removed first, if there is one to take.
        if (StorageInteractions.removeFilter(player, book))
            return;
        // Takes 1 item, or up to 64 when sneaking; an empty result means the open page had nothing
        // to give.
        ItemStack taken = book.extractFromOpenPage(player.isShiftKeyDown() ? SHIFT_EXTRACT : 1);
        if (taken.isEmpty())
            return;
        StorageInteractions.giveToPlayer(player, taken);
        level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.3F, 1.0F);
    }

}
