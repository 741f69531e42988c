// Stand-in of Minecraft's DamageSource: what dealt the damage, and the death message it makes.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public class DamageSource {
    private final String msgId;
    private final @Nullable Entity causingEntity;
    private final @Nullable Entity directEntity;

    public DamageSource(String msgId, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public String getMsgId() { return msgId; }

    /** The entity responsible (the attacker). */
    public @Nullable Entity getEntity() { return causingEntity; }

    public @Nullable Entity getDirectEntity() { return directEntity; }

    public Component getLocalizedDeathMessage(LivingEntity dead) {
        String key = "death.attack." + msgId;
        return causingEntity == null ? Component.translatable(key, dead.getName())
                : Component.translatable(key + ".player", dead.getName(), causingEntity.getName());
    }
}
