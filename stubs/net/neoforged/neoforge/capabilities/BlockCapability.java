// Stand-in of NeoForge's BlockCapability: a capability looked up at a block, with the providers registered for it.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public final class BlockCapability<T, C> {
    private final Identifier name;
    private final Map<BlockEntityType<?>, List<ICapabilityProvider<BlockEntity, C, T>>> byType = new HashMap<>();
    /** Asked when no registered provider answers (vanilla blocks the host itself serves). */
    private final @Nullable ICapabilityProvider<BlockEntity, C, T> fallback;

    BlockCapability(Identifier name, @Nullable ICapabilityProvider<BlockEntity, C, T> fallback) {
        this.name = name;
        this.fallback = fallback;
    }

    /** Made by name: asking again for a name gives the capability made first. */
    private static final Map<Identifier, BlockCapability<?, ?>> BY_NAME = new HashMap<>();

    /** A capability asked with the side of the block (null for no side). */
    @SuppressWarnings("unchecked")
    public static synchronized <T> BlockCapability<T, @Nullable Direction> createSided(Identifier name, Class<T> type) {
        return (BlockCapability<T, @Nullable Direction>) BY_NAME.computeIfAbsent(name, n -> new BlockCapability<>(n, null));
    }

    @SuppressWarnings("unchecked")
    <BE extends BlockEntity> void register(BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, T> provider) {
        byType.computeIfAbsent(type, t -> new ArrayList<>()).add((be, ctx) -> ((ICapabilityProvider<BE, C, T>) provider).getCapability((BE) be, ctx));
    }

    /** The capability at {@code pos}: the first provider registered for its block entity's type that answers. */
    public @Nullable T getCapability(Level level, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity, C context) {
        if (blockEntity == null) blockEntity = level.getBlockEntity(pos);
        if (blockEntity == null) return null;
        for (ICapabilityProvider<BlockEntity, C, T> p : byType.getOrDefault(blockEntity.getType(), List.of())) {
            T found = p.getCapability(blockEntity, context);
            if (found != null) return found;
        }
        return fallback == null ? null : fallback.getCapability(blockEntity, context);
    }

    @Override public String toString() { return "BlockCapability[" + name + "]"; }
}
