// Stand-in of Minecraft's BannerBlockEntity: a banner's custom name, taken from the placed item.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * Only the custom name is kept, while Minecraft's banner block entity also holds its base colour
 * and its pattern layers, both tied to the item's components.
 */
public class BannerBlockEntity extends BlockEntity {
    private @Nullable Component name;

    public BannerBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.BANNER, pos, state);
    }

    public @Nullable Component getCustomName() { return name; }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        name = components.get(DataComponents.CUSTOM_NAME);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        components.set(DataComponents.CUSTOM_NAME, name);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        if (name != null) output.store("CustomName", ComponentSerialization.CODEC, name);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        name = input.read("CustomName", ComponentSerialization.CODEC).orElse(null);
    }
}
