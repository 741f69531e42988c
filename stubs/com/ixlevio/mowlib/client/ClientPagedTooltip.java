// Replacement of mowlib's client side of the paged storage tooltip image: each page's stack in a row of slots, with its amount.
package com.ixlevio.mowlib.client;

import com.ixlevio.mowlib.paging.PagedTooltip;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;

@EventBusSubscriber(modid = "mowlib", value = Dist.CLIENT)
public record ClientPagedTooltip(PagedTooltip data) implements ClientTooltipComponent {
    private static final int SLOT = 18;
    private static final int PER_ROW = 8;

    @SubscribeEvent
    public static void register(RegisterClientTooltipComponentFactoriesEvent event) {
        event.register(PagedTooltip.class, ClientPagedTooltip::new);
    }

    private int pages() { return data.contents().pages(); }

    @Override
    public int getHeight(Font font) { return (pages() + PER_ROW - 1) / PER_ROW * SLOT + 2; }

    @Override
    public int getWidth(Font font) { return Math.min(pages(), PER_ROW) * SLOT; }

    @Override
    public void extractImage(Font font, int x, int y, int width, int height, GuiGraphicsExtractor graphics) {
        for (int page = 0; page < pages(); page++) {
            int sx = x + page % PER_ROW * SLOT + 1, sy = y + page / PER_ROW * SLOT + 1;
            var stack = data.contents().stack(page);
            if (stack.isEmpty()) continue;
            ItemStack shown = stack.resource().toStack(1);
            graphics.item(shown, sx, sy);
            graphics.itemDecorations(font, shown, sx, sy, String.valueOf(stack.amount()));
        }
    }
}
