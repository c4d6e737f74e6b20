// Stand-in for Minecraft's ServerWorldAccess (class_5425); not the real game.
package net.minecraft;

public interface class_5425 extends class_1922 {
    class_3218 method_8410();
}
