/*
 * A cabinet block whose front face holds size drawers. The block state stores the facing and which
 * drawer is open, where 0 means none. The constructor precomputes one shape for each facing and
 * open value. drawerAt turns a hit on the front face into a drawer index through
 * CardCatalogLayout's pixel rectangles, and that index drives tint regions, labelling, clearing
 * and opening. Labels live in the block entity. Opening a drawer goes through the connected
 * LibraryControllerBlockEntity, which closes its other drawers and then selects the entry; closing
 * clears the selection. State changes happen on the server, while the client only reports success.
 */
package com.ixlevio.bibliomania.Blocks.CardCatalog;

import com.ixlevio.bibliomania.Blocks.Library.LibraryControllerBlockEntity;
import com.ixlevio.bibliomania.Blocks.Library.LibraryCosts;
import com.ixlevio.bibliomania.Blocks.libBlockEntityRegistry;
import com.ixlevio.mowlib.block.HorizontalFacing;
import com.ixlevio.mowlib.tint.IColorableBlock;
import com.ixlevio.mowlib.util.CBPixelBox;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A cabinet of labelled drawers; opening a drawer selects its entry in the connected library. */
public class CardCatalogBlock extends Block implements IColorableBlock {
    public static final EnumProperty<Direction> FACING = HorizontalFacing.FACING;
    /** 0 means closed; anything above opens drawer-1. */
    public static final IntegerProperty OPEN = IntegerProperty.create("open", 0, CardCatalogBlockEntity.MAX_DRAWERS);

    /**
     * The drawer count. It bounds the shape arrays and the layout loops, and it can be below
     * OPEN's maximum.
     */
    private final int size;
    /**
     * Holds, for each facing, the closed shape at index 0 and the shape with drawer i pulled out
     * at index i+1.
     */
    private final Map<Direction, VoxelShape[]> shapes = new EnumMap<>(Direction.class);

    public CardCatalogBlock(BlockBehaviour.Properties properties, int size) {
        super(properties);
        this.size = size;
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(OPEN, 0));

        // The cabinet body fills the back half; an open drawer adds its box pulled out to the front.
        CBPixelBox caseBox = new CBPixelBox(0, 0, 8, 16, 16, 16);
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            int turns = HorizontalFacing.quarterTurns(facing);
            VoxelShape[] byOpen = new VoxelShape[size + 1];
            VoxelShape closed = caseBox.rotateY(turns).toShape();
            byOpen[0] = closed;
            // Each layout row is read as min x, min y, max x, max y in pixels. The pulled-out box
            // spans OPEN_Z to CLOSED_Z.
            float[][] layout = CardCatalogLayout.drawers(size);
            for (int drawer = 0; drawer < size; drawer++) {
                float[] r = layout[drawer];
                CBPixelBox pulled = new CBPixelBox(r[0], r[1], CardCatalogLayout.OPEN_Z, r[2], r[3], CardCatalogLayout.CLOSED_Z);
                byOpen[drawer + 1] = Shapes.or(closed, pulled.rotateY(turns).toShape());
            }
            shapes.put(facing, byOpen);
        }
    }

    public int size() {
        return size;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OPEN);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return HorizontalFacing.towardsPlayer(defaultBlockState(), context);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return HorizontalFacing.rotate(state, rotation);
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return HorizontalFacing.mirror(state, mirror);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape[] byOpen = shapes.get(state.getValue(FACING));
        int open = state.getValue(OPEN);
        // OPEN may go up to MAX_DRAWERS, so values above size fall back to the closed shape. For
        // example, with size 4 and open 6, index 0 is used.
        return byOpen[open <= size ? open : 0];
    }

    /** Which drawer a hit on the front face lands on, or -1 for the frame or any other face. */
    public int drawerAt(BlockState state, BlockHitResult hit) {
        Direction facing = state.getValue(FACING);
        // Only the front face holds drawers.
        if (hit.getDirection() != facing) return -1;

        BlockPos pos = hit.getBlockPos();
        // Gives the hit position local to the block, from 0 to 1 on each axis.
        Vec3 at = hit.getLocation().subtract(pos.getX(), pos.getY(), pos.getZ());
        // Measures across the front face so that one layout fits every facing. For example, facing
        // SOUTH at local x 0.25 gives a width of 0.75, which is 12 pixels.
        double width = switch (facing) {
            case EAST -> at.z();
            case SOUTH -> 1 - at.x();
            case WEST -> 1 - at.z();
            default -> at.x();
        };
        double x = width * 16;
        double y = at.y() * 16;

        float[][] layout = CardCatalogLayout.drawers(size);
        for (int drawer = 0; drawer < size; drawer++) {
            float[] r = layout[drawer];
            // Edges are inclusive, so where rectangles touch, the lower drawer index wins.
            if (x >= r[0] && x <= r[2] && y >= r[1] && y <= r[3]) return drawer;
        }
        return -1;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CardCatalogBlockEntity(pos, state);
    }

    public boolean usesTintBlockEntity() {
        return false;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Ticks only on the server, and only for the registered card catalog type.
        if (level.isClientSide() || type != libBlockEntityRegistry.CARD_CATALOG.get()) return null;
        return (tickLevel, pos, tickState, blockEntity) -> ((CardCatalogBlockEntity) blockEntity)
                .serverTick((ServerLevel) tickLevel);
    }

    @Override
    public int getTintRegionCount() { return size + 1; }

    @Override
    public int getTintRegion(BlockState state, BlockHitResult hit) {
        // A miss, -1, maps to the cabinet region 0, and drawer 2 maps to region 3.
        return drawerAt(state, hit) + 1;
    }

    @Override
    public int getDefaultColor(int region) {
        // Region 0 is the cabinet; each further region is one drawer.
        return region == 0 ? CardCatalogLayout.CASE_COLOR : CardCatalogLayout.DRAWER_COLOR;
    }

    /** Held items label drawers, dye the cabinet or open and close a drawer. */
    @NotNull
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hitResult) {
        // A missing block entity or an empty hand falls through to useWithoutItem.
        if (!(level.getBlockEntity(pos) instanceof CardCatalogBlockEntity catalog)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        if (stack.isEmpty()) return InteractionResult.TRY_WITH_EMPTY_HAND;
        // A click that LibraryCosts blocks is consumed without any effect.
        if (LibraryCosts.blocked(level, catalog, pos, player)) return InteractionResult.SUCCESS;

        int drawer = drawerAt(state, hitResult);
        DrawerEntry entry = catalog.drawer(drawer);
        if (IColorableBlock.dyeColorOf(stack) != null) {
            // Dye is applied only while the catalog is unlocked and the drawer hit has no entry or
            // an entry without a tint. Otherwise the click is consumed with no change.
            return !catalog.isLocked() && (entry == null || !entry.hasTint())
                    ? tryDyeBlock(stack, state, level, pos, player, hitResult)
                    : InteractionResult.SUCCESS;
        }

        // Other items clicked on the frame fall through to the empty-hand handling.
        if (drawer < 0) return InteractionResult.TRY_WITH_EMPTY_HAND;

        if (entry == null) {
            // An empty drawer takes its label from the held item.
            if (catalog.isLocked()) return locked(level, player);
            if (level.isClientSide()) return InteractionResult.SUCCESS;
            DrawerEntry label = DrawerEntry.from(stack);
            // Items that DrawerEntry.from cannot turn into a label still consume the click.
            if (label == null) return InteractionResult.SUCCESS;
            catalog.setDrawer(drawer, label);
            level.playSound(null, pos, SoundEvents.BOOK_PUT, SoundSource.BLOCKS, 1, 1);
            return InteractionResult.SUCCESS;
        }

        if (player.isShiftKeyDown()) {
            // Sneak plus item swaps a labelled drawer's label.
            if (catalog.isLocked()) return locked(level, player);
            if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.SUCCESS;
            DrawerEntry label = DrawerEntry.from(stack);
            if (label == null) return InteractionResult.SUCCESS;
            // Relabelling the open drawer closes it first, which clears the library selection tied
            // to the old label.
            if (state.getValue(OPEN) == drawer + 1) close(serverLevel, pos, state, catalog);
            catalog.setDrawer(drawer, label);
            level.playSound(null, pos, SoundEvents.BOOK_PUT, SoundSource.BLOCKS, 1, 1);
            return InteractionResult.SUCCESS;
        }
        // A plain click with an item on a labelled drawer opens or closes it, the same as an empty
        // hand.
        return toggle(state, level, pos, catalog, drawer);
    }

    /** Whether a sneaking click on this state lands on a drawer and should reach the block. */
    public static boolean wantsSneakClick(BlockState state, BlockHitResult hit) {
        // Lets code outside the block decide whether a sneaking click should reach it, which is
        // true only when a drawer is under the cursor.
        return state.getBlock() instanceof CardCatalogBlock c && c.drawerAt(state, hit) >= 0;
    }

    @NotNull
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof CardCatalogBlockEntity catalog)) return InteractionResult.PASS;
        if (LibraryCosts.blocked(level, catalog, pos, player)) return InteractionResult.SUCCESS;

        int drawer = drawerAt(state, hitResult);
        // Frame clicks and unlabelled drawers pass.
        if (catalog.drawer(drawer) == null) return InteractionResult.PASS;

        // Sneaking with an empty hand clears the label, closing the drawer first if it is open.
        if (player.isShiftKeyDown()) {
            if (catalog.isLocked()) return locked(level, player);
            if (level instanceof ServerLevel serverLevel) {
                if (state.getValue(OPEN) == drawer + 1) close(serverLevel, pos, state, catalog);
                catalog.setDrawer(drawer, null);
                level.playSound(null, pos, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 1, 1);
            }
            return InteractionResult.SUCCESS;
        }
        return toggle(state, level, pos, catalog, drawer);
    }

    private static InteractionResult locked(Level level, Player player) {
        // Only the server sends the locked message, and both sides consume the click.
        if (!level.isClientSide()) {
            player.sendOverlayMessage(Component.translatable("message.bibliomania.library.locked"));
        }
        return InteractionResult.SUCCESS;
    }

    private static InteractionResult toggle(BlockState state, Level level, BlockPos pos,
                                            CardCatalogBlockEntity catalog, int drawer) {
        // Opening and closing run only on the server.
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.SUCCESS;

        // Clicking the open drawer closes it.
        if (state.getValue(OPEN) == drawer + 1) {
            close(serverLevel, pos, state, catalog);
            return InteractionResult.SUCCESS;
        }

        LibraryControllerBlockEntity library = catalog.library(level, pos);
        DrawerEntry entry = catalog.drawer(drawer);
        catalog.check(serverLevel);
        // Fails with the locked-chest sound when no library is connected, the drawer has no entry,
        // or the catalog reports the drawer missing after check.
        if (library == null || entry == null || catalog.isMissing(drawer)) {
            level.playSound(null, pos, SoundEvents.CHEST_LOCKED, SoundSource.BLOCKS, 1, 1);
            return InteractionResult.SUCCESS;
        }
        // Close the library's other open drawers before opening this one.
        library.closeDrawers(serverLevel, pos);
        // The state is read again because closeDrawers may have changed blocks, so the state
        // passed in is not written back.
        BlockState current = level.getBlockState(pos);
        // A drawer still open here closes audibly before the new one opens.
        if (current.getValue(OPEN) != 0) level.playSound(null, pos, SoundEvents.BARREL_CLOSE, SoundSource.BLOCKS, 0.8F, 1);
        // Stores the drawer plus one, so drawer 0 opens as 1.
        level.setBlock(pos, current.setValue(OPEN, drawer + 1), Block.UPDATE_ALL);
        level.playSound(null, pos, SoundEvents.BARREL_OPEN, SoundSource.BLOCKS, 0.8F, 1);
        library.select(serverLevel, entry);
        return InteractionResult.SUCCESS;
    }

    private static void close(ServerLevel level, BlockPos pos, BlockState state,
                              CardCatalogBlockEntity catalog) {
        // Setting OPEN back to 0 restores the closed shape. The selection is cleared only when a
        // library is still connected.
        level.setBlock(pos, state.setValue(OPEN, 0), Block.UPDATE_ALL);
        level.playSound(null, pos, SoundEvents.BARREL_CLOSE, SoundSource.BLOCKS, 0.8F, 1);
        LibraryControllerBlockEntity library = catalog.library(level, pos);
        if (library != null) library.clearSelection(level);
    }
}
