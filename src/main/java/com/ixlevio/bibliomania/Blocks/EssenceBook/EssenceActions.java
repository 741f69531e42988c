package com.ixlevio.bibliomania.Blocks.EssenceBook;

import com.ixlevio.bibliomania.Blocks.MobBook.MobBookActions;
import com.ixlevio.bibliomania.ServerConfig;
import com.ixlevio.mowlib.display.MobDisplay;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Helpers for the {@link EssenceBookItem}: which mobs it may hold, reading a spawner's type, boosts,
 * and feeding books from player kills.
 */
@EventBusSubscriber(modid = "bibliomania")
public final class EssenceActions
{
    private EssenceActions() {}

    // ---- classification ----

    /** Whether {@code type} may be held: it must be displayable, and the example (if any) a non-animal mob. */
    public static boolean canHold(EntityType<?> type, @Nullable Entity example)
    {
        if (!MobDisplay.canDisplay(type))
            return false;
        // With no example entity only the display check applies. Otherwise animals and non-mob
        // entities are refused.
        return example == null || (example instanceof Mob && !(example instanceof Animal));
    }

    /** The entity type spawned by the mob spawner at {@code pos}, if any. */
    public static Optional<EntityType<?>> spawnerType(Level level, BlockPos pos)
    {
        if (!(level.getBlockEntity(pos) instanceof SpawnerBlockEntity spawner))
            return Optional.empty();
        // Any missing tag, unparsable id or unregistered type along the chain gives an empty
        // result.
        CompoundTag saved = spawner.saveCustomOnly(level.registryAccess());
        return saved.getCompound("SpawnData")
                .flatMap(spawnData -> spawnData.getCompound("entity"))
                .flatMap(entity -> entity.getString("id"))
                .flatMap(id -> Optional.ofNullable(Identifier.tryParse(id)))
                .flatMap(BuiltInRegistries.ENTITY_TYPE::getOptional);
    }

    /** True for a booster item when {@code contents} is set. */
    public static boolean isBoost(EssenceContents contents, ItemStack stack)
    {
        // Needs a held type first, because a boost on empty contents has nothing to act on.
        return contents.isSet() && (ServerConfig.isEssenceSpeedItem(stack) || ServerConfig.isEssenceSizeItem(stack));
    }

    /** {@code contents} with {@code stack}'s boost applied. */
    public static EssenceContents boost(EssenceContents contents, ItemStack stack)
    {
        // Speed is checked first, so an item listed as both speed and size only speeds up.
        if (ServerConfig.isEssenceSpeedItem(stack))
            return contents.withSpeedUp();
        if (ServerConfig.isEssenceSizeItem(stack))
            return contents.withSizeUp();
        return contents;
    }

    /** The boost sound. */
    public static void boostSound(Level level, BlockPos pos)
    {
        level.playSound(null, pos, SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.7F, 1.4F);
    }

    // ---- knowledge ----

    /** Watch player kills and feed matching unfinished essence books in their inventory. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event)
    {
        if (MobBookActions.isBookKill())
            return; // kills made by books don't feed essence
        // Only kills credited to a server player feed books. Other deaths are ignored.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player))
            return;
        EntityType<?> killed = event.getEntity().getType();
        Inventory inventory = player.getInventory();
        // Slots are scanned in inventory order, so the first matching book takes the kill.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++)
        {
            ItemStack stack = inventory.getItem(slot);
            if (!(stack.getItem() instanceof EssenceBookItem))
                continue;
            EssenceContents contents = EssenceBookItem.getContents(stack);
            // Only a book already holding exactly this type and not yet complete is fed.
            if (contents.type().orElse(null) == killed && !contents.complete())
            {
                // Each kill adds 1 / essenceKills. For example, with 20 configured kills each kill
                // adds 0.05.
                EssenceBookItem.setContents(stack, contents.withEssence(1F / ServerConfig.essenceKills()));
                // Re-read from the stack so the level-up sound plays only on the kill that
                // completes it.
                if (EssenceBookItem.getContents(stack).complete())
                    player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.7F, 1.2F);
                return; // one book per kill
            }
        }
    }
}
