// Stand-in of Minecraft's EntityRenderDispatcher: only what Bibliomania calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class EntityRenderDispatcher {
    public EntityRenderState extractEntity(Entity entity, float partialTick) {
        EntityRenderState state = new EntityRenderState();
        state.entityType = entity.getType();
        // Dying entities get no red overlay here; Minecraft also counts deathTime.
        state.hasRedOverlay = entity instanceof LivingEntity living && living.hurtTime > 0;
        return state;
    }

    public void submit(EntityRenderState state, CameraRenderState camera, double x, double y, double z,
            PoseStack poseStack, SubmitNodeCollector collector) {
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        collector.submitEntity(poseStack, state);
        poseStack.popPose();
    }
}
