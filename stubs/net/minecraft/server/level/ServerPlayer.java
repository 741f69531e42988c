// Stand-in of Minecraft's ServerPlayer: a connection-free player of a ServerLevel.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);

    /**
     * Minecraft's constructor also takes the server, a profile and client options; this stub makes
     * an offline-style profile from the name alone.
     */
    public ServerPlayer(ServerLevel level, String name) {
        super(level, new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }
}
