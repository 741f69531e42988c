// Stand-in of Minecraft's EntitySpawnReason: only what Bibliomania calls.
package net.minecraft.world.entity;

public enum EntitySpawnReason { LOAD, TRIGGERED, SPAWN_ITEM_USE, COMMAND, BREEDING, NATURAL }
