// Stand-in of Minecraft's SoundType: a block's volume, pitch and break/place sounds.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/**
 * Only break and place sounds exist here, while Minecraft's SoundType also carries step, hit and
 * fall sounds.
 */
public class SoundType {
    public static final SoundType STONE = of("stone");
    public static final SoundType WOOD = of("wood");
    public static final SoundType GRASS = of("grass");
    public static final SoundType WOOL = of("wool");
    public static final SoundType SAND = of("sand");
    public static final SoundType BONE_BLOCK = of("bone_block");
    public static final SoundType SCULK = of("sculk");
    public static final SoundType SOUL_SAND = of("soul_sand");
    public static final SoundType CHISELED_BOOKSHELF = new SoundType(1.0F, 1.0F, event("chiseled_bookshelf.break"), event("chiseled_bookshelf.place"));

    private final float volume;
    private final float pitch;
    private final SoundEvent breakSound;
    private final SoundEvent placeSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent placeSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.placeSound = placeSound;
    }

    private static SoundType of(String name) {
        return new SoundType(1.0F, 1.0F, event(name + ".break"), event(name + ".place"));
    }

    private static SoundEvent event(String path) {
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("block." + path));
    }

    public float getVolume() { return volume; }

    public float getPitch() { return pitch; }

    public SoundEvent getBreakSound() { return breakSound; }

    public SoundEvent getPlaceSound() { return placeSound; }
}
