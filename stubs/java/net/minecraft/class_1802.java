// Stand-in for Minecraft's Items (class_1802); not the real game.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = register("air");
    public static final class_1792 field_8598 = register("enchanted_book");

    private class_1802() {
    }

    private static class_1792 register(String id) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(id), new class_1792(0));
    }
}
