// Stand-in of Minecraft's ClientGamePacketListener: the client's side of the game connection.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
