// Stand-in of Minecraft's TamableAnimal: tamed state and owner.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public abstract class TamableAnimal extends Animal {
    private @Nullable UUID owner;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level, String... foods) {
        super(type, level, foods);
    }

    /**
     * Here tamed just means owned; Minecraft keeps a separate flag.
     */
    public boolean isTame() { return owner != null; }

    public void tame(Player player) { owner = player.getUUID(); }
}
