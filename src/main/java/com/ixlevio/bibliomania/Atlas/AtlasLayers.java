package com.ixlevio.bibliomania.Atlas;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;

import org.jetbrains.annotations.Nullable;

/**
 * Layers of the atlas: the surface, or one of the {@link #SLICE}-block bands of Y below it.
 * <p>
 * Band boundaries are anchored to absolute Y. Once a layer is chosen, a small margin keeps it from
 * switching back and forth at the band's edges.
 */
public final class AtlasLayers {

    private AtlasLayers() {}

    /** The layer value meaning the surface map. */
    public static final int SURFACE = Integer.MIN_VALUE;

    /** Floor value for a column with no solid block anywhere in the band. */
    public static final int OPEN = Integer.MIN_VALUE + 1;

    /** The height of one band. */
    public static final int SLICE = 32;

    /** How far below the surface heightmap a position still counts as being on the surface. */
    private static final int UNDER = 4;

    /** Colour for a column with solid blocks but no floor in the band. */
    private static final byte SOLID = MapColor.DEEPSLATE.getPackedId(MapColor.Brightness.LOW);

    /** Colour for an open column, or a column with nothing in it. */
    private static final byte VOID = MapColor.COLOR_BLACK.getPackedId(MapColor.Brightness.LOW);

    /** Blocks of slack before the current layer is given up for another. */
    private static final int MARGIN = 2;

    /**
     * The layer to chart a position in, given the layer it was charted in before (or null). The
     * previous layer is kept while the position stays within {@link #MARGIN} blocks of it.
     */
    public static int layerAt(Level level, BlockPos pos, @Nullable Integer previous) {
        int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ());
        int y = pos.getY();

        // The first charting counts as surface within UNDER blocks of the heightmap. With the
        // surface at 70, Y 66 and above is surface.
        if (previous == null) return y >= surface - UNDER ? SURFACE : slice(y);
        // Leaving the surface takes MARGIN more blocks: with the surface at 70, it needs Y 63 or
        // lower.
        if (previous == SURFACE) return y >= surface - UNDER - MARGIN ? SURFACE : slice(y);

        // Coming back to the surface from a band needs Y 68 or higher with the surface at 70. This
        // gap stops flicker at the edge.
        if (y >= surface - UNDER + MARGIN) return SURFACE;
        int bottom = bottom(previous);
        // Band -1 covers Y -32 to -1 and is kept while Y stays in -34 to 1.
        return y >= bottom - MARGIN && y < bottom + SLICE + MARGIN ? previous : slice(y);
    }

    /**
     * floorDiv rounds down for negative Y: Y -1 gives band -1, and Y -33 gives band -2.
     */
    public static int slice(int y) { return Math.floorDiv(y, SLICE); }

    public static int bottom(int layer) { return layer * SLICE; }

    /** The surface colour of a column, shaded against its northern neighbour. */
    public static byte surfaceColor(Level level, int x, int z, BlockPos.MutableBlockPos pos) {
        // The heightmap gives the Y above the top block, so subtract 1 to get the block itself.
        int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
        // A column with no blocks at all reads below the minimum Y and is drawn as VOID.
        if (top < level.getMinY()) return VOID;
        int north = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z - 1) - 1;
        return shaded(level, pos.set(x, top, z), top, north);
    }

    /**
     * The Y of the topmost floor in a column's band; NO_FLOOR if the band has solid blocks but no
     * floor, OPEN if it has no solid blocks at all.
     */
    public static int floor(Level level, int x, int z, int layer, BlockPos.MutableBlockPos pos) {
        int bottom = bottom(layer);
        int top = bottom + SLICE - 1;

        // The block just above the band decides whether a solid block at the band's top counts as
        // floor.
        boolean openAbove = open(level, pos.set(x, top + 1, z));
        boolean anySolid = false;
        for (int y = top; y >= bottom; y--) {
            boolean open = open(level, pos.set(x, y, z));
            if (!open) {
                anySolid = true;
                // A solid block with open space above it is floor, except bedrock at the band's top.
                if (openAbove && !(y == top && level.getBlockState(pos).is(Blocks.BEDROCK)))
                    return y;
            }
            openAbove = open;
        }
        return anySolid ? NO_FLOOR : OPEN;
    }

    /**
     * This equals SURFACE, but it is only compared with floor() results, never with layers.
     */
    public static final int NO_FLOOR = Integer.MIN_VALUE;

    /** The colour of a column's floor, shaded against its northern neighbour. */
    public static byte sliceColor(Level level, int x, int z, int floor, int northFloor, BlockPos.MutableBlockPos pos) {
        if (floor == NO_FLOOR) return SOLID;
        if (floor == OPEN) return VOID;
        // A northern neighbour without a floor shades this one as flat.
        if (northFloor == NO_FLOOR || northFloor == OPEN) northFloor = floor;
        return shaded(level, pos.set(x, floor, z), floor, northFloor);
    }

    /**
     * The map colour of a block, bright where it is higher than its northern neighbour, dark where
     * it is lower, normal where level.
     */
    private static byte shaded(Level level, BlockPos pos, int height, int northHeight) {
        BlockState state = level.getBlockState(pos);
        MapColor color = state.getMapColor(level, pos);
        // Packed id 3: no colour.
        if (color == MapColor.NONE) return 3;

        // Shading compares against the column at z - 1, the northern neighbour.
        MapColor.Brightness shade = height > northHeight ? MapColor.Brightness.HIGH
            : height < northHeight ? MapColor.Brightness.LOW : MapColor.Brightness.NORMAL;
        return color.getPackedId(shade);
    }

    private static boolean open(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Open means no fluid and nothing to collide with.
        return state.getFluidState().isEmpty() && state.getCollisionShape(level, pos).isEmpty();
    }
}
