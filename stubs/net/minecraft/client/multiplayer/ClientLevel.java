// Stand-in of Minecraft's ClientLevel: the client's view of a server level in this process (blocks, synced block entities, time).
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class ClientLevel extends Level {
    /** The level this one shows, as if every block had been synced. */
    private final Level server;
    /** The server block entity each client copy was made from. */
    private final Map<BlockPos, BlockEntity> sources = new HashMap<>();

    public ClientLevel(Level server) {
        super(server.dimension(), true);
        this.server = server;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return server.getBlockState(pos);
    }

    /**
     * The client's own copy of the server's block entity, made by its block and loaded from its update tag the
     * first time the client sees it (as a chunk is sent); later it changes only through {@link #handleBlockEntityData}.
     */
    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity source = server.getBlockEntity(pos);
        BlockEntity copy = blockEntities.get(pos);
        if (source == null || sources.get(pos) != source) {
            if (copy != null) copy.setRemoved();
            blockEntities.remove(pos);
            sources.remove(pos);
            if (source == null || !(source.getBlockState().getBlock() instanceof EntityBlock block)) return null;
            copy = block.newBlockEntity(pos.immutable(), source.getBlockState());
            if (copy == null) return null;
            sources.put(pos.immutable(), source);
            setBlockEntity(copy);
            copy.loadWithComponents(source.getUpdateTag(registryAccess()), registryAccess());
        }
        copy.setBlockState(source.getBlockState());
        return copy;
    }

    /** A block entity's update packet from the server: its client copy loads the tag. */
    public void handleBlockEntityData(Level from, ClientboundBlockEntityDataPacket packet) {
        if (from != server) return;
        BlockEntity copy = getBlockEntity(packet.pos());
        if (copy != null && copy.getType() == packet.type()) copy.loadWithComponents(packet.tag(), registryAccess());
    }

    @Override
    public long getGameTime() {
        return server.getGameTime();
    }

    @Override
    public List<LocalPlayer> players() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft != null && minecraft.player != null && minecraft.player.level() == this ? List.of(minecraft.player) : List.of();
    }
}
