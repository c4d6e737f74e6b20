// Stand-in for Minecraft's RegistryEntry (class_6880); not the real game.
package net.minecraft;

import java.util.Optional;

public interface class_6880<T> {
    Optional<class_5321<T>> method_40230();

    boolean method_40225(class_5321<T> key);

    /** A registered value with its key. */
    final class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        final T value;

        /**
         * Set at construction here; game references may start unbound and get their value later.
         */
        class_6883(class_5321<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public Optional<class_5321<T>> method_40230() {
            return Optional.of(key);
        }

        @Override
        public boolean method_40225(class_5321<T> other) {
            return key.equals(other);
        }

        @Override
        public String toString() {
            return "Reference{" + key.method_29177() + "}";
        }
    }
}
