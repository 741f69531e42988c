// Stand-in of Minecraft's StateDefinition: the properties of an owner and its interned states, made on demand.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final O owner;
    private final List<Property<?>> properties;
    private final BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new HashMap<>();

    private StateDefinition(O owner, List<Property<?>> properties, BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        this.owner = owner;
        this.properties = List.copyOf(properties);
        this.factory = factory;
    }

    public Collection<Property<?>> getProperties() { return properties; }

    /** The one state with exactly these values (every property of the definition must be present). */
    public synchronized S state(Map<Property<?>, Comparable<?>> values) {
        if (values.size() != properties.size() || !values.keySet().containsAll(properties))
            throw new IllegalArgumentException("Values " + values + " do not match the properties " + properties + " of " + owner);
        // Each combination is built and cached on its first request; the game builds every state
        // when the definition is created.
        S state = states.get(values);
        if (state == null) {
            Map<Property<?>, Comparable<?>> copy = java.util.Collections.unmodifiableMap(new LinkedHashMap<>(values));
            state = factory.apply(owner, copy);
            states.put(copy, state);
        }
        return state;
    }

    /** The state with the first value of every property. */
    public S any() {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : properties) values.put(property, property.getPossibleValues().getFirst());
        return state(values);
    }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) { this.owner = owner; }

        /**
         * Only duplicate names are rejected; the game also checks name characters and requires
         * more than one value per property.
         */
        public Builder<O, S> add(Property<?>... added) {
            for (Property<?> property : added) {
                for (Property<?> existing : properties)
                    if (existing.getName().equals(property.getName()))
                        throw new IllegalArgumentException(owner + " has property " + property.getName() + " twice");
                properties.add(property);
            }
            return this;
        }

        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
