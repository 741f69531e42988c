package com.ixlevio.bibliomania.Blocks.VillagerBook;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * What a villager book holds: the stored villager's data and offers, its xp and workstation,
 * the current page, the restock schedule and the applied upgrades.
 */
public record VillagerContents(
        Optional<VillagerData> villager,
        MerchantOffers offers,
        int xp,
        Optional<Block> workstation,
        int page,
        /** Game time of the next restock; 0 when none is scheduled. */
        long restockAt,
        int discounts,
        int speedUps,
        boolean wandering) {

    /**
     * No villager, no offers, page 0, no restock scheduled, no upgrades.
     */
    public static final VillagerContents EMPTY = new VillagerContents(
            Optional.empty(), new MerchantOffers(), 0, Optional.empty(), 0, 0L, 0, 0, false);

    /**
     * Every field has a default, so data with missing fields decodes with EMPTY's values. Offers
     * are optional on reading only: a missing list becomes a new empty MerchantOffers, while
     * encoding always writes it.
     */
    public static final Codec<VillagerContents> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            VillagerData.CODEC.optionalFieldOf("villager").forGetter(VillagerContents::villager),
            MerchantOffers.CODEC.optionalFieldOf("offers").forGetter(contents -> Optional.of(contents.offers())),
            Codec.INT.optionalFieldOf("xp", 0).forGetter(VillagerContents::xp),
            BuiltInRegistries.BLOCK.byNameCodec().optionalFieldOf("workstation").forGetter(VillagerContents::workstation),
            Codec.INT.optionalFieldOf("page", 0).forGetter(VillagerContents::page),
            Codec.LONG.optionalFieldOf("restock_at", 0L).forGetter(VillagerContents::restockAt),
            Codec.INT.optionalFieldOf("discounts", 0).forGetter(VillagerContents::discounts),
            Codec.INT.optionalFieldOf("speed_ups", 0).forGetter(VillagerContents::speedUps),
            Codec.BOOL.optionalFieldOf("wandering", false).forGetter(VillagerContents::wandering)
    ).apply(instance, (villager, offers, xp, workstation, page, restockAt, discounts, speedUps, wandering) ->
            new VillagerContents(villager, offers.orElseGet(MerchantOffers::new), xp, workstation, page, restockAt, discounts, speedUps, wandering)));

    /**
     * Network sync reuses the same codec, with registry access.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VillagerContents> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    public boolean hasVillager() {
        return villager.isPresent();
    }

    public int level() {
        // 0 when no villager is stored.
        return villager.map(VillagerData::level).orElse(0);
    }

    /** The offer shown on the current page; null when there are no offers. */
    @Nullable
    public MerchantOffer currentOffer() {
        if (offers.isEmpty())
            return null;
        // The stored page may be out of range, so it is wrapped onto the offer list.
        return offers.get(Math.floorMod(page, offers.size()));
    }

    /** One page per offer, at least one. */
    public int pageCount() {
        // At least one page, so wrapping never divides by zero; an empty book has one page.
        return Math.max(1, offers.size());
    }

    public VillagerContents withPage(int newPage) {
        // The stored page is normalised: 5 with 3 offers gives 2.
        return new VillagerContents(villager, offers, xp, workstation, Math.floorMod(newPage, pageCount()), restockAt, discounts, speedUps, wandering);
    }

    public VillagerContents withRestockAt(long newRestockAt) {
        return new VillagerContents(villager, offers, xp, workstation, page, newRestockAt, discounts, speedUps, wandering);
    }

    /** A freshly captured villager, on the first page with no restock scheduled. */
    public VillagerContents withVillager(VillagerData data, MerchantOffers newOffers, int newXp, Optional<Block> workstation) {
        // Upgrades carry over from the previous contents, while page, restock and the wandering
        // flag are reset.
        return new VillagerContents(Optional.of(data), newOffers, newXp, workstation, 0, 0L, discounts, speedUps, false);
    }

    /** A captured wandering trader with the given offers. */
    public VillagerContents withWanderingTrader(VillagerData placeholder, MerchantOffers newOffers) {
        // A wandering trader gets no xp and no workstation; upgrades carry over.
        return new VillagerContents(Optional.of(placeholder), newOffers, 0, Optional.empty(), 0, 0L, discounts, speedUps, true);
    }

    /** After a trade: new data, offers and xp, with the page kept in range. */
    public VillagerContents withTrade(VillagerData data, MerchantOffers newOffers, int newXp) {
        // The page is wrapped against the new offer count; page 4 with 3 new offers gives 1.
        // max(1, ...) keeps an empty list from dividing by zero.
        return new VillagerContents(Optional.of(data), newOffers, newXp, workstation, Math.floorMod(page, Math.max(1, newOffers.size())), restockAt, discounts, speedUps, wandering);
    }

    /** Replaces the offers and sets the next restock time. */
    public VillagerContents withOffers(MerchantOffers newOffers, long newRestockAt) {
        // The page is kept as is and not re-wrapped; readers wrap it with floorMod.
        return new VillagerContents(villager, newOffers, xp, workstation, page, newRestockAt, discounts, speedUps, wandering);
    }

    public VillagerContents withDiscount() {
        // No limit is applied to the count here.
        return new VillagerContents(villager, offers, xp, workstation, page, restockAt, discounts + 1, speedUps, wandering);
    }

    public VillagerContents withSpeedUp() {
        return new VillagerContents(villager, offers, xp, workstation, page, restockAt, discounts, speedUps + 1, wandering);
    }
}
