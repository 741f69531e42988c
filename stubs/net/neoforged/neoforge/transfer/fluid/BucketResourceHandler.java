// Stand-in of NeoForge's bucket fluid handler: a bucket holds 0 or 1000 mB and turns into the matching bucket item.
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.transfer.ItemAccessResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.item.ItemResource;

public class BucketResourceHandler extends ItemAccessResourceHandler<FluidResource> {
    public BucketResourceHandler(ItemAccess access) { super(access, 1); }

    @Override protected FluidResource getResourceFrom(ItemResource bucket, int index) {
        return bucket.getItem() instanceof BucketItem ? FluidResource.of(contentOf(bucket.getItem())) : FluidResource.EMPTY;
    }

    /** The source fluid whose bucket is this item; EMPTY for the empty bucket. */
    private static Fluid contentOf(Item bucket) {
        for (Fluid fluid : BuiltInRegistries.FLUID) if (fluid != Fluids.EMPTY && fluid.getBucket() == bucket) return fluid.getSource();
        return Fluids.EMPTY;
    }

    @Override protected int getAmountFrom(ItemResource bucket, int index) {
        return getResourceFrom(bucket, index).isEmpty() ? 0 : FluidType.BUCKET_VOLUME;
    }

    @Override protected int getCapacity(int index, FluidResource resource) { return FluidType.BUCKET_VOLUME; }

    @Override public boolean isValid(int index, FluidResource resource) { return resource.getFluid().getBucket() != Items.AIR; }

    @Override protected ItemResource update(ItemResource bucket, int index, FluidResource resource, int amount) {
        if (amount == 0) return ItemResource.of(Items.BUCKET);
        if (amount != FluidType.BUCKET_VOLUME || resource.getFluid() == Fluids.EMPTY) return ItemResource.EMPTY;
        return ItemResource.of(resource.getFluid().getBucket());
    }
}
