// Stand-in for Minecraft's ChunkGenerator (class_2794); not the real game.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Terrain is a block store the host fills; everything not set is air. */
public class class_2794 {
    private final Map<Long, class_2680> blocks = new HashMap<>();

    public class_2680 getBlock(int x, int y, int z) {
        return blocks.getOrDefault(class_2338.method_10064(x, y, z), class_2246.field_10124.method_9564());
    }

    public void fill(int minX, int minY, int minZ, int maxX, int maxY, int maxZ, class_2680 state) {
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    blocks.put(class_2338.method_10064(x, y, z), state);
                }
            }
        }
    }

    /** One above the topmost block the heightmap type counts, or the bottom Y when there is none. */
    public int method_16397(int x, int z, class_2902.class_2903 type, class_5539 world, class_7138 noiseConfig) {
        for (int y = world.method_31600(); y >= world.method_31607(); y--) {
            if (type.method_16402().test(getBlock(x, y, z))) {
                return y + 1;
            }
        }
        return world.method_31607();
    }

    public class_4966 method_26261(int x, int z, class_5539 world, class_7138 noiseConfig) {
        class_2680[] states = new class_2680[world.method_31600() - world.method_31607() + 1];
        for (int i = 0; i < states.length; i++) {
            states[i] = getBlock(x, world.method_31607() + i, z);
        }
        return new class_4966(world.method_31607(), states);
    }
}
