// Stand-in for Minecraft's JigsawStructure (class_5434); not the real game.
package net.minecraft;

public class class_5434 extends class_3195 {
    private final class_6880<class_3785> startPool;

    public class_5434(class_6880<class_3785> startPool) {
        this.startPool = startPool;
    }

    public class_6880<class_3785> method_67691() {
        return startPool;
    }

    /** Handed on only. */
    public static final class class_11600 {
    }
}
