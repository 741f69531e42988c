// Stand-in of Minecraft's Gui: the ordered HUD layers, drawn bottom to top.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.DeltaTracker;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public final class Gui {
    private record Layer(Identifier id, GuiLayer layer) {}

    /** The vanilla layers draw nothing here; they only hold their place in the order. */
    private static final List<Layer> LAYERS = new ArrayList<>(List.of(new Layer(VanillaGuiLayers.CHAT, (g, d) -> {})));

    private Gui() {}

    public static synchronized void registerBelow(Identifier other, Identifier id, GuiLayer layer) {
        for (int i = 0; i < LAYERS.size(); i++) {
            if (LAYERS.get(i).id.equals(other)) {
                LAYERS.add(i, new Layer(id, layer));
                return;
            }
        }
        throw new IllegalArgumentException("No GUI layer " + other);
    }

    public static synchronized List<Identifier> layers() {
        return LAYERS.stream().map(Layer::id).toList();
    }

    public static synchronized void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        for (Layer layer : LAYERS) layer.layer.render(graphics, deltaTracker);
    }
}
