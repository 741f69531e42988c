package com.ixlevio.bibliomania.Atlas;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * The persisted content of an atlas: its zoom, its markers and its unlocks.
 *
 * Immutable: mutation is constructing the next one to hand to
 * {@link com.ixlevio.bibliomania.Items.DataComponentRegistry#ATLAS}.
 */
public record AtlasData(int zoom, List<Marker> markers, List<Identifier> unlocks)
{
    /** Number of zoom levels. */
    public static final int ZOOM_LEVELS = 4;

    /**
     * Zoom 0 with no markers and no unlocks.
     */
    public static final AtlasData EMPTY = new AtlasData(0, List.of(), List.of());

    /** How a marker is drawn. */
    public enum Kind { POINT, BANNER, LODESTONE }

    /**
     * A placed marker: its kind, where it is, the item drawn as its icon, its
     * color (0 when none) and an optional name.
     */
    public record Marker(Kind kind, ResourceKey<Level> dimension, BlockPos pos, Item icon, int color, Optional<Component> name)
    {
        // Kinds are stored by their enum name.
        private static final Codec<Kind> KIND_CODEC = Codec.STRING.xmap(Kind::valueOf, Enum::name);

        /**
         * Color defaults to 0 and name is optional, so markers without them still decode.
         */
        public static final Codec<Marker> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                KIND_CODEC.fieldOf("kind").forGetter(Marker::kind),
                ResourceKey.codec(Registries.DIMENSION).fieldOf("dimension").forGetter(Marker::dimension),
                BlockPos.CODEC.fieldOf("pos").forGetter(Marker::pos),
                BuiltInRegistries.ITEM.byNameCodec().fieldOf("icon").forGetter(Marker::icon),
                Codec.INT.optionalFieldOf("color", 0).forGetter(Marker::color),
                ComponentSerialization.CODEC.optionalFieldOf("name").forGetter(Marker::name))
                .apply(instance, Marker::new));
    }

    /**
     * Every field is optional, so an empty map decodes to the same value as EMPTY.
     */
    public static final Codec<AtlasData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("zoom", 0).forGetter(AtlasData::zoom),
            Marker.CODEC.listOf().optionalFieldOf("markers", List.of()).forGetter(AtlasData::markers),
            Identifier.CODEC.listOf().optionalFieldOf("unlocks", List.of()).forGetter(AtlasData::unlocks))
            .apply(instance, AtlasData::new));

    /**
     * Sent over the network through the same codec. Registry access is needed for the dimension,
     * item and text fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AtlasData> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    public AtlasData
    {
        // List.copyOf makes both lists unmodifiable and rejects null elements.
        markers = List.copyOf(markers);
        unlocks = List.copyOf(unlocks);
    }

    /** Scale factor for the current zoom (1, 2, 4 or 8). */
    public int scale()
    {
        // The zoom is clamped to 0..3 before shifting. For example, zoom 5 gives 8 and zoom -1
        // gives 1.
        return 1 << Math.max(0, Math.min(ZOOM_LEVELS - 1, zoom));
    }

    /** This data at the given zoom, wrapped into range. */
    public AtlasData withZoom(int newZoom)
    {
        // floorMod wraps both ways. For example, 4 becomes 0 and -1 becomes 3.
        return new AtlasData(Math.floorMod(newZoom, ZOOM_LEVELS), markers, unlocks);
    }

    /**
     * Adds the marker, or, if a marker already sits at the same dimension and
     * position, removes that one instead.
     */
    public AtlasData toggled(Marker marker)
    {
        List<Marker> next = new java.util.ArrayList<>(markers);
        // Only dimension and position are compared; kind and icon are ignored. Toggling onto an
        // occupied spot removes every marker there.
        boolean already = next.removeIf(existing -> existing.dimension().equals(marker.dimension())
                && existing.pos().equals(marker.pos()));
        if (!already) next.add(marker);
        return new AtlasData(zoom, next, unlocks);
    }

    /** With one more unlock, if it wasn't already there. */
    public AtlasData withUnlock(Identifier unlock)
    {
        // Returns this same instance when the unlock is already present.
        if (unlocks.contains(unlock)) return this;
        List<Identifier> next = new java.util.ArrayList<>(unlocks);
        next.add(unlock);
        return new AtlasData(zoom, markers, next);
    }
}
