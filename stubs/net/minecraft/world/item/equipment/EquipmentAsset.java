// Stand-in of Minecraft's EquipmentAsset: the kind of key that names how worn equipment looks.
package net.minecraft.world.item.equipment;

public interface EquipmentAsset {
}
