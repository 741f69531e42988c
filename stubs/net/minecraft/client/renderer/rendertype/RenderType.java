// Stand-in of Minecraft's RenderType: a name and the texture drawn with.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;
import org.jetbrains.annotations.Nullable;

public record RenderType(String name, @Nullable Identifier texture) {
}
