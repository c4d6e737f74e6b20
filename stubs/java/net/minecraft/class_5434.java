// Stand-in for Minecraft's JigsawStructure (class_5434); not the real game.
package net.minecraft;

import java.util.Optional;

public class class_5434 extends class_3195 {
    private final class_6880<class_3785> startPool;
    private final Optional<class_2902.class_2903> projectStartToHeightmap;

    public class_5434(class_6880<class_3785> startPool, Optional<class_2902.class_2903> projectStartToHeightmap) {
        this.startPool = startPool;
        this.projectStartToHeightmap = projectStartToHeightmap;
    }

    /** Generates from the start pool at the given start. */
    public Optional<class_3195.class_7150> method_38676(class_3195.class_7149 context, class_2338 start) {
        return class_3778.method_30419(context, startPool, Optional.empty(), 7, start, false,
                projectStartToHeightmap, new class_11600(), null, new class_9778(), new class_9822());
    }

    public class_6880<class_3785> method_67691() {
        return startPool;
    }

    /** Handed on only. */
    public static final class class_11600 {
    }
}
