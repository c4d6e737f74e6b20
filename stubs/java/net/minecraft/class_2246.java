// Stand-in for Minecraft's Blocks (class_2246); not the real game.
package net.minecraft;

public final class class_2246 {
    /**
     * Each block has one state here; Minecraft's can have many.
     */
    public static final class_2248 field_10124 = new class_2248(false, null);
    public static final class_2248 field_10340 = new class_2248(true, null);
    public static final class_2248 field_10382 = new class_2248(false, class_3486.field_15517);
    public static final class_2248 field_10164 = new class_2248(false, class_3486.field_15518);
    public static final class_2248 field_10431 = new class_2248(true, null, class_3481.field_15475);
    public static final class_2248 field_10503 = new class_2248(true, null, class_3481.field_15503);

    private class_2246() {
    }
}
