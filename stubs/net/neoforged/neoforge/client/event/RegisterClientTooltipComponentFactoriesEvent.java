// Stand-in of NeoForge's RegisterClientTooltipComponentFactoriesEvent: keeps each tooltip data class's factory.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientTooltipComponentFactoriesEvent extends Event implements IModBusEvent {
    private static final Map<Class<?>, Function<TooltipComponent, ClientTooltipComponent>> FACTORIES = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends TooltipComponent> void register(Class<T> type, Function<? super T, ? extends ClientTooltipComponent> factory) {
        synchronized (FACTORIES) {
            FACTORIES.put(type, data -> factory.apply((T) data));
        }
    }

    /** The client component for tooltip data, from the factory registered for its class. */
    public static ClientTooltipComponent factory(TooltipComponent data) {
        Function<TooltipComponent, ClientTooltipComponent> factory;
        synchronized (FACTORIES) {
            factory = FACTORIES.get(data.getClass());
        }
        if (factory == null) throw new IllegalArgumentException("No client tooltip factory for " + data.getClass());
        return factory.apply(data);
    }
}
