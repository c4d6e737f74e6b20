/*
 * Checks that StructureConfigManager answers spacing, separation and enabled queries by salt,
 * falling back to the caller's values. It also checks that this manager and DebugConfigManager
 * seed missing files and survive broken ones, all in a temporary directory.
 */
package com.velrebex.runtime.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StructureConfigManagerTest {
    @TempDir
    Path configDir;

    @Test
    void answersBySaltWithFallbacksForDisabledAndUnknownStructures() throws Exception {
        Files.writeString(configDir.resolve("radzi_lone_villagers-structures.json"), """
                {"structures": {
                  "open": {"enabled": true, "spacing": 40, "separation": 12, "salt": 100},
                  "closed": {"enabled": false, "spacing": 50, "separation": 30, "salt": 200},
                  "unsalted": {"enabled": false, "spacing": 60, "separation": 40, "salt": 0}
                }}""");
        StructureConfigManager manager = new StructureConfigManager("radzi_lone_villagers", configDir);
        manager.loadOrCreateDefaults();

        // Salt 100 is enabled, so the file's 40 and 12 win over the fallbacks 32 and 8.
        assertEquals(40, manager.resolveSpacing(100, 32));
        assertEquals(12, manager.resolveSeparation(100, 8));
        // Salt 200 is disabled, so the fallbacks come back even though the file lists 50 and 30.
        assertEquals(32, manager.resolveSpacing(200, 32));
        assertEquals(8, manager.resolveSeparation(200, 8));
        // Salt 300 is in no entry, which also yields the fallback and counts as enabled.
        assertEquals(32, manager.resolveSpacing(300, 32));
        assertTrue(manager.isEnabled(100));
        assertFalse(manager.isEnabled(200));
        assertTrue(manager.isEnabled(300));
        // The disabled entry has salt 0, yet isEnabled(0) is expected true, so a salt of 0 is not
        // matched to that entry.
        assertTrue(manager.isEnabled(0));
    }

    @Test
    void missingFilesAreWrittenWithDefaults() throws Exception {
        StructureConfigManager structures = new StructureConfigManager("radzi_lone_villagers", configDir);
        structures.loadOrCreateDefaults();
        DebugConfigManager debug = new DebugConfigManager("radzi_lone_villagers", configDir);
        debug.loadOrCreateDefaults();

        assertTrue(Files.readString(structures.getConfigPath()).contains("\"structures\""));
        // Pretty printing puts a space after each colon, which this exact substring depends on.
        assertTrue(Files.readString(configDir.resolve("radzi_lone_villagers-debug.json")).contains("\"enabled\": false"));
        assertFalse(debug.getConfig().enabled);
        // With only the seeded defaults, salt 100 is expected enabled as well.
        assertTrue(structures.isEnabled(100));
    }

    @Test
    void handEditedFilesWithSyntaxErrorsFallBackToDefaults() throws Exception {
        // The missing comma here and the missing colon in the debug file make both reads fail, so
        // each manager keeps its built-in defaults.
        Files.writeString(configDir.resolve("radzi_lone_villagers-structures.json"), """
                {"structures": {"open": {"enabled": true, "spacing": 40 "salt": 100}}}""");
        Files.writeString(configDir.resolve("radzi_lone_villagers-debug.json"), "{\"enabled\" true}");
        StructureConfigManager structures = new StructureConfigManager("radzi_lone_villagers", configDir);
        structures.loadOrCreateDefaults();
        DebugConfigManager debug = new DebugConfigManager("radzi_lone_villagers", configDir);
        debug.loadOrCreateDefaults();

        assertEquals(32, structures.resolveSpacing(100, 32));
        assertFalse(debug.getConfig().enabled);
    }
}
