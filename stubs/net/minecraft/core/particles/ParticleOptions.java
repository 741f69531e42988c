// Stand-in of Minecraft's ParticleOptions: what a level is asked to show.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
