// Stand-in for Minecraft's Entity (class_1297); not the real game.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/** An entity with an id, command tags, a position and a one-block box. */
public class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final class_1937 world;
    private final int id = NEXT_ID.incrementAndGet();
    private final UUID uuid = UUID.randomUUID();
    private final Set<String> commandTags = new HashSet<>();
    private final class_5819 random = class_5819.method_43047();
    private double x;
    private double y;
    private double z;
    private boolean removed;
    private class_2561 customName;
    private boolean customNameVisible;

    public class_1297(class_1937 world) {
        this.world = world;
    }

    public class_1937 method_73183() {
        return world;
    }

    public Set<String> method_5752() {
        return commandTags;
    }

    public boolean method_5780(String tag) {
        return commandTags.add(tag);
    }

    public int method_5628() {
        return id;
    }

    public String method_5845() {
        return uuid.toString();
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /**
     * A fixed one-block box for every entity, unlike the game, where the box comes from the
     * entity's dimensions.
     */
    public class_238 method_5829() {
        return new class_238(x - 0.5, y, z - 0.5, x + 0.5, y + 1.0, z + 0.5);
    }

    public void method_31472() {
        removed = true;
        world.entities.remove(this);
    }

    public boolean method_31481() {
        return removed;
    }

    public boolean method_5805() {
        return !removed;
    }

    public class_5819 method_59922() {
        return random;
    }

    public class_2561 method_5477() {
        // Without a custom name this gives the Java class's simple name, where the game uses the
        // entity type's name.
        return customName != null ? customName : class_2561.method_43470(getClass().getSimpleName());
    }

    public void method_5665(class_2561 name) {
        this.customName = name;
    }

    public class_2561 method_5797() {
        return customName;
    }

    public void method_5880(boolean visible) {
        this.customNameVisible = visible;
    }

    public boolean method_5807() {
        return customNameVisible;
    }
}
