// Stand-in for Minecraft's BlockTags (class_3481); not the real game.
package net.minecraft;

public final class class_3481 {
    public static final class_6862<class_2248> field_15475 = new class_6862<>(class_2960.method_60656("logs"));
    public static final class_6862<class_2248> field_15503 = new class_6862<>(class_2960.method_60656("leaves"));

    private class_3481() {
    }
}
