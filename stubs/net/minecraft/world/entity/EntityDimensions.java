// Stand-in of Minecraft's EntityDimensions: an entity type's size.
package net.minecraft.world.entity;

public record EntityDimensions(float width, float height) {
}
