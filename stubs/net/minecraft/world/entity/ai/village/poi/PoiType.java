// Stand-in of Minecraft's PoiType: a point of interest made of one block (looked up by id when asked).
package net.minecraft.world.entity.ai.village.poi;

import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public record PoiType(Identifier block) {
    public Set<BlockState> matchingStates() {
        return BuiltInRegistries.BLOCK.getOptional(block).map(b -> Set.of(b.defaultBlockState())).orElse(Set.of());
    }

    public boolean is(BlockState state) {
        return BuiltInRegistries.BLOCK.getOptional(block).map(b -> state.getBlock() == b).orElse(false);
    }
}
