// Stand-in of Minecraft's MobCategory: what kind of creature an entity type is.
package net.minecraft.world.entity;

public enum MobCategory { MONSTER, CREATURE, AMBIENT, WATER_CREATURE, MISC }
