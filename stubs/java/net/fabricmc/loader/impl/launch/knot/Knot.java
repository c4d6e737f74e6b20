// Stand-in for Fabric Loader's Knot launcher; not the real Fabric Loader. It reads every fabric.mod.json on
// the class path, applies their mixins with the real Mixin library, calls their entrypoints and then runs the
// main class named by its first argument inside the same class loader.
package net.fabricmc.loader.impl.launch.knot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Knot {
    private static KnotClassLoader loader;
    private static List<JsonObject> mods = List.of();

    private Knot() {
    }

    public static void main(String[] args) throws Throwable {
        ClassLoader gameLoader = boot();
        Thread.currentThread().setContextClassLoader(gameLoader);
        Method main = Class.forName(args[0], true, gameLoader).getMethod("main", String[].class);
        main.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
    }

    /** Boots once: Mixin, the mods' mixin configs, the transformer, then the entrypoints. */
    public static synchronized ClassLoader boot() throws Exception {
        if (loader != null) {
            return loader;
        }
        loader = new KnotClassLoader(Knot.class.getClassLoader());
        mods = readMods();
        MixinBootstrap.init();
        for (JsonObject mod : mods) {
            // Each mixins entry is read as a plain string; Fabric Loader also accepts an object
            // naming the config and its environment, which getAsString cannot read.
            for (JsonElement config : array(mod, "mixins")) {
                Mixins.addConfiguration(config.getAsString());
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        loader.transformer = MixinServiceKnot.createTransformer();
        runEntrypoints();
        return loader;
    }

    static KnotClassLoader loader() {
        return loader;
    }

    /** Calls every mod's {@code main} entrypoints, then its {@code client} ones on a client. */
    public static void runEntrypoints() throws Exception {
        boolean client = FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT;
        for (JsonObject mod : mods) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            // Only main and client entrypoints run, each as a plain class name; Fabric Loader also
            // runs server entrypoints on a dedicated server and accepts object entries with an
            // adapter.
            for (JsonElement name : array(entrypoints, "main")) {
                ((ModInitializer) create(name)).onInitialize();
            }
            for (JsonElement name : client ? array(entrypoints, "client") : List.<JsonElement>of()) {
                ((ClientModInitializer) create(name)).onInitializeClient();
            }
        }
    }

    private static Object create(JsonElement className) throws Exception {
        return Class.forName(className.getAsString(), true, loader).getDeclaredConstructor().newInstance();
    }

    private static Iterable<JsonElement> array(JsonObject object, String key) {
        return object != null && object.has(key) ? object.getAsJsonArray(key) : List.of();
    }

    private static List<JsonObject> readMods() throws Exception {
        List<JsonObject> found = new ArrayList<>();
        Enumeration<URL> urls = Knot.class.getClassLoader().getResources("fabric.mod.json");
        for (URL url : Collections.list(urls)) {
            try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                found.add(JsonParser.parseReader(reader).getAsJsonObject());
            }
        }
        return found;
    }
}
