// Replacement of mowlib's PageArrows, written from the mod's calls.
package com.ixlevio.mowlib.paging;

import com.ixlevio.mowlib.block.HorizontalFacing;
import com.ixlevio.mowlib.util.CBPixelBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Two click areas, in pixels for a north-facing block, that turn pages. Normally {@code first}
 * turns back and {@code second} forward; {@code facesViewer} swaps them for blocks that face the
 * reader (whose left and right are mirrored).
 */
public record PageArrows(CBPixelBox first, CBPixelBox second, boolean facesViewer) {
    /** The outer page edges of an open book lying flat (a book faces away from its reader). */
    public static final PageArrows BOOK_CORNERS = new PageArrows(
            new CBPixelBox(-6.5, -1, 0.5, 1.5, 17, 15.5),
            new CBPixelBox(14.5, -1, 0.5, 22.5, 17, 15.5),
            false);

    /** -1 for the back arrow, +1 for the forward one, 0 when the hit is on neither. */
    public int arrowAt(Direction facing, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        Vec3 at = hit.getLocation();
        double x = (at.x - pos.getX()) * 16, y = (at.y - pos.getY()) * 16, z = (at.z - pos.getZ()) * 16;
        for (int i = 0; i < HorizontalFacing.quarterTurns(facing); i++) {
            double turned = z;
            z = 16 - x;
            x = turned;
        }
        int back = facesViewer ? 1 : -1;
        if (first.contains(x, y, z)) return back;
        if (second.contains(x, y, z)) return -back;
        return 0;
    }

    public static void playTurnSound(Level level, BlockPos pos) {
        level.playSound(null, pos, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 1.0F, 1.0F);
    }
}
