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
import net.minecraft.class_2378;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_2966;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3233;
import net.minecraft.class_3785;
import net.minecraft.class_5321;
import net.minecraft.class_5434;
import net.minecraft.class_7138;
import net.minecraft.server.MinecraftServer;

/** What the tests share: restarting the mod as the launcher does, a stand-in server on flat ground, captured output. */
public final class GameFixture {
    public static final int GROUND_Y = 63;

    private GameFixture() {
    }

    /** Writes the debug toggle into the config file and starts the mod again, as a server restart would. */
    public static void restartMod(boolean debug) throws Exception {
        Path debugConfig = FabricLoader.getInstance().getConfigDir().resolve("radzi_lone_villagers-debug.json");
        Files.createDirectories(debugConfig.getParent());
        Files.writeString(debugConfig, "{\"enabled\": " + debug + "}");
        Knot.runEntrypoints();
    }

    /** A server whose overworld is stone up to {@link #GROUND_Y} from x and z -48 to 48. */
    public static MinecraftServer flatServer() {
        class_2966.method_12851();
        class_2794 generator = new class_2794();
        generator.fill(-48, GROUND_Y - 6, -48, 48, GROUND_Y, 48, class_2246.field_10340.method_9564());
        return new MinecraftServer(generator, 12345L, -64, 319);
    }

    /** Generates the structure of the given start pool at the start, as chunk generation does, in a fresh chunk region. */
    public static Optional<class_3195.class_7150> generate(MinecraftServer server, String startPool, class_2338 start) {
        class_2378<class_3785> pools = new class_2378<>(class_5321.method_29180(class_2960.method_60656("worldgen/template_pool")), () -> null);
        class_2960 id = class_2960.method_60654(startPool);
        class_2378.method_10230(pools, id, new class_3785());
        class_3218 world = server.method_30002();
        class_3195.class_7149 context = new class_3195.class_7149(world.getGenerator(), new class_7138(),
                new class_3233(world, start.method_10263() >> 4, start.method_10260() >> 4, 1));
        return new class_5434(pools.method_46746(class_5321.method_29179(pools.method_46765(), id)).orElseThrow(),
                Optional.of(class_2902.class_2903.field_13194)).method_38676(context, start);
    }

    public static Optional<class_3195.class_7150> generateShop(MinecraftServer server, int x, int y, int z) {
        return generate(server, "radzi_lone_villagers:shop_tatar_trader/start_pool", new class_2338(x, y, z));
    }

    public interface Action {
        void run() throws Exception;
    }

    /** Everything printed to standard out and standard error (where the log goes) while the action runs. */
    public static String capture(Action action) throws Exception {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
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
