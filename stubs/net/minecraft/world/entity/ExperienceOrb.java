// Stand-in of Minecraft's ExperienceOrb: experience points lying in the world.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    private int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        this.value = value;
    }

    public int getValue() { return value; }

    public void setValue(int value) { this.value = value; }

    /** A player touching the orb takes its points; gone after five minutes. */
    @Override
    public void tick() {
        super.tick();
        if (tickCount >= 6000) { discard(); return; }
        for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(0.5))) {
            if (player.isRemoved() || player.isDeadOrDying()) continue;
            player.giveExperiencePoints(value);
            discard();
            return;
        }
    }
}
