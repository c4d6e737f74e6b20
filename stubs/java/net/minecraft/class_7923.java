// Stand-in for Minecraft's Registries (class_7923); not the real game.
package net.minecraft;

public final class class_7923 {
    /** Items, defaulted to air. */
    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_7924.field_41197, () -> class_1802.field_8162);
    public static final class_2378<class_3852> field_41195 = new class_2378<>(class_7924.field_41234, () -> null);
    public static final class_2378<class_1842> field_41179 = new class_2378<>(class_7924.field_41215, () -> null);
    /** Enchantments are a world's dynamic registry in the game; the stand-in keeps one for all worlds. */
    public static final class_2378<class_1887> ENCHANTMENT = new class_2378<>(class_7924.field_41265, () -> null);

    private class_7923() {
    }
}
