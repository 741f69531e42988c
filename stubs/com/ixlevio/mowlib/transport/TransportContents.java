// Replacement of mowlib's TransportContents, written from the mod's calls.
package com.ixlevio.mowlib.transport;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.resource.ResourceStack;

/** Stored stacks of one transport type, as an item component: a value with equality. */
public record TransportContents<R extends Resource>(TransportType<R> type, List<ResourceStack<R>> stacks) {
    /** A stack as saved: the resource by id ("" for single-resource types) and the amount. */
    private record Saved(String resource, int amount) {
        static final Codec<Saved> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.optionalFieldOf("resource", "").forGetter(Saved::resource),
                Codec.INT.fieldOf("amount").forGetter(Saved::amount)).apply(i, Saved::new));
    }

    private record Raw(Identifier type, List<Saved> stacks) {
        static final Codec<Raw> CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("type").forGetter(Raw::type),
                Saved.CODEC.listOf().fieldOf("stacks").forGetter(Raw::stacks)).apply(i, Raw::new));
    }

    public static final Codec<TransportContents<?>> CODEC = Raw.CODEC.xmap(TransportContents::fromRaw, TransportContents::toRaw);
    public static final StreamCodec<RegistryFriendlyByteBuf, TransportContents<?>> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    public TransportContents {
        stacks = List.copyOf(stacks);
    }

    private static Raw toRaw(TransportContents<?> contents) {
        return contents.raw();
    }

    private Raw raw() {
        List<Saved> saved = new ArrayList<>();
        for (ResourceStack<R> stack : stacks)
            if (!stack.isEmpty()) saved.add(new Saved(type.resourceId(stack.resource()), stack.amount()));
        return new Raw(type.getId(), saved);
    }

    private static TransportContents<?> fromRaw(Raw raw) {
        TransportType<?> type = TransportTypes.REGISTRY.getValue(raw.type());
        return type == null ? read(TransportTypes.ITEMS.get(), List.of()) : read(type, raw.stacks());
    }

    private static <R extends Resource> TransportContents<R> read(TransportType<R> type, List<Saved> saved) {
        List<ResourceStack<R>> stacks = new ArrayList<>();
        for (Saved each : saved) stacks.add(new ResourceStack<>(type.resourceById(each.resource()), each.amount()));
        return new TransportContents<>(type, stacks);
    }
}
