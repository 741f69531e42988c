/*
 * Shows a mob book's tooltip as the spawn egg for its mob type, with the stored count drawn as the
 * item's decoration text.
 */
package com.ixlevio.bibliomania.ClientSide;

import com.ixlevio.bibliomania.Blocks.MobBook.MobBookTooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;

public class ClientMobBookTooltip implements ClientTooltipComponent {

    private final int count;
    private final ItemStack egg;

    public ClientMobBookTooltip(MobBookTooltip data) {
        this.count = data.count();
        // If no spawn egg exists for the type, the egg is empty. The tooltip then reports a width
        // and height of 0, and extractImage draws nothing.
        this.egg = SpawnEggItem.byId(data.type())
                .map(ItemStack::new)
                .orElse(ItemStack.EMPTY);}

    @Override
    public int getHeight(Font font) { return egg.isEmpty() ? 0 : 20; }

    @Override
    public int getWidth(Font font) { return egg.isEmpty() ? 0 : 18; }

    @Override
    public void extractImage(Font font, int x, int y, int width, int height,
                             GuiGraphicsExtractor gui) {
        if(egg.isEmpty()) return;
        gui.item(egg, x + 1, y + 1);
        // The count is drawn as text even when it is 0 or 1.
        gui.itemDecorations(font, egg, x + 1, y + 1, String.valueOf(count));
    }
}
