// Replacement of mowlib's PagedContents, written from the mod's calls.
package com.ixlevio.mowlib.paging;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.resource.ResourceStack;

/** The pages of a paged storage: one stack per page (the list may be shorter than the page count). */
public record PagedContents(int pages, int page, List<ResourceStack<ItemResource>> stacks) {
    /** One non-empty page as saved. */
    private record Entry(int page, ItemStack item, int amount) {
        static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("page").forGetter(Entry::page),
                ItemStack.CODEC.fieldOf("item").forGetter(Entry::item),
                Codec.INT.fieldOf("amount").forGetter(Entry::amount)).apply(i, Entry::new));
    }

    public static final Codec<PagedContents> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("pages").forGetter(PagedContents::pages),
            Codec.INT.fieldOf("page").forGetter(PagedContents::page),
            Entry.CODEC.listOf().fieldOf("stacks").forGetter(PagedContents::entries)).apply(i, PagedContents::fromEntries));
    public static final StreamCodec<RegistryFriendlyByteBuf, PagedContents> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    /** Empty pages are kept in one form and trailing ones dropped, so equal contents are equal values. */
    public PagedContents {
        List<ResourceStack<ItemResource>> canonical = new ArrayList<>();
        for (ResourceStack<ItemResource> stack : stacks)
            canonical.add(stack == null || stack.isEmpty() ? new ResourceStack<>(ItemResource.EMPTY, 0) : stack);
        while (!canonical.isEmpty() && canonical.getLast().isEmpty()) canonical.removeLast();
        stacks = List.copyOf(canonical);
    }

    public static PagedContents empty(int pages) {
        return new PagedContents(pages, 0, List.of());
    }

    /** The open page, brought into range. */
    public int selectedPage() {
        return pages <= 0 ? 0 : Math.floorMod(page, pages);
    }

    /** The stack on a page; an empty stack past the end, never null. */
    public ResourceStack<ItemResource> stack(int index) {
        return index >= 0 && index < stacks.size() ? stacks.get(index) : new ResourceStack<>(ItemResource.EMPTY, 0);
    }

    public long totalAmount() {
        long total = 0;
        for (ResourceStack<ItemResource> stack : stacks) if (!stack.isEmpty()) total += stack.amount();
        return total;
    }

    private List<Entry> entries() {
        List<Entry> entries = new ArrayList<>();
        for (int at = 0; at < stacks.size(); at++) {
            ResourceStack<ItemResource> stack = stacks.get(at);
            if (!stack.isEmpty()) entries.add(new Entry(at, stack.resource().toStack(1), stack.amount()));
        }
        return entries;
    }

    private static PagedContents fromEntries(int pages, int page, List<Entry> entries) {
        List<ResourceStack<ItemResource>> stacks = new ArrayList<>();
        for (Entry entry : entries) {
            if (entry.page() < 0 || entry.amount() <= 0) continue;
            while (stacks.size() <= entry.page()) stacks.add(new ResourceStack<>(ItemResource.EMPTY, 0));
            stacks.set(entry.page(), new ResourceStack<>(ItemResource.of(entry.item()), entry.amount()));
        }
        return new PagedContents(pages, page, stacks);
    }
}
