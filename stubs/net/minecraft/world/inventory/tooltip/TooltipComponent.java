// Stand-in of Minecraft's TooltipComponent.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
