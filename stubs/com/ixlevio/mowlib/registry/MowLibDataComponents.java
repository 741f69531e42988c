// Replacement of mowlib's MowLibDataComponents, written from the mod's calls.
package com.ixlevio.mowlib.registry;

import com.ixlevio.mowlib.compacting.CompactingContents;
import com.ixlevio.mowlib.paging.PagedContents;
import com.ixlevio.mowlib.transport.TransportContents;
import com.mojang.serialization.Codec;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.ItemStackTemplate;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** mowlib's item data components, under the "mowlib" namespace. */
public final class MowLibDataComponents {
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "mowlib");

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<PagedContents>> PAGED_CONTENTS =
            COMPONENTS.registerComponentType("paged_contents",
                    b -> b.persistent(PagedContents.CODEC).networkSynchronized(PagedContents.STREAM_CODEC));
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ItemStackTemplate>> HELD_FILTER =
            COMPONENTS.registerComponentType("held_filter",
                    b -> b.persistent(ItemStackTemplate.CODEC).networkSynchronized(ByteBufCodecs.fromCodecWithRegistries(ItemStackTemplate.CODEC)));
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> ACTIVATED =
            COMPONENTS.registerComponentType("activated",
                    b -> b.persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL));
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CompactingContents>> COMPACTING_CONTENTS =
            COMPONENTS.registerComponentType("compacting_contents",
                    b -> b.persistent(CompactingContents.CODEC).networkSynchronized(CompactingContents.STREAM_CODEC));
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<TransportContents<?>>> TRANSPORT_CONTENTS =
            COMPONENTS.registerComponentType("transport_contents",
                    b -> b.persistent(TransportContents.CODEC).networkSynchronized(TransportContents.STREAM_CODEC));

    /** The corners a work card has marked: one while the area is unfinished, then two. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<BlockPos>>> WORK_AREA =
            COMPONENTS.registerComponentType("work_area", b -> b.persistent(BlockPos.CODEC.listOf()));

    private MowLibDataComponents() {}
}
