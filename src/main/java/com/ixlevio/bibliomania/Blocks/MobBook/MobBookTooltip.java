package com.ixlevio.bibliomania.Blocks.MobBook;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

/** Tooltip image data: the mob type and how many the book holds. */
public record MobBookTooltip(EntityType<?> type, int count) implements TooltipComponent {
}
