// Stand-in for Minecraft's Registry (class_2378); not the real game.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

/** Values by id, in registration order; a missing id gives the default value (null when there is none). */
public class class_2378<T> implements class_7225.class_7226<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Supplier<T> defaultValue;
    private final Map<class_2960, class_6880.class_6883<T>> entries = new LinkedHashMap<>();

    public class_2378(class_5321<? extends class_2378<T>> key, Supplier<T> defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        registry.entries.put(id, new class_6880.class_6883<>(class_5321.method_29179(registry.key, id), value));
        return value;
    }

    public class_5321<? extends class_2378<T>> method_46765() {
        return key;
    }

    public T method_63535(class_2960 id) {
        class_6880.class_6883<T> entry = entries.get(id);
        return entry != null ? entry.value : defaultValue.get();
    }

    /** The id a value is registered under, or null. */
    public class_2960 method_10221(T value) {
        for (Map.Entry<class_2960, class_6880.class_6883<T>> entry : entries.entrySet()) {
            if (entry.getValue().value == value) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public Optional<class_6880.class_6883<T>> method_46746(class_5321<T> valueKey) {
        return Optional.ofNullable(entries.get(valueKey.method_29177())).filter(entry -> entry.method_40225(valueKey));
    }
}
