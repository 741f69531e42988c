// Stand-in of NeoForge's VanillaGuiLayers: only what Bibliomania calls.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.Identifier;

public final class VanillaGuiLayers {
    private VanillaGuiLayers() {}

    public static final Identifier CHAT = Identifier.withDefaultNamespace("chat");
}
