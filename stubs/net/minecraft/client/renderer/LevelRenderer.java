// Stand-in of Minecraft's LevelRenderer: only the packed light Bibliomania reads.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class LevelRenderer {
    public static final int FULL_BRIGHT = pack(15, 15);

    /** Plain light: full sky light where the position or the one above it is air, else none; no block light. */
    public static int getLightCoords(Level level, BlockPos pos) {
        boolean open = level.getBlockState(pos).isAir() || level.getBlockState(pos.above()).isAir();
        return pack(0, open ? 15 : 0);
    }

    private static int pack(int block, int sky) {
        return block << 4 | sky << 20;
    }
}
