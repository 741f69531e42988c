// Stand-in of Minecraft's LevelRenderState: the camera and mods' render data of one frame.
package net.minecraft.client.renderer.state.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.util.context.ContextKey;
import org.jetbrains.annotations.Nullable;

public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
    private final Map<ContextKey<?>, Object> renderData = new HashMap<>();

    public <T> void setRenderData(ContextKey<T> key, T value) {
        renderData.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T getRenderData(ContextKey<T> key) {
        return (T) renderData.get(key);
    }
}
