// Replacement of mowlib's CBPixelBox, written from the mod's calls.
package com.ixlevio.mowlib.util;

import java.util.List;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A box in pixels (sixteenths of a block), as seen for a north-facing block. */
public record CBPixelBox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {

    /** Turns the box about the block centre, each quarter turn mapping (x, z) to (16 - z, x). */
    public CBPixelBox rotateY(int quarterTurns) {
        CBPixelBox box = this;
        for (int i = 0; i < Math.floorMod(quarterTurns, 4); i++) {
            box = new CBPixelBox(16 - box.maxZ, box.minY, box.minX, 16 - box.minZ, box.maxY, box.maxX);
        }
        return box;
    }

    public boolean contains(double x, double y, double z) {
        return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
    }

    public VoxelShape toShape() {
        return Shapes.box(minX / 16, minY / 16, minZ / 16, maxX / 16, maxY / 16, maxZ / 16);
    }

    public static VoxelShape union(List<CBPixelBox> boxes) {
        VoxelShape shape = Shapes.empty();
        for (CBPixelBox box : boxes) shape = Shapes.or(shape, box.toShape());
        return shape;
    }
}
