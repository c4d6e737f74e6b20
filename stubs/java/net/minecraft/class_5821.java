// Stand-in for Minecraft's FeatureContext (class_5821); not the real game.
package net.minecraft;

/**
 * Lacks the generator and random that the game's context carries.
 */
public final class class_5821<FC> {
    private final class_5281 world;
    private final class_2338 origin;
    private final FC config;

    public class_5821(class_5281 world, class_2338 origin, FC config) {
        this.world = world;
        this.origin = origin;
        this.config = config;
    }

    public class_5281 method_33652() {
        return world;
    }

    public class_2338 method_33655() {
        return origin;
    }

    public FC method_33656() {
        return config;
    }
}
