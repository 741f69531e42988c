// Replacement of mowlib's IServerReadable, written from the mod's calls.
package com.ixlevio.mowlib.reading;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

/** A block entity whose reading is completed on the server (after a {@link ReadingPaper#fromServer} paper). */
public interface IServerReadable {
    List<Component> readOnServer(ServerLevel level, BlockPos pos, Player player);
}
