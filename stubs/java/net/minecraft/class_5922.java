// Stand-in for Minecraft's VegetationPatchFeature (class_5922); not the real game.
package net.minecraft;

public class class_5922 {
    public boolean method_13151(class_5821<class_5927> context) {
        return context.method_33652().method_8652(context.method_33655(), context.method_33656().state(), 3);
    }
}
