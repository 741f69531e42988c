// Stand-in of FML's IModBusEvent: marks events that go on a mod's own bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
