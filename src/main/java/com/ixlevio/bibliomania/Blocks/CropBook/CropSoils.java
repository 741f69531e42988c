package com.ixlevio.bibliomania.Blocks.CropBook;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;

import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.HolderSetCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Ground that carries the Crop Book's plants, driven by two block data maps: {@code bibliomania:crop_soils} marks a
 * block as soil with its growth speed, and {@code bibliomania:crop_soil_rules} limits a plant to given soils with
 * optional per-soil speeds. Where a plant has a rule, the rule wins over the soil's own entry.
 */
@EventBusSubscriber(modid = "bibliomania")
public final class CropSoils {

    private CropSoils() {}

    /**
     * @param anyPlant whether plants without a rule may grow on this soil
     */
    public record Soil(float speed, boolean anyPlant) {
        public static final Codec<Soil> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.FLOAT.optionalFieldOf("speed", 1F).forGetter(Soil::speed),
                Codec.BOOL.optionalFieldOf("any_plant", true).forGetter(Soil::anyPlant)
        ).apply(instance, Soil::new));
    }

    public record Rule(HolderSet<Block> soils, Map<Block, Float> speeds) {
        public static final Codec<Rule> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                HolderSetCodec.create(Registries.BLOCK, BuiltInRegistries.BLOCK.holderByNameCodec(), false)
                        .fieldOf("soils").forGetter(Rule::soils),
                Codec.unboundedMap(BuiltInRegistries.BLOCK.byNameCodec(), Codec.FLOAT)
                        .optionalFieldOf("speeds", Map.of()).forGetter(Rule::speeds)
        ).apply(instance, Rule::new));
    }

    public static final DataMapType<Block, Soil> SOILS = DataMapType.builder(
                    Identifier.fromNamespaceAndPath("bibliomania", "crop_soils"), Registries.BLOCK, Soil.CODEC)
            .synced(Soil.CODEC, false).build();

    public static final DataMapType<Block, Rule> RULES = DataMapType.builder(
                    Identifier.fromNamespaceAndPath("bibliomania", "crop_soil_rules"), Registries.BLOCK, Rule.CODEC)
            .synced(Rule.CODEC, false).build();

    @SubscribeEvent
    public static void register(RegisterDataMapTypesEvent event) {
        // Both maps must be registered before their data can load or be read.
        event.register(SOILS);
        event.register(RULES);
    }

    public static @Nullable Soil soil(Block block) {
        return block.builtInRegistryHolder().getData(SOILS);
    }

    public static boolean isSoil(Block block) {
        // Only crop_soils entries count here, so a block admitted by a rule alone is not a soil
        // for this check.
        return soil(block) != null;
    }

    /** Growth multiplier of {@code soil} under {@code plant}; 0 means the crop will not grow there. */
    public static float speed(Block plant, Block soil) {
        Soil entry = soil(soil);
        Rule rule = plant.builtInRegistryHolder().getData(RULES);
        if (rule != null) {
            // With a rule, a soil outside its set gives 0 even when crop_soils lists that block.
            if (!rule.soils().contains(soil.builtInRegistryHolder())) return 0F;
            Float override = rule.speeds().get(soil);
            // For example, soils [dirt] with speeds {dirt: 2} gives 2 on dirt. A listed soil
            // without a speed uses its crop_soils speed, or 1 if it has no entry.
            return override != null ? override : entry != null ? entry.speed() : 1F;
        }
        // Without a rule, only soils whose entry allows any plant grow; anything else gives 0.
        return entry != null && entry.anyPlant() ? entry.speed() : 0F;
    }
}
