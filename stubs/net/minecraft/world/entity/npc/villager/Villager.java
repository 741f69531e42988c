// Stand-in of Minecraft's Villager: profession data, level and experience.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private VillagerData data = new VillagerData(BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(VillagerProfession.NONE), 1);
    private int xp;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public VillagerData getVillagerData() { return data; }

    /**
     * Minecraft drops rolled offers on profession change; this stub just stores it.
     */
    public void setVillagerData(VillagerData data) { this.data = data; }

    public int getVillagerXp() { return xp; }

    public void setVillagerXp(int xp) { this.xp = xp; }
}
