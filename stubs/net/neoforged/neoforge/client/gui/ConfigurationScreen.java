// Stand-in of NeoForge's ConfigurationScreen: a plain screen for a mod's configs.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

public class ConfigurationScreen extends Screen {
    public final ModContainer container;

    public ConfigurationScreen(ModContainer container, Screen parent) {
        super(parent);
        this.container = container;
    }
}
