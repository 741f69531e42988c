// Stand-in of NeoForge's ModConfigSpec: typed values built by a Builder, loaded from a TOML file (night-config).
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
    }

    public boolean isLoaded() { return loaded; }

    /** Host: reads the file (writing it, with defaults, when absent or when a value had to be corrected). */
    public void load(Path file) throws IOException {
        CommentedConfig config = CommentedConfig.of(LinkedHashMap::new, TomlFormat.instance());
        boolean write = !Files.exists(file);
        if (!write) {
            try (Reader reader = Files.newBufferedReader(file)) {
                new TomlParser().parse(reader, config, ParsingMode.REPLACE);
            }
        }
        for (ConfigValue<?> value : values) {
            Object raw = config.get(value.path);
            Object read = raw == null ? null : value.read(raw);
            if (read == null) {
                write = true;
                value.value = null;
                config.set(value.path, value.writeDefault());
            } else {
                value.value = read;
            }
            if (value.comment != null) config.setComment(value.path, value.comment);
        }
        sectionComments.forEach(config::setComment);
        if (write) {
            Files.createDirectories(file.toAbsolutePath().getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                new TomlWriter().write(config, writer);
            }
        }
        loaded = true;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> section = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            section.add(name);
            if (comment != null) sectionComments.put(List.copyOf(section), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            return List.copyOf(path);
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            @SuppressWarnings("unchecked") Class<T> type = (Class<T>) defaultValue.getClass();
            return add(new ConfigValue<>(path(name), comment, defaultValue, raw -> type.isInstance(raw) ? type.cast(raw) : null));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), comment, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), comment, defaultValue, min, max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            return add(new EnumValue<>(path(name), comment, defaultValue));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue,
                Supplier<T> newElement, Predicate<Object> elementValidator) {
            return add(new ConfigValue<List<? extends T>>(path(name), comment, defaultValue, raw -> {
                if (!(raw instanceof List<?> list) || !list.stream().allMatch(elementValidator)) return null;
                @SuppressWarnings("unchecked") List<? extends T> cast = (List<? extends T>) List.copyOf(list);
                return cast;
            }));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values, sectionComments);
        }
    }

    /**
     * Before load, get gives the default in this stub, whereas NeoForge's get throws
     * IllegalStateException until the config is loaded.
     */
    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final String comment;
        final T defaultValue;
        private final Function<Object, T> reader; // raw TOML value -> T, or null when invalid
        Object value;

        ConfigValue(List<String> path, String comment, T defaultValue, Function<Object, T> reader) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.reader = reader;
        }

        T read(Object raw) { return reader.apply(raw); }

        Object writeDefault() { return defaultValue; }

        /** The loaded value, or the default until the config is loaded (or when the file's value was invalid). */
        @SuppressWarnings("unchecked")
        @Override
        public T get() { return value == null ? defaultValue : (T) value; }

        public T getDefault() { return defaultValue; }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, String comment, int defaultValue, int min, int max) {
            // A number outside min to max is replaced by the default in this stub; NeoForge's
            // range correction clamps it to min or max instead.
            super(path, comment, defaultValue, raw -> raw instanceof Number n && n.doubleValue() == n.longValue()
                    && n.longValue() >= min && n.longValue() <= max ? n.intValue() : null);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, String comment, double defaultValue, double min, double max) {
            // An out-of-range double also falls back to the default in this stub, where NeoForge
            // would clamp it to the nearer bound.
            super(path, comment, defaultValue, raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max
                    ? n.doubleValue() : null);
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(List<String> path, String comment, E defaultValue) {
            super(path, comment, defaultValue, raw -> Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants())
                    .filter(e -> e.name().equals(String.valueOf(raw))).findFirst().orElse(null));
        }

        @Override
        Object writeDefault() { return defaultValue.name(); }
    }
}
