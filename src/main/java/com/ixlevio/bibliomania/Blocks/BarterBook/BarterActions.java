package com.ixlevio.bibliomania.Blocks.BarterBook;

import com.ixlevio.bibliomania.Blocks.MobBook.MobBookActions;
import com.ixlevio.bibliomania.ServerConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Barter-book rules: once the interval has passed, the piglin bartering loot table is rolled
 * once per gold spent, up to {@code perBarter} gold per barter.
 */
public final class BarterActions
{

    private BarterActions() { }

    /** The gold a single barter-able item is worth — ingot 1, block 9, anything else 0. */
    public static int goldValue(ItemStack stack)
    {
        if(stack.is(Items.GOLD_INGOT)) return 1;
        if(stack.is(Items.GOLD_BLOCK)) return 9;
        return 0;
    }

    /** How many of {@code stack}'s items fit into the remaining gold capacity. */
    public static int goldItemsThatFit(BarterContents contents, ItemStack stack)
    {
        int value = goldValue(stack);
        if(value == 0) return 0;
        // Room can be negative if stored gold is above the cap, for example after the cap is
        // lowered. The max(0, …) below then refuses any insert.
        int room = ServerConfig.barterMaxGold() - contents.gold();
        // With a cap of 64 and 60 stored, room is 4: four ingots fit, but a block fits 4 / 9 = 0
        // times.
        return Math.max(0, Math.min(stack.getCount(), room / value));
    }

    /** Whether this item is a barter upgrade (speed or yield). */
    public static boolean isUpgrade(ItemStack stack)
    {
        return ServerConfig.isBarterSpeedItem(stack) || ServerConfig.isBarterYieldItem(stack);
    }

    /** The contents after consuming one upgrade item, or null if it doesn't apply. */
    @Nullable
    public static BarterContents applyUpgrade(BarterContents contents, ItemStack stack)
    {
        // Speed upgrades have no cap here. Yield upgrades stop at barterMaxYields.
        if(ServerConfig.isBarterSpeedItem(stack)) return contents.withSpeedUp();
        if(ServerConfig.isBarterYieldItem(stack) && contents.yields() < ServerConfig.barterMaxYields())
            return contents.withYield();
        return null;
    }

    /** Ticks between barters after all speed upgrades (configured speed-% compounds), at least 5. */
    public static int interval(BarterContents contents)
    {
        // With 20% and two speed-ups, the factor is 0.8² = 0.64, so a 400-tick interval becomes
        // 256. The floor of 5 holds even when the factor reaches 0.
        double factor = Math.pow(1d - ServerConfig.barterSpeedPercent() / 100d, contents.speedUps());
        return (int)Math.max(5, Math.round(ServerConfig.barterInterval() * factor));
    }

    public record Result(@Nullable BarterContents contents, List<ItemStack> items)
    {
        /** Null when nothing changed. */
        @Nullable
        public BarterContents contents()
        {
            return contents;
        }
    }

    /**
     * Shared result, so idle ticks allocate nothing.
     */
    private static final Result NOTHING = new Result(null, List.of());

    public static Result tick(ServerLevel level, BarterContents contents, Vec3 at)
    {
        long now = level.getGameTime();
        if(contents.piglin() && contents.gold() > 0)
        {
            // nextDrop 0 means no timer is running. The first tick with gold only schedules, so
            // newly added gold waits a full interval.
            if(contents.nextDrop() == 0) return new Result(contents.withNextDrop(now + interval(contents)), List.of());
            if(now < contents.nextDrop()) return NOTHING;

            // For example, 10 gold with perBarter 4 gives 4 rolls and leaves 6.
            int rolls = Math.min(contents.gold(), contents.perBarter());
            List<ItemStack> items = barter(level, rolls, at);
            BarterContents next = contents.withGold(contents.gold() - rolls);
            // When gold runs out the timer is cleared, so the next insert starts a fresh interval.
            next = next.withNextDrop(next.gold() > 0 ? now + interval(next) : 0);
            return new Result(next, items);
        }
        // With no piglin or no gold, a pending timer is cleared once. Later ticks return NOTHING.
        return contents.nextDrop() != 0 ? new Result(contents.withNextDrop(0), List.of()) : NOTHING;
    }

    /** Rolls the piglin bartering loot table {@code rolls} times with a temporary piglin as the barterer. */
    private static List<ItemStack> barter(ServerLevel level, int rolls, Vec3 at)
    {
        List<ItemStack> items = new ArrayList<>();
        Entity piglin = MobBookActions.createTemporary(EntityType.PIGLIN, level, EntitySpawnReason.TRIGGERED);
        // No piglin means this barter yields no loot.
        if(piglin == null) return items;
        // Placed at the book so the loot context sees that position.
        piglin.setPos(at.x, at.y, at.z);

        LootTable table = level.getServer().reloadableRegistries().getLootTable(BuiltInLootTables.PIGLIN_BARTERING);
        var params = new LootParams.Builder(level)
                .withParameter(LootContextParams.THIS_ENTITY, piglin)
                .create(LootContextParamSets.PIGLIN_BARTER);
        // Each roll is an independent roll of the loot table.
        for(int roll = 0; roll < rolls; roll++)
            items.addAll(table.getRandomItems(params));
        return items;
    }
}
