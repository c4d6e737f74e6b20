/*
 * Holds process-wide debug switches that init sets and other classes read statically. Debug is on
 * if either the build manifest or the runtime config enables it. The loot, benchmark and
 * per-structure flags also need debug on and a non-null build manifest. Before init runs, every
 * query returns false.
 */
package com.velrebex.runtime.fabric;

import com.velrebex.runtime.common.DebugConfigFile;
import com.velrebex.runtime.common.PlacementDebugManifest;

/**
 * Central debug flags for Fabric, from the build manifest and the runtime debug config.
 */
public final class ModDebug {

    private static boolean enabled;
    private static PlacementDebugManifest manifest;

    private ModDebug() {
    }

    public static void init(PlacementDebugManifest buildManifest, DebugConfigFile runtime) {
        manifest = buildManifest;
        // A null manifest or config counts as disabled.
        boolean buildEnabled = buildManifest != null && buildManifest.debugEnabled;
        boolean runtimeEnabled = runtime != null && runtime.enabled;
        enabled = buildEnabled || runtimeEnabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isLootLogging() {
        return enabled && manifest != null && manifest.lootLogging;
    }

    public static boolean isBenchmarking() {
        return enabled && manifest != null && manifest.benchmarkProgressEvery > 0;
    }

    public static boolean isPlacementLogging(String structureId) {
        if (!enabled || manifest == null || manifest.structures == null) {
            return false;
        }
        // A structure missing from the map gets no placement logging.
        PlacementDebugManifest.Entry entry = manifest.structures.get(structureId);
        return entry != null && entry.placementLogging;
    }
}
