/*
 * Loads or creates a per-mod JSON file of structure spawn settings and indexes its entries by salt
 * for lookups. Loading and saving both rebuild bySalt from the config map, and the lookup methods
 * read only that index, so until save or loadOrCreateDefaults has run they all return their
 * fallbacks.
 */
package com.velrebex.runtime.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public final class StructureConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final String modId;
    private final Path configPath;
    private StructureConfigFile config = new StructureConfigFile();
    /**
     * Derived from config; with duplicate salts, the entry met last in iteration replaces earlier
     * ones.
     */
    private final Map<Integer, StructureSpawnSettings> bySalt = new HashMap<>();

    public StructureConfigManager(String modId, Path configDir) {
        this.modId = modId;
        this.configPath = configDir.resolve(modId + "-structures.json");
    }

    public void loadOrCreateDefaults() {
        if (Files.exists(configPath)) {
            try (Reader reader = Files.newBufferedReader(configPath)) {
                StructureConfigFile loaded = GSON.fromJson(reader, StructureConfigFile.class);
                // An empty file, or one without structures, leaves the previous config in place.
                if (loaded != null && loaded.structures != null) {
                    config = loaded;
                }
            } catch (IOException | JsonParseException e) {
                System.err.println("[" + modId + "] Failed to read config, using defaults: " + e.getMessage());
            }
        } else {
            // Missing file: writes the in-memory config, an empty structures map on first run.
            save();
        }
        rebuildSaltIndex();
    }

    public void save() {
        try {
            Files.createDirectories(configPath.getParent());
            try (Writer writer = Files.newBufferedWriter(configPath)) {
                GSON.toJson(config, writer);
            }
            // Rebuilt here so edits made through getConfig reach lookups after a successful save;
            // on IOException the index stays as it was.
            rebuildSaltIndex();
        } catch (IOException e) {
            System.err.println("[" + modId + "] Failed to save config: " + e.getMessage());
        }
    }

    private void rebuildSaltIndex() {
        bySalt.clear();
        for (StructureSpawnSettings settings : config.structures.values()) {
            // Salt 0, the default, is never indexed, so getBySalt(0) is always empty.
            if (settings.salt != 0) {
                bySalt.put(settings.salt, settings);
            }
        }
    }

    public StructureConfigFile getConfig() {
        return config;
    }

    public Optional<StructureSpawnSettings> getBySalt(int salt) {
        return Optional.ofNullable(bySalt.get(salt));
    }

    /**
     * An enabled entry supplies its spacing; a disabled or unknown salt returns fallback, so a
     * spacing of 28 applies only while its entry is enabled.
     */
    public int resolveSpacing(int salt, int fallback) {
        return getBySalt(salt)
            .filter(settings -> settings.enabled)
            .map(settings -> settings.spacing)
            .orElse(fallback);
    }

    public int resolveSeparation(int salt, int fallback) {
        return getBySalt(salt)
            .filter(settings -> settings.enabled)
            .map(settings -> settings.separation)
            .orElse(fallback);
    }

    /**
     * Unknown salts count as enabled; false comes only from an indexed entry whose enabled is
     * false.
     */
    public boolean isEnabled(int salt) {
        return getBySalt(salt)
            .map(settings -> settings.enabled)
            .orElse(true);
    }

    public Path getConfigPath() {
        return configPath;
    }
}
