// Stand-in of Minecraft's TypedDataComponent: a component type with its value.
package net.minecraft.core.component;

public record TypedDataComponent<T>(DataComponentType<T> type, T value) {}
