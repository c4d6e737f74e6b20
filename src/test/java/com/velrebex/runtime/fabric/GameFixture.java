package com.velrebex.runtime.fabric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.launch.knot.Knot;
import java.util.Optional;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2794;
import net.minecraft.class_2966;
import net.minecraft.class_3195;
import net.minecraft.server.MinecraftServer;

/** What the tests share: restarting the mod as the launcher does, a stand-in server on flat ground, captured output. */
public final class GameFixture {
    /**
     * Top layer of the flat ground; tests place entities one block above it, at y 64.
     */
    public static final int GROUND_Y = 63;

    private GameFixture() {
    }

    /** Writes the debug toggle into the config file and starts the mod again, as a server restart would. */
    public static void restartMod(boolean debug) throws Exception {
        Path debugConfig = FabricLoader.getInstance().getConfigDir().resolve("radzi_lone_villagers-debug.json");
        Files.createDirectories(debugConfig.getParent());
        // This replaces the whole debug file before the entrypoints run again, so the mod reads
        // the new toggle while starting.
        Files.writeString(debugConfig, "{\"enabled\": " + debug + "}");
        Knot.runEntrypoints();
    }

    /** A server whose overworld is stone up to {@link #GROUND_Y} from x and z -48 to 48. */
    public static MinecraftServer flatServer() {
        class_2966.method_12851();
        class_2794 generator = new class_2794();
        // The stone layer runs from y 57 to 63.
        generator.fill(-48, GROUND_Y - 6, -48, 48, GROUND_Y, 48, class_2246.field_10340.method_9564());
        // The seed is fixed, so two servers made here roll the same; VillagerTest depends on that.
        return new MinecraftServer(generator, 12345L, -64, 319);
    }

    public static Optional<class_3195.class_7150> generateShop(MinecraftServer server, int x, int y, int z) {
        return server.method_30002().generateStructure("radzi_lone_villagers:shop_tatar_trader/start_pool", new class_2338(x, y, z));
    }

    public interface Action {
        void run() throws Exception;
    }

    /** Everything printed to standard out and standard error (where the log goes) while the action runs. */
    public static String capture(Action action) throws Exception {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush keeps output from staying buffered in the stream when the buffer is read.
        PrintStream both = new PrintStream(buffer, true);
        System.setOut(both);
        System.setErr(both);
        try {
            action.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return buffer.toString();
    }

    /**
     * Deletes only entries directly inside the config directory. A non-empty subdirectory would
     * make Files.delete throw.
     */
    public static void deleteConfigDir() throws IOException {
        Path dir = FabricLoader.getInstance().getConfigDir();
        if (Files.exists(dir)) {
            try (var files = Files.list(dir)) {
                for (Path file : files.toList()) {
                    Files.delete(file);
                }
            }
        }
    }
}
