// Stand-in of Minecraft's Potion: a named potion kind.
package net.minecraft.world.item.alchemy;

public record Potion(String name) {
}
