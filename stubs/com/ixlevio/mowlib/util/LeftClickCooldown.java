// Replacement of mowlib's LeftClickCooldown, written from the mod's calls.
package com.ixlevio.mowlib.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Debounce of left-click START per player and side: one accepted click per few game ticks. */
public final class LeftClickCooldown {
    private static final int TICKS = 5;
    private static final Map<UUID, Long> SERVER = new HashMap<>();
    private static final Map<UUID, Long> CLIENT = new HashMap<>();

    private LeftClickCooldown() {}

    public static synchronized boolean ready(Player player, Level level) {
        Map<UUID, Long> last = level.isClientSide() ? CLIENT : SERVER;
        long now = level.getGameTime();
        Long before = last.get(player.getUUID());
        if (before != null && now >= before && now - before < TICKS) return false;
        last.put(player.getUUID(), now);
        return true;
    }
}
