// Stand-in of Minecraft's ShapeRenderer: draws the 12 edges of each box of a shape as lines.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Draws all 12 edges of every box, so edges shared by boxes repeat, unlike Minecraft, which draws
 * each edge of the shape once.
 */
public class ShapeRenderer {
    public static void renderShape(PoseStack poseStack, VertexConsumer buffer, VoxelShape shape,
            double x, double y, double z, int color, float lineWidth) {
        PoseStack.Pose pose = poseStack.last();
        for (AABB box : shape.toAabbs()) {
            double[] xs = {box.minX + x, box.maxX + x}, ys = {box.minY + y, box.maxY + y}, zs = {box.minZ + z, box.maxZ + z};
            for (int a = 0; a < 2; a++) {
                for (int b = 0; b < 2; b++) {
                    line(buffer, pose, xs[0], ys[a], zs[b], xs[1], ys[a], zs[b], color);
                    line(buffer, pose, xs[a], ys[0], zs[b], xs[a], ys[1], zs[b], color);
                    line(buffer, pose, xs[a], ys[b], zs[0], xs[a], ys[b], zs[1], color);
                }
            }
        }
    }

    private static void line(VertexConsumer buffer, PoseStack.Pose pose, double x0, double y0, double z0,
            double x1, double y1, double z1, int color) {
        // These normals keep the edge's length; Minecraft normalizes them.
        float nx = (float) (x1 - x0), ny = (float) (y1 - y0), nz = (float) (z1 - z0);
        buffer.addVertex(pose, (float) x0, (float) y0, (float) z0).setColor(color).setNormal(pose, nx, ny, nz);
        buffer.addVertex(pose, (float) x1, (float) y1, (float) z1).setColor(color).setNormal(pose, nx, ny, nz);
    }
}
