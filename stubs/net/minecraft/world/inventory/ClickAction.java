// Stand-in of Minecraft's ClickAction.
package net.minecraft.world.inventory;

public enum ClickAction { PRIMARY, SECONDARY }
