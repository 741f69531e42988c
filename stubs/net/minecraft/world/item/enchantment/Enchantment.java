// Stand-in of Minecraft's Enchantment: Bibliomania only names enchantment keys.
package net.minecraft.world.item.enchantment;

public final class Enchantment {
    private Enchantment() {}
}
