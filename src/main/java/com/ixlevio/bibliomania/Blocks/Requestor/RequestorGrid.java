package com.ixlevio.bibliomania.Blocks.Requestor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Where the nine cells sit on a requestor's face, and how a click finds its cell.
 *
 * The model is authored facing south. A click is rotated into that model's frame and then matched
 * against the cell centres, which are given in model pixels (16 to the block).
 */
public final class RequestorGrid {
    /// Cell centres in model pixels: columns along x and rows along z.
    public static final float[] CELL_X = {5f, 8f, 11f};
    /**
     * Centres are 3 px apart with a 1.5 px reach, so neighbours meet at the midpoint. On a tie the
     * lower index wins: x = 6.5 px gives column 0.
     */
    public static final float[] CELL_Z = {4f, 7f, 10f};

    /// Where the item of a single-slot pattern sits, in model pixels.
    public static final float SINGLE_X = 8f;
    public static final float SINGLE_Z = 7f;

    /// How far from a cell centre, in pixels, a click may land and still count for that cell.
    private static final float CELL_REACH = 1.5F;

    private RequestorGrid() {}

    /// The (x, y) rotation in degrees turning the south-facing model onto `facing`.
    public static int[] rotation(Direction facing) {
        // The switch covers every Direction, so it needs no default.
        return switch (facing) {
            case SOUTH -> new int[]{0, 0};
            case WEST -> new int[]{0, 90};
            case NORTH -> new int[]{0, 180};
            case EAST -> new int[]{0, 270};
            case UP -> new int[]{90, 0};
            case DOWN -> new int[]{270, 0};
        };
    }

    /// The block face the grid sits on for a given facing.
    public static Direction gridFace(Direction facing) {
        // Horizontal facings keep the grid on top. Up uses the north face and down the south face.
        return switch (facing) {
            case UP -> Direction.NORTH;
            case DOWN -> Direction.SOUTH;
            default -> Direction.UP;
        };
    }

    /// A point in block space (0..1 per axis) rotated into the south-facing model's frame (same range).
    public static Vec3 toModel(Direction facing, Vec3 inBlock) {
        int[] rotation = rotation(facing);
        // Centring on the origin makes the rotation turn about the block centre. The shift is
        // undone on return.
        Vector3f point = new Vector3f((float) inBlock.x - 0.5F, (float) inBlock.y - 0.5F, (float) inBlock.z - 0.5F);
        new Quaternionf()
                .rotateX((float) Math.toRadians(rotation[0]))
                .rotateY((float) Math.toRadians(rotation[1]))
                .transform(point);
        return new Vec3(point.x + 0.5, point.y + 0.5, point.z + 0.5);
    }

    /// The cell a hit lands on, or -1. Only the grid face counts; cells are numbered row by row.
    public static int cellAt(Direction facing, BlockHitResult hit, int slots) {
        if (hit.getDirection() != gridFace(facing)) return -1;
        // This is checked before any position maths, so a single-slot pattern accepts any point on
        // the grid face.
        if (slots == 1) return 0; // a single-slot pattern takes the whole face
        BlockPos pos = hit.getBlockPos();
        // The hit location is in world coordinates. Subtracting the block position gives 0..1
        // within the block.
        Vec3 model = toModel(facing, hit.getLocation().subtract(pos.getX(), pos.getY(), pos.getZ()));
        // ×16 converts to model pixels: 0.5 becomes 8 px, which is column 1.
        int column = nearest(CELL_X, (float) model.x * 16F);
        int row = nearest(CELL_Z, (float) model.z * 16F);
        // Clicks outside 3.5–12.5 px in x or 2.5–11.5 px in z hit no cell.
        if (column < 0 || row < 0) return -1;
        // Cells are numbered row by row, 0..8. Row 1, column 2 is cell 5.
        return row * 3 + column;
    }

    private static int nearest(float[] centres, float at) {
        for (int index = 0; index < centres.length; index++) {
            if (Math.abs(at - centres[index]) <= CELL_REACH) return index;
        }
        return -1;
    }
}
