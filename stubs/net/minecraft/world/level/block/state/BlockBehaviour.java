// Stand-in of Minecraft's BlockBehaviour: the overridable block hooks with plain defaults, Properties and BlockStateBase.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final SoundType soundType;
    protected final @Nullable ResourceKey<Block> id;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.soundType = properties.soundType;
        // A missing id is kept as null here, while the game's block constructor fails when
        // Properties has no id set.
        this.id = properties.id;
    }

    protected SoundType getSoundType(BlockState state) { return soundType; }

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {}

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.isAir ? Shapes.empty() : Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? state.getShape(level, pos) : Shapes.empty();
    }

    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess scheduledTickAccess, BlockPos pos,
            Direction directionToNeighbour, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        return state;
    }

    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    protected BlockState rotate(BlockState state, Rotation rotation) { return state; }

    protected BlockState mirror(BlockState state, Mirror mirror) { return state; }

    protected boolean isRandomlyTicking(BlockState state) { return properties.isRandomlyTicking; }

    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, @Nullable Orientation orientation, boolean movedByPiston) {}

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {}

    protected boolean isSignalSource(BlockState state) { return false; }

    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 0; }

    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 0; }

    protected boolean hasAnalogOutputSignal(BlockState state) { return false; }

    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) { return 0; }

    protected boolean canBeReplaced(BlockState state, @Nullable BlockPlaceContext context) {
        // The game also counts the block as replaceable whenever the held stack is empty; this
        // stub skips that test.
        return properties.replaceable && (context == null || !context.getItemInHand().is(state.getBlock().asItem()));
    }

    /** Block creation settings, as chained by callers. */
    public static class Properties {
        @Nullable ResourceKey<Block> id;
        float destroyTime;
        float explosionResistance;
        SoundType soundType = SoundType.STONE;
        boolean canOcclude = true;
        boolean hasCollision = true;
        boolean isRandomlyTicking;
        boolean ignitedByLava;
        boolean requiresCorrectToolForDrops;
        boolean replaceable;
        boolean isAir;
        PushReaction pushReaction = PushReaction.NORMAL;
        MapColor mapColor = MapColor.NONE;
        ToIntFunction<BlockState> lightEmission = state -> 0;

        public static Properties of() { return new Properties(); }

        public Properties setId(ResourceKey<Block> id) { this.id = id; return this; }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0, explosionResistance);
            return this;
        }

        public Properties strength(float strength) { return strength(strength, strength); }

        public Properties instabreak() { return strength(0); }

        public Properties sound(SoundType soundType) { this.soundType = soundType; return this; }

        public Properties noOcclusion() { this.canOcclude = false; return this; }

        public Properties noCollision() { this.hasCollision = false; this.canOcclude = false; return this; }

        public Properties randomTicks() { this.isRandomlyTicking = true; return this; }

        public Properties ignitedByLava() { this.ignitedByLava = true; return this; }

        public Properties requiresCorrectToolForDrops() { this.requiresCorrectToolForDrops = true; return this; }

        public Properties replaceable() { this.replaceable = true; return this; }

        public Properties air() { this.isAir = true; return this; }

        public Properties pushReaction(PushReaction pushReaction) { this.pushReaction = pushReaction; return this; }

        public Properties mapColor(MapColor mapColor) { this.mapColor = mapColor; return this; }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) { this.lightEmission = lightEmission; return this; }
    }

    /** A block with one value for each of its properties; the states of a block are interned by its StateDefinition. */
    public abstract static class BlockStateBase {
        private final Block owner;
        private final Map<Property<?>, Comparable<?>> values;

        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            this.owner = owner;
            this.values = values;
        }

        protected abstract BlockState asState();

        public Block getBlock() { return owner; }

        public Collection<Property<?>> getProperties() { return values.keySet(); }

        public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

        public <T extends Comparable<T>> T getValue(Property<T> property) {
            Comparable<?> value = values.get(property);
            if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
            return property.getValueClass().cast(value);
        }

        public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
            if (!values.containsKey(property))
                throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
            if (!property.getPossibleValues().contains(value))
                throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
            if (values.get(property).equals(value)) return asState();
            Map<Property<?>, Comparable<?>> next = new java.util.LinkedHashMap<>(values);
            next.put(property, value);
            return owner.getStateDefinition().state(next);
        }

        public boolean is(Block block) { return owner == block; }

        public boolean is(TagKey<Block> tag) { return owner.builtInRegistryHolder().is(tag); }

        public boolean isAir() { return owner.properties.isAir; }

        public SoundType getSoundType() { return owner.getSoundType(asState()); }

        /**
         * One fixed color serves every state; the game's Properties can also take a function of
         * the state.
         */
        public MapColor getMapColor(BlockGetter level, BlockPos pos) { return owner.properties.mapColor; }

        public boolean requiresCorrectToolForDrops() { return owner.properties.requiresCorrectToolForDrops; }

        /**
         * Only the collision flag decides here; the game requires the state to be solid and
         * excludes cobwebs and bamboo saplings.
         */
        public boolean blocksMotion() { return owner.properties.hasCollision; }

        public boolean canBeReplaced() { return owner.canBeReplaced(asState(), null); }

        public boolean canBeReplaced(BlockPlaceContext context) { return owner.canBeReplaced(asState(), context); }

        public FluidState getFluidState() { return owner.getFluidState(asState()); }

        public VoxelShape getShape(BlockGetter level, BlockPos pos) {
            return owner.getShape(asState(), level, pos, CollisionContext.empty());
        }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
            return owner.getCollisionShape(asState(), level, pos, CollisionContext.empty());
        }

        public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            return owner.useItemOn(stack, asState(), level, hit.getBlockPos(), player, hand, hit);
        }

        public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
            return owner.useWithoutItem(asState(), level, hit.getBlockPos(), player, hit);
        }

        public void attack(Level level, BlockPos pos, Player player) { owner.attack(asState(), level, pos, player); }

        public boolean isRandomlyTicking() { return owner.isRandomlyTicking(asState()); }

        public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) { owner.randomTick(asState(), level, pos, random); }

        public void tick(ServerLevel level, BlockPos pos, RandomSource random) { owner.tick(asState(), level, pos, random); }

        public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock, @Nullable Orientation orientation, boolean movedByPiston) {
            owner.neighborChanged(asState(), level, pos, neighborBlock, orientation, movedByPiston);
        }

        public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
            owner.onPlace(asState(), level, pos, oldState, movedByPiston);
        }

        public BlockState updateShape(LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction,
                BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
            return owner.updateShape(asState(), level, ticks, pos, direction, neighbourPos, neighbourState, random);
        }

        public BlockState rotate(Rotation rotation) { return owner.rotate(asState(), rotation); }

        public BlockState mirror(Mirror mirror) { return owner.mirror(asState(), mirror); }

        public boolean isSignalSource() { return owner.isSignalSource(asState()); }

        public int getSignal(BlockGetter level, BlockPos pos, Direction direction) { return owner.getSignal(asState(), level, pos, direction); }

        public int getDirectSignal(BlockGetter level, BlockPos pos, Direction direction) { return owner.getDirectSignal(asState(), level, pos, direction); }

        public boolean hasAnalogOutputSignal() { return owner.hasAnalogOutputSignal(asState()); }

        public int getAnalogOutputSignal(Level level, BlockPos pos, Direction direction) {
            return owner.getAnalogOutputSignal(asState(), level, pos, direction);
        }

        /** A full, collidable, occluding block conducts redstone power. */
        public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) {
            // Built from the flags and the signal test; the game uses a per-block predicate whose
            // default asks for a full-block collision shape.
            return owner.properties.canOcclude && owner.properties.hasCollision && !isSignalSource();
        }

        @Override
        public String toString() {
            // Values print in map form, {name=value, ...}; the game prints them as
            // [name=value,...].
            return owner + (values.isEmpty() ? "" : values.toString());
        }
    }
}
