// Stand-in for Minecraft's ServerWorld (class_3218); not the real game.
package net.minecraft;

import java.util.Optional;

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
        // Flags are ignored and the result is always true; the game's world uses the flags for
        // updates and returns false when the block is not set or does not change.
        generator.fill(pos.method_10263(), pos.method_10264(), pos.method_10260(), pos.method_10263(), pos.method_10264(), pos.method_10260(), state);
        return true;
    }

    public boolean method_8649(class_1297 entity) {
        // No check for an entity already present, unlike the game, which refuses an entity whose
        // UUID is already in the world.
        entities.add(entity);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return true;
    }

    /** Marks a chunk generated, as the chunk manager does once its terrain and features are in. */
    public void generateChunk(int chunkX, int chunkZ) {
        ServerChunkEvents.CHUNK_GENERATE.invoker().onChunkGenerate(this, new class_2818(chunkX, chunkZ));
    }

    /** Generates the structure of the given start pool at the start, as chunk generation does, in a fresh chunk region. */
    public Optional<class_3195.class_7150> generateStructure(String startPool, class_2338 start) {
        class_2378<class_3785> pools = new class_2378<>(class_5321.method_29180(class_2960.method_60656("worldgen/template_pool")), () -> null);
        class_2960 id = class_2960.method_60654(startPool);
        class_2378.method_10230(pools, id, new class_3785());
        class_3195.class_7149 context = new class_3195.class_7149(generator, new class_7138(),
                new class_3233(this, start.method_10263() >> 4, start.method_10260() >> 4, 1));
        return new class_5434(pools.method_46746(class_5321.method_29179(pools.method_46765(), id)).orElseThrow(),
                Optional.of(class_2902.class_2903.field_13194)).method_38676(context, start);
    }
}
