// Stand-in of NeoForge's RegisterGuiLayersEvent: places HUD layers in the Gui's layer order.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.Gui;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    public void registerBelow(Identifier other, Identifier id, GuiLayer layer) {
        Gui.registerBelow(other, id, layer);
    }
}
