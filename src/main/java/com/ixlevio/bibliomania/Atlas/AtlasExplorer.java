package com.ixlevio.bibliomania.Atlas;

import com.ixlevio.bibliomania.BibliomaniaReferences;
import com.ixlevio.bibliomania.ServerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A carried atlas reveals the terrain in a disc around its holder, on the
 * surface or on the layer the player stands on, and sends the changed tiles
 * to that player.
 */
@EventBusSubscriber(modid = BibliomaniaReferences.MODID)
public final class AtlasExplorer
{
    private AtlasExplorer() {}

    /** How often (in ticks) the atlas is checked and the surface revealed. */
    private static final int SURFACE_TICKS = 10;
    /** How often (in ticks) a layer below the surface is revealed. */
    private static final int SLICE_TICKS = 20;

    /** What the client was last sent, per player. */
    private record Shown(UUID atlas, ResourceKey<Level> dimension, int layer) {}

    /**
     * Keyed by player UUID. Entries are removed when the player logs out.
     */
    private static final Map<UUID, Shown> SHOWN = new HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event)
    {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        // Checks every 10th tick of the player.
        if (player.tickCount % SURFACE_TICKS != 0) return;
        ItemStack atlas = AtlasItem.carried(player);
        if (atlas.isEmpty()) return;
        AtlasItem.finishCopy(level, atlas);
        UUID id = AtlasItem.id(atlas);
        // May send the nearby tiles of a new layer even on ticks where exploring is skipped below.
        int layer = layer(level, player, id, false);
        // Layers below the surface are revealed every 20 ticks, which is every other check.
        if (layer != AtlasLayers.SURFACE && player.tickCount % SLICE_TICKS != 0) return;
        // An atlas that hasn't unlocked this layer reveals nothing.
        if (!AtlasUnlocks.unlocked(AtlasItem.data(atlas), level.dimension(), layer)) return;
        explore(level, player, id, layer);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event)
    {
        SHOWN.remove(event.getEntity().getUUID());
    }

    /**
     * The layer the player is on. When it differs from what the client was
     * last sent (or {@code resend} is set), the nearby tiles of that layer are
     * sent again.
     */
    public static int layer(ServerLevel level, ServerPlayer player, UUID atlas, boolean resend)
    {
        Shown last = SHOWN.get(player.getUUID());
        boolean same = last != null && last.atlas().equals(atlas) && last.dimension().equals(level.dimension());
        int layer = AtlasLayers.layerAt(level, player.blockPosition(),
                same ? Integer.valueOf(last.layer()) : null);
        // When last is null, !same short-circuits, so last.layer() is never read.
        if (resend || !same || layer != last.layer())
        {
            SHOWN.put(player.getUUID(), new Shown(atlas, level.dimension(), layer));
            PacketDistributor.sendToPlayer(player,
                    AtlasPayloads.near(level, atlas, layer, player.getBlockX() >> 4, player.getBlockZ() >> 4));
        }
        return layer;
    }

    private static void explore(ServerLevel level, ServerPlayer player, UUID id, int layer)
    {
        AtlasSavedData data = AtlasSavedData.get(level);
        int radius = ServerConfig.atlasExploreRadius();
        int cx = player.getBlockX();
        int cz = player.getBlockZ();
        // Only slices need floors. The array is (2r+1) by (2r+2); with radius 2 that is 5 by 6.
        int[][] floors = layer == AtlasLayers.SURFACE ? null
                : new int[radius * 2 + 1][radius * 2 + 2]; // plus one extra row to the north
        BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();
        if (floors != null) for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius - 1; dz <= radius; dz++)
        {
            int x = cx + dx;
            int z = cz + dz;
            // "+ radius + 1" moves dz = -radius - 1 to index 0. Unloaded columns get MIN_VALUE.
            floors[dx + radius][dz + radius + 1] = level.isLoaded(scratch.set(x, 0, z))
                    ? AtlasLayers.floor(level, x, z, layer, scratch) : Integer.MIN_VALUE;
        }
        // Holds one entry per chunk, kept in the order the chunks first changed.
        Set<Long> changed = new java.util.LinkedHashSet<>();
        for (int dx = -radius; dx <= radius; dx++)
        {
            for (int dz = -radius; dz <= radius; dz++)
            {
                if (dx * dx + dz * dz > radius * radius) continue; // the disc, not the square
                int x = cx + dx;
                int z = cz + dz;
                if (!level.isLoaded(scratch.set(x, 0, z))) continue; // skip unloaded columns
                // For a slice, this column's floor and the floor of the column just north (z - 1,
                // one index lower) are both passed in.
                byte color = floors == null ? AtlasLayers.surfaceColor(level, x, z, scratch)
                        : AtlasLayers.sliceColor(level, x, z, floors[dx + radius][dz + radius + 1],
                                floors[dx + radius][dz + radius], scratch);
                long key = AtlasSavedData.chunkKey(x >> 4, z >> 4);
                byte[] tile = data.tile(id, layer, key);
                // Uses the same row-major index that AtlasClientCache.color reads.
                int index = (z & 15) * 16 + (x & 15);
                if (tile[index] != color)
                {
                    tile[index] = color;
                    changed.add(key);
                }
            }
        }
        if (changed.isEmpty()) return;
        // Marked dirty only when some pixel actually changed.
        data.setDirty();
        Map<Long, byte[]> tiles = data.tiles(id, layer);
        List<AtlasPayloads.Tile> sent = new java.util.ArrayList<>();
        for (long key : changed)
        {
            // The clone keeps the packet's bytes fixed while the saved tile keeps changing.
            sent.add(new AtlasPayloads.Tile(key, tiles.get(key).clone()));
        }
        // A delta (replace = false). The client drops it if it shows a different layer.
        PacketDistributor.sendToPlayer(player,
                new AtlasPayloads.Tiles(id, level.dimension(), layer, false, sent));
    }

}
