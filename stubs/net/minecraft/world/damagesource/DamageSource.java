// Stand-in of Minecraft's DamageSource: what dealt the damage, and the death message it makes.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public class DamageSource {
    private final String msgId;
    private final @Nullable Entity causingEntity;

    public DamageSource(String msgId, @Nullable Entity causingEntity) {
        this.msgId = msgId;
        this.causingEntity = causingEntity;
    }

    /** The entity responsible (the attacker). */
    public @Nullable Entity getEntity() { return causingEntity; }

    public Component getLocalizedDeathMessage(LivingEntity dead) {
        String key = "death.attack." + msgId;
        return causingEntity == null ? Component.translatable(key, dead.getName())
                : Component.translatable(key, dead.getName(), causingEntity.getName());
    }
}
