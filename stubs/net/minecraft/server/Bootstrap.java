// Stand-in of Minecraft's Bootstrap: touches every vanilla constant holder once so their contents are registered.
package net.minecraft.server;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {}

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        // Only initializes these classes; Minecraft's bootstrap also freezes the built-in
        // registries and sets up dispenser behaviours.
        touch(net.minecraft.sounds.SoundEvents.class, net.minecraft.world.level.material.Fluids.class,
                net.minecraft.world.level.block.Blocks.class, net.minecraft.world.item.Items.class,
                net.minecraft.world.entity.EntityType.class, net.minecraft.core.component.DataComponents.class,
                net.minecraft.world.level.block.entity.BlockEntityType.class, net.minecraft.core.particles.ParticleTypes.class,
                net.minecraft.world.item.alchemy.Potions.class, net.minecraft.world.entity.ai.village.poi.PoiTypes.class,
                net.minecraft.world.entity.npc.villager.VillagerProfession.class);
    }

    private static void touch(Class<?>... holders) {
        for (Class<?> holder : holders) {
            try {
                Class.forName(holder.getName(), true, holder.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
