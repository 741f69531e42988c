/*
 * Lets chosen items, listed in an item data map, add unlock keys to a carried atlas and decides
 * from those keys which atlas layers a dimension shows. Right-clicking a mapped item resolves its
 * key with unlockOf, finds the atlas through AtlasItem.carried and replaces the atlas's AtlasData
 * component with a copy that holds the key. unlocked reads that stored set and checks it against
 * the keys currently in the data map.
 */
package com.ixlevio.bibliomania.Atlas;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ixlevio.bibliomania.Items.DataComponentRegistry;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

import org.jetbrains.annotations.Nullable;

@EventBusSubscriber(modid = "bibliomania")
public final class AtlasUnlocks
{
    /**
     * Only static members are used, so no instances are made.
     */
    private AtlasUnlocks() {}

    // Unlock key that opens every layer other than Integer.MIN_VALUE in unlocked dimensions.
    public static final Identifier UNDERGROUND = Identifier.fromNamespaceAndPath("bibliomania", "underground");

    // What an item listed in the atlas_unlock data map unlocks on use.
    public record Unlock(Identifier unlocks)
    {
        /**
         * The single "unlocks" field is required, so a data map entry like {"unlocks":
         * "bibliomania:underground"} decodes and an entry without it fails to decode.
         */
        public static final Codec<Unlock> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Identifier.CODEC.fieldOf("unlocks").forGetter(Unlock::unlocks)
        ).apply(instance, Unlock::new));
    }

    /**
     * Synced to clients with the same codec, so client-side checks see the same entries; false
     * marks the sync as not mandatory.
     */
    public static final DataMapType<Item, Unlock> ATLAS_UNLOCK = DataMapType.builder(
            Identifier.fromNamespaceAndPath("bibliomania", "atlas_unlock"),
            Registries.ITEM, Unlock.CODEC
    ).synced(Unlock.CODEC, false).build();

    @SubscribeEvent
    public static void register(RegisterDataMapTypesEvent event)
    {
        // Without this registration the data map type is unknown and no atlas_unlock data files
        // are loaded into it.
        event.register(ATLAS_UNLOCK);
    }

    // The unlock an item grants, or null if it grants none.
    public static @Nullable Identifier unlockOf(ItemStack stack)
    {
        // getData returns null for items with no entry in the map, which the ternary below turns
        // into a null result.
        Unlock unlock = BuiltInRegistries.ITEM.wrapAsHolder(stack.getItem()).getData(ATLAS_UNLOCK);
        return unlock == null ? null : unlock.unlocks();
    }

    // Every mapped unlock key other than underground is treated as a locked dimension.
    private static Set<Identifier> lockedDimensions()
    {
        Set<Identifier> locked = new HashSet<>();
        // Rebuilt on every call from the live data map; several items mapping to the same
        // dimension collapse into one set entry.
        for (Unlock unlock : BuiltInRegistries.ITEM.getDataMap(ATLAS_UNLOCK).values())
            if (!unlock.unlocks().equals(UNDERGROUND)) locked.add(unlock.unlocks());
        return locked;
    }

    // Locked dimensions need their own unlock; elsewhere any layer other than
    // Integer.MIN_VALUE needs the underground unlock.
    public static boolean unlocked(AtlasData data, ResourceKey<Level> dimension, int layer)
    {
        Identifier id = dimension.identifier();
        // In a locked dimension the layer is ignored and the underground key does not help; only
        // that dimension's own key counts.
        if (lockedDimensions().contains(id)) return data.unlocks().contains(id);

        // With no underground key, e.g. an unmapped dimension, only the AtlasLayers.SURFACE layer
        // returns true and every other layer returns false.
        return layer == AtlasLayers.SURFACE || data.unlocks().contains(UNDERGROUND);
    }

    public static Component name(Identifier unlock)
    {
        // For bibliomania:underground the key is atlas_unlock.bibliomania.underground, and without
        // a translation the text falls back to the identifier string.
        return Component.translatableWithFallback(
                "atlas_unlock." + unlock.getNamespace() + "." + unlock.getPath(), unlock.toString());
    }

    // Using an unlock item while carrying an atlas records the unlock on the atlas and consumes the item.
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event)
    {
        ItemStack stack = event.getItemStack();
        Identifier unlock = unlockOf(stack);
        if (unlock == null) return;

        Player player = event.getEntity();
        ItemStack atlas = AtlasItem.carried(player);
        // Cancelled on both sides whenever the item is mapped, so the item's normal use never
        // runs, even when the unlock fails.
        event.setCanceled(true);

        if (atlas.isEmpty())
        {
            event.setCancellationResult(InteractionResult.FAIL);
            if (!player.level().isClientSide()) player.sendOverlayMessage(
                    Component.translatable("message.bibliomania.atlas.no_atlas"));
            return;
        }
        AtlasData data = AtlasItem.data(atlas);
        // A repeated unlock fails and the item stays in the stack.
        if (data.unlocks().contains(unlock))
        {
            event.setCancellationResult(InteractionResult.FAIL);
            if (!player.level().isClientSide()) player.sendOverlayMessage(
                    Component.translatable("message.bibliomania.atlas.already_unlocked", name(unlock)));
            return;
        }

        event.setCancellationResult(InteractionResult.SUCCESS);
        // The client stops after reporting success, so the atlas and the stack change only on the
        // server.
        if (player.level().isClientSide()) return;

        // withUnlock gives the new data, which is written back as the atlas component.
        atlas.set(DataComponentRegistry.ATLAS.get(), data.withUnlock(unlock));
        stack.consume(1, player);
        player.sendOverlayMessage(Component.translatable("message.bibliomania.atlas.unlocked", name(unlock)));
        // A null player makes both sounds audible to everyone nearby, the user included.
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0f, 0.8f);
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.IRON_TRAPDOOR_OPEN, SoundSource.PLAYERS, 0.5f, 1.6f);
    }
}
