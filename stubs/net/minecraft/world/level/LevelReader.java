// Stand-in of Minecraft's LevelReader: blocks plus heights and side.
package net.minecraft.world.level;

import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    int getMinY();

    int getMaxY();

    int getHeight(Heightmap.Types type, int x, int z);
}
