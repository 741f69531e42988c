// Stand-in of FML's ModConfig: one registered config of a mod (type, spec, file name).
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type type, ModConfigSpec spec, String modId) {
    public enum Type { COMMON, CLIENT, SERVER, STARTUP }

    public String fileName() { return modId + "-" + type.name().toLowerCase(java.util.Locale.ROOT) + ".toml"; }
}
