package com.ixlevio.bibliomania.Blocks.CardCatalog;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ixlevio.bibliomania.Blocks.BarterBook.BarterBookItem;
import com.ixlevio.bibliomania.Blocks.Book.BookBlock;
import com.ixlevio.bibliomania.Blocks.CropBook.CropBookItem;
import com.ixlevio.bibliomania.Blocks.EssenceBook.EssenceBookItem;
import com.ixlevio.bibliomania.Blocks.MobBook.MobBookItem;
import com.ixlevio.bibliomania.Blocks.StorageBook.StorageBookItem;
import com.ixlevio.bibliomania.Blocks.VillagerBook.VillagerBookItem;
import com.ixlevio.bibliomania.Blocks.VillagerBook.VillagerContents;
import com.ixlevio.bibliomania.Items.DataComponentRegistry;
import com.ixlevio.bibliomania.Items.ItemRegistry;
import com.ixlevio.mowlib.paging.IPagedStorageItem;
import com.ixlevio.mowlib.paging.PagedContents;
import com.ixlevio.mowlib.transport.ItemTransportStorage;
import com.ixlevio.mowlib.transport.TransportType;
import com.ixlevio.mowlib.transport.TransportTypes;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.resource.ResourceStack;

/**
 * One Card Catalog drawer's display data: which item, fluid, book, or trade is
 * in it, and how to label it.
 */
public record DrawerEntry(
        Kind kind,
        ItemStack icon,
        ItemStack badge,
        Optional<UUID> book,
        int trade,
        Optional<Component> title,
        Optional<Component> subject,
        int tint,
        Optional<Identifier> typeId,
        /** Fluid registry key while the type drawer holds fluid; empty otherwise. */
        Optional<Identifier> fluid) {

    // Tints taken from the colors of the gold and emerald blocks.
    public static final int GOLD_BLOCK = 0xFAEE4D;
    public static final int EMERALD_BLOCK = 0x00D93A;

    public enum Kind {ITEM, BOOK, TRADE, TYPE}

    /**
     * Kinds are saved by constant name, and valueOf rejects any name it does not know, so renaming
     * or removing a constant breaks entries that are already saved.
     */
    private static final Codec<Kind> KIND_CODEC = Codec.STRING
            .xmap(Kind::valueOf, Enum::name);

    /**
     * The optional fields fall back to the same values item() uses (no badge, trade 0, tint -1),
     * so a field left out when writing reads back unchanged.
     */
    public static final Codec<DrawerEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
            KIND_CODEC.fieldOf("kind").forGetter(DrawerEntry::kind),
            ItemStack.CODEC.fieldOf("icon").forGetter(DrawerEntry::icon),
            ItemStack.OPTIONAL_CODEC.optionalFieldOf("badge", ItemStack.EMPTY).forGetter(DrawerEntry::badge),
            UUIDUtil.CODEC.optionalFieldOf("book").forGetter(DrawerEntry::book),
            Codec.INT.optionalFieldOf("trade", 0).forGetter(DrawerEntry::trade),
            ComponentSerialization.CODEC.optionalFieldOf("title").forGetter(DrawerEntry::title),
            ComponentSerialization.CODEC.optionalFieldOf("subject").forGetter(DrawerEntry::subject),
            Codec.INT.optionalFieldOf("tint", -1).forGetter(DrawerEntry::tint),
            Identifier.CODEC.optionalFieldOf("type").forGetter(DrawerEntry::typeId),
            Identifier.CODEC.optionalFieldOf("fluid").forGetter(DrawerEntry::fluid)
    ).apply(i, DrawerEntry::new));

    /** One loaded drawer slot: its position in the cabinet, and what it holds. */
    public record Slot(int drawer, DrawerEntry entry) {
        public static final Codec<Slot> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("drawer").forGetter(Slot::drawer),
                DrawerEntry.CODEC.fieldOf("entry").forGetter(Slot::entry)
        ).apply(i, Slot::new));
    }

    /**
     * A plain item drawer has no book, no labels, no type and a tint of -1, meaning no override.
     */
    private static DrawerEntry item(ItemStack icon) {
        return new DrawerEntry(Kind.ITEM, icon, ItemStack.EMPTY, Optional.empty(), 0, Optional.empty(),
                Optional.empty(), -1, Optional.empty(), Optional.empty());
    }

    /** True if the entry carries a real color override for a book cover. */
    public boolean hasTint() {
        // -1 is the "none" value, so 0 (black) still counts as a tint. Both block tints fit in 24
        // bits and are positive.
        return tint >= 0;
    }

    /** This entry's transport type, or {@code null} if it isn't a type drawer (or the type is gone). */
    @org.jetbrains.annotations.Nullable
    public TransportType<?> transportType() {
        // Null both when typeId is empty and when the id is no longer in the registry.
        return typeId.flatMap(TransportTypes.REGISTRY::getOptional).orElse(null);
    }

    /**
     * This entry's storage filter — the fluid a type drawer holds, or
     * {@code null} for a type drawer without one.
     */
    @org.jetbrains.annotations.Nullable
    public Resource filter() {
        // Also null when the stored fluid id is no longer registered.
        return fluid.flatMap(BuiltInRegistries.FLUID::getOptional).map(FluidResource::of).orElse(null);
    }

    /**
     * Builds the entry for one held drawer item, or {@code null} if it holds
     * nothing to show.
     */
    @org.jetbrains.annotations.Nullable
    public static DrawerEntry from(ItemStack held) {
        // Null means the drawer shows nothing. An empty stack always gives null.
        if (held.isEmpty()) return null;

        var item = held.getItem();

        // The checks run in this order, and the first kind that matches decides the entry.
        if (item instanceof VillagerBookItem) {
            VillagerContents contents = VillagerBookItem.getContents(held);
            MerchantOffer offer = contents.currentOffer();
            // A villager book without a current offer shows nothing.
            if (offer == null) return null;
            // Negative pages count back from the last trade.
            int index = Math.floorMod(contents.page(), contents.offers().size());
            // Result and cost are copies, so the entry never shares the book's stacks. The trade
            // index is floorMod of the page: with 5 offers, page -1 gives 4 and page 7 gives 2.
            return new DrawerEntry(Kind.TRADE, offer.getResult().copy(), offer.getCostA().copy(),
                    Optional.of(bookId(held)), index, Optional.of(title(held)), Optional.empty(), EMERALD_BLOCK,
                    Optional.empty(), Optional.empty());
        }

        if (item instanceof IPagedStorageItem paged) {
            PagedContents contents = paged.contents(held);
            ResourceStack<net.neoforged.neoforge.transfer.item.ItemResource> open = contents.stack(contents.selectedPage());
            // A paged book shows only its selected page, and an empty page shows nothing.
            if (open.isEmpty()) return null;
            return item(open.resource().toStack(1));
        }

        if (item instanceof StorageBookItem book) return type(held, book);

        if (item instanceof BlockItem blockItem && blockItem.getBlock() instanceof BookBlock) {
            return book(held);
        }

        // Any other item is shown as itself, at a count of 1.
        return item(held.copyWithCount(1));
    }

    /**
     * Icons for the type drawers: energy and experience have their own, the
     * fluid type shows the bucket of what its tank holds, and everything else
     * shows the book.
     */
    @org.jetbrains.annotations.Nullable
    private static DrawerEntry type(ItemStack held, StorageBookItem book) {
        TransportType<?> type = book.book().type();
        Identifier typeId = type.getId();
        // A fresh stack of the book's item, without its components.
        ItemStack badge = new ItemStack(held.getItem());
        if (type == TransportTypes.FLUIDS.get()) {
            // The drawer's contents are its filter: the fluid it actually holds.
            var tank = ItemTransportStorage.open(held);
            Resource fluid = tank == null ? null : tank.storage().getResource(0);
            // A fluid drawer with no tank, a non-fluid resource or an empty tank shows nothing.
            if (!(fluid instanceof FluidResource resource && !resource.isEmpty())) return null;
            // Bucket of what it holds; the book stands in when there is none.
            var contained = resource.getFluid();
            var bucket = new ItemStack(contained.getBucket());
            Identifier fluidId = BuiltInRegistries.FLUID.getKey(contained);
            return new DrawerEntry(Kind.TYPE,
                    bucket.isEmpty() || contained == net.minecraft.world.level.material.Fluids.EMPTY ? badge : bucket,
                    badge, Optional.empty(), 0, Optional.of(resource.getHoverName()),
                    Optional.of(type.getName()), -1, Optional.of(typeId), Optional.of(fluidId));
        }
        // Energy and experience get fixed icons, and every other type shows the book.
        boolean energy = type == TransportTypes.ENERGY.get();
        ItemStack icon = energy
                ? new ItemStack(ItemRegistry.ENERGY_ICON.get())
                : type == TransportTypes.EXPERIENCE.get()
                ? new ItemStack(net.minecraft.world.item.Items.EXPERIENCE_BOTTLE)
                : badge;
        return new DrawerEntry(Kind.TYPE, icon, badge, Optional.empty(), 0, Optional.of(type.getName()),
                Optional.empty(), -1, Optional.of(typeId), Optional.empty());
    }

    /** Heads for the mobs Minecraft has one for. */
    private static final Map<EntityType<?>, Item> HEADS = Map.of(
            EntityType.ZOMBIE, net.minecraft.world.item.Items.ZOMBIE_HEAD,
            EntityType.SKELETON, net.minecraft.world.item.Items.SKELETON_SKULL,
            EntityType.WITHER_SKELETON, net.minecraft.world.item.Items.WITHER_SKELETON_SKULL,
            EntityType.CREEPER, net.minecraft.world.item.Items.CREEPER_HEAD,
            EntityType.PIGLIN, net.minecraft.world.item.Items.PIGLIN_HEAD,
            EntityType.ENDER_DRAGON, net.minecraft.world.item.Items.DRAGON_HEAD);

    /**
     * The icon a mob book shows: the mob's head if it has one, else its spawn
     * egg, else a plain book.
     */
    private static ItemStack mobIcon(EntityType<?> type) {
        Item head = HEADS.get(type);
        if (head != null) return new ItemStack(head);
        // Mobs without a head use their spawn egg. With neither, a plain book is shown.
        return net.minecraft.world.item.SpawnEggItem.byId(type)
                .map(ItemStack::new)
                .orElseGet(() -> new ItemStack(net.minecraft.world.item.Items.BOOK));
    }

    /**
     * Crop, mob and essence books show their subject, with the book as the corner badge. Without a
     * subject, the icon is the book itself and there is no badge.
     */
    private static DrawerEntry book(ItemStack held) {
        var item = held.getItem();
        ItemStack icon = new ItemStack(item);
        ItemStack badge = ItemStack.EMPTY;
        Component subject = null;
        // Positive colors are colors; negative means "no override".
        int tint = -1;

        if (item instanceof CropBookItem) {
            java.util.Optional<Item> crop = CropBookItem.contentsOf(held).seed();
            if (crop.isPresent()) {
                icon = new ItemStack(crop.get());
                badge = new ItemStack(item); // the icon's corner: this is a book
                subject = icon.getHoverName();
            }
        } else if (item instanceof MobBookItem || item instanceof EssenceBookItem) {
            java.util.Optional<EntityType<?>> mob = item instanceof MobBookItem
                    ? MobBookItem.contentsOf(held).type()
                    : EssenceBookItem.getContents(held).type();
            if (mob.isPresent()) {
                icon = mobIcon(mob.get());
                badge = new ItemStack(item);
                subject = mob.get().getDescription();
            }
        } else if (item instanceof BarterBookItem) {
            // Barter books show a piglin head on a gold tint.
            icon = new ItemStack(net.minecraft.world.item.Items.PIGLIN_HEAD);
            tint = GOLD_BLOCK;
        }

        return new DrawerEntry(Kind.BOOK, icon, badge, Optional.of(bookId(held)), 0, Optional.of(title(held)),
                Optional.ofNullable(subject), tint, Optional.empty(), Optional.empty());
    }

    /**
     * A book's title: the name of its kind, or its custom name followed by the
     * name of its kind.
     */
    private static Component title(ItemStack book) {
        // The kind name comes from a fresh stack, so a custom name can't replace it.
        Component kind = new ItemStack(book.getItem()).getHoverName();
        if (!book.has(DataComponents.CUSTOM_NAME)) return kind;
        return Component.translatable("hud.bibliomania.drawer_title", book.getHoverName(), kind);
    }

    /** The book's catalog key — its uuid, minted and written back on first contact. */
    public static java.util.UUID bookId(ItemStack book) {
        // This writes to the stack passed in: the first call stores a random id on it. from() and
        // book() therefore change the held stack, and the id only lasts if that stack is the one
        // kept.
        java.util.UUID id = book.get(DataComponentRegistry.BOOK_ID.get());
        if (id == null) {
            id = java.util.UUID.randomUUID();
            book.set(DataComponentRegistry.BOOK_ID.get(), id);
        }
        return id;
    }
}
