// Stand-in of NeoForge's RegisterDataMapTypesEvent: collects the data map types the launcher then loads.
package net.neoforged.neoforge.registries.datamaps;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterDataMapTypesEvent extends Event implements IModBusEvent {
    private final Map<Identifier, DataMapType<?, ?>> types;

    public RegisterDataMapTypesEvent(Map<Identifier, DataMapType<?, ?>> types) { this.types = types; }

    public void register(DataMapType<?, ?> type) {
        if (types.putIfAbsent(type.id(), type) != null) throw new IllegalArgumentException("Data map type " + type.id() + " registered twice");
    }
}
