// Stand-in of Minecraft's GUI drawing context: keeps a plain record of everything drawn, with its pose.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    private final int width, height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<Drawn> drawn = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() { return width; }

    public int guiHeight() { return height; }

    public Matrix3x2fStack pose() { return pose; }

    /** Everything drawn so far, in order. */
    public List<Drawn> drawn() {
        return Collections.unmodifiableList(drawn);
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        drawn.add(new Fill(new Matrix3x2f(pose), Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1), color));
    }

    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) drawn.add(new Item(new Matrix3x2f(pose), stack.copy(), x, y, null));
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y, String text) {
        if (!stack.isEmpty()) drawn.add(new Item(new Matrix3x2f(pose), stack.copy(), x, y, text));
    }

    public void text(Font font, String text, int x, int y, int color, boolean dropShadow) {
        drawn.add(new Text(new Matrix3x2f(pose), text, x, y, color, dropShadow));
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        text(font, Font.plain(text), x, y, color, dropShadow);
    }

    /**
     * Host: a screen's tooltip of the hovered stack, drawn at once: the name, the item's tooltip image (through the
     * client component registered for its data), then the other lines.
     */
    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        Minecraft minecraft = Minecraft.getInstance();
        List<Component> lines = stack.getTooltipLines(net.minecraft.world.item.Item.TooltipContext.of(minecraft.level),
                minecraft.player, TooltipFlag.NORMAL);
        for (int line = 0; line < lines.size(); line++) {
            text(font, lines.get(line).getString(), x, y, -1, true);
            y += font.lineHeight + 1;
            if (line > 0) continue;
            var image = stack.getItem().getTooltipImage(stack).map(ClientTooltipComponent::create);
            if (image.isEmpty()) continue;
            image.get().extractImage(font, x, y, image.get().getWidth(font), image.get().getHeight(font), this);
            y += image.get().getHeight(font);
        }
    }

    /** One recorded drawing with the pose it was drawn with. */
    public sealed interface Drawn permits Fill, Item, Text {
        Matrix3x2f pose();
    }

    public record Fill(Matrix3x2f pose, int x0, int y0, int x1, int y1, int color) implements Drawn {}

    /** An item icon; {@code decoration} is the count text of itemDecorations, null for a plain icon. */
    public record Item(Matrix3x2f pose, ItemStack stack, int x, int y, String decoration) implements Drawn {}

    public record Text(Matrix3x2f pose, String text, int x, int y, int color, boolean dropShadow) implements Drawn {}
}
