/*
 * Defines the wire formats for atlas tiles and handles traffic in both directions. On the server,
 * a client Request is answered only when the sending player carries an atlas with that id, and the
 * work is handed to AtlasExplorer.layer. near reads one layer of an atlas from AtlasSavedData and
 * builds a Tiles batch of copied tiles lying within a square around a chunk. On the client, an
 * incoming Tiles batch goes straight to AtlasClientCache.
 */
package com.ixlevio.bibliomania.Atlas;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Network payloads carrying atlas tiles between server and client.
 */
public final class AtlasPayloads {

    private AtlasPayloads() {}

    /**
     * One chunk's colours under its packed chunk key, the key split again by AtlasSavedData.chunkX
     * and chunkZ.
     */
    public record Tile(long chunk, byte[] colors) {
        public static final StreamCodec<ByteBuf, Tile> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, Tile::chunk,
            ByteBufCodecs.BYTE_ARRAY, Tile::colors,
            Tile::new
        );
    }

    /** Tiles of one atlas layer in a dimension, sent to the client. */
    public record Tiles(UUID atlas, ResourceKey<Level> dimension, int layer, boolean replace, List<Tile> tiles)
            implements CustomPacketPayload {
        public static final Type<Tiles> TYPE = new Type<>(Identifier.fromNamespaceAndPath("bibliomania", "atlas_tiles"));
        /**
         * Fields are written and read in this order, so both sides must list them alike; the layer
         * uses a fixed four-byte INT, so the surface value Integer.MIN_VALUE costs no more than
         * any band.
         */
        public static final StreamCodec<ByteBuf, Tiles> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, Tiles::atlas,
            ResourceKey.streamCodec(Registries.DIMENSION), Tiles::dimension,
            ByteBufCodecs.INT, Tiles::layer,
            ByteBufCodecs.BOOL, Tiles::replace,
            Tile.STREAM_CODEC.apply(ByteBufCodecs.list()), Tiles::tiles,
            Tiles::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** The client asking for an atlas's tiles around a chunk. */
    public record Request(UUID atlas, int chunkX, int chunkZ) implements CustomPacketPayload {
        public static final Type<Request> TYPE = new Type<>(Identifier.fromNamespaceAndPath("bibliomania", "atlas_request"));
        public static final StreamCodec<ByteBuf, Request> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, Request::atlas,
            ByteBufCodecs.VAR_INT, Request::chunkX,
            ByteBufCodecs.VAR_INT, Request::chunkZ,
            Request::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public static void handleRequest(Request request, IPayloadContext context) {
        // Payloads without a server player in a server level are dropped.
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        // Only answer for an atlas the player actually carries.
        if (!AtlasItem.carries(player, request.atlas())) return;
        // Only the atlas id from the request reaches AtlasExplorer.layer, with the player and the
        // player's level; the chunk coordinates are not passed on here.
        AtlasExplorer.layer(level, player, request.atlas(), true);
    }

    /** The charted tiles of an atlas layer within {@link #REQUEST_RADIUS} chunks of a chunk. */
    public static Tiles near(ServerLevel level, UUID atlas, int layer, int chunkX, int chunkZ) {
        // tiles() creates empty maps for an unknown atlas or layer, so this call can add empty
        // entries to the saved data.
        Map<Long, byte[]> tiles = AtlasSavedData.get(level).tiles(atlas, layer);
        List<Tile> near = new ArrayList<>();
        // A square test on both axes: with a radius of 18, a request at chunk (0,0) takes (18,-18)
        // but not (19,0), at most 37 by 37 tiles.
        for (Map.Entry<Long, byte[]> entry : tiles.entrySet())
            if (Math.abs(AtlasSavedData.chunkX(entry.getKey()) - chunkX) <= REQUEST_RADIUS
                    && Math.abs(AtlasSavedData.chunkZ(entry.getKey()) - chunkZ) <= REQUEST_RADIUS)
                near.add(new Tile(entry.getKey(), entry.getValue().clone()));
        // Every batch built here sets replace to true.
        return new Tiles(atlas, level.dimension(), layer, true, near);
    }

    private static final int REQUEST_RADIUS = 18;

    public static void handleTiles(Tiles tiles, IPayloadContext context) {
        // The whole batch goes to the client cache with no checks here.
        AtlasClientCache.receive(tiles);
    }
}
