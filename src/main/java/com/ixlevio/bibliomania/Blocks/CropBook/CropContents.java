package com.ixlevio.bibliomania.Blocks.CropBook;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * The live state of a crop book, stored on the ItemStack (DataComponentRegistry.CROP_CONTENTS).
 *
 * @param soil      the soil block, or empty if none has been added.
 * @param seed      the planted seed, or empty if none has been planted.
 * @param stage     growth stage, 0 = freshly planted.
 * @param nextTick  game time of the next growth roll; 0 if not yet scheduled.
 * @param boosts    number of boosts applied to this book.
 * @param yields    number of yield upgrades applied to this book.
 * @param variant   the plant's appearance variant.
 * @param water     whether the soil is watered.
 */
public record CropContents(
        Optional<Block> soil,
        Optional<Item> seed,
        int stage,
        long nextTick,
        int boosts,
        int yields,
        int variant,
        boolean water)
{
    /**
     * Fresh books without the component read as this value.
     */
    public static final CropContents EMPTY = new CropContents(Optional.empty(), Optional.empty(), 0, 0L, 0, 0, 0, false);

    /**
     * Every field has a default, so stored data missing a field decodes to EMPTY's value for it. A
     * missing soil or seed decodes as an empty Optional.
     */
    public static final Codec<CropContents> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.BLOCK.byNameCodec().optionalFieldOf("soil").forGetter(CropContents::soil),
            BuiltInRegistries.ITEM.byNameCodec().optionalFieldOf("seed").forGetter(CropContents::seed),
            Codec.INT.optionalFieldOf("stage", 0).forGetter(CropContents::stage),
            Codec.LONG.optionalFieldOf("next_tick", 0L).forGetter(CropContents::nextTick),
            Codec.INT.optionalFieldOf("boosts", 0).forGetter(CropContents::boosts),
            Codec.INT.optionalFieldOf("yields", 0).forGetter(CropContents::yields),
            Codec.INT.optionalFieldOf("variant", 0).forGetter(CropContents::variant),
            Codec.BOOL.optionalFieldOf("water", false).forGetter(CropContents::water)
    ).apply(instance, CropContents::new));

    /**
     * Network sync reuses the persistent codec, so both share one shape.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CropContents> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    /** @return the CropProfile for that seed, or null if there is no seed or it has no profile. */
    @Nullable
    public CropProfile profile()
    {
        // A seed item without a profile reads as no seed for planted, grown and speed. It still
        // counts as present, though, so canPlant refuses new seeds until it is removed.
        return seed.map(CropProfile::of).orElse(null);
    }

    /** @return true once soil and a known seed are both in. */
    public boolean planted()
    {
        return profile() != null && soil.isPresent();
    }

    /** @return true once a non-flower crop has reached its last stage. */
    public boolean grown()
    {
        CropProfile profile = profile();
        // Flowers never count as grown, so the tick paths never harvest them.
        return profile != null && !profile.flower() && stage >= profile.maxStage();
    }

    /** @return growth speed multiplier for this soil; 0 if there is no seed or no soil. */
    public float speed()
    {
        CropProfile profile = profile();
        return profile == null || soil.isEmpty() ? 0f : CropSoils.speed(profile.plant(), soil.get());
    }

    /** @return true if there is soil but no seed yet, and the item's plant grows in that soil. */
    public boolean canPlant(Item item)
    {
        // Soil must come first. A speed above zero is what marks the plant as growable in that
        // soil.
        if (soil.isEmpty() || seed.isPresent()) return false;
        CropProfile profile = CropProfile.of(item);
        return profile != null && CropSoils.speed(profile.plant(), soil.get()) > 0f;
    }

    /** @return the same crop with the given soil; stage and next tick reset. */
    public CropContents withSoil(Block newSoil)
    {
        // The seed is kept, but its growth restarts.
        return new CropContents(Optional.of(newSoil), seed, 0, 0L, boosts, yields, variant, water);
    }

    /** @return the same crop with the given seed planted; stage and next tick reset. */
    public CropContents withSeed(Item newSeed)
    {
        return new CropContents(soil, Optional.of(newSeed), 0, 0L, boosts, yields, variant, water);
    }

    /**
     * The schedule is kept, so a harvest reset does not delay the next roll.
     */
    public CropContents withStage(int newStage)
    {
        return new CropContents(soil, seed, newStage, nextTick, boosts, yields, variant, water);
    }

    public CropContents withNextTick(long newNextTick)
    {
        return new CropContents(soil, seed, stage, newNextTick, boosts, yields, variant, water);
    }

    /** @return the same crop with the seed removed, or the soil if there is no seed; stage and next tick reset. */
    public CropContents withoutTop()
    {
        // With neither soil nor seed, only the soil is cleared. Boosts, yields, variant and water
        // always survive removal, including water after the soil is gone.
        if (seed.isPresent()) return new CropContents(soil, Optional.empty(), 0, 0L, boosts, yields, variant, water);
        return new CropContents(Optional.empty(), Optional.empty(), 0, 0L, boosts, yields, variant, water);
    }

    public CropContents withVariant(int newVariant)
    {
        return new CropContents(soil, seed, stage, nextTick, boosts, yields, newVariant, water);
    }

    public CropContents withWater(boolean newWater)
    {
        return new CropContents(soil, seed, stage, nextTick, boosts, yields, variant, newWater);
    }

    public CropContents withBoost()
    {
        return new CropContents(soil, seed, stage, nextTick, boosts + 1, yields, variant, water);
    }

    public CropContents withYield()
    {
        return new CropContents(soil, seed, stage, nextTick, boosts, yields + 1, variant, water);
    }
}
