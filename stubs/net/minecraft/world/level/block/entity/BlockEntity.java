// Stand-in of Minecraft's BlockEntity: type, position, state and level; save/load through ValueOutput/ValueInput; implicit components.
package net.minecraft.world.level.block.entity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

public abstract class BlockEntity {
    private static final String PERSISTENT_KEY = "NeoForgeData";

    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    protected @Nullable Level level;
    protected boolean remove;
    private DataComponentMap components = DataComponentMap.EMPTY;
    private @Nullable CompoundTag persistentData;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        if (!type.isValid(state)) throw new IllegalStateException("Invalid block entity " + type + " for state " + state + " at " + pos);
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }

    public BlockPos getBlockPos() { return worldPosition; }

    public BlockState getBlockState() { return blockState; }

    public void setBlockState(BlockState state) { this.blockState = state; }

    public @Nullable Level getLevel() { return level; }

    public void setLevel(Level level) { this.level = level; }

    /** Marks the data changed; comparators next to it are told. */
    public void setChanged() {
        // In this stub, setChanged only updates neighbouring comparators; Minecraft's setChanged
        // also has the level mark the block entity's chunk as changed so that it is saved, which
        // nothing here does.
        if (level != null && !blockState.isAir() && blockState.hasAnalogOutputSignal())
            level.updateNeighbourForOutputSignal(worldPosition, blockState.getBlock());
    }

    public boolean isRemoved() { return remove; }

    public void setRemoved() { this.remove = true; }

    public void clearRemoved() { this.remove = false; }

    /** NeoForge: called when the block entity joins a level. */
    public void onLoad() {}

    /** Called before the block entity is removed with its block; containers drop their contents. */
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (this instanceof Container container && level != null)
            for (int slot = 0; slot < container.getContainerSize(); slot++)
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), container.removeItemNoUpdate(slot));
    }

    // ---- save and load ----

    protected void saveAdditional(ValueOutput output) {}

    protected void loadAdditional(ValueInput input) {}

    /** NeoForge: data kept for other mods, saved with the block entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public final void loadWithComponents(ValueInput input) {
        input.read(PERSISTENT_KEY, CompoundTag.CODEC).ifPresent(tag -> persistentData = tag);
        loadAdditional(input);
        components = input.read("components", DataComponentMap.CODEC).orElse(DataComponentMap.EMPTY);
    }

    /** The block entity's own data and its components, without id or position. */
    public final void saveWithoutMetadata(ValueOutput output) {
        saveCustomOnly(output);
        if (!components.isEmpty()) output.store("components", DataComponentMap.CODEC, components);
    }

    public final void saveCustomOnly(ValueOutput output) {
        saveAdditional(output);
        if (persistentData != null) output.store(PERSISTENT_KEY, CompoundTag.CODEC, persistentData);
    }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(registries);
        saveWithoutMetadata(output);
        return output.buildResult();
    }

    public final CompoundTag saveCustomOnly(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(registries);
        saveCustomOnly(output);
        return output.buildResult();
    }

    /** Loads the saved form of {@link #saveWithoutMetadata(HolderLookup.Provider)}. */
    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        loadWithComponents(TagValueInput.create(registries, tag));
    }

    // ---- client sync ----

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return new CompoundTag(); }

    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() { return null; }

    // ---- components ----

    protected void applyImplicitComponents(DataComponentGetter components) {}

    protected void collectImplicitComponents(DataComponentMap.Builder components) {}

    public DataComponentMap components() { return components; }

    /** The stored components plus the implicit ones the block entity writes from its own data. */
    public final DataComponentMap collectComponents() {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        builder.addAll(components);
        collectImplicitComponents(builder);
        return builder.build();
    }

    /** Reads the implicit components from the full map; the patch's other components are kept as they are. */
    public final void applyComponents(DataComponentMap all, DataComponentPatch patch) {
        Set<DataComponentType<?>> read = new HashSet<>();
        applyImplicitComponents(new DataComponentGetter() {
            @Override
            public <T> @Nullable T get(DataComponentType<? extends T> componentType) {
                read.add(componentType);
                return all.get(componentType);
            }
        });
        DataComponentMap.Builder kept = DataComponentMap.builder();
        patch.changes().forEach((type, value) -> {
            if (value.isPresent() && !read.contains(type)) keep(kept, type, value.get());
        });
        components = kept.build();
    }

    @SuppressWarnings("unchecked")
    private static <T> void keep(DataComponentMap.Builder builder, DataComponentType<T> type, Object value) {
        builder.set(type, (T) value);
    }

    public final void applyComponentsFromItemStack(ItemStack stack) { applyComponents(stack.getComponents(), stack.getComponentsPatch()); }
}
