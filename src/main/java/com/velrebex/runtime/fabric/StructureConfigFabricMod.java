/*
 * Boots the mod when it loads. It builds the structure and debug config managers over the loader's
 * config directory, copies packaged default JSON files into place when they are absent, loads both
 * configs, and publishes the structure manager through StructureConfigHolder. It then loads the
 * placement debug manifest, hands it to ModDebug with the debug config, and loads NPC types and
 * professions. Further listeners are registered only when the manifest loaded and the matching
 * ModDebug flags are set.
 */
package com.velrebex.runtime.fabric;

import com.velrebex.runtime.common.DebugConfigManager;
import com.velrebex.runtime.common.PlacementDebugManifest;
import com.velrebex.runtime.common.StructureConfigManager;
import com.velrebex.runtime.fabric.villager.NpcProfessionRegistry;
import com.velrebex.runtime.fabric.villager.NpcTypeRegistry;
import com.velrebex.runtime.fabric.villager.RadziLoneVillagerSpawnDebug;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1937;
import net.minecraft.class_5321;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mod entry point — startup config copy + {@link StructureConfigManager} init.
 */
public class StructureConfigFabricMod implements ModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("radzi_lone_villagers");

    public static StructureConfigManager CONFIG;
    /** Debug toggles. */
    public static DebugConfigManager DEBUG_CONFIG;
    /**
     * Stays null when PlacementDebugManifest.load finds nothing, which sends onInitialize into the
     * error branch.
     */
    public static PlacementDebugManifest PLACEMENT_DEBUG;

    @Override
    public void onInitialize() {
        LOGGER.info("Initializing {} {} (build {}) on {}",
                "Radzi Lone Villagers", "0.1.0", "lv-7c1dba37", FabricLoader.getInstance().getEnvironmentType());

        Path configDir = FabricLoader.getInstance().getConfigDir();
        // Both managers are built before seeding because the seed methods take their target paths
        // from getConfigPath.
        CONFIG = new StructureConfigManager("radzi_lone_villagers", configDir);
        DEBUG_CONFIG = new DebugConfigManager("radzi_lone_villagers", configDir);

        // Copy shipped defaults on first run.
        seedDefaultConfigIfMissing();
        // Seeding runs before the loads so that a file copied on first run is the one that gets
        // read.
        seedDefaultDebugConfigIfMissing();
        CONFIG.loadOrCreateDefaults();
        DEBUG_CONFIG.loadOrCreateDefaults();

        // The holder is filled only after loading, so readers after this point get a populated
        // manager.
        StructureConfigHolder.MOD_ID = "radzi_lone_villagers";
        StructureConfigHolder.MANAGER = CONFIG;

        PLACEMENT_DEBUG = PlacementDebugManifest.load(StructureConfigFabricMod.class, "radzi_lone_villagers");

        // ModDebug is initialised here, ahead of every isEnabled and isBenchmarking check below.
        ModDebug.init(PLACEMENT_DEBUG, DEBUG_CONFIG.getConfig());
        NpcTypeRegistry.loadAll();
        NpcProfessionRegistry.registerAll();
        if (ModDebug.isEnabled()) {
            RadziLoneVillagerSpawnDebug.register();
        }

        if (PLACEMENT_DEBUG != null) {
            PLACEMENT_DEBUG.logToConsole(true, ModDebug.isEnabled());
            // Registered whenever the manifest exists, whatever the debug flag says.
            LootInteractionDebug.register(PLACEMENT_DEBUG);
            if (ModDebug.isEnabled()) {
                LOGGER.info("Mixins registered via fabric.mod.json — footprint hook on StructurePoolBasedGenerator.generate");
                ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                        WorldgenBenchmark.logOnPlayerJoin(server));
                if (ModDebug.isBenchmarking()) {
                    // Needs both debug and benchmarking on, and counts only chunks from the world
                    // whose key equals class_1937.field_25179.
                    ServerChunkEvents.CHUNK_GENERATE.register((world, chunk) -> {
                        class_5321<class_1937> key = world.method_27983();
                        if (class_1937.field_25179.equals(key)) {
                            WorldgenBenchmark.noteOverworldChunkGenerated();
                        }
                    });
                }
            }
        } else {
            // Without a manifest only this stderr line is written, and no debug or benchmark
            // listeners are added.
            System.err.println("[radzi_lone_villagers] No placement_debug.json — wrong or stale JAR? Expected build lv-7c1dba37");
        }
    }

    /**
     * Copies the packaged structure config only when no file exists yet, so user edits are never
     * overwritten. A missing resource is skipped silently, parent directories are created as
     * needed, and any I/O failure goes to stderr without stopping startup.
     */
    private void seedDefaultConfigIfMissing() {
        Path target = CONFIG.getConfigPath();
        if (Files.exists(target)) {
            return;
        }
        String resource = "/default-config/radzi_lone_villagers-structures.json";
        try (InputStream in = StructureConfigFabricMod.class.getResourceAsStream(resource)) {
            if (in == null) {
                return;
            }
            Files.createDirectories(target.getParent());
            // REPLACE_EXISTING keeps the copy from failing if the file appears between the exists
            // check and this call.
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            System.err.println("[radzi_lone_villagers] Could not seed default config: " + e.getMessage());
        }
    }

    /**
     * Same flow as seedDefaultConfigIfMissing, for the debug config path and its own packaged
     * resource.
     */
    private void seedDefaultDebugConfigIfMissing() {
        Path target = DEBUG_CONFIG.getConfigPath();
        if (Files.exists(target)) {
            return;
        }
        String resource = "/default-config/radzi_lone_villagers-debug.json";
        try (InputStream in = StructureConfigFabricMod.class.getResourceAsStream(resource)) {
            if (in == null) {
                return;
            }
            Files.createDirectories(target.getParent());
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            System.err.println("[radzi_lone_villagers] Could not seed default debug config: " + e.getMessage());
        }
    }
}
