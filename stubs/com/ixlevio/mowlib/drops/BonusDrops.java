// Replacement of mowlib's BonusDrops, written from the mod's calls.
package com.ixlevio.mowlib.drops;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

/** The registered bonus drops, rolled whenever a player breaks a block (not in creative). */
@EventBusSubscriber(modid = "mowlib")
public final class BonusDrops {
    private static final List<BonusDrop> DROPS = new CopyOnWriteArrayList<>();

    private BonusDrops() {}

    public static void register(BonusDrop drop) {
        DROPS.add(drop);
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        BlockState state = event.getState();
        if (event.isCanceled() || player.isCreative() || !(event.getLevel() instanceof ServerLevel level)) return;
        ItemStack tool = player.getMainHandItem();
        for (BonusDrop drop : DROPS) {
            if (state.is(drop.blocks()) && tool.is(drop.tools()) && level.getRandom().nextFloat() < drop.chance())
                Block.popResource(level, event.getPos(), drop.drop().get());
        }
    }
}
