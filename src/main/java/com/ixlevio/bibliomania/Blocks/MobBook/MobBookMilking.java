package com.ixlevio.bibliomania.Blocks.MobBook;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Milking a Mob Book's mob with a held vessel. Which vessels turn into what is
 * set per entity type by a data map.
 */
@EventBusSubscriber(modid = "bibliomania")
public final class MobBookMilking {
    private MobBookMilking() {
    }

    /**
     * One milking: the vessel taken, the item given back, and an optional sound.
     */
    public record Milking(Holder<Item> input, Holder<Item> result, Optional<Holder<SoundEvent>> sound) {
        public static final Codec<Milking> CODEC = RecordCodecBuilder.create(instance ->
                instance.group(
                                BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("input").forGetter(Milking::input),
                                BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("result").forGetter(Milking::result),
                                BuiltInRegistries.SOUND_EVENT.holderByNameCodec().optionalFieldOf("sound").forGetter(Milking::sound))
                        .apply(instance, Milking::new));
    }

    /** Entries in priority order: the first a stack is eligible for is the one. */
    public static final DataMapType<EntityType<?>, List<Milking>> MILKINGS = DataMapType.builder(
                    Identifier.fromNamespaceAndPath("bibliomania", "milkings"),
                    Registries.ENTITY_TYPE, Milking.CODEC.listOf())
            .synced(Milking.CODEC.listOf(), false)
            .build();

    @SubscribeEvent
    public static void register(RegisterDataMapTypesEvent event) {
        event.register(MILKINGS);
    }

    /**
     * The first milking whose input is {@code vessel}, or {@code null}.
     */
    @Nullable
    public static Milking milkingFor(MobBookContents contents, ItemStack vessel) {
        if (vessel.isEmpty() || contents.type().isEmpty()) {
            return null;
        }
        // Null when the entity type has no milking entry.
        List<Milking> milkings = BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(contents.type().get()).getData(MILKINGS);
        if (milkings == null) {
            return null;
        }
        for (Milking milking : milkings) {
            // The match is by item only, so a vessel's components are ignored. The first matching
            // entry wins, even when a later one has the same input.
            if (vessel.is(milking.input())) {
                return milking;
            }
        }
        return null;
    }

    /**
     * Whether the book has adults, is not waiting to be milked again, and has a
     * milking for {@code vessel}.
     */
    public static boolean canMilk(Level level, MobBookContents contents, ItemStack vessel) {
        // The cheap checks run first, and the data map is looked up last.
        return contents.adults() > 0
                && !contents.milkWaiting(level.getGameTime())
                && milkingFor(contents, vessel) != null;
    }

    /** One vessel per adult, up to the number of vessels held. */
    public static int amount(MobBookContents contents, ItemStack vessel) {
        // For example, 16 buckets and 5 adults give 5, while 3 buckets and 5 adults give 3.
        return Math.min(vessel.getCount(), contents.adults());
    }

    /**
     * Consumes {@code count} vessels, plays the milking's sound at {@code pos} and
     * returns the filled results, split into full stacks.
     */
    public static List<ItemStack> milk(ServerLevel level, Milking milking, ItemStack vessel, int count,
                                        Player player, BlockPos pos) {
        // The vessels are taken before results are built. A count of 0 consumes nothing and
        // returns an empty list, but the sound still plays.
        vessel.consume(count, player);

        List<ItemStack> filled = new ArrayList<>();
        // Results are split by the result item's stack size, so 100 with a maximum of 64 gives
        // stacks of 64 and 36.
        for (int left = count; left > 0;) {
            ItemStack stack = new ItemStack(milking.result());
            int batch = Math.min(left, stack.getMaxStackSize());
            stack.setCount(batch);
            filled.add(stack);
            left -= batch;
        }

        // The entry's own sound is used first, then the default. The default lookup can return
        // null, and in that case no sound is played.
        SoundEvent sound = milking.sound().map(Holder::value)
                .orElse(BuiltInRegistries.SOUND_EVENT.getValue(DEFAULT_SOUND));
        if (sound != null) {
            level.playSound(null, pos, sound, SoundSource.PLAYERS, 1.0F, 1.0F);
        }

        return filled;
    }

    /**
     * The sound used when a milking names none: a cow being milked.
     */
    private static final Identifier DEFAULT_SOUND = Identifier.withDefaultNamespace("entity.cow.milk");

}
