// Stand-in of Minecraft's VillagerProfession: the registered professions and their job sites.
package net.minecraft.world.entity.npc.villager;

import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;

/**
 * Holds only a name and a held job site here; Minecraft's profession also has an acquirable job
 * site, wanted items, secondary blocks and a work sound.
 */
public record VillagerProfession(Component name, Predicate<Holder<PoiType>> heldJobSite) {
    public static final ResourceKey<VillagerProfession> NONE = register("none", null);
    public static final ResourceKey<VillagerProfession> NITWIT = register("nitwit", null);
    public static final ResourceKey<VillagerProfession> ARMORER = register("armorer", "blast_furnace");
    public static final ResourceKey<VillagerProfession> BUTCHER = register("butcher", "smoker");
    public static final ResourceKey<VillagerProfession> CARTOGRAPHER = register("cartographer", "cartography_table");
    public static final ResourceKey<VillagerProfession> CLERIC = register("cleric", "brewing_stand");
    public static final ResourceKey<VillagerProfession> FARMER = register("farmer", "composter");
    public static final ResourceKey<VillagerProfession> FISHERMAN = register("fisherman", "barrel");
    public static final ResourceKey<VillagerProfession> FLETCHER = register("fletcher", "fletching_table");
    public static final ResourceKey<VillagerProfession> LEATHERWORKER = register("leatherworker", "cauldron");
    public static final ResourceKey<VillagerProfession> LIBRARIAN = register("librarian", "lectern");
    public static final ResourceKey<VillagerProfession> MASON = register("mason", "stonecutter");
    public static final ResourceKey<VillagerProfession> SHEPHERD = register("shepherd", "loom");
    public static final ResourceKey<VillagerProfession> TOOLSMITH = register("toolsmith", "smithing_table");
    public static final ResourceKey<VillagerProfession> WEAPONSMITH = register("weaponsmith", "grindstone");

    private static ResourceKey<VillagerProfession> register(String name, String workstation) {
        Identifier id = Identifier.withDefaultNamespace(name);
        PoiType poi = workstation == null ? null : PoiTypes.register(name, workstation);
        Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, id, new VillagerProfession(
                Component.translatable("entity.minecraft.villager." + name), holder -> poi != null && holder.value() == poi));
        return ResourceKey.create(Registries.VILLAGER_PROFESSION, id);
    }
}
