// Stand-in of NeoForge's FluidUtil: fluid moves between handlers, held containers and the world.
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;
import org.jetbrains.annotations.Nullable;

public final class FluidUtil {
    private FluidUtil() {}

    /** The first fluid the item's fluid capability holds, with its amount; EMPTY when none. */
    public static FluidStack getFirstStackContained(ItemStack stack) {
        if (stack.isEmpty()) return FluidStack.EMPTY;
        ResourceHandler<FluidResource> handler = ItemAccess.forStack(stack.copyWithCount(1)).getCapability(Capabilities.Fluid.ITEM);
        if (handler == null) return FluidStack.EMPTY;
        for (int i = 0; i < handler.size(); i++) {
            FluidResource r = handler.getResource(i);
            if (!r.isEmpty() && handler.getAmountAsInt(i) > 0) return r.toStack(handler.getAmountAsInt(i));
        }
        return FluidStack.EMPTY;
    }

    /** Empties the held container into {@code handler}, or else fills it from there; one item of the held stack. */
    public static boolean interactWithFluidHandler(Player player, InteractionHand hand, BlockPos pos, ResourceHandler<FluidResource> handler,
            @Nullable TransactionContext transaction) {
        ResourceHandler<FluidResource> held = ItemAccess.forPlayerInteraction(player, hand).oneByOne().getCapability(Capabilities.Fluid.ITEM);
        if (held == null) return false;
        boolean emptied = move(held, handler, transaction);
        if (!emptied && !move(handler, held, transaction)) return false;
        // This sound, and the ones in pickup and placement, is always the plain bucket sound;
        // NeoForge takes it from the fluid type, so lava plays the lava bucket sounds there.
        player.level().playSound(null, pos, emptied ? SoundEvents.BUCKET_EMPTY : SoundEvents.BUCKET_FILL, SoundSource.BLOCKS, 1f, 1f);
        return true;
    }

    /** Moves what fits of each fluid in {@code from} into {@code to}. */
    private static boolean move(ResourceHandler<FluidResource> from, ResourceHandler<FluidResource> to, @Nullable TransactionContext transaction) {
        try (Transaction tx = Transaction.open(transaction)) {
            boolean moved = false;
            for (int i = 0; i < from.size(); i++) {
                FluidResource r = from.getResource(i);
                int have = from.getAmountAsInt(i);
                if (r.isEmpty() || have <= 0) continue;
                int fits;
                try (Transaction probe = Transaction.open(tx)) { fits = to.insert(r, have, probe); }
                int out = from.extract(i, r, fits, tx);
                if (out > 0 && to.insert(r, out, tx) == out) moved = true;
                else if (out > 0) return false;
            }
            if (moved) tx.commit();
            return moved;
        }
    }

    public static FluidStack tryPickupFluid(ResourceHandler<FluidResource> handler, @Nullable Player player, Level level, BlockPos pos,
            @Nullable TransactionContext transaction) {
        return tryPickupFluid(handler, player, level, pos, null, transaction);
    }

    /** Takes the source block at {@code pos} (a bucket's worth) into {@code handler} when all of it fits. */
    public static FluidStack tryPickupFluid(ResourceHandler<FluidResource> handler, @Nullable Player player, Level level, BlockPos pos,
            @Nullable Direction side, @Nullable TransactionContext transaction) {
        FluidState fluid = level.getFluidState(pos);
        if (!fluid.isSource()) return FluidStack.EMPTY;
        FluidResource resource = FluidResource.of(fluid.getType());
        try (Transaction tx = Transaction.open(transaction)) {
            if (handler.insert(resource, FluidType.BUCKET_VOLUME, tx) != FluidType.BUCKET_VOLUME) return FluidStack.EMPTY;
            // The player and side are ignored, and the block is cleared or unwaterlogged directly;
            // NeoForge picks the fluid up through the block's own bucket pickup.
            BlockState state = level.getBlockState(pos);
            if (state.hasProperty(BlockStateProperties.WATERLOGGED)) level.setBlock(pos, state.setValue(BlockStateProperties.WATERLOGGED, false), 11);
            else level.setBlock(pos, Blocks.AIR.defaultBlockState(), 11);
            level.playSound(null, pos, SoundEvents.BUCKET_FILL, SoundSource.BLOCKS, 1f, 1f);
            tx.commit();
        }
        return resource.toStack(FluidType.BUCKET_VOLUME);
    }

    /** Places a bucket's worth of the first fluid in {@code handler} at {@code pos}; what was placed, or EMPTY. */
    public static FluidStack tryPlaceFluid(ResourceHandler<FluidResource> handler, @Nullable Player player, Level level, BlockPos pos,
            boolean simulate, @Nullable TransactionContext transaction) {
        for (int i = 0; i < handler.size(); i++) {
            FluidResource r = handler.getResource(i);
            if (r.isEmpty() || !canPlace(level, pos, r)) continue;
            try (Transaction tx = Transaction.open(transaction)) {
                if (handler.extract(i, r, FluidType.BUCKET_VOLUME, tx) != FluidType.BUCKET_VOLUME) continue;
                if (!simulate) { place(level, pos, r); tx.commit(); }
                return r.toStack(FluidType.BUCKET_VOLUME);
            }
        }
        return FluidStack.EMPTY;
    }

    /** Places a source block of {@code fluid} at {@code pos} when the spot is free. */
    public static boolean tryPlaceFluid(FluidResource fluid, @Nullable Player player, Level level, BlockPos pos, boolean simulate) {
        if (fluid.isEmpty() || !canPlace(level, pos, fluid)) return false;
        if (!simulate) place(level, pos, fluid);
        return true;
    }

    /**
     * Only air, or a replaceable block that is not a source, is used. Unlike NeoForge, nothing
     * here vaporizes water in an ultrawarm dimension or waterlogs a block that can hold the fluid.
     */
    private static boolean canPlace(Level level, BlockPos pos, FluidResource fluid) {
        BlockState state = level.getBlockState(pos);
        return state.isAir() || state.canBeReplaced() && !level.getFluidState(pos).isSource();
    }

    private static void place(Level level, BlockPos pos, FluidResource fluid) {
        level.setBlock(pos, fluid.getFluid().defaultFluidState().createLegacyBlock(), 11);
        level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1f, 1f);
    }
}
