package com.ixlevio.bibliomania.Blocks.MobBook;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;

/**
 * What the client renderer needs from a mob-book block entity to draw its mob.
 */
public interface IMobBookDisplay {
    /** The display entity, or null when there is nothing to show. */
    @Nullable
    Entity getDisplayMob();

    /** The displayed entity's type, or null when there is none. */
    @Nullable
    EntityType<?> getDisplayType();

    /** The scale the mob is displayed at. */
    float getDisplayScale();

    /** Game time of the last kill. */
    long getLastKill();
}
