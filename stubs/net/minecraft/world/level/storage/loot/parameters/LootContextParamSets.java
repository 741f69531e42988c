// Stand-in of Minecraft's LootContextParamSets: the sets Bibliomania and the block drops use, with their required keys.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public class LootContextParamSets {
    public static final LootContextParamSet GIFT = new LootContextParamSet("gift", Set.of(LootContextParams.ORIGIN, LootContextParams.THIS_ENTITY));
    public static final LootContextParamSet SHEARING = new LootContextParamSet("shearing", Set.of(LootContextParams.ORIGIN, LootContextParams.THIS_ENTITY, LootContextParams.TOOL));
    public static final LootContextParamSet PIGLIN_BARTER = new LootContextParamSet("barter", Set.of(LootContextParams.THIS_ENTITY));
    /**
     * Minecraft's entity set also requires a damage source; this one does not.
     */
    public static final LootContextParamSet ENTITY = new LootContextParamSet("entity", Set.of(LootContextParams.THIS_ENTITY, LootContextParams.ORIGIN));
    public static final LootContextParamSet BLOCK = new LootContextParamSet("block", Set.of(LootContextParams.ORIGIN, LootContextParams.BLOCK_STATE, LootContextParams.TOOL));
}
