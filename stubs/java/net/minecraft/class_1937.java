// Stand-in for Minecraft's World (class_1937); not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class class_1937 {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("overworld"));
    private static final class_7225.class_7874 REGISTRIES = new class_7225.class_7874(class_7923.ENCHANTMENT, class_7923.field_41179);

    private final boolean client;
    private final class_5321<class_1937> key;
    final List<class_1297> entities = new ArrayList<>();

    public class_1937(boolean client, class_5321<class_1937> key) {
        this.client = client;
        this.key = key;
    }

    public boolean method_8608() {
        return client;
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    /**
     * Gives one fixed lookup holding only the enchantment and potion registries, where Minecraft's
     * registry manager holds every dynamic and static registry.
     */
    public class_7225.class_7874 method_30349() {
        return REGISTRIES;
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (type.isInstance(entity) && entity.method_5829().method_994(box) && predicate.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }
}
