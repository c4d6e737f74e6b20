// Stand-in for Minecraft's MinecraftServer; not the real game.
package net.minecraft.server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_11545;
import net.minecraft.class_1937;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_52;
import net.minecraft.class_5268;
import net.minecraft.class_5321;

/** One overworld, its loot tables, and a task queue run when the server ticks. */
public class MinecraftServer {
    private static final int SPAWN_CHUNK_RADIUS = 2;

    private final class_3218 overworld;
    private final Map<class_5321<class_52>, class_52> lootTables = new HashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int spawnY;

    public MinecraftServer(class_2794 generator, long seed, int bottomY, int topY) {
        this.overworld = new class_3218(this, class_1937.field_25179, generator, seed, bottomY, topY);
    }

    public class_3218 method_30002() {
        return overworld;
    }

    public Map<class_5321<class_52>, class_52> lootTables() {
        return lootTables;
    }

    /** A table the server does not hold is an empty one. */
    public class_52 getLootTable(class_5321<class_52> key) {
        return lootTables.getOrDefault(key, new class_52(List.of()));
    }

    /** Sets up the world spawn, then prepares the spawn area. */
    public void start() {
        method_27901(overworld, null, false, false, null);
        method_3774();
    }

    /** Puts the world spawn on the ground at 0, 0. */
    public static void method_27901(class_3218 world, class_5268 worldProperties, boolean bonusChest, boolean debugWorld,
            class_11545 loadProgress) {
        world.method_8503().spawnY = world.getGenerator().method_16397(0, 0, class_2902.class_2903.field_13197, world, null);
    }

    /** Generates the chunks around the spawn. */
    public void method_3774() {
        for (int chunkX = -SPAWN_CHUNK_RADIUS; chunkX <= SPAWN_CHUNK_RADIUS; chunkX++) {
            for (int chunkZ = -SPAWN_CHUNK_RADIUS; chunkZ <= SPAWN_CHUNK_RADIUS; chunkZ++) {
                overworld.generateChunk(chunkX, chunkZ);
            }
        }
    }

    public int spawnY() {
        return spawnY;
    }

    /** A player joins the overworld at the spawn. */
    public class_3222 joinPlayer(String name) {
        class_3222 player = new class_3222(overworld, name);
        player.method_5814(0.5, spawnY, 0.5);
        overworld.method_8649(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), new PacketSender() {
        }, this);
        return player;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks. */
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }
}
