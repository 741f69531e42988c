// Replacement of mowlib's MobDisplay, written from the mod's calls.
package com.ixlevio.mowlib.display;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/** Which entity types can be shown as a mob: summonable living kinds, never players. */
public final class MobDisplay {
    private MobDisplay() {}

    public static boolean canDisplay(EntityType<?> type) {
        return type != EntityType.PLAYER && type.canSummon() && type.getCategory() != MobCategory.MISC;
    }
}
