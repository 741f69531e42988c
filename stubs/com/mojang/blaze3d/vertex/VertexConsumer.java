// Stand-in of Mojang's VertexConsumer: only what Bibliomania calls.
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

/**
 * Minecraft's VertexConsumer has more than this, such as setColor from four separate channels and
 * addVertex overloads that set a whole vertex at once.
 */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int argb);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setOverlay(int overlay);

    VertexConsumer setLight(int light);

    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f p = pose.pose().transformPosition(x, y, z, new Vector3f());
        return addVertex(p.x, p.y, p.z);
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f n = pose.normal().transform(x, y, z, new Vector3f());
        if (n.lengthSquared() > 0) n.normalize();
        return setNormal(n.x, n.y, n.z);
    }
}
