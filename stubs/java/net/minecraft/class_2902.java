// Stand-in for Minecraft's Heightmap (class_2902); not the real game.
package net.minecraft;

import java.util.function.Predicate;

public final class class_2902 {
    private class_2902() {
    }

    /** Which blocks each heightmap counts. */
    public enum class_2903 {
        field_13194(state -> !state.method_26215()),
        field_13202(state -> !state.method_26215()),
        field_13195(class_2680::method_51367),
        field_13200(class_2680::method_51367),
        field_13197(state -> state.method_51367() || !state.method_26227().method_15769()),
        field_13203(state -> (state.method_51367() || !state.method_26227().method_15769())
                && !state.method_26164(class_3481.field_15503));

        private final Predicate<class_2680> blockPredicate;

        class_2903(Predicate<class_2680> blockPredicate) {
            this.blockPredicate = blockPredicate;
        }

        public Predicate<class_2680> method_16402() {
            return blockPredicate;
        }
    }
}
