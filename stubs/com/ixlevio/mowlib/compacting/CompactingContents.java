// Replacement of mowlib's CompactingContents, written from the mod's calls.
package com.ixlevio.mowlib.compacting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.jetbrains.annotations.Nullable;

/**
 * A compacting store: one chain (named by its base item), the amount held counted in base items
 * ({@code units}), the open tier ({@code page}) and the capacity in base items.
 */
public record CompactingContents(Item base, long units, int page, int capacity) {
    public static final CompactingContents EMPTY = new CompactingContents(Items.AIR, 0, 0, 0);
    public static final Codec<CompactingContents> CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("base").forGetter(CompactingContents::base),
            Codec.LONG.fieldOf("units").forGetter(CompactingContents::units),
            Codec.INT.listOf().fieldOf("page_capacity").forGetter(c -> List.of(c.page(), c.capacity())))
            .apply(i, (base, units, pc) -> new CompactingContents(base, units, pc.get(0), pc.size() > 1 ? pc.get(1) : 0)));
    public static final StreamCodec<RegistryFriendlyByteBuf, CompactingContents> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    @Nullable
    public CompactingChains.Chain chain() {
        return units > 0 ? CompactingChains.chainOf(base) : null;
    }

    public boolean isSet() {
        return chain() != null;
    }

    /** The number of tiers (pages); 0 while unset. */
    public int size() {
        CompactingChains.Chain chain = chain();
        return chain == null ? 0 : chain.tiers().size();
    }

    public CompactingContents withPage(int newPage) {
        int size = size();
        return size == 0 ? this : new CompactingContents(base, units, Math.floorMod(newPage, size), capacity);
    }

    public float fullness() {
        return capacity <= 0 ? 0f : Math.min(1f, units / (float) capacity);
    }

    /** A stack of {@code count} of a tier's item; empty for a tier the chain lacks. */
    public ItemStack stack(int tier, int count) {
        CompactingChains.Chain chain = chain();
        return chain == null || tier < 0 || tier >= chain.tiers().size() || count <= 0 ? ItemStack.EMPTY : new ItemStack(chain.tiers().get(tier), count);
    }

    /** How many of a tier the units make when split largest tier first. */
    public int amountAt(int tier) {
        CompactingChains.Chain chain = chain();
        if (chain == null || tier < 0 || tier >= chain.tiers().size()) return 0;
        long left = units;
        for (int above = chain.tiers().size() - 1; above > tier; above--) left %= chain.unitsPer(above);
        return (int) Math.min(Integer.MAX_VALUE, left / chain.unitsPer(tier));
    }
}
