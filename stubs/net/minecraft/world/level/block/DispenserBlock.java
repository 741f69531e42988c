// Stand-in of Minecraft's DispenserBlock: fires on a rising redstone signal (scheduled tick) through the item's dispense behaviour
// (buckets place or take up fluid, everything else drops).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.dispenser.BlockSource;
import net.minecraft.core.dispenser.DefaultDispenseItemBehavior;
import net.minecraft.core.dispenser.DispenseItemBehavior;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Only buckets get their own behaviour here and every other item is dropped, while Minecraft
 * registers special behaviours for many items, such as arrows and fire charges. Using this block
 * opens no menu and it gives no comparator signal, unlike Minecraft's dispenser.
 */
public class DispenserBlock extends Block implements EntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;
    public static final BooleanProperty TRIGGERED = BlockStateProperties.TRIGGERED;
    private static final DispenseItemBehavior DEFAULT_BEHAVIOR = new DefaultDispenseItemBehavior();
    /**
     * A filled bucket places its fluid's source in front and hands back an empty bucket; an empty one takes up the
     * source in front and hands back the filled bucket (into a free slot while more buckets are left); else the default drop.
     */
    private static final DispenseItemBehavior BUCKET_BEHAVIOR = new DefaultDispenseItemBehavior() {
        @Override
        protected ItemStack execute(BlockSource source, ItemStack stack) {
            BlockPos front = source.pos().relative(source.state().getValue(FACING));
            ItemAccess bucket = ItemAccess.forStack(stack.copyWithCount(1));
            ResourceHandler<FluidResource> fluid = bucket.getCapability(Capabilities.Fluid.ITEM);
            if (FluidUtil.tryPlaceFluid(fluid, null, source.level(), front, false, null).isEmpty()
                    && (!stack.is(Items.BUCKET) || FluidUtil.tryPickupFluid(fluid, null, source.level(), front, null).isEmpty()))
                return super.execute(source, stack);
            ItemStack result = bucket.getResource().toStack(1);
            stack.shrink(1);
            if (stack.isEmpty()) return result;
            if (source.blockEntity().insertItem(result) < 0) super.execute(source, result);
            return stack;
        }
    };

    public DispenserBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(TRIGGERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING, TRIGGERED); }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        Player player = context.getPlayer();
        Direction looking = player == null ? Direction.SOUTH : Direction.getApproximateNearest(player.getLookAngle().x, player.getLookAngle().y, player.getLookAngle().z);
        return defaultBlockState().setValue(FACING, looking.getOpposite());
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new DispenserBlockEntity(pos, state); }

    /**
     * Any BucketItem, filled or empty, takes the bucket path here, while Minecraft looks up a
     * behaviour registered for each item and falls back to dropping it.
     */
    protected DispenseItemBehavior getDispenseMethod(Level level, ItemStack stack) {
        return stack.isEmpty() ? DispenseItemBehavior.NOOP : stack.getItem() instanceof BucketItem ? BUCKET_BEHAVIOR : DEFAULT_BEHAVIOR;
    }

    /** Fires one stack picked at random among the filled slots. */
    protected void dispenseFrom(ServerLevel level, BlockState state, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof DispenserBlockEntity dispenser)) return;
        int slot = -1, filled = 0;
        for (int i = 0; i < dispenser.getContainerSize(); i++)
            if (!dispenser.getItem(i).isEmpty() && level.getRandom().nextInt(++filled) == 0) slot = i;
        if (slot < 0) {
            level.levelEvent(1001, pos, 0);
            return;
        }
        ItemStack stack = dispenser.getItem(slot);
        DispenseItemBehavior behavior = getDispenseMethod(level, stack);
        if (behavior != DispenseItemBehavior.NOOP)
            dispenser.setItem(slot, behavior.dispense(new BlockSource(level, pos, state, dispenser), stack));
    }

    /** A rising signal (here or above) schedules a firing in 4 ticks; TRIGGERED remembers the signal. */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, @Nullable Orientation orientation, boolean movedByPiston) {
        boolean powered = level.hasNeighborSignal(pos) || level.hasNeighborSignal(pos.above());
        boolean triggered = state.getValue(TRIGGERED);
        if (powered && !triggered) {
            level.scheduleTick(pos, this, 4);
            level.setBlock(pos, state.setValue(TRIGGERED, true), UPDATE_CLIENTS);
        } else if (!powered && triggered) {
            level.setBlock(pos, state.setValue(TRIGGERED, false), UPDATE_CLIENTS);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { dispenseFrom(level, state, pos); }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) { return state.setValue(FACING, rotation.rotate(state.getValue(FACING))); }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) { return state.rotate(mirror.getRotation(state.getValue(FACING))); }
}
