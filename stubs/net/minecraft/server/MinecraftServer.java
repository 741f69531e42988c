// Stand-in of Minecraft's MinecraftServer: its levels (an overworld), their ticking and the player tick events.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jetbrains.annotations.Nullable;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final ReloadableServerRegistries.Holder registries = new ReloadableServerRegistries.Holder();

    public MinecraftServer() {
        Bootstrap.bootStrap();
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public @Nullable ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public ReloadableServerRegistries.Holder reloadableRegistries() { return registries; }

    public RegistryAccess registryAccess() { return RegistryAccess.BUILT_IN; }

    public List<ServerPlayer> getPlayers() {
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerLevel level : levels.values()) players.addAll(level.players());
        return players;
    }

    /** One server tick: PlayerTickEvent.Pre for each player, every level's tick, then PlayerTickEvent.Post. */
    public void tickServer() {
        // Pre fires for all players before any level ticks and Post after all of them; NeoForge
        // fires each player's pair around that player's own tick.
        List<ServerPlayer> players = getPlayers();
        for (ServerPlayer player : players) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
        for (ServerLevel level : List.copyOf(levels.values())) level.tick();
        for (ServerPlayer player : players) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
    }
}
