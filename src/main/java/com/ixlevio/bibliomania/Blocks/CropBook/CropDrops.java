package com.ixlevio.bibliomania.Blocks.CropBook;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.HolderSetCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Per-plant harvest overrides for crop books, loaded as the block data map
 * {@code bibliomania:crop_drops}.
 *
 * Every entry rolls {@code rolls} times at {@code chance}, dropping {@code min..max} apiece.
 */
@EventBusSubscriber(modid = "bibliomania")
public final class CropDrops
{
    private CropDrops() {}

    /** Accepts an item id, a list of item ids, or an item tag. */
    private static final Codec<HolderSet<Item>> ITEMS = HolderSetCodec.create(
            Registries.ITEM, BuiltInRegistries.ITEM.holderByNameCodec(), false);

    /**
     * One drop entry.
     *
     * @param item       what drops
     * @param min        per-roll amount floor
     * @param max        per-roll amount ceiling (inclusive)
     * @param chance     per-roll probability, 0-1
     * @param rolls      how many rolls
     * @param tool       if present, the entry only drops when the harvest tool is in this set
     */
    public record Entry(Holder<Item> item, int min, int max, float chance, int rolls, Optional<HolderSet<Item>> tool) {
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("item").forGetter(Entry::item),
                Codec.INT.optionalFieldOf("min", 1).forGetter(Entry::min),
                Codec.INT.optionalFieldOf("max", 1).forGetter(Entry::max),
                Codec.FLOAT.optionalFieldOf("chance", 1f).forGetter(Entry::chance),
                Codec.INT.optionalFieldOf("rolls", 1).forGetter(Entry::rolls),
                ITEMS.optionalFieldOf("tool").forGetter(Entry::tool)
        ).apply(instance, Entry::new));

        /** @return true if the harvest tool is allowed by this entry's restriction. */
        public boolean allows(ItemStack harvestTool)
        {
            // An entry without a tool restriction drops for any tool, including an empty stack.
            return tool.isEmpty() || harvestTool.is(tool.get());
        }
    }

    /**
     * @param replace whether these drops replace the plant's usual drops
     * @param drops   the entries, in order
     */
    public record Override(boolean replace, List<Entry> drops)
    {
        /**
         * An override replaces the plant's usual drops unless "replace" is set to false.
         */
        public static final Codec<Override> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.BOOL.optionalFieldOf("replace", true).forGetter(Override::replace),
                Entry.CODEC.listOf().fieldOf("drops").forGetter(Override::drops)
        ).apply(instance, Override::new));

        /** @return what these rolls threw. */
        public List<ItemStack> roll(RandomSource random, ItemStack tool)
        {
            // Each entry's rolls add up into one stack, e.g. 3 rolls at chance 0.5 with min 1 and
            // max 2 give 0 to 6 items. Entries that total zero are left out.
            List<ItemStack> out = new ArrayList<>();
            for (Entry entry : drops)
            {
                if (!entry.allows(tool)) continue;
                int count = 0;
                for (int i = 0; i < entry.rolls; i++)
                {
                    // The value from nextFloat lies in [0, 1), so a chance of 1 or more hits every
                    // roll and 0 or less never hits. The negated form also makes a NaN chance hit
                    // every roll.
                    if (!(random.nextFloat() >= entry.chance))
                        count += random.nextIntBetweenInclusive(entry.min, Math.max(entry.min, entry.max));
                }
                if (count > 0) out.add(new ItemStack(entry.item, count));
            }
            return out;
        }
    }

    /** Data map of harvest overrides, keyed by plant block. */
    public static final DataMapType<Block, Override> DROPS = DataMapType.builder(
            Identifier.fromNamespaceAndPath("bibliomania", "crop_drops"),
            Registries.BLOCK, Override.CODEC).build();

    /**
     * Registering the type is what lets datapacks supply bibliomania:crop_drops entries.
     */
    @SubscribeEvent
    public static void register(RegisterDataMapTypesEvent event)
    {
        event.register(DROPS);
    }

    /** @return the override for {@code plantBlock}, or null if it has none. */
    @Nullable
    public static Override overrideFor(Block plantBlock)
    {
        // The lookup goes through the block's built-in registry holder, where the data map values
        // are attached.
        return plantBlock.builtInRegistryHolder().getData(DROPS);
    }
}
