// Stand-in of Minecraft's Level: a map of block states and block entities, entities, neighbour and redstone updates, ray casts.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));
    /**
     * These bounds are the same in every dimension. Minecraft reads the build height from the
     * dimension type, so in the Nether it runs from 0 to 255.
     */
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 319;

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    protected final RandomSource random = RandomSource.create();
    protected long gameTime;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    /** Non-air heights per column (x, z packed), for the heightmaps. */
    private final Map<Long, NavigableSet<Integer>> columns = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    /** Pending block ticks in order of their due time. */
    protected final List<ScheduledTick> blockTicks = new ArrayList<>();
    private @Nullable DamageSources damageSources;

    protected record ScheduledTick(BlockPos pos, Block block, long due) {}

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }

    @Override
    public boolean isClientSide() { return clientSide; }

    public long getGameTime() { return gameTime; }

    public RandomSource getRandom() { return random; }

    public @Nullable MinecraftServer getServer() { return null; }

    public RegistryAccess registryAccess() { return RegistryAccess.BUILT_IN; }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }

    public abstract List<? extends Player> players();

    // ---- blocks ----

    @Override
    public int getMinY() { return MIN_Y; }

    @Override
    public int getMaxY() { return MAX_Y; }

    public boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < MIN_Y || pos.getY() > MAX_Y; }

    /** Every column is loaded in the stand-in; only the build height bounds the world. */
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos); }

    public boolean mayInteract(Entity entity, BlockPos pos) { return isLoaded(pos); }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : isOutsideBuildHeight(pos) ? Blocks.VOID_AIR.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    @Override
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity blockEntity = blockEntities.get(pos);
        return blockEntity == null || blockEntity.isRemoved() ? null : blockEntity;
    }

    /** Every position that holds a non-air block. */
    public List<BlockPos> blockPositions() { return new ArrayList<>(blocks.keySet()); }

    /**
     * Sets the state; a changed block removes the old block entity (after its preRemoveSideEffects) and creates the new
     * one through EntityBlock.newBlockEntity. Flag 1 updates the neighbours.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        BlockEntity oldEntity = blockEntities.get(pos);
        boolean sameBlock = old.getBlock() == state.getBlock();
        if (oldEntity != null && !sameBlock) {
            if (!clientSide) oldEntity.preRemoveSideEffects(pos, old);
            blockEntities.remove(pos);
            oldEntity.setRemoved();
        }
        long column = columnKey(pos.getX(), pos.getZ());
        if (state.isAir()) {
            blocks.remove(pos);
            NavigableSet<Integer> heights = columns.get(column);
            if (heights != null) heights.remove(pos.getY());
        } else {
            blocks.put(pos, state);
            columns.computeIfAbsent(column, c -> new TreeSet<>()).add(pos.getY());
        }
        if (sameBlock && oldEntity != null && !oldEntity.isRemoved()) {
            oldEntity.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(pos, state);
            if (created != null) setBlockEntity(created);
        }
        if (!clientSide) {
            // Always false here; Minecraft passes whether the move-by-piston flag is set.
            state.onPlace(this, pos, old, false);
            // Shape updates run only with flag 1 here. Minecraft runs them unless the known-shape
            // flag (16) is set, whether or not flag 1 is.
            if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
                updateNeighborsAt(pos, state.getBlock());
                updateNeighbourShapes(pos, state);
            }
        }
        return true;
    }

    /** Adds a block entity at its position (replacing any there) and loads it. */
    public void setBlockEntity(BlockEntity blockEntity) {
        // The block at the position is not checked. Minecraft skips a block entity whose position
        // holds a block without one.
        BlockPos pos = blockEntity.getBlockPos().immutable();
        BlockEntity old = blockEntities.put(pos, blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        blockEntity.onLoad();
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        // movedByPiston is ignored; Minecraft adds the move-by-piston flag when it is true.
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) { return destroyBlock(pos, dropBlock, null); }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) Block.dropResources(state, this, pos, getBlockEntity(pos), breaker, ItemStack.EMPTY);
        levelEvent(2001, pos, 0);
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL);
    }

    private static long columnKey(int x, int z) { return ((long) x << 32) ^ (z & 0xFFFFFFFFL); }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        NavigableSet<Integer> heights = columns.get(columnKey(x, z));
        if (heights != null)
            for (int y : heights.descendingSet())
                if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) return y + 1;
        return MIN_Y;
    }

    // ---- neighbours and redstone ----

    public void updateNeighborsAt(BlockPos pos, Block block) {
        // Neighbours are told in Direction.values() order (down, up, north, south, west, east),
        // each at once. Minecraft goes west, east, down, up, north, south and queues the updates.
        for (Direction direction : Direction.values()) neighborChanged(pos.relative(direction), block, null);
    }

    public void neighborChanged(BlockPos pos, Block neighborBlock, @Nullable Orientation orientation) {
        if (!clientSide) getBlockState(pos).handleNeighborChanged(this, pos, neighborBlock, orientation, false);
    }

    /** Lets each neighbour react to the changed block (waterlogging, attachments). */
    private void updateNeighbourShapes(BlockPos pos, BlockState state) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbourPos = pos.relative(direction);
            BlockState neighbour = getBlockState(neighbourPos);
            if (neighbour.isAir()) continue;
            BlockState updated = neighbour.updateShape(this, this, neighbourPos, direction.getOpposite(), pos, state, random);
            // With flag 2 no further shape updates follow, and a neighbour that becomes air drops
            // nothing. Minecraft destroys such a block with its drops and passes shape updates on.
            if (updated != neighbour) setBlock(neighbourPos, updated, Block.UPDATE_CLIENTS);
        }
    }

    /** Comparators read analog output; the stand-in has none, so only neighbours are told. */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) { updateNeighborsAt(pos, block); }

    public int getDirectSignal(BlockPos pos, Direction direction) {
        return getBlockState(pos).getDirectSignal(this, pos, direction);
    }

    public int getDirectSignalTo(BlockPos pos) {
        int best = 0;
        for (Direction direction : Direction.values()) best = Math.max(best, getDirectSignal(pos.relative(direction), direction));
        return best;
    }

    /** The signal the block at {@code pos} gives towards {@code direction}; a conducting block passes on strong power. */
    public int getSignal(BlockPos pos, Direction direction) {
        BlockState state = getBlockState(pos);
        int signal = state.getSignal(this, pos, direction);
        return state.isRedstoneConductor(this, pos) ? Math.max(signal, getDirectSignalTo(pos)) : signal;
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction direction : Direction.values())
            if (getSignal(pos.relative(direction), direction) > 0) return true;
        return false;
    }

    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction direction : Direction.values()) best = Math.max(best, getSignal(pos.relative(direction), direction));
        return best;
    }

    // ---- ticks ----

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        ScheduledTick tick = new ScheduledTick(pos.immutable(), block, gameTime + Math.max(1, delay));
        for (ScheduledTick pending : blockTicks)
            if (pending.pos().equals(tick.pos()) && pending.block() == block) return;
        int at = 0;
        while (at < blockTicks.size() && blockTicks.get(at).due() <= tick.due()) at++;
        blockTicks.add(at, tick);
    }

    /** Fluids do not flow in the stand-in, so fluid ticks are dropped. */
    @Override
    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {}

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, entity -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities)
            if (!entity.isRemoved() && type.isInstance(entity) && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity)))
                found.add(type.cast(entity));
        return found;
    }

    // ---- effects (plain: nothing is shown) ----

    public void playSound(@Nullable Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void levelEvent(int type, BlockPos pos, int data) {}

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    // ---- capabilities ----

    public <T, C> @Nullable T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        return capability.getCapability(this, pos, null, null, context);
    }

    public void invalidateCapabilities(BlockPos pos) {}

    // ---- ray cast ----

    /** Walks the blocks along the ray and returns the first hit on a block shape or a picked fluid, else a miss. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        Vec3 delta = to.subtract(from);
        BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int endX = (int) Math.floor(to.x), endY = (int) Math.floor(to.y), endZ = (int) Math.floor(to.z);
        int stepX = (int) Math.signum(delta.x), stepY = (int) Math.signum(delta.y), stepZ = (int) Math.signum(delta.z);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1 / delta.x);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1 / delta.y);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1 / delta.z);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        // Gives up after 1024 cells and reports a miss, while Minecraft walks the whole ray.
        for (int steps = 0; steps < 1024; steps++) {
            cell.set(x, y, z);
            BlockState state = getBlockState(cell);
            BlockHitResult hit = clipShape(from, to, cell, context.getBlockShape(state, this, cell));
            BlockHitResult fluidHit = clipShape(from, to, cell, context.getFluidShape(getFluidState(cell)));
            if (fluidHit != null && (hit == null || from.distanceToSqr(fluidHit.getLocation()) < from.distanceToSqr(hit.getLocation())))
                hit = fluidHit;
            if (hit != null) return hit;
            if (x == endX && y == endY && z == endZ) break;
            double next = Math.min(tMaxX, Math.min(tMaxY, tMaxZ));
            if (next > 1) break;
            if (tMaxX == next) { x += stepX; tMaxX += tDeltaX; }
            else if (tMaxY == next) { y += stepY; tMaxY += tDeltaY; }
            else { z += stepZ; tMaxZ += tDeltaZ; }
        }
        return BlockHitResult.miss(to, Direction.getApproximateNearest(-delta.x, -delta.y, -delta.z), BlockPos.containing(to));
    }

    /** The nearest entry of the ray into one of the shape's boxes (offset to {@code pos}), or null. */
    private static @Nullable BlockHitResult clipShape(Vec3 from, Vec3 to, BlockPos pos, VoxelShape shape) {
        BlockHitResult best = null;
        double bestT = Double.MAX_VALUE;
        for (AABB box : shape.toAabbs()) {
            AABB b = box.move(pos);
            double tMin = 0, tMax = 1;
            Direction face = null;
            double[] start = {from.x, from.y, from.z}, dir = {to.x - from.x, to.y - from.y, to.z - from.z};
            double[] min = {b.minX, b.minY, b.minZ}, max = {b.maxX, b.maxY, b.maxZ};
            Direction[][] faces = {{Direction.WEST, Direction.EAST}, {Direction.DOWN, Direction.UP}, {Direction.NORTH, Direction.SOUTH}};
            boolean missed = false;
            for (int axis = 0; axis < 3 && !missed; axis++) {
                if (Math.abs(dir[axis]) < 1e-12) {
                    if (start[axis] < min[axis] || start[axis] > max[axis]) missed = true;
                    continue;
                }
                double t1 = (min[axis] - start[axis]) / dir[axis], t2 = (max[axis] - start[axis]) / dir[axis];
                Direction entry = dir[axis] > 0 ? faces[axis][0] : faces[axis][1];
                if (t1 > t2) { double swap = t1; t1 = t2; t2 = swap; }
                if (t1 > tMin) { tMin = t1; face = entry; }
                tMax = Math.min(tMax, t2);
                if (tMin > tMax) missed = true;
            }
            if (missed || tMin >= bestT) continue;
            Vec3 at = from.add(to.subtract(from).scale(tMin));
            boolean inside = face == null;
            bestT = tMin;
            best = new BlockHitResult(at, inside ? Direction.getApproximateNearest(from.x - to.x, from.y - to.y, from.z - to.z) : face, pos.immutable(), inside);
        }
        return best;
    }
}
