// Replacement of mowlib's Compacting, written from the mod's calls.
package com.ixlevio.mowlib.compacting;

import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ItemResource;

/** Storing into and taking out of {@link CompactingContents}; every tier can be taken while the units last. */
public final class Compacting {
    /** Capacity (in base items) of stores that do not name their own. */
    public static final int DEFAULT_CAPACITY = 1024;

    private Compacting() {}

    public record Insert(int count, CompactingContents contents) {}

    public record Extract(ItemStack stack, CompactingContents contents) {}

    /** Stores up to {@code count} of a plain chain item, when its chain matches the held one and {@code allows} it. */
    public static Insert insert(CompactingContents contents, ItemResource resource, int count, int capacity,
                                Predicate<CompactingChains.Chain> allows) {
        CompactingChains.Chain chain = resource.isEmpty() ? null : CompactingChains.chainOf(resource.getItem());
        if (chain == null || count <= 0 || !resource.equals(ItemResource.of(resource.getItem()))
                || contents.isSet() && contents.base() != chain.base() || !allows.test(chain)) return new Insert(0, contents);
        int tier = chain.tiers().indexOf(resource.getItem());
        long per = chain.unitsPer(tier);
        long held = contents.isSet() ? contents.units() : 0;
        int moved = (int) Math.min(count, Math.max(0, (capacity - held) / per));
        if (moved <= 0) return new Insert(0, contents);
        return new Insert(moved, new CompactingContents(chain.base(), held + moved * per, contents.isSet() ? contents.page() : tier, capacity));
    }

    /** Takes up to {@code max} (at most a stack) of a tier, breaking larger tiers down as needed. */
    public static Extract extract(CompactingContents contents, int tier, int max) {
        CompactingChains.Chain chain = contents.chain();
        if (chain == null || tier < 0 || tier >= chain.tiers().size() || max <= 0) return new Extract(ItemStack.EMPTY, contents);
        long per = chain.unitsPer(tier);
        ItemStack one = contents.stack(tier, 1);
        int taken = (int) Math.min(Math.min(max, one.getMaxStackSize()), contents.units() / per);
        if (taken <= 0) return new Extract(ItemStack.EMPTY, contents);
        long left = contents.units() - taken * per;
        CompactingContents rest = left <= 0 ? CompactingContents.EMPTY
                : new CompactingContents(contents.base(), left, contents.page(), contents.capacity());
        return new Extract(one.copyWithCount(taken), rest);
    }

    /** One line per tier (largest first, as the units split), then the amount against the capacity. */
    public static void tooltip(CompactingContents contents, int capacity, Consumer<Component> lines) {
        CompactingChains.Chain chain = contents.chain();
        if (chain == null) return;
        for (int tier = chain.tiers().size() - 1; tier >= 0; tier--) {
            int amount = contents.amountAt(tier);
            if (amount > 0) lines.accept(Component.literal(amount + " x ").append(contents.stack(tier, 1).getHoverName())
                    .withStyle(tier == contents.page() ? ChatFormatting.YELLOW : ChatFormatting.GRAY));
        }
        lines.accept(Component.literal(contents.units() + " / " + capacity).withStyle(ChatFormatting.DARK_GRAY));
    }
}
