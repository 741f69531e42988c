// Stand-in of Minecraft's ParticleOptions: what a level is asked to show (a marker here).
package net.minecraft.core.particles;

public interface ParticleOptions {}
