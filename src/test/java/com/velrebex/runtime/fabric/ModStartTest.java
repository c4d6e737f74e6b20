/*
 * Runs the mod's entrypoints from an empty config directory. It checks that the files are seeded,
 * that structure, placement-debug and NPC data are loaded, and that the startup output matches the
 * debug setting. It then restarts with an edited file and debug on.
 */
package com.velrebex.runtime.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrebex.runtime.fabric.villager.NpcTypeRegistry;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.launch.knot.Knot;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ModStartTest {
    private final Path configDir = FabricLoader.getInstance().getConfigDir();

    @AfterEach
    void restoreDefaults() throws Exception {
        // Deleting the files and starting again leaves seeded defaults for whatever test runs
        // next.
        GameFixture.deleteConfigDir();
        Knot.runEntrypoints();
    }

    @Test
    void firstStartSeedsAndLoadsEverythingAndAnEditedConfigIsKept() throws Exception {
        GameFixture.deleteConfigDir();
        String firstStart = GameFixture.capture(Knot::runEntrypoints);

        Path structures = configDir.resolve("radzi_lone_villagers-structures.json");
        assertTrue(Files.readString(structures).contains("\"salt\": 1837492651"));
        assertTrue(Files.readString(configDir.resolve("radzi_lone_villagers-debug.json")).contains("\"enabled\": false"));
        // The fallback of 1 is ignored because the seeded entry for this salt supplies 28.
        assertEquals(28, StructureConfigFabricMod.CONFIG.resolveSpacing(1837492651, 1));
        assertEquals("lv-7c1dba37", StructureConfigFabricMod.PLACEMENT_DEBUG.buildId);
        assertEquals("Tatar Trader", NpcTypeRegistry.get("tatar_trader").displayName);
        assertEquals("weaponsmith", NpcTypeRegistry.spawnEntryFor("shop_tatar_trader", "smith").orElseThrow().profession);
        assertFalse(ModDebug.isEnabled());
        assertTrue(firstStart.contains("Radzi Lone Villagers v0.1.0  build_id=lv-7c1dba37  (debug off"), firstStart);
        assertFalse(firstStart.contains("Registered lone villager NPC type"));

        // Only the spacing text is changed, so the rest of the seeded file stays valid JSON.
        Files.writeString(structures, Files.readString(structures).replace("\"spacing\": 28", "\"spacing\": 40"));
        String debugStart = GameFixture.capture(() -> GameFixture.restartMod(true));

        assertTrue(ModDebug.isEnabled());
        assertEquals(40, StructureConfigFabricMod.CONFIG.resolveSpacing(1837492651, 1));
        // The restart reads the edited file and does not overwrite it with defaults.
        assertTrue(Files.readString(structures).contains("\"spacing\": 40"));
        assertTrue(debugStart.contains("shop_tatar_trader: biomes=#minecraft:is_overworld"), debugStart);
        // The NPC registration line appears only in the debug start.
        assertTrue(debugStart.contains("Registered lone villager NPC type: tatar_trader (Tatar Trader)"), debugStart);
        assertNotNull(StructureConfigFabricMod.DEBUG_CONFIG.getConfig());
    }
}
