// Stand-in for Minecraft's FluidTags (class_3486); not the real game.
package net.minecraft;

public final class class_3486 {
    public static final class_6862<class_3610> field_15517 = new class_6862<>(class_2960.method_60656("water"));
    public static final class_6862<class_3610> field_15518 = new class_6862<>(class_2960.method_60656("lava"));

    private class_3486() {
    }
}
