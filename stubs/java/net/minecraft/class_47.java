// Stand-in for Minecraft's LootContext (class_47); not the real game.
package net.minecraft;

public final class class_47 {
    private final class_3218 world;
    private final class_5819 random;

    public class_47(class_3218 world, class_5819 random) {
        this.world = world;
        this.random = random;
    }

    public class_3218 method_299() {
        return world;
    }

    public class_5819 method_294() {
        return random;
    }
}
