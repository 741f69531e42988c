// Stand-in of Minecraft's SpawnerBlockEntity: the entity type a spawner spawns, saved as SpawnData.entity.id.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

public class SpawnerBlockEntity extends BlockEntity {
    private @Nullable EntityType<?> entityType;

    public SpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.MOB_SPAWNER, pos, state);
    }

    /** What a spawn egg used on the spawner sets. */
    public void setEntityId(EntityType<?> type, RandomSource random) {
        // The random source is ignored; the game uses it when creating spawn data.
        this.entityType = type;
        setChanged();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        CompoundTag spawnData = new CompoundTag();
        if (entityType != null) {
            CompoundTag entity = new CompoundTag();
            entity.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(entityType).toString());
            spawnData.put("entity", entity);
        }
        // Only SpawnData is written; the game also saves delays, counts, ranges and
        // SpawnPotentials.
        output.store("SpawnData", CompoundTag.CODEC, spawnData);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        entityType = input.read("SpawnData", CompoundTag.CODEC)
                .flatMap(spawnData -> spawnData.getCompound("entity"))
                .flatMap(entity -> entity.getString("id"))
                .map(Identifier::tryParse)
                .flatMap(BuiltInRegistries.ENTITY_TYPE::getOptional)
                .orElse(null);
    }
}
