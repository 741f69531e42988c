// Stand-in of Minecraft's Sheep: wool colour (part of its look), sheared state and shearing.
package net.minecraft.world.entity.animal.sheep;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.IShearable;
import org.jetbrains.annotations.Nullable;

public class Sheep extends Animal implements IShearable {
    private DyeColor color = DyeColor.WHITE;
    private boolean sheared;

    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level, "wheat");
    }

    public DyeColor getColor() { return color; }

    public void setColor(DyeColor color) { this.color = color; }

    public boolean isSheared() { return sheared; }

    public void setSheared(boolean sheared) { this.sheared = sheared; }

    @Override
    public boolean isShearable(@Nullable Player player, ItemStack item, Level level, BlockPos pos) {
        return isAlive() && !sheared && !isBaby();
    }

    /** Shears the sheep: 1 to 3 wool of its colour. */
    @Override
    public List<ItemStack> onSheared(@Nullable Player player, ItemStack item, Level level, BlockPos pos) {
        // Stays sheared until setSheared(false); Minecraft's sheep regrows its wool by eating
        // grass.
        sheared = true;
        List<ItemStack> drops = new ArrayList<>();
        int count = 1 + getRandom().nextInt(3);
        BuiltInRegistries.ITEM.getOptional(Identifier.withDefaultNamespace(color.getName() + "_wool"))
                .ifPresent(wool -> drops.add(new ItemStack(wool, count)));
        return drops;
    }

    @Override
    protected @Nullable Object componentValue(DataComponentType<?> component) {
        return component == DataComponents.SHEEP_COLOR ? color : null;
    }

    @Override
    protected void applyComponent(DataComponentType<?> component, Object value) {
        if (component == DataComponents.SHEEP_COLOR) color = (DyeColor) value;
    }
}
