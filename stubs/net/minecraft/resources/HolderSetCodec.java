// Stand-in of Minecraft's HolderSetCodec: "#tag", one id, or a list of ids.
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

public final class HolderSetCodec<E> implements Codec<HolderSet<E>> {
    private final ResourceKey<? extends Registry<E>> registryKey;
    private final Codec<Holder<E>> elementCodec;
    private final boolean forceList;

    private HolderSetCodec(ResourceKey<? extends Registry<E>> registryKey, Codec<Holder<E>> elementCodec, boolean forceList) {
        this.registryKey = registryKey;
        this.elementCodec = elementCodec;
        this.forceList = forceList;
    }

    public static <E> Codec<HolderSet<E>> create(ResourceKey<? extends Registry<E>> registryKey, Codec<Holder<E>> elementCodec, boolean forceList) {
        return new HolderSetCodec<>(registryKey, elementCodec, forceList);
    }

    @Override
    public <T> DataResult<T> encodeStart(DynamicOps<T> ops, HolderSet<E> value) {
        if (value.unwrapKey().isPresent()) return DataResult.success(ops.createString("#" + value.unwrapKey().get().location()));
        if (value.size() == 1 && !forceList) return elementCodec.encodeStart(ops, value.contents().get(0));
        return elementCodec.listOf().encodeStart(ops, value.contents());
    }

    @Override
    public <T> DataResult<HolderSet<E>> parse(DynamicOps<T> ops, T input) {
        // Tags resolve through BuiltInRegistries whatever the ops, unlike Minecraft, which looks
        // them up in the registry its RegistryOps provide.
        DataResult<String> text = ops.getStringValue(input);
        if (text.isSuccess() && text.getOrThrow().startsWith("#")) {
            Identifier tag = Identifier.tryParse(text.getOrThrow().substring(1));
            if (tag == null) return DataResult.error(() -> "Bad tag " + text.getOrThrow());
            return DataResult.success(BuiltInRegistries.registry(registryKey).getOrThrow(TagKey.create(registryKey, tag)));
        }
        DataResult<List<Holder<E>>> list = elementCodec.listOf().parse(ops, input);
        if (list.isSuccess()) return list.map(HolderSet::direct);
        // Reached even with forceList set, unlike Minecraft, which then accepts only a list.
        return elementCodec.parse(ops, input).map(holder -> HolderSet.direct(List.of(holder)));
    }
}
