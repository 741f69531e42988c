package com.ixlevio.bibliomania.Blocks.MobBook;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ixlevio.bibliomania.ServerConfig;

import java.util.Optional;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.TypedDataComponent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.DyeColor;

import org.jetbrains.annotations.Nullable;

/**
 * The data model of a mob book: one mob type, adult and growing counts, and breeding, drop, shearing and milking timers.
 * Immutable; transitions return new records.
 */
public record MobBookContents(Optional<EntityType<?>> type, DataComponentMap appearance, int adults, int growing, int fed,
                               long breedingEnds, long nextDrop, int grown, long regrowEnds, long milkReadyAt) {

    /**
     * Most mobs a book holds.
     */
    public static final int MAX_MOBS = 256;

    /**
     * A timer value of 0 means none, because every timer check requires a value above 0.
     */
    public static final MobBookContents EMPTY = new MobBookContents(Optional.empty(), DataComponentMap.EMPTY,
            0, 0, 0, 0L, 0L, 0, 0L, 0L);

    /**
     * Every field is optional when decoding; a missing one takes the EMPTY value.
     */
    public static final Codec<MobBookContents> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.ENTITY_TYPE.byNameCodec().optionalFieldOf("type").forGetter(MobBookContents::type),
            DataComponentMap.CODEC.optionalFieldOf("appearance", DataComponentMap.EMPTY).forGetter(MobBookContents::appearance),
            Codec.INT.optionalFieldOf("adults", 0).forGetter(MobBookContents::adults),
            Codec.INT.optionalFieldOf("growing", 0).forGetter(MobBookContents::growing),
            Codec.INT.optionalFieldOf("fed", 0).forGetter(MobBookContents::fed),
            Codec.LONG.optionalFieldOf("breeding_ends", 0L).forGetter(MobBookContents::breedingEnds),
            Codec.LONG.optionalFieldOf("next_drop", 0L).forGetter(MobBookContents::nextDrop),
            Codec.INT.optionalFieldOf("grown", 0).forGetter(MobBookContents::grown),
            Codec.LONG.optionalFieldOf("regrow_ends", 0L).forGetter(MobBookContents::regrowEnds),
            Codec.LONG.optionalFieldOf("milk_ready_at", 0L).forGetter(MobBookContents::milkReadyAt)
    ).apply(instance, MobBookContents::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, MobBookContents> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    public int total() {
        return adults + growing;
    }

    public boolean isEmpty() {
        return type.isEmpty() || total() <= 0;
    }

    /** Whether the breeding cooldown is still running. */
    public boolean onCooldown(long gameTime) {
        // A breedingEnds of 0 means no breeding is pending.
        return breedingEnds > 0 && gameTime < breedingEnds;
    }

    /** Remaining breeding cooldown in ticks, 0 when ready. */
    public long cooldownLeft(long gameTime) {
        return onCooldown(gameTime) ? breedingEnds - gameTime : 0;
    }

    /** 0..1 progress through the breeding cooldown; 1 when not on cooldown. */
    public float growProgress(long gameTime) {
        if (!onCooldown(gameTime)) return 1.0f;
        // For example, with a cooldown of 6000 and 1500 ticks left the progress is 0.75. The clamp
        // keeps the result in 0..1 if the configured cooldown is now shorter than the time left.
        float progress = 1.0f - cooldownLeft(gameTime) / (float) ServerConfig.breedingCooldown();
        return Math.clamp(progress, 0f, 1f);
    }

    /** Adults not yet fed. */
    public int breedable() {
        // The max guards against fed being larger than adults, which would otherwise give a
        // negative count.
        return Math.max(0, adults - fed);
    }

    /** 0..1 toward full, for the book's thickness. */
    public float fullness() {
        // For example, 128 mobs give 0.5.
        return total() / (float) MAX_MOBS;
    }

    /** Whether the regrowth timer after shearing is still running. */
    public boolean regrowing(long gameTime) {
        return regrowEnds > 0 && gameTime < regrowEnds;
    }

    /** Remaining regrowth ticks, 0 when regrown. */
    public long regrowLeft(long gameTime) {
        return regrowing(gameTime) ? regrowEnds - gameTime : 0;
    }

    /** The first dye color found in the appearance components, or null. */
    @Nullable
    public DyeColor color() {
        for (TypedDataComponent<?> component : appearance) {
            // The first match in iteration order wins.
            if (component.value() instanceof DyeColor color) return color;
        }
        return null;
    }

    /**
     * The state as of {@code gameTime}: once the breeding cooldown has elapsed, the growing mobs become adults and are counted
     * as grown.
     */
    public MobBookContents settle(long gameTime) {
        // For example, adults 10, growing 3 and grown 2 settle to adults 13, growing 0 and grown
        // 5. fed and breedingEnds go back to 0, so settling again returns the same record.
        if (breedingEnds > 0 && gameTime >= breedingEnds) {
            return new MobBookContents(type, appearance, adults + growing, 0, 0, 0, nextDrop,
                    grown + growing, regrowEnds, milkReadyAt);
        }
        return this;
    }

    /** Whether this mob fits: an empty book takes anything, otherwise same mob and room. */
    public boolean canCapture(EntityType<?> mob) {
        // A book that still has a type but holds no mobs accepts any type.
        return (type.isEmpty() || type.get() == mob || total() == 0) && total() < MAX_MOBS;
    }

    /** The book after capturing one adult with the given look. Callers check {@link #canCapture} first. */
    public MobBookContents withCaptured(EntityType<?> mob, DataComponentMap look) {
        if (total() == 0) {
            // Refilling a book with no mobs replaces its type and look and clears all of its
            // timers.
            return new MobBookContents(Optional.of(mob), look, 1, 0, 0, 0, 0, 0, 0L, 0L);
        }
        return new MobBookContents(type, appearance, adults + 1, growing, fed, breedingEnds, nextDrop, grown, regrowEnds, milkReadyAt);
    }

    /** Max food the book will take right now, so that the resulting babies still fit. */
    public int maxFeed() {
        int roomForBabies = MAX_MOBS - adults;           // the book can grow into up to this many more mobs
        // The +1 is there because an odd leftover fed adult makes no baby, as withFed uses newFed
        // / 2 rounded down.
        int maxFedForRoom = 2 * roomForBabies + 1;       // most fed adults whose babies still fit
        // For example, adults 250 and fed 0 give room 6 and a limit of 13, so 13 can be fed,
        // making 6 babies and 256 mobs in all.
        return Math.max(0, Math.min(breedable(), maxFedForRoom - fed));
    }

    /** The book after feeding {@code eaten} adults: every two fed adults make one growing baby, and the cooldown restarts. */
    public MobBookContents withFed(int eaten, long gameTime) {
        int newFed = fed + eaten;
        // growing is worked out again from the total fed rather than added to; for example, fed 3
        // plus 4 eaten gives 7, so growing is 3. Each feeding restarts the cooldown for all
        // pending babies.
        return new MobBookContents(type, appearance, adults, newFed / 2, newFed,
                gameTime + ServerConfig.breedingCooldown(), nextDrop, grown, regrowEnds, milkReadyAt);
    }

    /** The book after killing {@code killed} adults. Fed stays bounded by the new adult count. Empties when nothing is left. */
    public MobBookContents withKilled(int killed) {
        int left = Math.max(0, adults - killed);
        // EMPTY also clears the type, the appearance and every timer.
        if (left == 0 && growing == 0) return EMPTY;
        // Growing babies are kept, while fed is trimmed so it never exceeds the adults left.
        return new MobBookContents(type, appearance, left, growing, Math.min(fed, left),
                breedingEnds, nextDrop, grown, regrowEnds, milkReadyAt);
    }

    public MobBookContents withNextDrop(long tick) {
        return new MobBookContents(type, appearance, adults, growing, fed, breedingEnds, tick, grown, regrowEnds, milkReadyAt);
    }

    /** The grown count reset to zero. */
    public MobBookContents withGrownPaid() {
        return new MobBookContents(type, appearance, adults, growing, fed, breedingEnds, nextDrop, 0, regrowEnds, milkReadyAt);
    }

    /** The book after a shearing: regrowth timer set. */
    public MobBookContents withSheared(long gameTime) {
        return new MobBookContents(type, appearance, adults, growing, fed, breedingEnds, nextDrop, grown,
                gameTime + ServerConfig.shearRegrowth(), milkReadyAt);
    }

    /** The book after a milking: ready again after the configured milk cooldown (none if it is 0). */
    public MobBookContents withMilked(long gameTime) {
        int cooldown = ServerConfig.milkCooldown();
        return new MobBookContents(type, appearance, adults, growing, fed, breedingEnds, nextDrop, grown, regrowEnds,
                cooldown > 0 ? gameTime + cooldown : 0);
    }

    /** Whether the milk cooldown is still running. */
    public boolean milkWaiting(long gameTime) {
        return milkReadyAt > 0 && gameTime < milkReadyAt;
    }

    /** Ticks until the next milk, 0 when ready. */
    public long milkLeft(long gameTime) {
        return milkWaiting(gameTime) ? milkReadyAt - gameTime : 0;
    }

    /** The book with a new appearance. */
    public MobBookContents withAppearance(DataComponentMap look) {
        return new MobBookContents(type, look, adults, growing, fed, breedingEnds, nextDrop, grown, regrowEnds, milkReadyAt);
    }

    /** Ticks until the next drop (0 = due now or none scheduled). */
    public long dropLeft(long gameTime) {
        // A value of 0 means no drop is scheduled, and a drop that is overdue also reads as 0.
        return nextDrop > 0 ? Math.max(0, nextDrop - gameTime) : 0;
    }
}
