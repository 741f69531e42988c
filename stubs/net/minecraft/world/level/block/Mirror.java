// Stand-in of Minecraft's Mirror: flips across the x or z axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    /** LEFT_RIGHT swaps north and south, FRONT_BACK east and west. */
    public Direction mirror(Direction direction) {
        if (this == LEFT_RIGHT && direction.getAxis() == Direction.Axis.Z) return direction.getOpposite();
        if (this == FRONT_BACK && direction.getAxis() == Direction.Axis.X) return direction.getOpposite();
        return direction;
    }

    public Rotation getRotation(Direction direction) { return mirror(direction) != direction ? Rotation.CLOCKWISE_180 : Rotation.NONE; }
}
