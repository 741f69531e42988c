// Stand-in of Minecraft's SimpleWaterloggedBlock: a block with a WATERLOGGED property that holds a water source.
package net.minecraft.world.level.block;

public interface SimpleWaterloggedBlock {
}
