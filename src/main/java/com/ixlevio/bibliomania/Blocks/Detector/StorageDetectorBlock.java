/*
 * Turns a library's stock into redstone: each of the six faces has its own enum property from
 * FACES, the block entity ticks on the server and writes all six at once through setFaces, and
 * getSignal reads the face touching each neighbour back as 15 or 0. Right-clicking a face with an
 * item sets that face's filter and an empty hand clears it; both go through setFilter, which a
 * locked detector refuses with a message.
 */
package com.ixlevio.bibliomania.Blocks.Detector;

import com.ixlevio.bibliomania.Blocks.libBlockEntityRegistry;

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
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The storage detector: one filter item per face; a face gives a full redstone signal while the
 * linked library holds none of its item.
 */
public class StorageDetectorBlock extends Block implements EntityBlock {
    /** Indexed by Direction.get3DDataValue(): down, up, north, south, west, east. */
    public static final EnumProperty<DetectorFace>[] FACES = faces();

    /**
     * Java cannot create a generic array, so a raw array is cast, hence the suppression.
     */
    @SuppressWarnings("unchecked")
    private static EnumProperty<DetectorFace>[] faces() {
        EnumProperty<DetectorFace>[] faces = new EnumProperty[6];
        // Each property is named after its direction and stored at that direction's 3D data value,
        // so FACES[d.get3DDataValue()] finds a direction's property; north, for example, has value
        // 2.
        for (Direction direction : Direction.values())
            faces[direction.get3DDataValue()] = EnumProperty.create(direction.getSerializedName(), DetectorFace.class);
        return faces;
    }

    public StorageDetectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        BlockState state = stateDefinition.any();
        // Every face starts at NONE, so a newly placed detector gives no signal until its block
        // entity ticks.
        for (EnumProperty<DetectorFace> face : FACES) state = state.setValue(face, DetectorFace.NONE);
        registerDefaultState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACES);
    }

    /** Sets every face's state, indexed as FACES; the block changes (and its neighbours update)
     *  only when a face differs. */
    public static void setFaces(ServerLevel level, BlockPos pos, BlockState state, DetectorFace[] faces) {
        BlockState next = state;
        // The faces array must hold at least six entries or this throws; entry i goes to the
        // direction whose 3D data value is i.
        for (int i = 0; i < 6; i++) next = next.setValue(FACES[i], faces[i]);
        // Block states are shared instances, so setValue with unchanged values returns the same
        // object and the identity check skips setBlock; UPDATE_ALL makes neighbours re-read the
        // signal.
        if (next != state) level.setBlock(pos, next, Block.UPDATE_ALL);
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        // Always a source, so neighbours ask getSignal for every side and the face state alone
        // decides the strength.
        return true;
    }

    /** The direction points from the neighbour asking towards this block, so the face it touches
     *  is the opposite one. */
    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // A wire east of the block asks with WEST; its opposite EAST has value 5, so FACES[5]
        // decides whether it gets 15.
        return state.getValue(FACES[direction.getOpposite().get3DDataValue()]) == DetectorFace.ON ? 15 : 0;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StorageDetectorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client and any other block entity type get no ticker.
        if (level.isClientSide() || type != libBlockEntityRegistry.STORAGE_DETECTOR.get()) return null;
        // The cast holds because the type was matched above.
        return (tickLevel, pos, tickState, blockEntity) -> ((StorageDetectorBlockEntity) blockEntity).serverTick((ServerLevel) tickLevel);
    }

    /** A held item becomes the clicked face's filter. */
    @Override
    protected @NotNull InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                                   Player player, InteractionHand hand, BlockHitResult hitResult) {
        // TRY_WITH_EMPTY_HAND makes the game retry the click as useWithoutItem, where an empty
        // stack clears the face.
        if (stack.isEmpty()) return InteractionResult.TRY_WITH_EMPTY_HAND;
        return setFilter(level, pos, player, hitResult.getDirection(), stack);
    }

    /** An empty hand clears the clicked face's filter. */
    @Override
    protected @NotNull InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                                        BlockHitResult hitResult) {
        // With no filter on that face there is nothing to clear, so PASS lets the click fall
        // through without a sound.
        if (!(level.getBlockEntity(pos) instanceof StorageDetectorBlockEntity detector)
                || detector.item(hitResult.getDirection()).isEmpty()) return InteractionResult.PASS;
        return setFilter(level, pos, player, hitResult.getDirection(), ItemStack.EMPTY);
    }

    private static InteractionResult setFilter(Level level, BlockPos pos, Player player, Direction face, ItemStack stack) {
        if (!(level.getBlockEntity(pos) instanceof StorageDetectorBlockEntity detector)) return InteractionResult.PASS;
        // Only the server changes the filter; the block entity keeps a copy of one item.
        if (!level.isClientSide()) {
            // A locked detector still returns SUCCESS, so the click is used up and nothing else
            // acts on it.
            if (detector.isLocked()) {
                player.sendOverlayMessage(Component.translatable("message.bibliomania.library.locked"));
                return InteractionResult.SUCCESS;
            }
            detector.setItem(face, stack);
            // A null player means every nearby player hears the sound, the clicking player
            // included.
            level.playSound(null, pos, stack.isEmpty() ? SoundEvents.ITEM_FRAME_REMOVE_ITEM : SoundEvents.ITEM_FRAME_ADD_ITEM,
                    SoundSource.BLOCKS, 1F, 1F);
        }
        // The client returns SUCCESS too, so the hand swings while the server makes the change.
        return InteractionResult.SUCCESS;
    }
}
