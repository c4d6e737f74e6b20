// Stand-in for Minecraft's RandomPatchFeature (class_4628); not the real game.
package net.minecraft;

public class class_4628 {
    public boolean method_13151(class_5821<class_4638> context) {
        return context.method_33652().method_8652(context.method_33655(), context.method_33656().state(), 3);
    }
}
