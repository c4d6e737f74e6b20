// Stand-in for Minecraft's RegistryWrapper (class_7225); not the real game.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public interface class_7225 {
    /** A registry as seen through a lookup. */
    interface class_7226<T> {
        Optional<class_6880.class_6883<T>> method_46746(class_5321<T> key);
    }

    /** The registries a world can see, by registry key. */
    final class class_7874 {
        private final Map<class_5321<?>, class_7226<?>> registries = new HashMap<>();

        public class_7874(class_2378<?>... all) {
            for (class_2378<?> registry : all) {
                registries.put(registry.method_46765(), registry);
            }
        }

        @SuppressWarnings("unchecked")
        public <T> class_7226<T> method_46762(class_5321<? extends class_2378<? extends T>> registryKey) {
            class_7226<?> registry = registries.get(registryKey);
            if (registry == null) {
                throw new IllegalStateException("Missing registry: " + registryKey.method_29177());
            }
            return (class_7226<T>) registry;
        }
    }
}
