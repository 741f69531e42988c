// Stand-in of Minecraft's PoiTypes: the job-site points of interest, registered by VillagerProfession.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public final class PoiTypes {
    private PoiTypes() {}

    public static PoiType register(String name, String blockId) {
        return Registry.register(BuiltInRegistries.POINT_OF_INTEREST_TYPE, Identifier.withDefaultNamespace(name),
                new PoiType(Identifier.withDefaultNamespace(blockId)));
    }

    /** The point of interest the state belongs to, if any. */
    public static Optional<Holder<PoiType>> forState(BlockState state) {
        return BuiltInRegistries.POINT_OF_INTEREST_TYPE.listElements()
                .filter(poi -> poi.value().is(state))
                .<Holder<PoiType>>map(poi -> poi)
                .findFirst();
    }
}
