// Stand-in of Minecraft's AgeableMob: an age that counts up from negative (baby) and down after breeding.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public abstract class AgeableMob extends Mob {
    public static final int BABY_START_AGE = -24000;
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    public int getAge() { return age; }

    public void setAge(int age) { this.age = age; }

    @Override
    public boolean isBaby() { return age < 0; }

    public void setBaby(boolean baby) { setAge(baby ? BABY_START_AGE : 0); }

    /** A new creature of this kind, born of this one and {@code partner}. */
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return getType().create(level, EntitySpawnReason.BREEDING) instanceof AgeableMob child ? child : null;
    }

    @Override
    public void tick() {
        super.tick();
        if (age < 0) age++;
        else if (age > 0) age--;
    }
}
