/*
 * Checks how ModDebug.init combines the build's PlacementDebugManifest with the runtime
 * DebugConfigFile. Either source can turn debug on, and each logging flag needs debug on as well
 * as its own setting.
 */
package com.velrebex.runtime.fabric;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrebex.runtime.common.DebugConfigFile;
import com.velrebex.runtime.common.PlacementDebugManifest;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ModDebugTest {
    @AfterEach
    void restore() {
        // Re-initialises from the mod's own manifest and loaded config, so later tests see the
        // live settings again.
        ModDebug.init(StructureConfigFabricMod.PLACEMENT_DEBUG, StructureConfigFabricMod.DEBUG_CONFIG.getConfig());
    }

    @Test
    void debugIsOnFromEitherSourceAndGatesEveryLoggingFlag() {
        PlacementDebugManifest manifest = new PlacementDebugManifest();
        PlacementDebugManifest.Entry logged = new PlacementDebugManifest.Entry();
        logged.placementLogging = true;
        manifest.structures = Map.of("logged", logged, "quiet", new PlacementDebugManifest.Entry());
        manifest.benchmarkProgressEvery = 10;
        DebugConfigFile runtimeOn = new DebugConfigFile();
        runtimeOn.enabled = true;

        ModDebug.init(manifest, new DebugConfigFile());
        assertFalse(ModDebug.isEnabled());
        assertFalse(ModDebug.isLootLogging());
        assertFalse(ModDebug.isBenchmarking());
        // With both the runtime config and the manifest's debug off, every flag stays off, even
        // the entry with placementLogging set.
        assertFalse(ModDebug.isPlacementLogging("logged"));

        ModDebug.init(manifest, runtimeOn);
        assertTrue(ModDebug.isEnabled());
        assertTrue(ModDebug.isLootLogging());
        assertTrue(ModDebug.isBenchmarking());
        assertTrue(ModDebug.isPlacementLogging("logged"));
        assertFalse(ModDebug.isPlacementLogging("quiet"));
        // Placement logging is per structure: it is false for an entry without the flag and for a
        // name not in the map.
        assertFalse(ModDebug.isPlacementLogging("unknown"));

        manifest.debugEnabled = true;
        manifest.lootLogging = false;
        manifest.benchmarkProgressEvery = 0;
        // A null runtime config is accepted; the manifest alone enables debug here, while
        // lootLogging false and a progress interval of 0 switch those two off.
        ModDebug.init(manifest, null);
        assertTrue(ModDebug.isEnabled());
        assertFalse(ModDebug.isLootLogging());
        assertFalse(ModDebug.isBenchmarking());
    }
}
