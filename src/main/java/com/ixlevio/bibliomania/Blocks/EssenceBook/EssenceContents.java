/*
 * Immutable state of an essence book. It holds the captured mob type and appearance, essence as a
 * fraction from 0 to 1, the stored mob count, the absolute game tick of the next spawn (0 means
 * none is scheduled), and upgrade counters. Derived values such as interval, spawn range and
 * fullness read ServerConfig on each call, so config changes affect existing books. Each with*
 * method returns a new instance, and tick drives the spawn cycle. CODEC gives every field a
 * default, and STREAM_CODEC sends the same encoding over the network.
 */
package com.ixlevio.bibliomania.Blocks.EssenceBook;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ixlevio.bibliomania.ServerConfig;

import java.util.Optional;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;

public record EssenceContents(Optional<EntityType<?>> type, DataComponentMap appearance,
                              float essence, int stored, long nextSpawn,
                              int speedUps, int minBonus, int maxBonus)
{
    /**
     * Returned by getContents for stacks that lack the component.
     */
    public static final EssenceContents EMPTY = new EssenceContents(Optional.empty(),
            DataComponentMap.EMPTY, 0, 0, 0, 0, 0, 0);

    /**
     * Missing keys decode to their defaults, so a component with only some fields still loads.
     */
    public static final Codec<EssenceContents> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.ENTITY_TYPE.byNameCodec().optionalFieldOf("type").forGetter(EssenceContents::type),
            DataComponentMap.CODEC.optionalFieldOf("appearance", DataComponentMap.EMPTY).forGetter(EssenceContents::appearance),
            Codec.FLOAT.optionalFieldOf("essence", 0.0F).forGetter(EssenceContents::essence),
            Codec.INT.optionalFieldOf("stored", 0).forGetter(EssenceContents::stored),
            Codec.LONG.optionalFieldOf("next_spawn", 0L).forGetter(EssenceContents::nextSpawn),
            Codec.INT.optionalFieldOf("speed_ups", 0).forGetter(EssenceContents::speedUps),
            Codec.INT.optionalFieldOf("min_bonus", 0).forGetter(EssenceContents::minBonus),
            Codec.INT.optionalFieldOf("max_bonus", 0).forGetter(EssenceContents::maxBonus)
    ).apply(instance, EssenceContents::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, EssenceContents> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    public boolean isSet()
    {
        return type.isPresent();
    }

    public boolean complete()
    {
        return essence >= 1.0F;
    }

    public int percent()
    {
        // Flooring keeps 0.999 at 99, so 100% appears only once complete() holds.
        return (int) Math.floor(essence * 100.0F);
    }

    // Each speed-up shortens the interval by a configured percentage, never below one second
    public int interval()
    {
        // Example: a 600-tick interval with a 10% speed-up and two speed-ups gives 600 × 0.9² =
        // 486 ticks. The result never goes under 20 ticks.
        double factor = Math.pow(1.0 - ServerConfig.essenceSpeedPercent() / 100.0, speedUps);
        return (int) Math.max(20, Math.round(ServerConfig.essenceSpawnInterval() * factor));
    }

    public int spawnMin()
    {
        // Negative bonuses are clamped to zero, and spawnMax never falls below spawnMin, so the
        // random range in tick stays valid.
        return Math.max(0, ServerConfig.essenceSpawnMin() + minBonus);
    }

    public int spawnMax()
    {
        return Math.max(spawnMin(), ServerConfig.essenceSpawnMax() + maxBonus);
    }

    public long spawnLeft(long now)
    {
        // Yields 0 both when no spawn is scheduled and when the spawn is overdue.
        return nextSpawn > 0 ? Math.max(0, nextSpawn - now) : 0;
    }

    public float fullness()
    {
        return Math.min(1.0F, (float) stored / ServerConfig.essenceMaxStored());
    }

    public EssenceContents withType(EntityType<?> mob, DataComponentMap look)
    {
        // Starts over for the new mob: essence, stored count, timer and upgrades all reset.
        return new EssenceContents(Optional.of(mob), look, 0.0F, 0, 0, 0, 0, 0);
    }

    public EssenceContents withEssence(float amount)
    {
        // Essence saturates at 1.0 however much is added.
        return new EssenceContents(type, appearance, Math.min(1.0F, essence + amount),
                stored, nextSpawn, speedUps, minBonus, maxBonus);
    }

    public EssenceContents withKilled(int killed)
    {
        return new EssenceContents(type, appearance, essence, Math.max(0, stored - killed),
                nextSpawn, speedUps, minBonus, maxBonus);
    }

    public EssenceContents withSpeedUp()
    {
        return new EssenceContents(type, appearance, essence, stored, nextSpawn,
                speedUps + 1, minBonus, maxBonus);
    }

    public EssenceContents withSizeUp()
    {
        return new EssenceContents(type, appearance, essence, stored, nextSpawn, speedUps,
                minBonus + ServerConfig.essenceMinIncrease(), maxBonus + ServerConfig.essenceMaxIncrease());
    }

    // Returns the updated contents, or null when nothing changed
    @Nullable
    public EssenceContents tick(long now, RandomSource random)
    {
        // Books without full essence never change. The first tick after completion only schedules
        // a spawn, and later ticks wait until that tick arrives.
        if (!complete()) return null;
        if (nextSpawn == 0) return withNextSpawn(now + interval());
        if (now < nextSpawn) return null;

        // Example: with the spawn due at tick 1600 and an interval of 600, a roll of 3 with 8
        // stored gives min(max, 11), and the next spawn is set for 2200.
        int spawned = random.nextIntBetweenInclusive(spawnMin(), spawnMax());
        int newStored = Math.min(ServerConfig.essenceMaxStored(), stored + spawned);
        return new EssenceContents(type, appearance, essence, newStored,
                now + interval(), speedUps, minBonus, maxBonus);
    }

    private EssenceContents withNextSpawn(long tick)
    {
        return new EssenceContents(type, appearance, essence, stored, tick,
                speedUps, minBonus, maxBonus);
    }
}
