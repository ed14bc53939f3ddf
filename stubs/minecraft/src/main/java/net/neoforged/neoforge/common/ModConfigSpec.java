/**
 * Stand-in for NeoForge's ModConfigSpec: typed entries with comments, sections, defaults and ranges, loaded from and
 * written to a commented TOML file (night-config); missing, wrong-typed or out-of-range values fall back to defaults.
 */
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedFileConfig file;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
        values.forEach(value -> value.spec = this);
    }

    /** Reads the file (absent: empty), corrects it to this spec and writes it back when anything changed. */
    public synchronized void load(Path path) {
        path.toAbsolutePath().getParent().toFile().mkdirs();
        boolean changed = !path.toFile().exists();
        CommentedFileConfig config = CommentedFileConfig.builder(path).sync().preserveInsertionOrder().build();
        config.load();
        for (ConfigValue<?> value : values) {
            changed |= value.accept(config);
        }
        for (Map.Entry<List<String>, String> section : sectionComments.entrySet()) {
            changed |= !section.getValue().equals(config.setComment(section.getKey(), section.getValue()));
        }
        file = config;
        if (changed) {
            config.save();
        }
    }

    private synchronized <T> void store(ConfigValue<T> value, T newValue) {
        if (file == null) {
            throw new IllegalStateException("Cannot set config value before config is loaded: " + value.path);
        }
        file.set(value.path, newValue);
        // The file is written on every set here; NeoForge's set only updates the loaded config and
        // leaves writing to a separate save().
        file.save();
        value.value = newValue;
    }

    public static final class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            if (comment != null) {
                sectionComments.put(List.copyOf(path), take(null));
            }
            return this;
        }

        public Builder pop() {
            // An extra pop throws NoSuchElementException from removeLast here; NeoForge rejects it
            // with an IllegalArgumentException.
            path.removeLast();
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(key(name), defaultValue, take(null)));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(key(name), defaultValue, take("Range: " + min + " ~ " + max), min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(key(name), defaultValue, take("Range: " + min + " ~ " + max), min, max));
        }

        public ModConfigSpec build() {
            if (!path.isEmpty()) {
                throw new IllegalStateException("Unclosed section " + path);
            }
            return new ModConfigSpec(values, sectionComments);
        }

        private List<String> key(String name) {
            List<String> key = new ArrayList<>(path);
            key.add(name);
            return List.copyOf(key);
        }

        /** The pending comment (with the range line, if any), consumed. */
        private String take(String range) {
            String text = comment == null ? range : range == null ? comment : comment + "\n" + range;
            comment = null;
            return text;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final Function<Object, T> convert;
        private ModConfigSpec spec;
        private volatile T value;

        /** convert: the file's value as T, or null when it is missing, of another type or out of range. */
        ConfigValue(List<String> path, T defaultValue, String comment, Function<Object, T> convert) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.convert = convert;
        }

        public List<String> getPath() {
            return path;
        }

        public T get() {
            T current = value;
            if (current == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            }
            return current;
        }

        public void set(T newValue) {
            spec.store(this, Objects.requireNonNull(newValue));
        }

        private boolean accept(CommentedFileConfig config) {
            T read = convert.apply(config.get(path));
            boolean changed = read == null;
            if (changed) {
                config.set(path, defaultValue);
                read = defaultValue;
            }
            changed |= comment != null && !comment.equals(config.setComment(path, comment));
            value = read;
            return changed;
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment, raw -> raw instanceof Boolean b ? b : null);
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, String comment, int min, int max) {
            super(path, defaultValue, comment, raw -> (raw instanceof Integer || raw instanceof Long)
                    && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max ? ((Number) raw).intValue() : null);
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, String comment, double min, double max) {
            super(path, defaultValue, comment, raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null);
        }
    }
}
