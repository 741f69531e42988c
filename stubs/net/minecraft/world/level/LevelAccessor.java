// Stand-in of Minecraft's LevelAccessor: a level that can be read and have ticks scheduled.
package net.minecraft.world.level;

public interface LevelAccessor extends LevelReader, ScheduledTickAccess {
}
