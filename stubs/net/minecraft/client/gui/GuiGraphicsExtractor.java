// Stand-in of Minecraft's GUI drawing context: keeps a plain record of everything drawn, with its pose.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.util.FormattedCharSequence;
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

    /** One recorded drawing with the pose it was drawn with. */
    public sealed interface Drawn permits Fill, Item, Text {
        Matrix3x2f pose();
    }

    public record Fill(Matrix3x2f pose, int x0, int y0, int x1, int y1, int color) implements Drawn {}

    /** An item icon; {@code decoration} is the count text of itemDecorations, null for a plain icon. */
    public record Item(Matrix3x2f pose, ItemStack stack, int x, int y, String decoration) implements Drawn {}

    public record Text(Matrix3x2f pose, String text, int x, int y, int color, boolean dropShadow) implements Drawn {}
}
