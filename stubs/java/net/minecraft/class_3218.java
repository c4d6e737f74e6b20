// Stand-in for Minecraft's ServerWorld (class_3218); not the real game.
package net.minecraft;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;

/** A server world whose blocks are its chunk generator's block store. */
public class class_3218 extends class_1937 implements class_5281 {
    private final net.minecraft.server.MinecraftServer server;
    private final class_2794 generator;
    private final long seed;
    private final int bottomY;
    private final int topY;

    public class_3218(net.minecraft.server.MinecraftServer server, class_5321<class_1937> key, class_2794 generator, long seed,
            int bottomY, int topY) {
        super(false, key);
        this.server = server;
        this.generator = generator;
        this.seed = seed;
        this.bottomY = bottomY;
        this.topY = topY;
    }

    public net.minecraft.server.MinecraftServer method_8503() {
        return server;
    }

    public long method_8412() {
        return seed;
    }

    public class_2794 getGenerator() {
        return generator;
    }

    @Override
    public class_3218 method_8410() {
        return this;
    }

    @Override
    public int method_31607() {
        return bottomY;
    }

    @Override
    public int method_31600() {
        return topY;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return generator.getBlock(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    @Override
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        generator.fill(pos.method_10263(), pos.method_10264(), pos.method_10260(), pos.method_10263(), pos.method_10264(), pos.method_10260(), state);
        return true;
    }

    public boolean method_8649(class_1297 entity) {
        entities.add(entity);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return true;
    }

    /** Marks a chunk generated, as the chunk manager does once its terrain and features are in. */
    public void generateChunk(int chunkX, int chunkZ) {
        ServerChunkEvents.CHUNK_GENERATE.invoker().onChunkGenerate(this, new class_2818(chunkX, chunkZ));
    }
}
