// Stand-in of Minecraft's BucketItem: a bucket, empty or holding a fluid (the fluid says which bucket is its own).
package net.minecraft.world.item;

public class BucketItem extends Item {
    public BucketItem(Properties properties) { super(properties); }
}
