// Stand-in of Minecraft's LocalPlayer: the client's copy of its server player, synced each client tick.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final ServerPlayer server;

    /** The local player logged in as {@code server}. */
    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level, server.getGameProfile());
        this.server = server;
        sync();
    }

    /** Copies what the server sends a client of its own player: position, rotation, sneaking, selected slot and inventory. */
    public void sync() {
        setPos(server.position());
        setYRot(server.getYRot());
        setXRot(server.getXRot());
        setShiftKeyDown(server.isShiftKeyDown());
        Inventory from = server.getInventory(), to = getInventory();
        for (int slot = 0; slot < from.getContainerSize(); slot++) to.setItem(slot, from.getItem(slot).copy());
        to.setSelectedSlot(from.getSelectedSlot());
    }

    /** Host: picks a hotbar slot here and tells the server, as a client does. */
    public void selectSlot(int slot) {
        getInventory().setSelectedSlot(slot);
        server.getInventory().setSelectedSlot(slot);
    }
}
