/*
 * Declares the bibliomania item data component types in one deferred register, each with a codec
 * for saving and a stream codec for syncing to clients. A static block aliases four older
 * bibliomania ids to MowLib's components, so saved items that still carry the old ids load with
 * MowLib's types. The suppliers resolve only after register has attached COMPONENTS to the mod
 * event bus and registration has run.
 */
package com.ixlevio.bibliomania.Items;

import com.mojang.serialization.Codec;
import com.ixlevio.bibliomania.Atlas.AtlasData;
import com.ixlevio.bibliomania.Blocks.BarterBook.BarterContents;
import com.ixlevio.bibliomania.Blocks.CropBook.CropContents;
import com.ixlevio.bibliomania.Blocks.EssenceBook.EssenceContents;
import com.ixlevio.bibliomania.Blocks.MobBook.MobBookContents;
import com.ixlevio.bibliomania.Blocks.VillagerBook.VillagerContents;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The eleven types fall into three groups: book and atlas contents that reuse their classes' own
 * CODEC and STREAM_CODEC, plain values such as PRIORITY, LIBRARY_LINK and USES_LEFT with stock
 * codecs, and two UUID types, BOOK_ID and ATLAS_COPY_OF, that share UUIDUtil's codecs. On the
 * network PRIORITY and USES_LEFT use varints, so a list [3, 5] is sent as its size 2 and then one
 * byte per value.
 */
public class DataComponentRegistry
{
    /**
     * Every type registered below gets an id of the form bibliomania:<name>, for example
     * bibliomania:mob_contents.
     */
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "bibliomania");

    /**
     * Static initializers run in source order, so the aliases are added when the class loads,
     * before any of the component types below are registered.
     */
    static
    {
        // Old bibliomania component ids resolve to the components registered by MowLib
        COMPONENTS.addAlias(Identifier.fromNamespaceAndPath("bibliomania", "book_contents"), Identifier.fromNamespaceAndPath("mowlib", "paged_contents"));
        // The book_contents alias points at mowlib:paged_contents, the component
        // CreativeTabRegistry sets on its storage book stacks.
        COMPONENTS.addAlias(Identifier.fromNamespaceAndPath("bibliomania", "book_filter"), Identifier.fromNamespaceAndPath("mowlib", "held_filter"));
        // The activated alias points at mowlib:activated, the flag that ActivatableBook.toggle
        // flips.
        COMPONENTS.addAlias(Identifier.fromNamespaceAndPath("bibliomania", "activated"), Identifier.fromNamespaceAndPath("mowlib", "activated"));
        COMPONENTS.addAlias(Identifier.fromNamespaceAndPath("bibliomania", "compacting_contents"), Identifier.fromNamespaceAndPath("mowlib", "compacting_contents"));
    }

    /** The contents of a Mob Book. See MobBookContents. */
    public static final Supplier<DataComponentType<MobBookContents>> MOB_CONTENTS =
            COMPONENTS.registerComponentType("mob_contents",
                    builder -> builder
                            .persistent(MobBookContents.CODEC)
                            .networkSynchronized(MobBookContents.STREAM_CODEC));

    /** The contents of an Essence Book. See EssenceContents. */
    public static final Supplier<DataComponentType<EssenceContents>> ESSENCE_CONTENTS =
            COMPONENTS.registerComponentType("essence_contents",
                    builder -> builder
                            .persistent(EssenceContents.CODEC)
                            .networkSynchronized(EssenceContents.STREAM_CODEC));

    /** A priority value. */
    public static final Supplier<DataComponentType<Integer>> PRIORITY =
            COMPONENTS.registerComponentType("priority",
                    builder -> builder
                            .persistent(Codec.INT)
                            .networkSynchronized(ByteBufCodecs.VAR_INT));

    /** Atlas data. See AtlasData. */
    public static final Supplier<DataComponentType<AtlasData>> ATLAS =
            COMPONENTS.registerComponentType("atlas",
                    builder -> builder
                            .persistent(AtlasData.CODEC)
                            .networkSynchronized(AtlasData.STREAM_CODEC));

    /** The contents of a Crop Book. See CropContents. */
    public static final Supplier<DataComponentType<CropContents>> CROP_CONTENTS =
            COMPONENTS.registerComponentType("crop_contents",
                    builder -> builder
                            .persistent(CropContents.CODEC)
                            .networkSynchronized(CropContents.STREAM_CODEC));

    /** The contents of a Villager Book. See VillagerContents. */
    public static final Supplier<DataComponentType<VillagerContents>> VILLAGER_CONTENTS =
            COMPONENTS.registerComponentType("villager_contents",
                    builder -> builder
                            .persistent(VillagerContents.CODEC)
                            .networkSynchronized(VillagerContents.STREAM_CODEC));

    /** A linked library position. */
    public static final Supplier<DataComponentType<BlockPos>> LIBRARY_LINK =
            COMPONENTS.registerComponentType("library_link",
                    builder -> builder
                            .persistent(BlockPos.CODEC)
                            .networkSynchronized(BlockPos.STREAM_CODEC));

    /** A book's id. */
    public static final Supplier<DataComponentType<UUID>> BOOK_ID =
            COMPONENTS.registerComponentType("book_id",
                    builder -> builder
                            .persistent(UUIDUtil.CODEC)
                            .networkSynchronized(UUIDUtil.STREAM_CODEC));

    /** The id of the atlas this one was copied from. */
    public static final Supplier<DataComponentType<UUID>> ATLAS_COPY_OF =
            COMPONENTS.registerComponentType("atlas_copy_of",
                    builder -> builder
                            .persistent(UUIDUtil.CODEC)
                            .networkSynchronized(UUIDUtil.STREAM_CODEC));

    /** The contents of a Barter Book. See BarterContents. */
    public static final Supplier<DataComponentType<BarterContents>> BARTER_CONTENTS =
            COMPONENTS.registerComponentType("barter_contents",
                    builder -> builder
                            .persistent(BarterContents.CODEC)
                            .networkSynchronized(BarterContents.STREAM_CODEC));

    /** Remaining uses. */
    public static final Supplier<DataComponentType<List<Integer>>> USES_LEFT =
            COMPONENTS.registerComponentType("uses_left",
                    builder -> builder
                            .persistent(Codec.INT.listOf())
                            .networkSynchronized(ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list())));

    /**
     * Must run during mod setup; until then the suppliers above have no registered type to return.
     */
    public static void register(IEventBus modEventBus)
    {
        COMPONENTS.register(modEventBus);
    }
}
