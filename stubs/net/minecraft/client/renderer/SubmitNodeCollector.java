// Stand-in of Minecraft's SubmitNodeCollector: a recorder that keeps a plain record of every submission.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import org.joml.Matrix4f;

/**
 * Keeps each submission as a record holding a copy of its pose instead of drawing it; submitText
 * keeps only the plain characters, dropping the display mode and the background and outline
 * colors.
 */
public class SubmitNodeCollector {
    private final List<Submission> submitted = new ArrayList<>();

    /** What was submitted so far, in order. */
    public List<Submission> submitted() {
        return Collections.unmodifiableList(submitted);
    }

    public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer) {
        VertexRecorder recorder = new VertexRecorder();
        // Runs the renderer at once into its own recorder, where Minecraft keeps custom geometry
        // to be drawn later in the frame.
        renderer.render(poseStack.last(), recorder);
        submitted.add(new Geometry(pose(poseStack), type, recorder.vertices));
    }

    public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow,
            Font.DisplayMode mode, int light, int color, int backgroundColor, int outlineColor) {
        submitted.add(new Text(pose(poseStack), x, y, Font.plain(text), dropShadow, light, color));
    }

    public void submitItem(PoseStack poseStack, ItemStack stack, ItemDisplayContext context, int light, int overlay) {
        submitted.add(new Item(pose(poseStack), stack, context, light, overlay));
    }

    public void submitBlock(PoseStack poseStack, BlockState state, int light, int overlay) {
        submitted.add(new Block(pose(poseStack), state, light, overlay));
    }

    public void submitEntity(PoseStack poseStack, EntityRenderState entity) {
        submitted.add(new Entity(pose(poseStack), entity));
    }

    private static Matrix4f pose(PoseStack poseStack) {
        return new Matrix4f(poseStack.last().pose());
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }

    /** One recorded submission with the pose it was drawn with. */
    public sealed interface Submission permits Geometry, Text, Item, Block, Entity {
        Matrix4f pose();
    }

    public record Geometry(Matrix4f pose, RenderType type, List<Vertex> vertices) implements Submission {}

    public record Text(Matrix4f pose, float x, float y, String text, boolean dropShadow, int light, int color) implements Submission {}

    public record Item(Matrix4f pose, ItemStack stack, ItemDisplayContext context, int light, int overlay) implements Submission {}

    public record Block(Matrix4f pose, BlockState state, int light, int overlay) implements Submission {}

    public record Entity(Matrix4f pose, EntityRenderState state) implements Submission {}

    /** One vertex as written, position already through the pose. */
    public static final class Vertex {
        public float x, y, z, u, v, nx, ny, nz;
        public int color = -1, overlay, light;
    }

    /** A VertexConsumer that keeps the vertices written to it. */
    public static final class VertexRecorder implements VertexConsumer {
        public final List<Vertex> vertices = new ArrayList<>();

        private Vertex last() {
            if (vertices.isEmpty()) throw new IllegalStateException("no vertex started");
            return vertices.getLast();
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            Vertex vertex = new Vertex();
            vertex.x = x;
            vertex.y = y;
            vertex.z = z;
            vertices.add(vertex);
            return this;
        }

        @Override
        public VertexConsumer setColor(int argb) {
            last().color = argb;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            last().u = u;
            last().v = v;
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int overlay) {
            last().overlay = overlay;
            return this;
        }

        @Override
        public VertexConsumer setLight(int light) {
            last().light = light;
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            Vertex vertex = last();
            vertex.nx = x;
            vertex.ny = y;
            vertex.nz = z;
            return this;
        }
    }
}
