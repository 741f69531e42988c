// Stand-in of NeoForge's ValueIOSerializable: an object that saves itself into a ValueOutput and loads from a ValueInput.
package net.neoforged.neoforge.common.util;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public interface ValueIOSerializable {
    void serialize(ValueOutput output);

    void deserialize(ValueInput input);
}
