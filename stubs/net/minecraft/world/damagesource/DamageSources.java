// Stand-in of Minecraft's DamageSources: the sources a level hands out.
package net.minecraft.world.damagesource;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /** The damage types live in the registries in vanilla; the stand-in's sources are plain, so none is read. */
    public DamageSources(RegistryAccess registries) {}

    public DamageSource genericKill() { return new DamageSource("genericKill", null); }

    public DamageSource playerAttack(Player player) { return new DamageSource("player", player); }
}
