// Replacement of mowlib's tooltip image of paged storage items (the pages and their capacity).
package com.ixlevio.mowlib.paging;

import net.minecraft.world.inventory.tooltip.TooltipComponent;

public record PagedTooltip(PagedContents contents, int pageCapacity) implements TooltipComponent {
}
