// Stand-in of Minecraft's player Abilities: creative building and invulnerability.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
}
