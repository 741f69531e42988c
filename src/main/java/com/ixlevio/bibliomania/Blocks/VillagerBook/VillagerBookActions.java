package com.ixlevio.bibliomania.Blocks.VillagerBook;

import com.ixlevio.bibliomania.Blocks.MobBook.MobBookActions;
import com.ixlevio.bibliomania.ServerConfig;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Villager book logic: contents building, trading, leveling and upgrades.
 */
public final class VillagerBookActions
{
    /**
     * Holds static helpers only and is never instantiated.
     */
    private VillagerBookActions()
    {
    }

    /** The XP required to reach each villager level (index 0 is the starting level). */
    private static final int[] NEXT_LEVEL_XP = {0, 10, 70, 150, 250};

    /** The highest villager level. */
    public static final int MAX_LEVEL = 5;

    /*
     * Temporary villagers
     */

    /**
     * Creates a villager that is never added to the level. It serves as a data holder to roll trades and as a display entity.
     *
     * @param xp The villager's XP.
     */
    @Nullable
    public static Villager temporaryVillager(Level level, @Nullable VillagerData data, int xp)
    {
        // Created with the TRIGGERED spawn reason and never added to the level, so it only holds
        // data and rolls trades.
        Entity entity = MobBookActions.createTemporary(EntityType.VILLAGER, level, EntitySpawnReason.TRIGGERED);
        if (entity instanceof Villager villager)
        {
            // A null data keeps whatever villager data the new entity starts with.
            if (data != null)
            {
                villager.setVillagerData(data);
            }
            villager.setVillagerXp(xp);
            return villager;
        }
        // Null when the created entity isn't a villager, and every caller has to handle that.
        return null;
    }

    /** Creates a wandering trader that is never added to the level. See {@link #temporaryVillager}. */
    @Nullable
    public static WanderingTrader temporaryWanderingTrader(Level level)
    {
        Entity entity = MobBookActions.createTemporary(EntityType.WANDERING_TRADER, level, EntitySpawnReason.TRIGGERED);
        return entity instanceof WanderingTrader trader ? trader : null;
    }

    /**
     * Whether the targeted mob can be captured. Only adult villagers that aren't trading and wandering traders that aren't trading
     * qualify.
     */
    public static boolean canCapture(Entity target)
    {
        if (target instanceof Villager villager)
        {
            // Babies and villagers with a trading partner are refused, so nothing is captured
            // during an open trade.
            return !villager.isBaby() && !villager.isTrading();
        }
        if (target instanceof WanderingTrader trader)
        {
            return !trader.isTrading();
        }
        return false;
    }

    /** Captures the wandering trader's trades into the book, applying the book's discounts. Returns null if no placeholder villager could be made. */
    @Nullable
    public static VillagerContents capture(VillagerContents book, WanderingTrader trader)
    {
        // The placeholder only supplies default villager data for the book, and its own trades are
        // never used.
        Villager placeholder = temporaryVillager(trader.level(), null, 0);
        if (placeholder == null)
        {
            return null;
        }
        // Copied so that discounting doesn't change the trader's own offers.
        MerchantOffers offers = trader.getOffers().copy();
        applyDiscounts(offers, book.discounts());
        return book.withWanderingTrader(placeholder.getVillagerData(), offers);
    }

    /**
     * Captures the villager's data, current trades and XP into the book, applying the book's discounts.
     */
    public static VillagerContents capture(VillagerContents book, Villager villager)
    {
        VillagerData data = villager.getVillagerData();
        MerchantOffers offers = villager.getOffers().copy();
        applyDiscounts(offers, book.discounts());
        // The workstation is derived from the profession and is empty for professions without a
        // job site.
        return book.withVillager(data, offers, villager.getVillagerXp(), workstationFor(data.profession()));
    }

    /*
     * Professions and workstations
     */

    /** Resolves the profession a workstation block grants, or empty when it grants none. */
    public static Optional<Holder<VillagerProfession>> professionFor(BlockState state)
    {
        // A block that is no point of interest can't grant any profession.
        Optional<Holder<PoiType>> poi = PoiTypes.forState(state);
        if (poi.isEmpty())
        {
            return Optional.empty();
        }
        // The first registered profession whose job site accepts the POI wins. The map only widens
        // the element type to Holder.
        return BuiltInRegistries.VILLAGER_PROFESSION.listElements()
            .filter(profession -> profession.value().heldJobSite().test(poi.get()))
            .<Holder<VillagerProfession>>map(profession -> profession)
            .findFirst();
    }

    /** The registered workstation of a profession, or empty when it has no job site (none, nitwit). */
    public static Optional<Block> workstationFor(Holder<VillagerProfession> profession)
    {
        // Takes the first matching POI type and the block of its first state, so a POI spanning
        // several blocks yields only one.
        return BuiltInRegistries.POINT_OF_INTEREST_TYPE.listElements()
            .filter(poi -> profession.value().heldJobSite().test(poi))
            .flatMap(poi -> poi.value().matchingStates().stream())
            .map(BlockBehaviour.BlockStateBase::getBlock)
            .findFirst();
    }

    /**
     * Re-assigns the book's villager profession, resetting it to novice level with a fresh roll of trades. Returns null for wandering
     * traders and empty books.
     */
    @Nullable
    public static VillagerContents setProfession(ServerLevel level, VillagerContents contents, Holder<VillagerProfession> profession, Block workstation)
    {
        // Wandering traders keep their fixed trades and can't take a profession.
        if (contents.villager().isEmpty() || contents.wandering())
        {
            return null;
        }
        // The new profession starts over at level 1 with 0 XP, so earlier trades and progress are
        // dropped.
        VillagerData data = contents.villager().get().withProfession(profession).withLevel(1);
        Villager villager = temporaryVillager(level, data, 0);
        if (villager == null)
        {
            // No trades could be rolled, so the book is left unchanged.
            return null;
        }
        MerchantOffers offers = villager.getOffers().copy();
        applyDiscounts(offers, contents.discounts());
        // The workstation passed in by the caller is stored as it is, not looked up from the
        // profession.
        return contents.withVillager(data, offers, 0, Optional.of(workstation));
    }

    /*
     * Book resets and presentation
     */

    /**
     * Empties a wandering trader's book, keeping its upgrades. A villager becomes a jobless novice without trades.
     */
    public static VillagerContents reset(VillagerContents contents)
    {
        if (contents.wandering())
        {
            // Only the discount and restock upgrades survive, and everything else returns to its
            // empty value.
            return new VillagerContents(Optional.empty(), new MerchantOffers(), 0, Optional.empty(), 0, 0L,
                contents.discounts(), contents.speedUps(), false);
        }
        if (contents.villager().isEmpty())
        {
            // An empty book has nothing to reset.
            return contents;
        }
        Holder<VillagerProfession> none = BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(VillagerProfession.NONE);
        // The villager keeps its other data but drops to level 1 with no trades and no
        // workstation.
        VillagerData data = contents.villager().get().withProfession(none).withLevel(1);
        return contents.withVillager(data, new MerchantOffers(), 0, Optional.empty());
    }

    /** The level name shown for the villager in the book. Covers levels 1 through {@link #MAX_LEVEL}. */
    public static Component levelName(int level)
    {
        // Out-of-range levels are clamped, so 0 still reads as level 1 and 7 reads as level 5.
        return Component.translatable("merchant.level." + Math.clamp(level, 1, MAX_LEVEL));
    }

    /** Progress through the villager's current level, as a 0 to 100 percentage of the XP needed to reach the next level. */
    public static int percentToNextLevel(int level, int xp)
    {
        // There is no level above the top one, so progress is full.
        if (level >= MAX_LEVEL)
        {
            return 100;
        }
        // The level must be at least 1. Example: level 2 with 40 XP spans 10 to 70, giving 100 *
        // 30 / 60 = 50 percent.
        int from = NEXT_LEVEL_XP[level - 1];
        int to = NEXT_LEVEL_XP[level];
        // XP below the level's start gives 0, and XP past the next threshold gives 100.
        return Math.clamp((int) Math.floor(100.0D * (xp - from) / (to - from)), 0, 100);
    }

    /*
     * Upgrades (discounts and restock speed)
     */

    /** Whether the item is a book upgrade (discount or restock speed item). */
    public static boolean isUpgrade(ItemStack stack)
    {
        return ServerConfig.isVillagerDiscountItem(stack)
            || ServerConfig.isVillagerRestockItem(stack);
    }

    /**
     * Applies an upgrade item: one more discount, re-applied to the offers, or a faster restock. Returns null when the discount limit is
     * reached or the item is no upgrade.
     */
    @Nullable
    public static VillagerContents applyUpgrade(VillagerContents contents, ItemStack stack)
    {
        if (ServerConfig.isVillagerDiscountItem(stack))
        {
            // At the limit the item is refused and the caller keeps it.
            if (contents.discounts() >= ServerConfig.villagerMaxDiscounts())
            {
                return null;
            }
            VillagerContents upgraded = contents.withDiscount();
            // The offers get the discount again with the new count. Since only the larger discount
            // is kept, doing this again never shrinks an existing one.
            MerchantOffers offers = upgraded.offers().copy();
            applyDiscounts(offers, upgraded.discounts());
            // The pending restock time is carried over unchanged.
            return upgraded.withOffers(offers, upgraded.restockAt());
        }
        if (ServerConfig.isVillagerRestockItem(stack))
        {
            return contents.withSpeedUp();
        }
        return null;
    }

    /**
     * Lowers emerald prices through the offers' special price. The discount never takes a price below
     * {@link ServerConfig#villagerMinEmeraldCost()}, and an existing larger discount is kept.
     */
    public static void applyDiscounts(MerchantOffers offers, int discounts)
    {
        // A zero or negative upgrade count leaves prices untouched.
        if (discounts <= 0)
        {
            return;
        }
        for (MerchantOffer offer : offers)
        {
            ItemStack base = offer.getBaseCostA();
            // Only offers priced in emeralds in the first cost are discounted, and the second cost
            // is never changed.
            if (!base.is(Items.EMERALD))
            {
                continue;
            }
            int cheapest = ServerConfig.villagerMinEmeraldCost();
            // The cut is capped so the base price can't drop below the minimum. Example: 2
            // discounts of 3 on a 5-emerald offer with a minimum of 1 gives min(6, 4) = 4, so the
            // offer costs 1.
            int off = Math.min(discounts * ServerConfig.villagerDiscountAmount(), base.getCount() - cheapest);
            // A base price already at or below the minimum gets no discount.
            if (off > 0)
            {
                // A discount is a negative special price diff. Taking the smaller value keeps
                // whichever discount is larger.
                offer.setSpecialPriceDiff(Math.min(offer.getSpecialPriceDiff(), -off));
            }
        }
    }

    /** The game-tick delay before this book's trades come back in stock, accounting for the restock speed upgrades. */
    public static int restockTicks(VillagerContents contents)
    {
        // Each speed-up removes the configured percentage of what remains. Example: a 2400-tick
        // interval at 25 percent with 2 speed-ups gives 2400 * 0.75^2 = 1350 ticks.
        double factor = Math.pow(1.0D - ServerConfig.villagerRestockPercent() / 100.0D, contents.speedUps());
        // The delay never goes below 20 ticks, so 100 percent with any speed-up gives 20.
        return (int) Math.max(20L, Math.round(ServerConfig.villagerRestockInterval() * factor));
    }

    /*
     * Trading
     */

    /** Whether the item is a payment for the offer on the current page. */
    public static boolean isPrice(VillagerContents contents, ItemStack stack)
    {
        MerchantOffer offer = contents.currentOffer();
        // A book without a current offer, or an empty stack, never counts as a price.
        if (offer == null || stack.isEmpty())
        {
            return false;
        }
        // Either cost counts, so holding only the second item also starts a trade.
        return offer.getItemCostA().test(stack) || offer.getItemCostB().map(cost -> cost.test(stack)).orElse(false);
    }

    public record Trade(VillagerContents contents, ItemStack result)
    {
    }

    /**
     * Performs one use of the offer on the current page, paying from the player's main inventory and off-hand. Trades for newly reached
     * levels are rolled immediately. Returns null when the offer is unavailable or either cost can't be met.
     */
    @Nullable
    public static Trade trade(ServerLevel level, Player player, VillagerContents contents)
    {
        return trade(level, player, contents, ItemStack.EMPTY);
    }

    /** As {@link #trade}, also counting payment held on the cursor. */
    @Nullable
    public static Trade trade(ServerLevel level, Player player, VillagerContents contents, ItemStack cursor)
    {
        MerchantOffer offer = contents.currentOffer();
        if (offer == null || offer.isOutOfStock() || contents.villager().isEmpty())
        {
            return null;
        }
        ItemCost costA = offer.getItemCostA();
        // The count comes from getCostA, the adjusted price that includes the special price diff.
        // The ItemCost only decides which stacks match.
        int countA = offer.getCostA().getCount();
        Optional<ItemCost> costB = offer.getItemCostB();
        int countB = offer.getCostB().getCount();

        // Both costs are checked before anything is taken, so a failed trade leaves the inventory
        // untouched.
        if (count(player, cursor, costA::test) < countA)
        {
            return null;
        }
        if (costB.isPresent() && count(player, cursor, costB.get()::test) < countB)
        {
            return null;
        }
        take(player, cursor, costA::test, countA);
        costB.ifPresent(cost -> take(player, cursor, cost::test, countB));

        // Works on a copy, so the book's current contents stay unchanged while the new ones are
        // built.
        MerchantOffers offers = contents.offers().copy();
        // floorMod wraps the page onto the copied list, so a negative page counts from the end.
        MerchantOffer used = offers.get(Math.floorMod(contents.page(), offers.size()));
        ItemStack result = used.assemble();
        used.increaseUses();

        VillagerData data = contents.villager().get();
        int xp = contents.xp() + used.getXp();
        // Wandering traders don't gain experience.
        if (contents.wandering())
        {
            xp = 0;
        }
        // One trade can pass several thresholds, and each level reached rolls its trades. Example:
        // level 1 at 75 XP passes 10 and 70 and ends at level 3.
        while (!contents.wandering() && data.level() < MAX_LEVEL && xp >= NEXT_LEVEL_XP[data.level()])
        {
            data = data.withLevel(data.level() + 1);
            addLevelTrades(level, data, offers, contents.discounts());
        }
        VillagerContents next = contents.withTrade(data, offers, xp);

        // Schedule a restock unless one is already pending.
        if (next.restockAt() == 0L)
        {
            // Later trades don't push the time back. The delay uses the new contents' speed-ups
            // and counts from this trade's game time.
            next = next.withRestockAt(level.getGameTime() + restockTicks(next));
        }
        return new Trade(next, result);
    }

    /** Rolls the villager's trades for a newly reached level, appended after the current offers and discounted. */
    private static void addLevelTrades(ServerLevel level, VillagerData data, MerchantOffers offers, int discounts)
    {
        Villager villager = temporaryVillager(level, data, 0);
        if (villager == null)
        {
            // Without a temporary villager no trades are added, though the level still rises.
            return;
        }
        MerchantOffers added = villager.getOffers().copy();
        applyDiscounts(added, discounts);
        offers.addAll(added);
    }

    /** Refills the villager's trades and clears the pending restock. */
    public static VillagerContents restock(VillagerContents contents)
    {
        MerchantOffers offers = contents.offers().copy();
        for (MerchantOffer offer : offers)
        {
            offer.resetUses();
        }
        // A restock time of 0 means none is pending, so the next trade schedules a new one.
        return contents.withOffers(offers, 0L);
    }

    /*
     * Inventory helpers (main inventory and off-hand count, armor doesn't)
     */

    /** Whether the slot is part of the main inventory, or the off-hand (slot 40). */
    private static boolean usable(int slot)
    {
        // Slots 0 to 35 are the hotbar and main inventory. Armor slots 36 to 39 are skipped.
        return slot < 36 || slot == 40;
    }

    private static int count(Player player, ItemStack cursor, Predicate<ItemStack> matches)
    {
        Inventory inventory = player.getInventory();
        // A matching stack on the cursor counts toward the total.
        int total = !cursor.isEmpty() && matches.test(cursor) ? cursor.getCount() : 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++)
        {
            ItemStack stack = inventory.getItem(slot);
            if (usable(slot) && !stack.isEmpty() && matches.test(stack))
            {
                total += stack.getCount();
            }
        }
        return total;
    }

    private static void take(Player player, ItemStack cursor, Predicate<ItemStack> matches, int amount)
    {
        int remaining = amount;
        // The cursor is drawn from first, then the slots in ascending order.
        if (!cursor.isEmpty() && matches.test(cursor))
        {
            int taken = Math.min(remaining, cursor.getCount());
            cursor.shrink(taken);
            remaining -= taken;
        }
        Inventory inventory = player.getInventory();
        // Stops once the amount is met. If too little is held, the rest stays untaken, so callers
        // check count first.
        for (int slot = 0; slot < inventory.getContainerSize() && remaining > 0; slot++)
        {
            ItemStack stack = inventory.getItem(slot);
            if (usable(slot) && !stack.isEmpty() && matches.test(stack))
            {
                int taken = Math.min(remaining, stack.getCount());
                stack.shrink(taken);
                remaining -= taken;
            }
        }
        inventory.setChanged();
    }
}
