// Stand-in of NeoForge's LivingExperienceDropEvent: the experience a death drops, changeable (cancellable).
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Unlike NeoForge's event, it keeps no original experience amount and no attacking player.
 */
public class LivingExperienceDropEvent extends LivingEvent implements ICancellableEvent {
    private int droppedExperience;

    public LivingExperienceDropEvent(LivingEntity entity, int experience) {
        super(entity);
        this.droppedExperience = experience;
    }

    public int getDroppedExperience() { return droppedExperience; }

    public void setDroppedExperience(int experience) { this.droppedExperience = experience; }
}
