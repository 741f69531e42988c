/*
 * Holds the barter book's whole state as an immutable record, stored on the item stack as a data
 * component. The same CODEC serves saved data and, wrapped, network sync. Changes are made only by
 * with* copies that replace a single field.
 */
package com.ixlevio.bibliomania.Blocks.BarterBook;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The barter book's stored data: whether it holds a piglin, its gold, the
 * tick of the next drop and its upgrades.
 */
public record BarterContents(
        boolean piglin,
        int gold,
        long nextDrop,
        int speedUps,
        int yields) {

    /**
     * The fallback for stacks without the component. A nextDrop of 0 means no drop is pending,
     * since the tooltip only shows a countdown above 0.
     */
    public static final BarterContents EMPTY = new BarterContents(false, 0, 0L, 0, 0);

    /**
     * Each field is optional with a zero or false default, so data missing any key still decodes.
     */
    public static final Codec<BarterContents> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.BOOL.optionalFieldOf("piglin", false).forGetter(BarterContents::piglin),
            Codec.INT.optionalFieldOf("gold", 0).forGetter(BarterContents::gold),
            Codec.LONG.optionalFieldOf("next_drop", 0L).forGetter(BarterContents::nextDrop),
            Codec.INT.optionalFieldOf("speed_ups", 0).forGetter(BarterContents::speedUps),
            Codec.INT.optionalFieldOf("yields", 0).forGetter(BarterContents::yields)
    ).apply(i, BarterContents::new));

    /**
     * The network form is derived from CODEC, so saved and synced data share one field layout.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BarterContents> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    /** Barters per drop: 1 + yield upgrades. */
    public int perBarter() { return 1 + yields; }

    public BarterContents withGold(int newGold) { return new BarterContents(piglin, newGold, nextDrop, speedUps, yields); }

    public BarterContents withNextDrop(long tick) { return new BarterContents(piglin, gold, tick, speedUps, yields); }

    /**
     * Each call adds one upgrade, and nothing here caps the count.
     */
    public BarterContents withSpeedUp() { return new BarterContents(piglin, gold, nextDrop, speedUps + 1, yields); }

    public BarterContents withYield() { return new BarterContents(piglin, gold, nextDrop, speedUps, yields + 1); }

    public BarterContents withPiglin() { return new BarterContents(true, gold, nextDrop, speedUps, yields); }
}
