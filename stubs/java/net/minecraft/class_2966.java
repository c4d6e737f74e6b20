// Stand-in for Minecraft's Bootstrap (class_2966); not the real game.
package net.minecraft;

/** Registers the vanilla content the stand-in game has: a few items, enchantments, potions and professions. */
public final class class_2966 {
    private static boolean initialized;

    private class_2966() {
    }

    public static synchronized void method_12851() {
        if (initialized) {
            return;
        }
        initialized = true;
        // Air and the enchanted book register themselves when their holder class loads.
        java.util.Objects.requireNonNull(class_1802.field_8598);
        item("iron_sword", 250);
        item("shield", 336);
        for (String id : new String[] {"emerald", "potion", "bread", "wheat", "book"}) {
            item(id, 0);
        }
        for (String id : new String[] {"sharpness", "mending", "unbreaking"}) {
            class_2378.method_10230(class_7923.ENCHANTMENT, class_2960.method_60656(id), new class_1887());
        }
        for (String id : new String[] {"healing", "swiftness"}) {
            class_2378.method_10230(class_7923.field_41179, class_2960.method_60656(id), new class_1842());
        }
        for (String id : new String[] {"none", "weaponsmith", "librarian", "farmer"}) {
            class_2378.method_10230(class_7923.field_41195, class_2960.method_60656(id), new class_3852());
        }
    }

    private static void item(String id, int maxDamage) {
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(id), new class_1792(maxDamage));
    }
}
