/*
 * Holds one debug settings object for a mod and keeps it in step with a pretty-printed JSON file
 * named after the mod id, for example radzi_lone_villagers-debug.json. loadOrCreateDefaults
 * replaces the in-memory defaults with the parsed file, or writes the defaults out through save
 * when no file exists yet. Read and write failures are only printed to standard error, so
 * getConfig never returns null.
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

public final class DebugConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final String modId;
    private final Path configPath;
    private DebugConfigFile config = new DebugConfigFile();

    public DebugConfigManager(String modId, Path configDir) {
        this.modId = modId;
        this.configPath = configDir.resolve(modId + "-debug.json");
    }

    public void loadOrCreateDefaults() {
        if (Files.exists(configPath)) {
            try (Reader reader = Files.newBufferedReader(configPath)) {
                DebugConfigFile loaded = GSON.fromJson(reader, DebugConfigFile.class);
                // A null parse result keeps the current object instead of storing null.
                if (loaded != null) {
                    config = loaded;
                }
            } catch (IOException | JsonParseException e) {
                System.err.println("[" + modId + "] Failed to read debug config, using defaults: " + e.getMessage());
            }
        } else {
            save();
        }
    }

    public void save() {
        try {
            Files.createDirectories(configPath.getParent());
            try (Writer writer = Files.newBufferedWriter(configPath)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException e) {
            System.err.println("[" + modId + "] Failed to save debug config: " + e.getMessage());
        }
    }

    public DebugConfigFile getConfig() {
        return config;
    }

    public Path getConfigPath() {
        return configPath;
    }
}
