// Stand-in of Minecraft's loot context parameter key: a named, typed slot of LootParams.
package net.minecraft.world.level.storage.loot.parameters;

public record LootContextParam<T>(String name) {}
