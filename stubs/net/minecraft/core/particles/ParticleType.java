// Stand-in of Minecraft's ParticleType: a registered kind of particle.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    @Override public String toString() {
        var id = net.minecraft.core.registries.BuiltInRegistries.PARTICLE_TYPE.getKey(this);
        return id == null ? "particle" : id.toString();
    }
}
