// Stand-in of Minecraft's RenderBuffers: the buffer source records the vertices written per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.rendertype.RenderType;

public class RenderBuffers {
    private final BufferSource bufferSource = new BufferSource();

    public BufferSource bufferSource() {
        return bufferSource;
    }

    public static class BufferSource {
        private final Map<RenderType, SubmitNodeCollector.VertexRecorder> buffers = new LinkedHashMap<>();

        public VertexConsumer getBuffer(RenderType type) {
            return buffers.computeIfAbsent(type, t -> new SubmitNodeCollector.VertexRecorder());
        }

        /** The vertices written for a render type since the last clear. */
        public List<SubmitNodeCollector.Vertex> vertices(RenderType type) {
            SubmitNodeCollector.VertexRecorder recorder = buffers.get(type);
            return recorder == null ? List.of() : List.copyOf(recorder.vertices);
        }

        public void clear() {
            buffers.clear();
        }
    }
}
