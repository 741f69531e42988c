// Stand-in of Minecraft's CombatTracker: the last damage a creature took, for its death message.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public class CombatTracker {
    private final LivingEntity mob;
    private @Nullable DamageSource last;

    public CombatTracker(LivingEntity mob) { this.mob = mob; }

    public void recordDamage(DamageSource source) { this.last = source; }

    public Component getDeathMessage() {
        return last == null ? Component.translatable("death.attack.generic", mob.getName()) : last.getLocalizedDeathMessage(mob);
    }
}
