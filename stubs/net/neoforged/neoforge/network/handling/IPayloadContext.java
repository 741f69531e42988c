// Stand-in of NeoForge's IPayloadContext: what a payload handler knows about where the payload came from.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** On the server the sending player; on the client the local player. */
    Player player();
}
