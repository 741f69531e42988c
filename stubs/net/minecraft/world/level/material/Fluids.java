// Stand-in of Minecraft's Fluids: empty, water and lava (still and flowing), registered under vanilla ids.
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;

public class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid(false, () -> Fluids.EMPTY, () -> Fluids.EMPTY, () -> null, () -> Items.AIR, 0));
    public static final Fluid FLOWING_WATER = register("flowing_water", water(false));
    public static final Fluid WATER = register("water", water(true));
    public static final Fluid FLOWING_LAVA = register("flowing_lava", lava(false));
    public static final Fluid LAVA = register("lava", lava(true));

    private static Fluid water(boolean source) {
        return new Fluid(source, () -> WATER, () -> FLOWING_WATER, () -> (LiquidBlock) Blocks.WATER, () -> Items.WATER_BUCKET, 5);
    }

    private static Fluid lava(boolean source) {
        return new Fluid(source, () -> LAVA, () -> FLOWING_LAVA, () -> (LiquidBlock) Blocks.LAVA, item("lava_bucket"), 30);
    }

    private static Supplier<Item> item(String id) {
        return () -> BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(id));
    }

    private static Fluid register(String id, Fluid fluid) {
        return Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace(id), fluid);
    }
}
