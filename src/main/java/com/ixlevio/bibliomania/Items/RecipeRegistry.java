/*
 * Collects the mod's recipe serializers in one deferred register, which creates nothing until
 * register is called with the mod event bus during setup. Both serializers use unit codecs, so
 * their recipes carry no data.
 */
package com.ixlevio.bibliomania.Items;

import com.mojang.serialization.MapCodec;
import com.ixlevio.bibliomania.Atlas.AtlasCopyRecipe;
import com.ixlevio.bibliomania.Blocks.VillagerBook.VillagerBookRecipe;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registers the mod's custom recipe serializers. */
public final class RecipeRegistry
{
    private RecipeRegistry() {}

    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS = DeferredRegister.create(Registries.RECIPE_SERIALIZER, "bibliomania");

    /**
     * The unit codecs write nothing and always decode to the one shared INSTANCE, over both the
     * data and the network paths.
     */
    public static final Supplier<RecipeSerializer<VillagerBookRecipe>> VILLAGER_BOOK =
            SERIALIZERS.register("villager_book", () -> new RecipeSerializer<>(
                    MapCodec.unit(VillagerBookRecipe.INSTANCE), StreamCodec.unit(VillagerBookRecipe.INSTANCE)));

    public static final Supplier<RecipeSerializer<AtlasCopyRecipe>> ATLAS_COPY =
            SERIALIZERS.register("atlas_copy", () -> new RecipeSerializer<>(
                    MapCodec.unit(AtlasCopyRecipe.INSTANCE), StreamCodec.unit(AtlasCopyRecipe.INSTANCE)));

    /**
     * The Supplier fields hold no serializer until this has run.
     */
    public static void register(IEventBus bus)
    {
        SERIALIZERS.register(bus);
    }
}
