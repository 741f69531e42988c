// Stand-in of Minecraft's AbstractVillager: the trading part Villager and WanderingTrader share.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractVillager extends AgeableMob {
    private @Nullable MerchantOffers offers;
    private @Nullable Player tradingPlayer;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    /** The offers, rolled for the current state on first ask. */
    public MerchantOffers getOffers() {
        if (offers == null) {
            offers = new MerchantOffers();
            offers.addAll(VillagerTrades.roll(this, getRandom()));
        }
        return offers;
    }

    public void setTradingPlayer(@Nullable Player player) { this.tradingPlayer = player; }

    public boolean isTrading() { return tradingPlayer != null; }
}
