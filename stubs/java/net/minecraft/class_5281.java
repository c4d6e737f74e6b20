// Stand-in for Minecraft's StructureWorldAccess (class_5281); not the real game.
package net.minecraft;

public interface class_5281 extends class_5425 {
    boolean method_8652(class_2338 pos, class_2680 state, int flags);
}
