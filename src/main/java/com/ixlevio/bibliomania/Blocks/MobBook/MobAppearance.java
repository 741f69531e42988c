package com.ixlevio.bibliomania.Blocks.MobBook;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.TypedDataComponent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.DyeColor;

/**
 * Snapshots a creature's look as a {@link DataComponentMap}: every non-transient data
 * component the entity carries except its custom name. Replaying the map onto a freshly
 * created entity restores that look.
 */
public final class MobAppearance {
    private MobAppearance() {
    }

    /** The entity's look as a component map: every non-transient, non-name component it carries. */
    public static DataComponentMap capture(Entity entity) {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        // Tries every registered component type, so each capture walks the whole registry.
        for (DataComponentType<?> type : BuiltInRegistries.DATA_COMPONENT_TYPE) {
            copy(entity, type, builder);
        }
        return builder.build();
    }

    private static <T> void copy(Entity entity, DataComponentType<T> type, DataComponentMap.Builder builder) {
        // The custom name is left out of the look, and transient components are skipped too.
        if (type == DataComponents.CUSTOM_NAME || type.isTransient()) return;
        T value = entity.get(type);
        if (value != null) builder.set(type, value);
    }

    /** Re-dress {@code entity} with a captured look. */
    public static void apply(Entity entity, DataComponentMap look) {
        for (TypedDataComponent<?> component : look) {
            set(entity, component);
        }
    }

    /**
     * The generic helper ties type and value to the same T so setComponent accepts them.
     */
    private static <T> void set(Entity entity, TypedDataComponent<T> component) {
        entity.setComponent(component.type(), component.value());
    }

    /** Whether any part of the look is a dye color (i.e. the mob can be re-dyed). */
    public static boolean dyeable(DataComponentMap look) {
        for (TypedDataComponent<?> component : look) {
            // Any DyeColor-valued component makes the look dyeable, whatever its type.
            if (component.value() instanceof DyeColor) return true;
        }
        return false;
    }

    /** The same look with every {@link DyeColor}-valued component recolored. */
    public static DataComponentMap dyed(DataComponentMap look, DyeColor color) {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        for (TypedDataComponent<?> component : look) {
            // Only values that are already DyeColor get replaced by a DyeColor, so the cast in put
            // keeps each value's type.
            put(builder, component.type(), component.value() instanceof DyeColor ? color : component.value());
        }
        return builder.build();
    }

    private static <T> void put(DataComponentMap.Builder builder, DataComponentType<T> type, Object value) {
        builder.set(type, (T) value);
    }
}
