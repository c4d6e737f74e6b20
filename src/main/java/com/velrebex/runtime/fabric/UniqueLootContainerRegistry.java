/*
 * Maps loot table ids to packaged container JSON configs, loading each lazily on first request and
 * caching it by id. get derives a resource path from the id's path and parses the file with Gson.
 * It keeps the result only when duplicateMode is unique_rolls, and every other outcome yields
 * null. loadAll empties the cache.
 */
package com.velrebex.runtime.fabric;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrebex.runtime.common.UniqueLootContainerConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves a generated loot table id to a packaged {@code mcsg_loot_containers/} folder JSON.
 */
public final class UniqueLootContainerRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger("radzi_lone_villagers");
    private static final Gson GSON = new Gson();
    private static final Type CONFIG_TYPE = new TypeToken<UniqueLootContainerConfig>() {}.getType();
    /**
     * computeIfAbsent does not store null results, so a miss is resolved again on every get.
     */
    private static final Map<class_2960, UniqueLootContainerConfig> BY_TABLE = new HashMap<>();

    private UniqueLootContainerRegistry() {}

    public static void loadAll() {
        // Clearing makes every later get reload from resources.
        BY_TABLE.clear();
        String base = "/data/radzi_lone_villagers/mcsg_loot_containers/";
        try {
            // Probe for an optional manifest.
            InputStream manifestIn = UniqueLootContainerRegistry.class.getResourceAsStream(base + "manifest.json");
            if (manifestIn != null) {
                manifestIn.close();
            }
        } catch (Exception ignored) {}
        // Configs are looked up per table id on demand.
        scanResourcePrefix(base);
    }

    private static void scanResourcePrefix(String prefix) {
        // Nothing is scanned; callers use get() per loot table id.
    }

    public static UniqueLootContainerConfig get(class_2960 lootTableId) {
        return BY_TABLE.computeIfAbsent(lootTableId, UniqueLootContainerRegistry::loadOne);
    }

    private static UniqueLootContainerConfig loadOne(class_2960 lootTableId) {
        // Only ids whose method_12836 value equals the mod id are handled; any other id returns
        // null at once.
        if (!"radzi_lone_villagers".equals(lootTableId.method_12836())) {
            return null;
        }
        String path = lootTableId.method_12832();
        if (!path.startsWith("structures/") || !path.contains("/containers/")) {
            return null;
        }
        // Example: the path structures/tower/containers/chest_a gives structureId tower and
        // containerId chest_a, read from mcsg_loot_containers/tower/chest_a.json. The split
        // happens at the first /containers/, so everything after it, slashes included, becomes the
        // container id.
        String rest = path.substring("structures/".length());
        int slash = rest.indexOf("/containers/");
        if (slash < 0) {
            return null;
        }
        String structureId = rest.substring(0, slash);
        String containerId = rest.substring(slash + "/containers/".length());
        String resource = "/data/radzi_lone_villagers/mcsg_loot_containers/" + structureId + "/" + containerId + ".json";
        try (InputStream in = UniqueLootContainerRegistry.class.getResourceAsStream(resource)) {
            if (in == null) {
                return null;
            }
            UniqueLootContainerConfig cfg = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), CONFIG_TYPE);
            // A config in any other duplicate mode is treated the same as a missing file.
            if (cfg == null || !"unique_rolls".equals(cfg.duplicateMode)) {
                return null;
            }
            return cfg;
        } catch (Exception e) {
            LOGGER.warn("[{}] Could not read loot container config {}: {}", "radzi_lone_villagers", resource, e.getMessage());
            return null;
        }
    }
}
