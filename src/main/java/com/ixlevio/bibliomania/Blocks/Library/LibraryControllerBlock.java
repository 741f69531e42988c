/*
 * A six-way directional block whose facing is taken from the face clicked when placing, with a
 * server-only ticker through which its block entity forms the library. It takes dye through
 * IColorableBlock, starting from the access point's default colour, unless its block entity
 * reports it locked, in which case the click is handed on to the empty-hand path.
 */
package com.ixlevio.bibliomania.Blocks.Library;

import com.ixlevio.bibliomania.Blocks.Deposit.StorageAccessPointBlock;
import com.ixlevio.bibliomania.Blocks.libBlockEntityRegistry;
import com.ixlevio.mowlib.tint.IColorableBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The library controller: the heart of a library. Its block entity gathers the members around it;
 * the book it shows points out of the face it was placed on.
 */
public class LibraryControllerBlock extends Block implements IColorableBlock {
    /**
     * The six-direction FACING, so the controller can face up and down as well as sideways.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

    public LibraryControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // UP is the default when no placement context sets another facing.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.UP));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The clicked face is the side of the supporting block the controller is placed against;
        // clicking a block's top gives UP, so the book points away from its support.
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LibraryControllerBlockEntity(pos, state);
    }

    /** Server only: without this ticker no library ever forms. */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client and other block entity types get no ticker, so forming runs only on the
        // server.
        if (level.isClientSide() || type != libBlockEntityRegistry.LIBRARY_CONTROLLER.get()) return null;
        return (tickLevel, pos, tickState, blockEntity) -> ((LibraryControllerBlockEntity) blockEntity).serverTick((ServerLevel) tickLevel);
    }

    @Override
    public boolean usesTintBlockEntity() {
        return false;
    }

    @Override
    public int getDefaultColor(int tintIndex) {
        // An undyed controller takes the storage access point's default colour, so the two match
        // until dyed.
        return StorageAccessPointBlock.DEFAULT_COLOR;
    }

    /** A locked controller passes the interaction on; otherwise a held dye may tint it. */
    @Override
    protected @NotNull InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                                   Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Locking is checked first, so a locked controller cannot be dyed; TRY_WITH_EMPTY_HAND
        // hands the click to the empty-hand path instead of using it.
        if (level.getBlockEntity(pos) instanceof LibraryControllerBlockEntity controller && controller.isLocked()) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // This path is also taken when no controller block entity is at the position.
        return tryDyeBlock(stack, state, level, pos, player, hitResult);
    }
}
