// Stand-in for Minecraft's StructurePoolBasedGenerator (class_3778); not the real game.
package net.minecraft;

import java.util.Optional;

public final class class_3778 {
    private class_3778() {
    }

    /** Starts the structure at the position, raised onto the heightmap when one is given. */
    public static Optional<class_3195.class_7150> method_30419(class_3195.class_7149 context, class_6880<class_3785> structurePool,
            Optional<class_2960> id, int size, class_2338 pos, boolean useExpansionHack,
            Optional<class_2902.class_2903> projectStartToHeightmap, class_5434.class_11600 maxDistanceFromCenter,
            class_8891 aliasLookup, class_9778 dimensionPadding, class_9822 liquidSettings) {
        int y = pos.method_10264();
        if (projectStartToHeightmap.isPresent()) {
            y += context.comp_562().method_16397(pos.method_10263(), pos.method_10260(), projectStartToHeightmap.get(),
                    context.comp_569(), context.comp_564());
        }
        return Optional.of(new class_3195.class_7150(new class_2338(pos.method_10263(), y, pos.method_10260())));
    }
}
