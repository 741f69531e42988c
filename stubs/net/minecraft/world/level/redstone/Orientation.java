// Stand-in of Minecraft's Orientation: the (unused here, always null) direction detail of a neighbour update.
package net.minecraft.world.level.redstone;

public final class Orientation {
    private Orientation() {}
}
