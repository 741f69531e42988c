// Stand-in of Minecraft's EntityRenderState: what is drawn of an entity (its type and the hurt flash).
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.EntityType;

public class EntityRenderState {
    public EntityType<?> entityType;
    public boolean hasRedOverlay;
}
