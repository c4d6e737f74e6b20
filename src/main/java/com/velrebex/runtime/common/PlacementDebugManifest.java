/*
 * Holds build-time placement metadata that Gson reads from a JSON resource inside the JAR, and
 * prints it to standard output. load finds the resource through the anchor class and returns a
 * populated instance or null. logToConsole then prints either a one-line identity summary or a
 * full banner with one line per structure plus warnings. The two steps share no state beyond the
 * static Gson instance, so logToConsole must be called on a non-null result of load.
 */
package com.velrebex.runtime.common;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Build-time metadata from {@code data/{mod_id}/placement_debug.json} inside the mod JAR,
 * used for console logging.
 */
public final class PlacementDebugManifest {
    private static final Gson GSON = new Gson();

    @SerializedName("mod_id")
    public String modId;
    /** Human-readable mod name. */
    @SerializedName("mod_name")
    public String modName;
    @SerializedName("mod_version")
    public String modVersion;
    @SerializedName("build_id")
    public String buildId;
    @SerializedName("built_at")
    public String builtAt;
    @SerializedName("footprint_validator")
    public boolean footprintValidator;
    /** From debug.enabled in mod.yaml or config/{mod_id}-debug.json override. */
    @SerializedName("debug_enabled")
    public boolean debugEnabled;
    /**
     * Defaults to true when the key is absent, unlike the other booleans, which Gson leaves false.
     */
    @SerializedName("loot_logging")
    public boolean lootLogging = true;
    /** Benchmark progress interval in checks; 0 logs spawn/join only. */
    @SerializedName("benchmark_progress_every")
    public int benchmarkProgressEvery;
    /**
     * Null when the JSON has no structures key, in which case logToConsole prints only the header
     * block.
     */
    public Map<String, Entry> structures;

    /**
     * Per-structure settings; initialized fields keep their values when a key is absent from the
     * JSON, while uninitialized ints stay 0 and strings and arrays stay null.
     */
    public static final class Entry {
        public String biomes;
        @SerializedName("surface_y_yaml")
        public int surfaceYYaml;
        @SerializedName("beard_thin_y_boost")
        public int beardThinYBoost;
        @SerializedName("start_height_absolute")
        public int startHeightAbsolute;
        @SerializedName("datapack_spacing")
        public int datapackSpacing;
        @SerializedName("datapack_separation")
        public int datapackSeparation;
        @SerializedName("project_to_heightmap")
        public String projectToHeightmap;
        @SerializedName("terrain_adaptation")
        public String terrainAdaptation;
        @SerializedName("structure_step")
        public String structureStep;
        @SerializedName("nbt_min_y")
        public int nbtMinY;
        @SerializedName("footprint_size_x")
        public int footprintSizeX;
        @SerializedName("footprint_size_y")
        public int footprintSizeY;
        @SerializedName("footprint_size_z")
        public int footprintSizeZ;
        @SerializedName("max_footprint_slope")
        public int maxFootprintSlope;
        @SerializedName("allowed_footprint_height_range")
        public int allowedFootprintHeightRange = 2;
        @SerializedName("max_footprint_drop_below_floor")
        public int maxFootprintDropBelowFloor = 2;
        @SerializedName("min_footprint_support_depth")
        public int minFootprintSupportDepth = 3;
        @SerializedName("surface_validation_max_corner_delta")
        public int surfaceValidationMaxCornerDelta = 10;
        @SerializedName("surface_validation_max_avg_delta")
        public int surfaceValidationMaxAvgDelta = 3;
        @SerializedName("terrain_height_radius_check")
        public int terrainHeightRadiusCheck = 0;
        @SerializedName("allowed_terrain_height_range")
        public int allowedTerrainHeightRange = 3;
        @SerializedName("footprint_validation")
        public String footprintValidation;
        @SerializedName("reject_vegetation_in_footprint")
        public boolean rejectVegetationInFootprint = false;
        @SerializedName("vegetation_exclusion_on_accept")
        public boolean vegetationExclusionOnAccept = true;
        @SerializedName("vegetation_check_margin")
        public int vegetationCheckMargin = 3;
        @SerializedName("vegetation_check_clearance_above")
        public int vegetationCheckClearanceAbove = 8;
        @SerializedName("vegetation_max_canopy_gap")
        public int vegetationMaxCanopyGap = 1;
        @SerializedName("nbt_max_y")
        public int nbtMaxY;
        @SerializedName("tree_clearance_above")
        public int treeClearanceAbove;
        @SerializedName("placement_logging")
        public boolean placementLogging;
        /**
         * Nested int arrays read from JSON arrays of arrays; null when the key is absent.
         */
        @SerializedName("liquid_check_cells")
        public int[][] liquidCheckCells;
        @SerializedName("solid_floor_cells")
        public int[][] solidFloorCells;
        @SerializedName("solid_floor_bbox")
        public int[] solidFloorBbox;
        @SerializedName("solid_floor_sampling")
        public String solidFloorSampling = "fast";
        @SerializedName("liquid_check_sampling")
        public String liquidCheckSampling = "sparse";
        @SerializedName("nbt_grass_y")
        public int nbtGrassY;
        @SerializedName("suggested_surface_y")
        public int suggestedSurfaceY;
        /**
         * Primitive with no initializer, so an entry that omits this key reads as false and
         * logToConsole prints the mismatch warning for it.
         */
        @SerializedName("surface_y_matches_nbt")
        public boolean surfaceYMatchesNbt;
        public String note;
    }

    /**
     * Reads the manifest from the classpath and returns null instead of throwing. The leading
     * slash makes getResourceAsStream resolve from the classpath root rather than from the
     * anchor's package, so modId sample_lone_villagers gives
     * /data/sample_lone_villagers/placement_debug.json.
     */
    public static PlacementDebugManifest load(Class<?> anchor, String modId) {
        String path = "/data/" + modId + "/placement_debug.json";
        try (InputStream in = anchor.getResourceAsStream(path)) {
            if (in == null) {
                System.err.println("[" + modId + "] Missing placement_debug.json in mod JAR — rebuild with bun run install:fabric");
                return null;
            }
            // Explicit UTF-8 keeps decoding independent of the platform charset; Gson returns null
            // for an empty resource, so callers get null there too.
            return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), PlacementDebugManifest.class);
        } catch (Exception e) {
            System.err.println("[" + modId + "] Failed to read placement_debug.json: " + e.getMessage());
            return null;
        }
    }

    /**
     * Prints the manifest with two runtime flags from the caller: runtimeFootprintValidator
     * appears as the mixin status beside the build-time footprintValidator, and debugActive
     * chooses between the short summary and the full report.
     */
    public void logToConsole(boolean runtimeFootprintValidator, boolean debugActive) {
        // A null modId falls back to the literal id, and a null or whitespace-only name falls back
        // to that id; version and build id show ? when null.
        String id = modId != null ? modId : "sample_lone_villagers";
        String name = (modName != null && !modName.isBlank()) ? modName : id;
        // With debug off the method prints a single line and returns before any structure detail.
        if (!debugActive) {
            System.out.println("[" + id + "] " + name + " v" + (modVersion != null ? modVersion : "?")
                    + "  build_id=" + (buildId != null ? buildId : "?")
                    + "  (debug off — set mod.yaml debug.enabled or config/" + id + "-debug.json)");
            return;
        }
        System.out.println("========================================");
        // builtAt is concatenated without a fallback, so a missing value prints as null.
        System.out.println("[" + id + "] " + name + " v" + (modVersion != null ? modVersion : "?")
                + "  build_id=" + (buildId != null ? buildId : "?") + "  built_at=" + builtAt);
        System.out.println("[" + id + "] footprint_validator=" + (footprintValidator ? "ON (generator)" : "OFF")
                + "  mixin=" + (runtimeFootprintValidator ? "ACTIVE" : "INACTIVE")
                + "  debug_enabled=" + debugEnabled
                + "  loot_logging=" + lootLogging
                + "  benchmark_progress_every=" + benchmarkProgressEvery);
        // Zero or any negative interval selects the spawn/join-only message.
        if (benchmarkProgressEvery > 0) {
            System.out.println("[" + id + "] Benchmark: search latest.log for WORLDGEN BENCHMARK (spawn_prep_complete | first_player_join | progress | periodic)");
        } else {
            System.out.println("[" + id + "] Benchmark: spawn/join only (rebuild JAR if you expected progress every 250 checks)");
        }
        System.out.println("========================================");
        // Without structures, the per-structure lines and the closing footer are both skipped.
        if (structures == null) {
            return;
        }
        for (Map.Entry<String, Entry> e : structures.entrySet()) {
            Entry s = e.getValue();
            // Fields with no fallback, such as heightmap and terrain, print null when absent.
            // Example: surfaceYYaml 64, beardThinYBoost 2 and startHeightAbsolute 70 print
            // surface_y=64 + beard_boost=2 -> start_height.absolute=70; with a boost of 0 the
            // beard segment is left out.
            System.out.println("  " + e.getKey() + ": biomes=" + (s.biomes != null ? s.biomes : "?")
                    + " surface_y=" + s.surfaceYYaml
                    + (s.beardThinYBoost > 0 ? " + beard_boost=" + s.beardThinYBoost : "")
                    + " -> start_height.absolute=" + s.startHeightAbsolute
                    + " heightmap=" + s.projectToHeightmap
                    + " step=" + (s.structureStep != null ? s.structureStep : "?")
                    + " terrain=" + s.terrainAdaptation
                    + " footprint=" + s.footprintSizeX + "x" + s.footprintSizeY + "x" + s.footprintSizeZ
                    + " max_slope=" + s.maxFootprintSlope
                    + " footprint_validation=" + (s.footprintValidation != null ? s.footprintValidation : "fast")
                    + " placement_logging=" + s.placementLogging
                    + " datapack_spacing=" + s.datapackSpacing);
            // Tests only the stored boolean; nbtGrassY and suggestedSurfaceY are printed, not
            // compared.
            if (!s.surfaceYMatchesNbt) {
                System.out.println("    WARNING: surface_y does not match NBT (grass Y=" + s.nbtGrassY + ", suggested=" + s.suggestedSurfaceY + ")");
            }
            // Literal-first equals stays false, without throwing, when structureStep is null.
            if ("top_layer_modification".equals(s.structureStep)) {
                System.out.println("    WARNING: step=top_layer_modification places AFTER trees — use surface_structures");
            }
        }
        System.out.println("  JAR: data/" + id + "/placement_debug.json");
        System.out.println("  After YAML edits: bun run install:fabric — then explore NEW chunks.");
        System.out.println("========================================");
    }
}
