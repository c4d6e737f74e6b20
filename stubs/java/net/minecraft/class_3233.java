// Stand-in for Minecraft's ChunkRegion (class_3233); not the real game.
package net.minecraft;

/** The chunks within a radius of a centre chunk of a server world, as worldgen sees them. */
public class class_3233 implements class_5281 {
    private final class_3218 world;
    private final int centerChunkX;
    private final int centerChunkZ;
    private final int radius;

    public class_3233(class_3218 world, int centerChunkX, int centerChunkZ, int radius) {
        this.world = world;
        this.centerChunkX = centerChunkX;
        this.centerChunkZ = centerChunkZ;
        this.radius = radius;
    }

    public boolean method_8393(int chunkX, int chunkZ) {
        return Math.abs(chunkX - centerChunkX) <= radius && Math.abs(chunkZ - centerChunkZ) <= radius;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return world.method_8320(pos);
    }

    @Override
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        return world.method_8652(pos, state, flags);
    }

    @Override
    public class_3218 method_8410() {
        return world;
    }

    @Override
    public int method_31607() {
        return world.method_31607();
    }

    @Override
    public int method_31600() {
        return world.method_31600();
    }
}
