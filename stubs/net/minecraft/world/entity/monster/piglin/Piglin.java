// Stand-in of Minecraft's Piglin: a mob (the mob book reads its held item and age).
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Piglin extends Mob {
    private boolean baby;

    public Piglin(EntityType<? extends Piglin> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean isBaby() { return baby; }

    public void setBaby(boolean baby) { this.baby = baby; }
}
