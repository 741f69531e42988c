/*
 * Stores a captured mob's essence on a block item in an EssenceContents data component. The
 * stack's component holds all of the state, and every change writes back a new EssenceContents.
 * Right-clicking a mob with an empty book captures its type. Using the book on a spawner block
 * absorbs a configured share of essence and destroys the spawner. Once essence is full, the book
 * adds mobs over time, both while shelved in a bookcase and while a player carries it. Inventory
 * clicks and lectern use go through the private useOn, which either boosts the contents with an
 * item or kills one stored mob with a weapon.
 */
package com.ixlevio.bibliomania.Blocks.EssenceBook;

import com.ixlevio.bibliomania.Blocks.Bookcase.BookcaseBlockEntity;
import com.ixlevio.bibliomania.Blocks.Bookcase.ShelvedBook;
import com.ixlevio.bibliomania.Blocks.MobBook.MobAppearance;
import com.ixlevio.bibliomania.Blocks.MobBook.MobBookActions;
import com.ixlevio.bibliomania.Blocks.MobBook.MobBookTooltip;
import com.ixlevio.bibliomania.Items.DataComponentRegistry;
import com.ixlevio.bibliomania.ServerConfig;
import com.ixlevio.mowlib.keys.IKeyPlaceable;
import com.ixlevio.mowlib.storage.IInventoryUsable;
import com.ixlevio.mowlib.storage.InventoryClick;
import com.ixlevio.mowlib.storage.InventoryClicks;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.jetbrains.annotations.Nullable;

@EventBusSubscriber(modid = "bibliomania")
public class EssenceBookItem extends BlockItem implements ShelvedBook, IKeyPlaceable, IInventoryUsable
{
    /**
     * Runs the same spawn tick as the carried book but driven by the bookcase; returns true only
     * when tick produced new contents and they were written back to the stack.
     */
    @Override
    public boolean shelfTick(ItemStack book, ServerLevel level, BookcaseBlockEntity shelf, int slot)
    {
        EssenceContents updated = getContents(book).tick(level.getGameTime(), level.getRandom());
        if (updated == null) return false;
        setContents(book, updated);
        return true;
    }

    public EssenceBookItem(Block block, Properties properties)
    {
        super(block, properties);
    }

    /**
     * A stack without the component reads as EMPTY, so callers never see null contents.
     */
    public static EssenceContents getContents(ItemStack stack)
    {
        EssenceContents contents = stack.get(DataComponentRegistry.ESSENCE_CONTENTS.get());
        return contents != null ? contents : EssenceContents.EMPTY;
    }

    public static void setContents(ItemStack stack, EssenceContents contents)
    {
        stack.set(DataComponentRegistry.ESSENCE_CONTENTS.get(), contents);
    }

    /**
     * Fires for any entity interaction; stacks that are not essence books are left untouched.
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event)
    {
        ItemStack book = event.getItemStack();
        if (!(book.getItem() instanceof EssenceBookItem)) return;

        Player player = event.getEntity();
        Entity target = event.getTarget();
        Level level = event.getLevel();
        // Cancelling before any other check means the click is consumed with SUCCESS even when the
        // capture fails, so the entity's own interaction never runs.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        EssenceContents contents = getContents(book);
        if (!contents.isSet() && EssenceActions.canHold(target.getType(), target))
        {
            if (level instanceof ServerLevel serverLevel)
            {
                // withType zeroes essence, stored count, timer and upgrades, and keeps the look
                // captured from this entity.
                setContents(book, contents.withType(target.getType(), MobAppearance.capture(target)));
                serverLevel.sendParticles(ParticleTypes.ENCHANT, target.getX(),
                        target.getY() + target.getBbHeight() / 2.0F, target.getZ(), 30, 0.3, 0.5, 0.3, 0.5);
                level.playSound(null, target.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE,
                        SoundSource.PLAYERS, 1.0F, 1.0F);
            }
            // Returning here skips the fail sound on both sides; only the server writes the
            // component and shows effects.
            return;
        }
        player.playSound(SoundEvents.BUNDLE_INSERT_FAIL, 1.0F, 1.0F);
    }

    /**
     * A book with no mob type set cannot become a block; MobBookActions.refusePlacing produces the
     * result instead.
     */
    @Override
    public InteractionResult place(BlockPlaceContext context)
    {
        if (!getContents(context.getItemInHand()).isSet())
        {
            return MobBookActions.refusePlacing(context);
        }

        return super.place(context);
    }

    @Override
    public InteractionResult useOn(UseOnContext context)
    {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Optional<EntityType<?>> spawned = EssenceActions.spawnerType(level, pos);
        // Only a click on a block that EssenceActions reports as a spawner, made by a player, is
        // handled here; everything else falls back to normal block-item use.
        if (spawned.isEmpty() || context.getPlayer() == null) return super.useOn(context);

        Player player = context.getPlayer();
        ItemStack book = player.getItemInHand(context.getHand());
        EssenceContents contents = getContents(book);
        EntityType<?> type = spawned.get();
        // A temporary entity of the spawner's type is built so canHold can inspect an instance,
        // not just the type.
        Entity example = MobBookActions.createTemporary(type, level, EntitySpawnReason.TRIGGERED);

        // isSet is checked first, so get() only runs when a type is present; types are compared by
        // identity.
        boolean wrongMob = contents.isSet() && contents.type().get() != type;
        // Refused when the book holds a different mob, already has full essence, or cannot hold
        // this type.
        if (wrongMob || contents.complete() || !EssenceActions.canHold(type, example))
        {
            player.playSound(SoundEvents.BUNDLE_INSERT_FAIL, 1.0F, 1.0F);
            return InteractionResult.FAIL;
        }
        // Absorbing a spawner adds essence and consumes the spawner block
        if (level instanceof ServerLevel serverLevel)
        {
            // An empty book takes the spawner's type with an empty appearance map. With
            // essenceSpawnerPercent at 25, essence rises by 0.25, and withEssence caps it at 1.0.
            EssenceContents set = contents.isSet() ? contents : contents.withType(type, DataComponentMap.EMPTY);
            setContents(book, set.withEssence(ServerConfig.essenceSpawnerPercent() / 100.0F));
            serverLevel.sendParticles(ParticleTypes.ENCHANT, pos.getX() + 0.5, pos.getY() + 0.5,
                    pos.getZ() + 0.5, 40, 0.5, 0.5, 0.5, 0.5);
            level.playSound(null, pos, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.0F, 1.0F);
            // Passing false removes the spawner without dropping it.
            level.destroyBlock(pos, false);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, @Nullable EquipmentSlot slot)
    {
        super.inventoryTick(stack, level, entity, slot);
        // Only a single book carried by a player advances; stacked books and other holders do not
        // tick.
        if (!(entity instanceof Player) || stack.getCount() != 1) return;

        EssenceContents updated = getContents(stack).tick(level.getGameTime(), level.getRandom());
        if (updated != null) setContents(stack, updated);
    }

    @Override
    public boolean overrideStackedOnOther(ItemStack self, Slot slot, ClickAction clickAction, Player player)
    {
        return InventoryClicks.stackedOnOther(this, self, slot, clickAction, player);
    }

    @Override
    public boolean overrideOtherStackedOnMe(ItemStack self, ItemStack other, Slot slot, ClickAction clickAction, Player player, SlotAccess carriedItem)
    {
        return InventoryClicks.otherStackedOnMe(this, self, other, slot, clickAction, player, carriedItem);
    }

    @Override
    public boolean usedWith(ItemStack self, ItemStack other, ClickAction action, Player player, InventoryClick click)
    {
        // Both kinds of inventory click funnel into the same logic as lectern use; the click kind
        // is ignored.
        return useOn(self, other, action, player);
    }

    @Override
    public boolean refusesOtherClicks(ItemStack self)
    {
        return true;
    }

    /**
     * Tries the boost path first and then the kill path. An empty hand never acts.
     */
    public static boolean lecternUse(ItemStack book, ItemStack held, Player player)
    {
        if (held.isEmpty()) return false;
        return useOn(book, held, ClickAction.PRIMARY, player)
                || useOn(book, held, ClickAction.SECONDARY, player);
    }

    /**
     * Returns true whenever the click matches an action, including on the client, where nothing is
     * changed; the component, the item consumption and the sound happen only on the server.
     */
    private static boolean useOn(ItemStack self, ItemStack other, ClickAction clickAction, Player player)
    {
        Level level = player.level();
        EssenceContents contents = getContents(self);

        if (clickAction == ClickAction.PRIMARY && EssenceActions.isBoost(contents, other))
        {
            if (level instanceof ServerLevel)
            {
                setContents(self, EssenceActions.boost(contents, other));
                // Exactly one boost item is used per click.
                other.consume(1, player);
                EssenceActions.boostSound(level, player.blockPosition());
            }
            return true;
        }

        // Killing needs a weapon, at least one stored mob and a known type.
        if (clickAction == ClickAction.SECONDARY && MobBookActions.isKillWeapon(other)
                && contents.stored() > 0 && contents.type().isPresent())
        {
            if (level instanceof ServerLevel serverLevel)
            {
                // Asks for one kill; the stored count drops by whatever kill reports, and
                // withKilled keeps it from going below zero.
                int killed = MobBookActions.kill(serverLevel, contents.type().get(), contents.appearance(),
                        1, player, player.position(), true);
                setContents(self, contents.withKilled(killed));
            }
            return true;
        }
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag)
    {
        super.appendHoverText(stack, context, display, tooltip, flag);
        Level level = context.level();
        // Without a level the countdown is computed against tick 0.
        long now = level != null ? level.getGameTime() : 0L;
        EssenceContents contents = getContents(stack);
        if (contents.type().isEmpty())
        {
            tooltip.accept(line("empty").withStyle(ChatFormatting.GRAY));
            return;
        }

        tooltip.accept(line("count", contents.type().get().getDescription(), contents.stored())
                .withStyle(ChatFormatting.GRAY));
        if (!contents.complete())
        {
            // The remaining kills are derived from the missing essence. For example, essence 0.5
            // with essenceKills 20 gives ceil(0.5 × 20) = 10 kills left.
            int killsLeft = (int) Math.ceil((1.0F - contents.essence()) * ServerConfig.essenceKills());
            tooltip.accept(line("essence", contents.percent() + "%", killsLeft)
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
            return;
        }

        tooltip.accept(line("spawns", contents.spawnMin(), contents.spawnMax(), time(contents.interval()))
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        // The next-spawn line appears only once tick has scheduled a spawn.
        if (contents.nextSpawn() > 0)
        {
            tooltip.accept(line("next_spawn", time(contents.spawnLeft(now))).withStyle(ChatFormatting.GRAY));
        }
    }

    private static MutableComponent line(String name, Object... args)
    {
        // All tooltip keys share this prefix, for example tooltip.bibliomania.essence_book.count.
        return Component.translatable("tooltip.bibliomania.essence_book." + name, args);
    }

    // Formats ticks as m:ss, rounding partial seconds up
    private static String time(long ticks)
    {
        // Adding 19 before dividing by 20 rounds up: 30 ticks become 2 seconds ("0:02") and 1300
        // ticks become 65 seconds ("1:05").
        long seconds = (ticks + 19) / 20;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack stack)
    {
        EssenceContents contents = getContents(stack);
        // An unset book has no picture; otherwise the tooltip shows the mob type with its stored
        // count.
        if (contents.type().isEmpty()) return Optional.empty();
        return Optional.of(new MobBookTooltip(contents.type().get(), contents.stored()));
    }
}
