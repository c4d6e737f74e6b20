// Stand-in for Minecraft's PlacedFeature (class_6796); not the real game.
package net.minecraft;

/** A feature placed at a position: here, one block. */
public final class class_6796 {
    private final class_2680 state;

    public class_6796(class_2680 state) {
        this.state = state;
    }

    public boolean method_39650(class_5281 world, class_2794 generator, class_5819 random, class_2338 pos) {
        return world.method_8652(pos, state, 3);
    }
}
