// Stand-in of Minecraft's VillagerData: a villager's profession and level.
package net.minecraft.world.entity.npc.villager;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Lacks the villager type that Minecraft's data holds beside profession and level.
 */
public record VillagerData(Holder<VillagerProfession> profession, int level) {
    public static final Codec<VillagerData> CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.VILLAGER_PROFESSION.holderByNameCodec().fieldOf("profession").forGetter(VillagerData::profession),
            Codec.INT.fieldOf("level").forGetter(VillagerData::level)
    ).apply(i, VillagerData::new));

    public VillagerData withProfession(Holder<VillagerProfession> profession) { return new VillagerData(profession, level); }

    public VillagerData withLevel(int level) { return new VillagerData(profession, level); }
}
