// Stand-in of Minecraft's Screen: a plain screen that knows its parent.
package net.minecraft.client.gui.screens;

import org.jetbrains.annotations.Nullable;

public class Screen {
    protected final @Nullable Screen parent;

    protected Screen(@Nullable Screen parent) {
        this.parent = parent;
    }
}
