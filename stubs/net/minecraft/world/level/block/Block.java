// Stand-in of Minecraft's Block: states, default state, item link, name, drops and the placement/breaking hooks.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

import org.jetbrains.annotations.Nullable;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    protected final void registerDefaultState(BlockState state) { this.defaultBlockState = state; }

    public final BlockState defaultBlockState() { return defaultBlockState; }

    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }

    /** Called after a placed block is set, with the placer and the stack it came from. */
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {}

    /** After a player broke the block with the right tool: its drops. */
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, ItemStack tool) {
        // The game's playerDestroy also awards the block-mined stat and adds food exhaustion
        // before dropping; here the player only causes the drops.
        dropResources(state, level, pos, blockEntity, player, tool);
    }

    /** NeoForge's hook: removes the block (leaving its fluid); false keeps it. */
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, ItemStack toolStack, boolean willHarvest, FluidState fluid) {
        return level.setBlock(pos, fluid.createLegacyBlock(), UPDATE_ALL);
    }

    @Override
    public Item asItem() { return Item.byBlock(this); }

    public Holder.Reference<Block> builtInRegistryHolder() {
        // Looked up in the registry on each call, so this throws for a block not yet registered,
        // whereas the game's Block gets its intrusive holder when it is constructed.
        return BuiltInRegistries.BLOCK.get(BuiltInRegistries.BLOCK.getKey(this))
                .orElseThrow(() -> new IllegalStateException("Unregistered block " + this));
    }

    public String getDescriptionId() {
        Identifier key = id != null ? id.identifier() : BuiltInRegistries.BLOCK.getKey(this);
        return "block." + key.getNamespace() + "." + key.getPath().replace('/', '.');
    }

    public Component getName() { return Component.translatable(getDescriptionId()); }

    /**
     * This block's loot: its loot table; without one, nothing, except that the stand-in's own vanilla blocks
     * (whose tables it doesn't hold) drop their own item.
     */
    protected List<ItemStack> getDrops(BlockState state, LootParams params) {
        Identifier key = BuiltInRegistries.BLOCK.getKey(this);
        LootTable table = params.getLevel().getServer().reloadableRegistries()
                .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath(key.getNamespace(), "blocks/" + key.getPath())));
        if (table != LootTable.EMPTY) return table.getRandomItems(params);
        Item item = asItem();
        return state.isAir() || !key.getNamespace().equals("minecraft") || item == null || item == Items.AIR ? List.of() : List.of(new ItemStack(item));
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity,
            @Nullable Entity entity, ItemStack tool) {
        LootParams.Builder builder = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, net.minecraft.world.phys.Vec3.atCenterOf(pos))
                .withParameter(LootContextParams.BLOCK_STATE, state)
                .withParameter(LootContextParams.TOOL, tool);
        if (blockEntity != null) builder.withParameter(LootContextParams.BLOCK_ENTITY, blockEntity);
        if (entity != null) builder.withParameter(LootContextParams.THIS_ENTITY, entity);
        return new ArrayList<>(state.getBlock().getDrops(state, builder.create(LootContextParamSets.BLOCK)));
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity,
            @Nullable Entity entity, ItemStack tool) {
        // The game's dropResources also calls spawnAfterBreak on the state after popping the
        // drops; this stub only pops them.
        if (level instanceof ServerLevel serverLevel)
            for (ItemStack drop : getDrops(state, serverLevel, pos, blockEntity, entity, tool)) popResource(level, pos, drop);
    }

    /** Spawns a stack as an item entity near the centre of the block, with a little scatter. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // Unlike the game, drops here are not gated by the block-drops game rule, and no default
        // pickup delay is set on the item entity.
        if (level.isClientSide() || stack.isEmpty()) return;
        double x = pos.getX() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.5;
        double y = pos.getY() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.5 - 0.125;
        double z = pos.getZ() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.5;
        level.addFreshEntity(new ItemEntity(level, x, y, z, stack));
    }

    @Override
    public String toString() {
        Identifier key = BuiltInRegistries.BLOCK.getResourceKey(this).isPresent() ? BuiltInRegistries.BLOCK.getKey(this) : null;
        return "Block{" + (key != null ? key : id != null ? id.identifier() : getClass().getSimpleName()) + "}";
    }
}
