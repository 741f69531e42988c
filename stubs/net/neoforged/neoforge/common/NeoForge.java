// Stand-in of NeoForge's NeoForge class: the game event bus (a real bus from net.neoforged:bus).
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.StandInLauncher;

public final class NeoForge {
    static { StandInLauncher.quietBusLogging(); }

    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {}
}
