// Stand-in of Minecraft's MobBucketItem: a bucket of water holding a mob.
package net.minecraft.world.item;

public class MobBucketItem extends BucketItem {
    public MobBucketItem(Properties properties) { super(properties); }
}
