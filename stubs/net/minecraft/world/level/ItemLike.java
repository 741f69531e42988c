// Stand-in of Minecraft's ItemLike: only what Bibliomania calls.
package net.minecraft.world.level;

public interface ItemLike {
    net.minecraft.world.item.Item asItem();
}
