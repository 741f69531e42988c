// Stand-in of Minecraft's ServerLevel: the server side of a level, with its ticking and saved data.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    /** Random ticks per 16x16x16 section and tick, as the game rule; each ticking block gets randomTickSpeed/4096 per tick. */
    public int randomTickSpeed = 3;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities)
            if (entity instanceof ServerPlayer player && !player.isRemoved()) players.add(player);
        return players;
    }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    /** Particles are not shown by the stand-in; the count of players that would see them is returned. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        return players().size();
    }

    /** The block changed: its block entity's update packet goes to the client that views this level (a CLIENT run). */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        Minecraft client = Minecraft.getInstance();
        BlockEntity blockEntity = getBlockEntity(pos);
        if (client != null && client.level != null && blockEntity != null
                && blockEntity.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet)
            client.level.handleBlockEntityData(this, packet);
    }

    /** One game tick: time, due scheduled ticks, random ticks, block-entity tickers, then entities. */
    public void tick() {
        gameTime++;
        while (!blockTicks.isEmpty() && blockTicks.getFirst().due() <= gameTime) {
            ScheduledTick tick = blockTicks.removeFirst();
            BlockState state = getBlockState(tick.pos());
            if (state.is(tick.block())) state.tick(this, tick.pos(), random);
        }
        if (randomTickSpeed > 0)
            for (BlockPos pos : blockPositions()) {
                BlockState state = getBlockState(pos);
                if (state.isRandomlyTicking() && random.nextInt(4096) < randomTickSpeed) state.randomTick(this, pos, random);
            }
        for (Map.Entry<BlockPos, BlockEntity> entry : List.copyOf(blockEntities.entrySet())) {
            BlockEntity blockEntity = entry.getValue();
            if (blockEntity.isRemoved() || blockEntities.get(entry.getKey()) != blockEntity) continue;
            BlockState state = getBlockState(entry.getKey());
            if (state.getBlock() instanceof EntityBlock entityBlock) tickBlockEntity(entityBlock, state, blockEntity);
        }
        for (Entity entity : List.copyOf(entities))
            if (!entity.isRemoved()) entity.tick();
        entities.removeIf(Entity::isRemoved);
        dataStorage.save();
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock block, BlockState state, T blockEntity) {
        BlockEntityTicker<T> ticker = block.getTicker(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<T>) blockEntity.getType());
        if (ticker != null) ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
    }
}
