// Stand-in of Minecraft's LootParams: the level and the parameters a loot roll reads.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

import org.jetbrains.annotations.Nullable;

public class LootParams {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params;

    private LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params) {
        this.level = level;
        this.params = Map.copyOf(params);
    }

    public ServerLevel getLevel() { return level; }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T getOptionalParameter(LootContextParam<T> param) { return (T) params.get(param); }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) { this.level = level; }

        public <T> Builder withParameter(LootContextParam<T> param, T value) {
            params.put(param, value);
            return this;
        }

        /** Checks that every parameter the set requires is present. */
        public LootParams create(LootContextParamSet set) {
            // Only missing required keys are checked, and keys the set does not name are kept;
            // Minecraft also rejects parameters the set does not allow.
            for (LootContextParam<?> required : set.required())
                if (!params.containsKey(required))
                    throw new IllegalArgumentException("Missing loot parameter " + required.name() + " for " + set.name());
            return new LootParams(level, params);
        }
    }
}
