// Stand-in for Minecraft's TreeFeature (class_2944); not the real game.
package net.minecraft;

public class class_2944 {
    /** A log trunk of the configured height from the origin, with leaves on top. */
    public boolean method_13151(class_5821<class_4643> context) {
        class_2338 origin = context.method_33655();
        int height = context.method_33656().height();
        for (int i = 0; i < height; i++) {
            context.method_33652().method_8652(new class_2338(origin.method_10263(), origin.method_10264() + i, origin.method_10260()),
                    class_2246.field_10431.method_9564(), 3);
        }
        return context.method_33652().method_8652(new class_2338(origin.method_10263(), origin.method_10264() + height, origin.method_10260()),
                class_2246.field_10503.method_9564(), 3);
    }
}
