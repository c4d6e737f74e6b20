/*
 * Decides whether a structure may be placed at an origin by checking the terrain under and around
 * its footprint, and gives a reason string whenever it rejects. isValidFootprint finds the mode
 * and the structure's manifest entry, then checks a result cache keyed by structure id and origin.
 * On a miss it runs validateFast or validateStrict, which call the stage checks in a fixed order
 * and stop at the first failure. Every height and block read goes through one GenColumnCache built
 * for the context and the entry's heightmap, and floor heights come from worldFloorYAt. Static
 * counters, per-structure stats and reject-reason tallies are filled only in debug mode and feed
 * the logging methods; resetSessionStats clears them together with the result cache.
 */
package com.velrebex.runtime.fabric;

import com.velrebex.runtime.common.PlacementDebugManifest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3481;
import net.minecraft.class_3486;
import net.minecraft.class_3785;
import net.minecraft.class_4966;
import net.minecraft.class_5321;
import net.minecraft.class_5434;
import net.minecraft.class_5539;
import net.minecraft.class_6880;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pre-accept footprint validation for structure placements.
 * <ul>
 *   <li><b>fast</b> — surface, pad, terrain radius, vegetation and sparse liquid checks</li>
 *   <li><b>strict</b> — the same checks plus slope and full-grid floor/liquid checks</li>
 *   <li><b>off</b> — skip all checks</li>
 * </ul>
 */
public final class FootprintPlacementValidator {
    private static final Logger LOGGER = LoggerFactory.getLogger("radzi_lone_villagers");
    /**
     * Cap on RESULT_CACHE entries. Once the map holds this many, new results are still computed
     * but no longer stored, and existing entries stay until resetSessionStats.
     */
    private static final int MAX_CACHE = 8192;
    /**
     * Maps cacheKey(structureId, origin) to the outcome: an empty Optional means accepted, and a
     * present value is the reject reason. One map serves every structure id.
     */
    private static final Map<Long, Optional<String>> RESULT_CACHE = new ConcurrentHashMap<>();

    /**
     * Sampling period for placement and session-stat logs. With 25, only outcome counts and check
     * counts of 25, 50, 75 and so on produce a line.
     */
    private static final int PLACEMENT_LOG_INTERVAL = 25;
    /**
     * Counts onAccepted and onRejected calls for ids with placement logging on. Its remainder
     * modulo PLACEMENT_LOG_INTERVAL decides which outcomes are logged.
     */
    private static long placementOutcomeCount;
    /**
     * Limits noteHookFired to a single log line per session; resetSessionStats sets it back to
     * false.
     */
    private static boolean hookLogged;
    /**
     * Session totals, changed only while ModDebug is enabled. totalChecks includes cache hits, so
     * totalChecks minus totalCacheHits is the number of full validations whose time is summed in
     * totalValidationNanos.
     */
    private static long totalChecks;
    private static long totalCacheHits;
    private static long totalValidationNanos;
    private static long totalRejects;
    private static long totalAccepts;
    /**
     * Per-structure counters, filled by recordStructureTiming and printed by
     * logPerStructureBreakdown.
     */
    private static final Map<String, StructureFootprintStats> PER_STRUCTURE = new ConcurrentHashMap<>();
    /**
     * Tally of each reject reason string. It is printed by logRejectReasonBreakdown, highest
     * counts first.
     */
    private static final Map<String, LongAdder> REJECT_REASON_COUNTS = new ConcurrentHashMap<>();
    /**
     * Largest Y span scanned per column in validateVegetationInFootprint. A taller span keeps only
     * its top 48 blocks.
     */
    private static final int MAX_VEGETATION_BLOCK_SCAN_HEIGHT = 48;

    private FootprintPlacementValidator() {}

    /**
     * Counters for one structure id, written only inside the synchronized recordStructureTiming.
     * liquidCells is the length of the entry's liquidCheckCells as last seen, not a running sum.
     */
    private static final class StructureFootprintStats {
        long checks;
        long nanos;
        long accepts;
        long rejects;
        int liquidCells;
    }

    /** Structure id from a pool holder in this mod's namespace. */
    public static Optional<String> resolveFromPoolEntry(class_6880<class_3785> pool) {
        // Empty when method_40230 gives no key or when the id's namespace is not
        // radzi_lone_villagers. Otherwise the result is the id's path with a trailing /start_pool
        // removed.
        return pool.method_40230()
                .map(class_5321::method_29177)
                .filter(id -> "radzi_lone_villagers".equals(id.method_12836()))
                .map(FootprintPlacementValidator::structureIdFromPoolPath);
    }

    /**
     * Applies the same namespace filter and path trimming as resolveFromPoolEntry, to the holder
     * returned by the structure's method_67691.
     */
    public static Optional<String> resolveFromStartPool(class_5434 structure) {
        return structure.method_67691().method_40230()
                .map(class_5321::method_29177)
                .filter(id -> "radzi_lone_villagers".equals(id.method_12836()))
                .map(FootprintPlacementValidator::structureIdFromPoolPath);
    }

    /** {@code shop_tatar_trader/start_pool} → {@code shop_tatar_trader} */
    private static String structureIdFromPoolPath(class_2960 poolId) {
        String path = poolId.method_12832();
        // Only a trailing /start_pool is removed, so a/b/start_pool gives a/b. Any other path
        // comes back unchanged.
        if (path.endsWith("/start_pool")) {
            return path.substring(0, path.length() - "/start_pool".length());
        }
        return path;
    }

    /**
     * Logs the active mode once per session and only when ModDebug is enabled. When the id has no
     * entry, placement_logging is reported as false.
     */
    public static void noteHookFired(String structureId, String mode) {
        if (!ModDebug.isEnabled()) {
            return;
        }
        if (hookLogged) {
            return;
        }
        hookLogged = true;
        PlacementDebugManifest.Entry entry = entry(structureId);
        LOGGER.info("[{}] Footprint validator mode={} for {} ({}) placement_logging={} log_every={}",
                "radzi_lone_villagers",
                mode,
                structureId,
                "lv-7c1dba37",
                entry != null && entry.placementLogging,
                PLACEMENT_LOG_INTERVAL);
    }

    /**
     * Returns the manifest's footprintValidation string as stored, without normalizing case. With
     * no entry or no value it returns fast.
     */
    public static String getMode(String structureId) {
        return modeFor(structureId);
    }

    /**
     * The comparison ignores case. Any value other than off, including unknown strings, means
     * validation runs.
     */
    public static boolean shouldValidate(String structureId) {
        return !"off".equalsIgnoreCase(modeFor(structureId));
    }

    /**
     * Returns true to accept. Mode off returns before any counting or caching. Otherwise a cached
     * outcome is used if present; if not, a full validation runs and its reason, null meaning
     * pass, is cached.
     */
    public static boolean isValidFootprint(class_3195.class_7149 context, class_2338 origin, String structureId) {
        String mode = modeFor(structureId);
        if ("off".equalsIgnoreCase(mode)) {
            return true;
        }

        // Debug is read once, so counters, timing and logs stay consistent within this call even
        // if the flag changes meanwhile.
        boolean debug = ModDebug.isEnabled();
        if (debug) {
            totalChecks++;
        }

        // The key mixes the origin's packed long with the id hash, so one origin checked for two
        // structures normally gets two separate entries.
        long cacheKey = cacheKey(structureId, origin);
        Optional<String> cached = RESULT_CACHE.get(cacheKey);
        // A hit returns the stored decision without reading terrain again. In debug it also sets
        // lastRejectReason from the stored reason, so onRejected reports it, and records the check
        // as a zero-time cache hit.
        if (cached != null) {
            if (debug) {
                totalCacheHits++;
                cached.ifPresent(reason -> lastRejectReason = reason);
                WorldgenBenchmark.recordFootprintCheck(0L, true, cached.isEmpty());
            }
            return cached.isEmpty();
        }

        // nanoTime is called only in debug; otherwise the start time stays 0 and is never read.
        long validationStart = debug ? System.nanoTime() : 0L;
        PlacementDebugManifest.Entry meta = entry(structureId);
        // Without an entry, or with non-positive sizes, the footprint defaults to 10 by 10.
        // maxSlope defaults to 2 only when there is no entry; a manifest value of zero or less is
        // passed on and switches validateSlope off.
        int sizeX = meta != null && meta.footprintSizeX > 0 ? meta.footprintSizeX : 10;
        int sizeZ = meta != null && meta.footprintSizeZ > 0 ? meta.footprintSizeZ : 10;
        int floorLocalY = floorLocalY(meta);
        int maxSlope = meta != null ? meta.maxFootprintSlope : 2;
        // All stages read through this one cache, built from the context and the heightmap chosen
        // by heightmapFor. Reading the same columns twice therefore goes to the cache rather than
        // back to the world.
        class_2902.class_2903 heightmap = heightmapFor(meta);
        GenColumnCache columns = GenColumnCache.forContext(context, heightmap);

        // Only strict, in any case, picks the strict path. Every other mode value, including
        // unknown strings, runs validateFast.
        String failReason = "strict".equalsIgnoreCase(mode)
                ? validateStrict(context, origin, sizeX, sizeZ, floorLocalY, maxSlope, columns, meta)
                : validateFast(context, origin, sizeX, sizeZ, floorLocalY, maxSlope, columns, meta);

        if (debug) {
            FootprintValidationTiming.record(FootprintValidationTiming.Stage.FULL_FOOTPRINT,
                    System.nanoTime() - validationStart);
        }

        boolean ok = failReason == null;

        if (debug) {
            if (!ok) {
                totalRejects++;
                lastRejectReason = failReason;
                REJECT_REASON_COUNTS.computeIfAbsent(failReason, k -> new LongAdder()).increment();
                // Detailed reject lines are logged only for the first five rejects of a session.
                if (totalRejects <= 5) {
                    LOGGER.info("[{}] Placement reject sample #{}: {} at {}, {}, {} reason={} ({})",
                            "radzi_lone_villagers",
                            totalRejects,
                            structureId,
                            origin.method_10263(),
                            origin.method_10264(),
                            origin.method_10260(),
                            failReason,
                            "lv-7c1dba37");
                }
            } else {
                totalAccepts++;
                // Accepts are sampled as the first 15 and then every hundredth (100, 200, 300 and
                // so on).
                if (totalAccepts <= 15 || totalAccepts % 100 == 0) {
                    LOGGER.info("[{}] Placement accept sample #{}: {} at {}, {}, {} ({})",
                            "radzi_lone_villagers",
                            totalAccepts,
                            structureId,
                            origin.method_10263(),
                            origin.method_10264(),
                            origin.method_10260(),
                            "lv-7c1dba37");
                }
            }
            // This second measurement also covers the reject and accept bookkeeping and logging
            // above, so it can exceed the FULL_FOOTPRINT stage time recorded earlier.
            long elapsed = System.nanoTime() - validationStart;
            recordStructureTiming(structureId, elapsed, ok, meta);
            totalValidationNanos += elapsed;
            WorldgenBenchmark.recordFootprintCheck(elapsed, false, ok);
        }

        // The size test is made before each insert. Once the cap is reached, this origin's outcome
        // is recomputed on every later call.
        if (RESULT_CACHE.size() < MAX_CACHE) {
            // ofNullable turns a null reason (pass) into an empty Optional, which matches the
            // cached.isEmpty() test in the hit branch.
            RESULT_CACHE.put(cacheKey, Optional.ofNullable(failReason));
        }
        return ok;
    }


    /**
     * Synchronized so that two threads never update the plain long fields of one
     * StructureFootprintStats at the same time. computeIfAbsent creates the stats object on the
     * first check of an id.
     */
    private static synchronized void recordStructureTiming(String structureId, long nanos, boolean accepted,
                                              PlacementDebugManifest.Entry meta) {
        StructureFootprintStats stats = PER_STRUCTURE.computeIfAbsent(structureId,
                k -> new StructureFootprintStats());
        stats.checks++;
        stats.nanos += nanos;
        if (accepted) {
            stats.accepts++;
        } else {
            stats.rejects++;
        }
        if (meta != null && meta.liquidCheckCells != null) {
            stats.liquidCells = meta.liquidCheckCells.length;
        }
    }

    /**
     * Sorts ids by average nanoseconds per check, slowest first; an id with zero checks averages
     * 0. GenColumnCache.logColumnReuse is called only when there are stats to print.
     */
    public static void logPerStructureBreakdown(Logger logger) {
        if (PER_STRUCTURE.isEmpty()) {
            return;
        }
        List<Map.Entry<String, StructureFootprintStats>> sorted = new ArrayList<>(
                PER_STRUCTURE.entrySet());
        sorted.sort(Comparator.<Map.Entry<String, StructureFootprintStats>>comparingLong(e ->
                e.getValue().checks > 0 ? e.getValue().nanos / e.getValue().checks : 0L).reversed());
        logger.info("[{}]   per_structure footprint (avg_us, checks, accepts, rejects, liquid_cells):",
                "radzi_lone_villagers");
        for (Map.Entry<String, StructureFootprintStats> e : sorted) {
            StructureFootprintStats s = e.getValue();
            // Example: 250000 ns over 100 checks gives 250000 / 1000.0 / 100 = 2.5, printed as
            // avg_us=2.5.
            double avgUs = s.checks > 0 ? s.nanos / 1000.0 / s.checks : 0.0;
            logger.info("[{}]     {}: avg_us={} checks={} accepts={} rejects={} liquid_cells={}",
                    "radzi_lone_villagers",
                    e.getKey(),
                    String.format("%.1f", avgUs),
                    s.checks,
                    s.accepts,
                    s.rejects,
                    s.liquidCells);
        }
        GenColumnCache.logColumnReuse(logger, "radzi_lone_villagers");
    }

    /**
     * Orders reasons by count, highest first, and logs at most eight of them.
     */
    public static void logRejectReasonBreakdown(Logger logger) {
        if (REJECT_REASON_COUNTS.isEmpty()) {
            return;
        }
        List<Map.Entry<String, LongAdder>> sorted = new ArrayList<>(REJECT_REASON_COUNTS.entrySet());
        sorted.sort((a, b) -> Long.compare(b.getValue().sum(), a.getValue().sum()));
        logger.info("[{}]   footprint_reject_reasons (top):", "radzi_lone_villagers");
        int shown = 0;
        for (Map.Entry<String, LongAdder> e : sorted) {
            // shown++ takes effect after the comparison, so passes with shown 0 through 7 print
            // and the ninth pass breaks.
            if (shown++ >= 8) {
                break;
            }
            logger.info("[{}]     {}={}", "radzi_lone_villagers", e.getKey(), e.getValue().sum());
        }
    }

    /**
     * Clears the result cache and vegetation exclusions along with the statistics, so placements
     * checked before a reset are validated again.
     */
    public static void resetSessionStats() {
        PER_STRUCTURE.clear();
        REJECT_REASON_COUNTS.clear();
        RESULT_CACHE.clear();
        StructureVegetationExclusion.clear();
        GenColumnCache.clearThread();
        FootprintValidationTiming.reset();
        totalChecks = 0L;
        totalCacheHits = 0L;
        totalValidationNanos = 0L;
        totalRejects = 0L;
        totalAccepts = 0L;
        placementOutcomeCount = 0L;
        hookLogged = false;
    }

    /**
     * Reason from the most recent debug-mode reject or debug-mode cached reject of any structure,
     * read by onRejected. It starts as ? before any reject.
     */
    private static String lastRejectReason = "?";

    private static String modeFor(String structureId) {
        PlacementDebugManifest.Entry entry = entry(structureId);
        if (entry != null && entry.footprintValidation != null) {
            return entry.footprintValidation;
        }
        return "fast";
    }

    /**
     * Local floor Y inside the template. nbtGrassY is used when it is zero or more, otherwise
     * surfaceYYaml; with no entry it is 0. Example: nbtGrassY -1 and surfaceYYaml 1 give 1.
     */
    private static int floorLocalY(PlacementDebugManifest.Entry entry) {
        if (entry == null) {
            return 0;
        }
        if (entry.nbtGrassY >= 0) {
            return entry.nbtGrassY;
        }
        return entry.surfaceYYaml;
    }

    /**
     * True with no entry, no terrainAdaptation, or none, beard_thin or beard_box in any case. Then
     * every column shares the origin's height as its anchor. Any other value anchors each column
     * to its own height.
     */
    private static boolean usesRigidVerticalPlacement(PlacementDebugManifest.Entry meta) {
        if (meta == null || meta.terrainAdaptation == null) {
            return true;
        }
        String terrain = meta.terrainAdaptation.toLowerCase();
        return "none".equals(terrain)
                || "beard_thin".equals(terrain)
                || "beard_box".equals(terrain);
    }

    /**
     * Floor Y above column (wx, wz) is the heightmap height at the anchor, plus
     * startHeightAbsolute, plus floorLocalY. Example: rigid placement with origin height 64, start
     * height 0 and floorLocalY 1 gives 65 for every column.
     */
    private static int worldFloorYAt(class_2338 origin, GenColumnCache columns, int wx, int wz,
                                     PlacementDebugManifest.Entry meta) {
        int floorLocal = floorLocalY(meta);
        int startHeight = meta != null ? meta.startHeightAbsolute : 0;
        int anchorX = usesRigidVerticalPlacement(meta) ? origin.method_10263() : wx;
        int anchorZ = usesRigidVerticalPlacement(meta) ? origin.method_10260() : wz;
        return columns.heightAt(anchorX, anchorZ) + startHeight + floorLocal;
    }

    private static int worldStructureTopAt(class_2338 origin, GenColumnCache columns, int wx, int wz,
                                           int structureTopLocal, PlacementDebugManifest.Entry meta) {
        // Moves from the floor up to the template's top by the local gap between them. Example:
        // floor 65, structureTopLocal 9 and floorLocalY 1 give 65 + 9 - 1 = 73.
        return worldFloorYAt(origin, columns, wx, wz, meta) + structureTopLocal - floorLocalY(meta);
    }

    /**
     * Uses the manifest's solidFloorCells when that list is non-empty. Otherwise it builds every
     * cell of the sizeX by sizeZ grid, with dx in the outer loop.
     */
    private static int[][] padSampleCells(PlacementDebugManifest.Entry meta, int sizeX, int sizeZ) {
        if (meta != null && meta.solidFloorCells != null && meta.solidFloorCells.length > 0) {
            return meta.solidFloorCells;
        }
        int[][] all = new int[sizeX * sizeZ][2];
        int i = 0;
        for (int dx = 0; dx < sizeX; dx++) {
            for (int dz = 0; dz < sizeZ; dz++) {
                all[i][0] = dx;
                all[i][1] = dz;
                i++;
            }
        }
        return all;
    }

    /**
     * Picks the box to sample in this order: solidFloorBbox, read as minDx, minDz, maxDx, maxDz;
     * then the bounding box of solidFloorCells; then the whole footprint. The result can hold up
     * to nine points.
     */
    private static int[][] fivePointSamples(int sizeX, int sizeZ, PlacementDebugManifest.Entry meta) {
        if (meta != null && meta.solidFloorBbox != null && meta.solidFloorBbox.length >= 4) {
            return bboxFastSamples(meta.solidFloorBbox[0], meta.solidFloorBbox[1],
                    meta.solidFloorBbox[2], meta.solidFloorBbox[3]);
        }
        if (meta != null && meta.solidFloorCells != null && meta.solidFloorCells.length > 0) {
            int minDx = Integer.MAX_VALUE;
            int maxDx = Integer.MIN_VALUE;
            int minDz = Integer.MAX_VALUE;
            int maxDz = Integer.MIN_VALUE;
            for (int[] cell : meta.solidFloorCells) {
                minDx = Math.min(minDx, cell[0]);
                maxDx = Math.max(maxDx, cell[0]);
                minDz = Math.min(minDz, cell[1]);
                maxDz = Math.max(maxDz, cell[1]);
            }
            return bboxFastSamples(minDx, minDz, maxDx, maxDz);
        }
        return bboxFastSamples(0, 0, sizeX - 1, sizeZ - 1);
    }

    /**
     * Returns the corners, centre and edge midpoints of the box, in candidate order with
     * duplicates dropped. Example: box 0..9 by 0..9 gives nine distinct points; box 3..3 by 5..5
     * collapses to the single point {3, 5}.
     */
    private static int[][] bboxFastSamples(int minDx, int minDz, int maxDx, int maxDz) {
        // Integer division, so the span 0..9 gives the midpoint 4 rather than 4.5.
        int midX = (minDx + maxDx) / 2;
        int midZ = (minDz + maxDz) / 2;
        int[][] candidates = {
                {minDx, minDz}, {maxDx, minDz}, {minDx, maxDz}, {maxDx, maxDz},
                {midX, midZ}, {midX, minDz}, {midX, maxDz}, {minDx, midZ}, {maxDx, midZ}
        };
        List<int[]> out = new ArrayList<>(candidates.length);
        Set<Long> seen = new HashSet<>(candidates.length);
        for (int[] sample : candidates) {
            long key = packLocalXz(sample[0], sample[1]);
            if (seen.add(key)) {
                out.add(sample);
            }
        }
        return out.toArray(new int[0][]);
    }

    /**
     * Liquid checks run unless liquidCheckSampling is off, in any case. A missing or blank value
     * means the checks run.
     */
    private static boolean liquidChecksEnabled(PlacementDebugManifest.Entry meta) {
        if (meta != null && meta.liquidCheckSampling != null && !meta.liquidCheckSampling.isBlank()) {
            return !"off".equalsIgnoreCase(meta.liquidCheckSampling);
        }
        return true;
    }

    /** The four footprint corners as local XZ offsets. */
    private static int[][] cornerPadSamples(int sizeX, int sizeZ) {
        // With a size of 1 on either axis, corners repeat; the same column is then just read
        // twice.
        return new int[][] {
                {0, 0},
                {sizeX - 1, 0},
                {0, sizeZ - 1},
                {sizeX - 1, sizeZ - 1}
        };
    }

    private static long cacheKey(String structureId, class_2338 origin) {
        long h = structureId.hashCode();
        // XORs the origin's packed long with the id hash scaled by a fixed 64-bit constant, which
        // spreads the 32-bit hash over the high bits as well.
        return origin.method_10063() ^ (h * 0x9E3779B97F4A7C15L);
    }

    /**
     * Returns null only when every stage passes. Each timed stage records its time whether it
     * passes or fails, so a failing stage still appears in FootprintValidationTiming.
     */
    private static String validateFast(class_3195.class_7149 context, class_2338 origin, int sizeX, int sizeZ,
                                       int floorLocalY, int maxSlope, GenColumnCache columns,
                                       PlacementDebugManifest.Entry meta) {
        // Cheaper checks run first; the first failure reason is returned.
        long t0 = System.nanoTime();
        String surfaceFail = validateFivePointSurface(context, origin, sizeX, sizeZ, columns, meta);
        FootprintValidationTiming.record(FootprintValidationTiming.Stage.FIVE_POINT_SURFACE,
                System.nanoTime() - t0);
        if (surfaceFail != null) {
            return surfaceFail;
        }
        t0 = System.nanoTime();
        // Runs the drop and range tests on the four corners before validateFootprintPadHeights
        // repeats them on every pad cell. A failing corner therefore rejects after four height
        // reads instead of sizeX times sizeZ.
        String cornerPadFail = validateCornerPadPre(origin, sizeX, sizeZ, columns, meta);
        FootprintValidationTiming.record(FootprintValidationTiming.Stage.CORNER_PAD_PRE,
                System.nanoTime() - t0);
        if (cornerPadFail != null) {
            return cornerPadFail;
        }
        // Not timed here, because validateFootprintPadHeights records its own pad-height and
        // support stages.
        String padFail = validateFootprintPadHeights(
                context, origin, sizeX, sizeZ, floorLocalY, columns, meta);
        if (padFail != null) {
            return padFail;
        }
        t0 = System.nanoTime();
        String terrainFail = validateTerrainHeightRadius(context, origin, columns, meta);
        FootprintValidationTiming.record(FootprintValidationTiming.Stage.TERRAIN_RADIUS,
                System.nanoTime() - t0);
        if (terrainFail != null) {
            return terrainFail;
        }
        t0 = System.nanoTime();
        String vegetationFail = validateVegetationInFootprint(context, origin, meta, columns);
        FootprintValidationTiming.record(FootprintValidationTiming.Stage.VEGETATION,
                System.nanoTime() - t0);
        if (vegetationFail != null) {
            return vegetationFail;
        }
        // Sparse liquid is the last stage and records its own stage timings.
        return validateSparseLiquid(context, origin, sizeX, sizeZ, floorLocalY, meta, columns);
    }

    /**
     * Runs the same first five stages as validateFast, then a slope test over every cell. If
     * liquid checks are on, it then runs a per-column floor test, the floor grid and the shell
     * ring. The full-grid list all is built once and shared by the slope loop and the floor-column
     * loop.
     */
    private static String validateStrict(class_3195.class_7149 context, class_2338 origin, int sizeX, int sizeZ,
                                         int floorLocalY, int maxSlope, GenColumnCache columns,
                                         PlacementDebugManifest.Entry meta) {
        int[][] all = new int[sizeX * sizeZ][2];
        int i = 0;
        for (int dx = 0; dx < sizeX; dx++) {
            for (int dz = 0; dz < sizeZ; dz++) {
                all[i][0] = dx;
                all[i][1] = dz;
                i++;
            }
        }
        long t0 = System.nanoTime();
        String surfaceFail = validateFivePointSurface(context, origin, sizeX, sizeZ, columns, meta);
        FootprintValidationTiming.record(FootprintValidationTiming.Stage.FIVE_POINT_SURFACE,
                System.nanoTime() - t0);
        if (surfaceFail != null) {
            return surfaceFail;
        }
        t0 = System.nanoTime();
        String cornerPadFail = validateCornerPadPre(origin, sizeX, sizeZ, columns, meta);
        FootprintValidationTiming.record(FootprintValidationTiming.Stage.CORNER_PAD_PRE,
                System.nanoTime() - t0);
        if (cornerPadFail != null) {
            return cornerPadFail;
        }
        String padFail = validateFootprintPadHeights(
                context, origin, sizeX, sizeZ, floorLocalY, columns, meta);
        if (padFail != null) {
            return padFail;
        }
        t0 = System.nanoTime();
        String terrainFail = validateTerrainHeightRadius(context, origin, columns, meta);
        FootprintValidationTiming.record(FootprintValidationTiming.Stage.TERRAIN_RADIUS,
                System.nanoTime() - t0);
        if (terrainFail != null) {
            return terrainFail;
        }
        t0 = System.nanoTime();
        String vegetationFail = validateVegetationInFootprint(context, origin, meta, columns);
        FootprintValidationTiming.record(FootprintValidationTiming.Stage.VEGETATION,
                System.nanoTime() - t0);
        if (vegetationFail != null) {
            return vegetationFail;
        }
        t0 = System.nanoTime();
        String slopeFail = validateSlope(context, origin, maxSlope, all, columns, meta);
        FootprintValidationTiming.record(FootprintValidationTiming.Stage.SLOPE,
                System.nanoTime() - t0);
        if (slopeFail != null) {
            return slopeFail;
        }

        // With liquid checks off, strict mode accepts as soon as the slope test passes.
        if (liquidChecksEnabled(meta)) {
            t0 = System.nanoTime();
            // These per-cell failures are timed under the SPARSE_LIQUID stage even though every
            // cell is checked.
            for (int[] sample : all) {
                String liquidFail = validateFloorColumn(context, origin, sample[0], sample[1],
                        columns, meta);
                if (liquidFail != null) {
                    FootprintValidationTiming.record(FootprintValidationTiming.Stage.SPARSE_LIQUID,
                            System.nanoTime() - t0);
                    return liquidFail;
                }
            }
            FootprintValidationTiming.record(FootprintValidationTiming.Stage.SPARSE_LIQUID,
                    System.nanoTime() - t0);
            t0 = System.nanoTime();
            String floorFail = validateFloorGridLiquid(context, origin, sizeX, sizeZ, floorLocalY, columns, meta);
            FootprintValidationTiming.record(FootprintValidationTiming.Stage.FLOOR_GRID,
                    System.nanoTime() - t0);
            if (floorFail != null) {
                return floorFail;
            }
            t0 = System.nanoTime();
            String shellFail =
                    validateShellLiquid(context, origin, sizeX, sizeZ, floorLocalY, columns, meta, true);
            FootprintValidationTiming.record(FootprintValidationTiming.Stage.SHELL_LIQUID,
                    System.nanoTime() - t0);
            return shellFail;
        }
        return null;
    }

    /** Cheap corner pad check (drop below floor and height range) before the full pad checks. */
    private static String validateCornerPadPre(class_2338 origin, int sizeX, int sizeZ,
                                                GenColumnCache columns, PlacementDebugManifest.Entry meta) {
        // The defaults of 2 apply only when there is no entry. A manifest value of zero or less
        // turns off the matching test, and with both off the method returns at once.
        int maxDrop = meta != null ? meta.maxFootprintDropBelowFloor : 2;
        int allowedRange = meta != null ? meta.allowedFootprintHeightRange : 2;
        if (maxDrop <= 0 && allowedRange <= 0) {
            return null;
        }
        // The floor height is taken at the origin column. For non-rigid adaptation, the corners
        // are therefore compared with the origin's floor rather than their own.
        int floorWorldY = worldFloorYAt(origin, columns, origin.method_10263(), origin.method_10260(), meta);
        int minGround = Integer.MAX_VALUE;
        int maxGround = Integer.MIN_VALUE;
        for (int[] sample : cornerPadSamples(sizeX, sizeZ)) {
            int wx = origin.method_10263() + sample[0];
            int wz = origin.method_10260() + sample[1];
            int groundY = columns.heightAt(wx, wz);
            minGround = Math.min(minGround, groundY);
            maxGround = Math.max(maxGround, groundY);
            // Example: floor 65, corner ground 62 and maxDrop 2 give a drop of 3 > 2, so
            // footprint_drop is returned. The drop test stops at the first bad corner, while the
            // range test waits for all four.
            if (maxDrop > 0 && floorWorldY - groundY > maxDrop) {
                return "footprint_drop";
            }
        }
        // Example: corner heights 62, 63, 64 and 65 with a range of 2 spread by 3, which gives
        // footprint_uneven.
        if (allowedRange > 0 && maxGround - minGround > allowedRange) {
            return "footprint_uneven";
        }
        return null;
    }

    /** Pad cell heights (drop and range) and minimum solid support depth below the floor. */
    private static String validateFootprintPadHeights(class_3195.class_7149 context, class_2338 origin, int sizeX,
                                                      int sizeZ, int floorLocalY, GenColumnCache columns,
                                                      PlacementDebugManifest.Entry meta) {
        // Defaults without an entry are range 2, drop 2 and support depth 3. A non-positive
        // manifest value turns off the matching test, and with all three off nothing is checked.
        int allowedRange = meta != null ? meta.allowedFootprintHeightRange : 2;
        int maxDrop = meta != null ? meta.maxFootprintDropBelowFloor : 2;
        int minSupportDepth = meta != null ? meta.minFootprintSupportDepth : 3;
        if (allowedRange <= 0 && maxDrop <= 0 && minSupportDepth <= 0) {
            return null;
        }
        int[][] samples = padSampleCells(meta, sizeX, sizeZ);
        class_5539 world = context.comp_569();
        int bottomY = world.method_31607();
        int floorWorldY = worldFloorYAt(origin, columns, origin.method_10263(), origin.method_10260(), meta);

        int minGround = Integer.MAX_VALUE;
        int maxGround = Integer.MIN_VALUE;
        long t0 = System.nanoTime();
        // The first pass applies the same drop and range rules as validateCornerPadPre, but to
        // every pad sample.
        for (int[] sample : samples) {
            int wx = origin.method_10263() + sample[0];
            int wz = origin.method_10260() + sample[1];
            int groundY = columns.heightAt(wx, wz);
            minGround = Math.min(minGround, groundY);
            maxGround = Math.max(maxGround, groundY);
            if (maxDrop > 0 && floorWorldY - groundY > maxDrop) {
                FootprintValidationTiming.record(FootprintValidationTiming.Stage.FOOTPRINT_PAD_HEIGHTS,
                        System.nanoTime() - t0);
                return "footprint_drop";
            }
        }
        if (allowedRange > 0 && maxGround - minGround > allowedRange) {
            FootprintValidationTiming.record(FootprintValidationTiming.Stage.FOOTPRINT_PAD_HEIGHTS,
                    System.nanoTime() - t0);
            return "footprint_uneven";
        }
        FootprintValidationTiming.record(FootprintValidationTiming.Stage.FOOTPRINT_PAD_HEIGHTS,
                System.nanoTime() - t0);
        if (minSupportDepth <= 0) {
            return null;
        }
        t0 = System.nanoTime();
        // Support runs from one block below the floor down through minSupportDepth blocks, clamped
        // at the world bottom. Example: floor 65, depth 3 and bottom -64 check Y 64, 63 and 62.
        int supportBottom = Math.max(bottomY, floorWorldY - minSupportDepth);
        for (int[] sample : samples) {
            int wx = origin.method_10263() + sample[0];
            int wz = origin.method_10260() + sample[1];
            for (int y = floorWorldY - 1; y >= supportBottom; y--) {
                class_2680 below = columns.terrainBlockState(wx, y, wz);
                // A block counts as support if its terrain state passes method_51367, or if a live
                // state is present and passes it. The first block that fails both rejects the
                // whole footprint.
                if (below.method_51367()) {
                    continue;
                }
                Optional<class_2680> live = columns.liveBlockStateIfPresent(wx, y, wz);
                if (live.isPresent() && live.get().method_51367()) {
                    continue;
                }
                FootprintValidationTiming.record(FootprintValidationTiming.Stage.FOOTPRINT_PAD_SUPPORT,
                        System.nanoTime() - t0);
                return "footprint_no_support";
            }
        }
        FootprintValidationTiming.record(FootprintValidationTiming.Stage.FOOTPRINT_PAD_SUPPORT,
                System.nanoTime() - t0);
        return null;
    }

    private static String validateVegetationInFootprint(class_3195.class_7149 context, class_2338 origin,
                                                        PlacementDebugManifest.Entry meta,
                                                        GenColumnCache columns) {
        // Without an entry the check runs with defaults; with an entry it runs only when
        // rejectVegetationInFootprint is set.
        if (meta != null && !meta.rejectVegetationInFootprint) {
            return null;
        }
        int sizeX = meta != null && meta.footprintSizeX > 0 ? meta.footprintSizeX : 10;
        int sizeZ = meta != null && meta.footprintSizeZ > 0 ? meta.footprintSizeZ : 10;
        int sizeY = meta != null && meta.footprintSizeY > 0 ? meta.footprintSizeY : 10;
        // No-entry defaults are margin 3, canopy gap 1 and clearance 8. Negative manifest values
        // are clamped to 0.
        int margin = meta != null ? Math.max(0, meta.vegetationCheckMargin) : 3;
        int maxCanopyGap = meta != null ? Math.max(0, meta.vegetationMaxCanopyGap) : 1;
        int clearanceAbove = meta != null ? Math.max(0, meta.vegetationCheckClearanceAbove) : 8;
        // The top local Y starts at sizeY - 1 and is raised to nbtMaxY when the manifest gives an
        // nbt range with max at or above min.
        int structureTopLocal = sizeY - 1;
        if (meta != null && meta.nbtMaxY >= meta.nbtMinY) {
            structureTopLocal = Math.max(structureTopLocal, meta.nbtMaxY);
        }
        class_5539 world = context.comp_569();
        int bottomY = world.method_31607();
        int topY = world.method_31600();
        Set<Long> seen = new HashSet<>(sizeX * sizeZ);
        // Covers the footprint widened by margin on every side. Example: a 10 by 10 footprint with
        // margin 3 gives 16 by 16 = 256 columns.
        for (int dx = -margin; dx < sizeX + margin; dx++) {
            for (int dz = -margin; dz < sizeZ + margin; dz++) {
                // packLocalXz keeps negative margin offsets distinct, because Z is masked to 32
                // bits before it is combined with X.
                long key = packLocalXz(dx, dz);
                if (!seen.add(key)) {
                    continue;
                }
                int wx = origin.method_10263() + dx;
                int wz = origin.method_10260() + dz;
                int floorWorldY = worldFloorYAt(origin, columns, wx, wz, meta);
                int structureTopWorld = worldStructureTopAt(origin, columns, wx, wz, structureTopLocal, meta);
                // Both the field_13197 heightmap and the context heightmap are compared with the
                // structure top plus the allowed canopy gap.
                int topBlocking = columns.heightAt(wx, wz, class_2902.class_2903.field_13197);
                int topPlacement = columns.heightAt(wx, wz);
                // Example: with structure top 73 and gap 1, a column whose height is above 74 on
                // either map rejects as vegetation_canopy before any block is scanned.
                if (topBlocking > structureTopWorld + maxCanopyGap
                        || topPlacement > structureTopWorld + maxCanopyGap) {
                    return "vegetation_canopy";
                }
                // Scan from just below the floor up to the higher of structure top + clearance and the
                // column tops, keeping at most the top MAX_VEGETATION_BLOCK_SCAN_HEIGHT blocks.
                int scanBottom = Math.max(bottomY, floorWorldY - 2);
                // The scan ends at the higher of top plus clearance and the column heights, but
                // never above the world top.
                int scanTop = Math.min(topY, Math.max(structureTopWorld + clearanceAbove,
                        Math.max(topBlocking, topPlacement)));
                // Example: scanBottom 63 and scanTop 130 span 67 > 48, so scanBottom is raised to
                // 82.
                if (scanTop - scanBottom > MAX_VEGETATION_BLOCK_SCAN_HEIGHT) {
                    scanBottom = Math.max(scanBottom, scanTop - MAX_VEGETATION_BLOCK_SCAN_HEIGHT);
                }
                // Both ends are inclusive; the first log or leaves hit in any column rejects.
                for (int wy = scanBottom; wy <= scanTop; wy++) {
                    String hit = vegetationHitAt(columns, wx, wy, wz);
                    if (hit != null) {
                        return hit;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The chunk-side state is checked first when present. The terrain state is always checked
     * afterwards unless the chunk state already gave a hit.
     */
    private static String vegetationHitAt(GenColumnCache columns, int wx, int wy, int wz) {
        Optional<class_2680> chunk = columns.chunkBlockStateForVegetation(wx, wy, wz);
        if (chunk.isPresent()) {
            String hit = vegetationReason(chunk.get());
            if (hit != null) {
                return hit;
            }
        }
        return vegetationReason(columns.terrainBlockState(wx, wy, wz));
    }

    /**
     * Empty (method_26215) states never count. Tag field_15475 maps to vegetation_log and tag
     * field_15503 to vegetation_leaves; any other state is ignored.
     */
    private static String vegetationReason(class_2680 state) {
        if (state.method_26215()) {
            return null;
        }
        if (state.method_26164(class_3481.field_15475)) {
            return "vegetation_log";
        }
        if (state.method_26164(class_3481.field_15503)) {
            return "vegetation_leaves";
        }
        return null;
    }

    /**
     * Always checks the five-point samples first. Without liquidCheckCells it falls back to the
     * shell ring; with them it checks each listed cell once and skips duplicates and cells already
     * covered by the five-point samples.
     */
    private static String validateSparseLiquid(class_3195.class_7149 context, class_2338 origin, int sizeX, int sizeZ,
                                               int floorLocalY, PlacementDebugManifest.Entry meta,
                                               GenColumnCache columns) {
        if (!liquidChecksEnabled(meta)) {
            return null;
        }
        class_5539 world = context.comp_569();
        int bottomY = world.method_31607();
        int topY = world.method_31600();
        long t0 = System.nanoTime();
        String cornerFail = validateFivePointLiquid(origin, sizeX, sizeZ, meta, bottomY, topY, columns);
        FootprintValidationTiming.record(FootprintValidationTiming.Stage.FIVE_POINT_LIQUID,
                System.nanoTime() - t0);
        if (cornerFail != null) {
            return cornerFail;
        }
        int[][] cells = meta != null && meta.liquidCheckCells != null && meta.liquidCheckCells.length > 0
                ? meta.liquidCheckCells : null;
        if (cells == null) {
            t0 = System.nanoTime();
            String shellFail =
                    validateShellLiquid(context, origin, sizeX, sizeZ, floorLocalY, columns, meta, true);
            FootprintValidationTiming.record(FootprintValidationTiming.Stage.SHELL_LIQUID,
                    System.nanoTime() - t0);
            return shellFail;
        }
        t0 = System.nanoTime();
        // Built from the same fivePointSamples call as validateFivePointLiquid, so the skip set
        // matches exactly the cells already checked.
        Set<Long> cornerKeys = fivePointRelativeKeys(sizeX, sizeZ, meta);
        Set<Long> seen = new HashSet<>(cells.length);
        for (int[] cell : cells) {
            long key = packLocalXz(cell[0], cell[1]);
            if (!seen.add(key)) {
                continue;
            }
            if (cornerKeys.contains(key)) {
                continue;
            }
            int wx = origin.method_10263() + cell[0];
            int wz = origin.method_10260() + cell[1];
            // The floor is computed per cell, so non-rigid adaptation follows each column's own
            // height.
            int floorWorldY = worldFloorYAt(origin, columns, wx, wz, meta);
            int floorBelow = floorWorldY - 1;
            class_4966 column = columns.column(wx, wz);
            String fail = validateLiquidColumn(column, columns, wx, wz, floorWorldY, floorBelow, bottomY, topY);
            if (fail != null) {
                FootprintValidationTiming.record(FootprintValidationTiming.Stage.SPARSE_LIQUID,
                        System.nanoTime() - t0);
                return fail;
            }
        }
        FootprintValidationTiming.record(FootprintValidationTiming.Stage.SPARSE_LIQUID,
                System.nanoTime() - t0);
        return null;
    }

    private static String validateFivePointLiquid(class_2338 origin, int sizeX, int sizeZ,
                                                  PlacementDebugManifest.Entry meta, int bottomY, int topY,
                                                  GenColumnCache columns) {
        // Applies the one-column liquid rules to each five-point sample, using that column's own
        // floor height.
        for (int[] sample : fivePointSamples(sizeX, sizeZ, meta)) {
            int wx = origin.method_10263() + sample[0];
            int wz = origin.method_10260() + sample[1];
            int floorWorldY = worldFloorYAt(origin, columns, wx, wz, meta);
            int floorBelow = floorWorldY - 1;
            class_4966 column = columns.column(wx, wz);
            String fail = validateLiquidColumn(column, columns, wx, wz, floorWorldY, floorBelow, bottomY, topY);
            if (fail != null) {
                return fail;
            }
        }
        return null;
    }

    private static Set<Long> fivePointRelativeKeys(int sizeX, int sizeZ, PlacementDebugManifest.Entry meta) {
        Set<Long> keys = new HashSet<>(5);
        for (int[] sample : fivePointSamples(sizeX, sizeZ, meta)) {
            keys.add(packLocalXz(sample[0], sample[1]));
        }
        return keys;
    }

    /**
     * X goes in the high 32 bits and Z, masked, in the low 32 bits, so a negative Z cannot
     * sign-extend over X. Example: (1, -1) packs to 0x00000001FFFFFFFF.
     */
    private static long packLocalXz(int localX, int localZ) {
        return ((long) localX << 32) | (localZ & 0xFFFFFFFFL);
    }

    /** One-column liquid rule set, shared by the five-point and sparse-cell paths. */
    private static String validateLiquidColumn(class_4966 column, GenColumnCache columns,
                                                int wx, int wz, int floorWorldY, int floorBelow,
                                                int bottomY, int topY) {
        // Rules apply in order: liquid just under the floor, liquid at the floor, then liquid at
        // the heightmap surface when shouldCheckSurfaceLiquid finds the floor not backed. The
        // first hit decides the reason.
        if (floorBelow >= bottomY && isLiquid(column.method_32892(floorBelow))) {
            return "liquid_below_floor";
        }
        class_2680 floorState = null;
        // A floor outside the world height range is not read. That leaves floorState null, which
        // forces the surface check.
        boolean floorInRange = floorWorldY >= bottomY && floorWorldY <= topY;
        if (floorInRange) {
            floorState = column.method_32892(floorWorldY);
            if (isLiquid(floorState)) {
                return "liquid_in_footprint";
            }
        }
        if (shouldCheckSurfaceLiquid(floorState, floorInRange, column, floorBelow, bottomY)) {
            int surfaceY = columns.heightAt(wx, wz);
            if (surfaceY >= bottomY && surfaceY <= topY && isLiquid(column.method_32892(surfaceY))) {
                return "liquid_surface";
            }
        }
        return null;
    }

    /**
     * The surface is checked unless all of these hold: the floor is in range and passes
     * method_51367, the block below is in range, and that block is not liquid and also passes
     * method_51367.
     */
    private static boolean shouldCheckSurfaceLiquid(class_2680 floorState, boolean floorInRange,
                                                    class_4966 column, int floorBelow, int bottomY) {
        if (!floorInRange || floorState == null) {
            return true;
        }
        if (!floorState.method_51367()) {
            return true;
        }
        if (floorBelow < bottomY) {
            return true;
        }
        class_2680 below = column.method_32892(floorBelow);
        return isLiquid(below) || !below.method_51367();
    }

    /**
     * For every footprint cell, liquid at floor - 1, the floor or floor + 1 gives
     * liquid_in_footprint. Liquid at the heightmap surface gives liquid_surface. Y values outside
     * the world are skipped.
     */
    private static String validateFloorGridLiquid(class_3195.class_7149 context, class_2338 origin, int sizeX,
                                                  int sizeZ, int floorLocalY, GenColumnCache columns,
                                                  PlacementDebugManifest.Entry meta) {
        class_5539 world = context.comp_569();
        int bottomY = world.method_31607();
        int topY = world.method_31600();
        for (int dx = 0; dx < sizeX; dx++) {
            for (int dz = 0; dz < sizeZ; dz++) {
                int wx = origin.method_10263() + dx;
                int wz = origin.method_10260() + dz;
                int floorWorldY = worldFloorYAt(origin, columns, wx, wz, meta);
                int[] ys = {floorWorldY - 1, floorWorldY, floorWorldY + 1};
                class_4966 column = columns.column(wx, wz);
                for (int y : ys) {
                    if (y < bottomY || y > topY) {
                        continue;
                    }
                    if (isLiquid(column.method_32892(y))) {
                        return "liquid_in_footprint";
                    }
                }
                int surfaceY = columns.heightAt(wx, wz);
                if (surfaceY >= bottomY && surfaceY <= topY && isLiquid(column.method_32892(surfaceY))) {
                    return "liquid_surface";
                }
            }
        }
        return null;
    }

    private static String validateShellLiquid(class_3195.class_7149 context, class_2338 origin, int sizeX, int sizeZ,
                                              int floorLocalY, GenColumnCache columns,
                                              PlacementDebugManifest.Entry meta, boolean includeInnerEdge) {
        // Ring one block outside the footprint, plus the footprint's own edge when includeInnerEdge is set.
        for (int dx = -1; dx <= sizeX; dx++) {
            for (int dz = -1; dz <= sizeZ; dz++) {
                boolean outer = dx < 0 || dz < 0 || dx >= sizeX || dz >= sizeZ;
                boolean innerEdge = includeInnerEdge && dx >= 0 && dz >= 0 && dx < sizeX && dz < sizeZ
                        && (dx == 0 || dz == 0 || dx == sizeX - 1 || dz == sizeZ - 1);
                if (!outer && !innerEdge) {
                    continue;
                }
                int wx = origin.method_10263() + dx;
                int wz = origin.method_10260() + dz;
                int floorWorldY = worldFloorYAt(origin, columns, wx, wz, meta);
                // Each column checks three layers around its own floor height. Any liquid among
                // them returns liquid_adjacent.
                int[] ys = {floorWorldY - 1, floorWorldY, floorWorldY + 1};
                class_4966 column = columns.column(wx, wz);
                class_5539 world = context.comp_569();
                for (int y : ys) {
                    if (y < world.method_31607() || y > world.method_31600()) {
                        continue;
                    }
                    if (isLiquid(column.method_32892(y))) {
                        return "liquid_adjacent";
                    }
                }
            }
        }
        return null;
    }

    /**
     * A maxSlope of zero or less turns this off. It returns buried at the first cell whose
     * heightmap top is more than one below its floor. After all cells it returns slope if the
     * height spread exceeds maxSlope.
     */
    private static String validateSlope(class_3195.class_7149 context, class_2338 origin, int maxSlope,
                                        int[][] samples, GenColumnCache columns,
                                        PlacementDebugManifest.Entry meta) {
        if (maxSlope <= 0) {
            return null;
        }
        int minGround = Integer.MAX_VALUE;
        int maxGround = Integer.MIN_VALUE;
        for (int[] sample : samples) {
            int wx = origin.method_10263() + sample[0];
            int wz = origin.method_10260() + sample[1];
            int groundTop = columns.heightAt(wx, wz);
            int floorWorldY = worldFloorYAt(origin, columns, wx, wz, meta);
            minGround = Math.min(minGround, groundTop);
            maxGround = Math.max(maxGround, groundTop);
            // Example: floor 65 and ground top 63 give 63 < 64, which is buried. Ground top 64
            // passes.
            if (groundTop < floorWorldY - 1) {
                return "buried";
            }
        }
        if (maxGround - minGround > maxSlope) {
            return "slope";
        }
        return null;
    }

    /**
     * Strict per-cell test in three steps: liquid at the heightmap top; then liquid at the floor
     * or just under it; then, when the floor sits more than one above ground, any empty block
     * between them.
     */
    private static String validateFloorColumn(class_3195.class_7149 context, class_2338 origin, int dx, int dz,
                                              GenColumnCache columns, PlacementDebugManifest.Entry meta) {
        int wx = origin.method_10263() + dx;
        int wz = origin.method_10260() + dz;
        int floorWorldY = worldFloorYAt(origin, columns, wx, wz, meta);
        class_5539 world = context.comp_569();
        int groundTop = columns.heightAt(wx, wz);
        class_4966 column = columns.column(wx, wz);
        if (isLiquid(column.method_32892(groundTop))) {
            return "liquid_surface";
        }
        if (isLiquid(column.method_32892(floorWorldY))
                || (floorWorldY > world.method_31607() && isLiquid(column.method_32892(floorWorldY - 1)))) {
            return "liquid_floor";
        }
        // Example: ground top 62 and floor 65 check Y 63 and 64 and return air_under_floor if
        // either is empty.
        if (floorWorldY > groundTop + 1) {
            for (int y = groundTop + 1; y < floorWorldY; y++) {
                if (column.method_32892(y).method_26215()) {
                    return "air_under_floor";
                }
            }
        }
        return null;
    }

    /**
     * Maps the manifest's projectToHeightmap name to a heightmap type, with exact case. Unknown
     * names and a missing value take the default branch.
     */
    private static class_2902.class_2903 heightmapFor(PlacementDebugManifest.Entry meta) {
        String name = meta != null && meta.projectToHeightmap != null
                ? meta.projectToHeightmap
                : "MOTION_BLOCKING_NO_LEAVES";
        return switch (name) {
            case "MOTION_BLOCKING" -> class_2902.class_2903.field_13197;
            case "WORLD_SURFACE" -> class_2902.class_2903.field_13202;
            case "WORLD_SURFACE_WG" -> class_2902.class_2903.field_13194;
            case "OCEAN_FLOOR" -> class_2902.class_2903.field_13200;
            case "OCEAN_FLOOR_WG" -> class_2902.class_2903.field_13195;
            default -> class_2902.class_2903.field_13203; // MOTION_BLOCKING_NO_LEAVES
        };
    }

    /**
     * Reads the heightmap at each sample, and a height at or below the world bottom rejects. A
     * sample's height is y if that terrain block passes method_51367, or y + 1 if the block above
     * does; otherwise it is non_solid_surface. The heights are then compared with their rounded
     * mean.
     */
    private static String validateFivePointSurface(class_3195.class_7149 context, class_2338 origin, int sizeX,
                                                   int sizeZ, GenColumnCache columns,
                                                   PlacementDebugManifest.Entry meta) {
        // Zero or negative manifest values fall back to 10 and 3, so these limits cannot be turned
        // off from the manifest.
        int maxCornerDelta = meta != null && meta.surfaceValidationMaxCornerDelta > 0
                ? meta.surfaceValidationMaxCornerDelta : 10;
        int maxAvgDelta = meta != null && meta.surfaceValidationMaxAvgDelta > 0
                ? meta.surfaceValidationMaxAvgDelta : 3;
        int[][] samples = fivePointSamples(sizeX, sizeZ, meta);
        int[] heights = new int[samples.length];
        class_5539 world = context.comp_569();
        int bottomY = world.method_31607();
        for (int i = 0; i < samples.length; i++) {
            int wx = origin.method_10263() + samples[i][0];
            int wz = origin.method_10260() + samples[i][1];
            int y = columns.heightAt(wx, wz);
            if (y <= bottomY) {
                return "surface_below_world";
            }
            class_2680 state = columns.terrainBlockState(wx, y, wz);
            if (state.method_51367()) {
                heights[i] = y;
                continue;
            }
            class_2680 above = columns.terrainBlockState(wx, y + 1, wz);
            if (above.method_51367()) {
                heights[i] = y + 1;
                continue;
            }
            return "non_solid_surface";
        }
        double sum = 0;
        for (int h : heights) {
            sum += h;
        }
        // Example: heights 64, 64, 64, 64 and 70 average 65.2, which rounds to 65. Deviations 1,
        // 1, 1, 1 and 5 give max 5 ≤ 10 and mean 1.8 ≤ 3, so the surface passes.
        int average = (int) Math.round(sum / heights.length);
        int maxDev = 0;
        double avgDevSum = 0;
        for (int h : heights) {
            int dev = Math.abs(h - average);
            maxDev = Math.max(maxDev, dev);
            avgDevSum += dev;
        }
        double avgDev = avgDevSum / heights.length;
        if (maxDev > maxCornerDelta) {
            return "surface_corner_delta";
        }
        if (avgDev > maxAvgDelta) {
            return "surface_avg_delta";
        }
        return null;
    }

    private static String validateTerrainHeightRadius(class_3195.class_7149 context, class_2338 origin,
                                                      GenColumnCache columns,
                                                      PlacementDebugManifest.Entry meta) {
        // With no entry the radius is 0, so this check never runs for unknown structures.
        // allowedRange defaults to 3 only in that case.
        int radiusChunks = meta != null ? meta.terrainHeightRadiusCheck : 0;
        int allowedRange = meta != null ? meta.allowedTerrainHeightRange : 3;
        if (radiusChunks <= 0) {
            return null;
        }
        // An arithmetic shift by 4 is floor division by 16, so X -1 lands in chunk -1 rather than
        // chunk 0.
        int chunkX = origin.method_10263() >> 4;
        int chunkZ = origin.method_10260() >> 4;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        // Takes one sample per chunk at block offset 7, 7, over a (2r + 1) by (2r + 1) grid of
        // chunks. Example: radius 1 reads 9 columns and rejects if their spread exceeds
        // allowedRange.
        for (int cx = chunkX - radiusChunks; cx <= chunkX + radiusChunks; cx++) {
            for (int cz = chunkZ - radiusChunks; cz <= chunkZ + radiusChunks; cz++) {
                int wx = (cx << 4) + 7;
                int wz = (cz << 4) + 7;
                int h = columns.heightAt(wx, wz);
                minY = Math.min(minY, h);
                maxY = Math.max(maxY, h);
            }
        }
        if (maxY - minY > allowedRange) {
            return "terrain_height_radius";
        }
        return null;
    }

    /**
     * Returns null when the manifest, its structures map or the id's entry is missing. Every
     * caller treats null as falling back to defaults.
     */
    private static PlacementDebugManifest.Entry entry(String structureId) {
        if (StructureConfigFabricMod.PLACEMENT_DEBUG == null
                || StructureConfigFabricMod.PLACEMENT_DEBUG.structures == null) {
            return null;
        }
        return StructureConfigFabricMod.PLACEMENT_DEBUG.structures.get(structureId);
    }

    /**
     * Counts and possibly logs only for ids with placement logging. The reason logged is
     * lastRejectReason, which holds the latest debug-mode reject of any structure.
     */
    public static void onRejected(String structureId, class_2338 pos) {
        if (!ModDebug.isPlacementLogging(structureId)) {
            return;
        }
        placementOutcomeCount++;
        logPlacementSampleIfDue("rejected", structureId, pos, lastRejectReason);
    }

    /**
     * Counts the outcome toward the same sampling counter used for rejects.
     */
    public static void onAccepted(String structureId, class_2338 pos) {
        if (!ModDebug.isPlacementLogging(structureId)) {
            return;
        }
        placementOutcomeCount++;
        logPlacementSampleIfDue("accepted", structureId, pos, null);
    }

    /**
     * Runs only for an entry with vegetationExclusionOnAccept set; here a margin and clearance of
     * 0 stay 0 instead of using the validator's defaults. It registers one box around the accepted
     * footprint, widened by margin plus treePad horizontally, from two below the floor up to the
     * top plus clearance plus 28.
     */
    public static void registerVegetationExclusion(class_3195.class_7149 context, class_2338 origin, String structureId) {
        PlacementDebugManifest.Entry meta = entry(structureId);
        if (meta == null || !meta.vegetationExclusionOnAccept) {
            return;
        }
        long t0 = System.nanoTime();
        int sizeX = meta.footprintSizeX > 0 ? meta.footprintSizeX : 10;
        int sizeZ = meta.footprintSizeZ > 0 ? meta.footprintSizeZ : 10;
        int sizeY = meta.footprintSizeY > 0 ? meta.footprintSizeY : 10;
        int margin = Math.max(0, meta.vegetationCheckMargin);
        int clearanceAbove = Math.max(0, meta.vegetationCheckClearanceAbove);
        int structureTopLocal = sizeY - 1;
        if (meta.nbtMaxY >= meta.nbtMinY) {
            structureTopLocal = Math.max(structureTopLocal, meta.nbtMaxY);
        }
        GenColumnCache columns = GenColumnCache.forContext(context, heightmapFor(meta));
        // Floor and top are measured at the origin column only, so the box has a single vertical
        // range for the whole footprint.
        int floorWorldY = worldFloorYAt(origin, columns, origin.method_10263(), origin.method_10260(), meta);
        int structureTopWorld = worldStructureTopAt(
                origin, columns, origin.method_10263(), origin.method_10260(), structureTopLocal, meta);
        int minX = origin.method_10263() - margin;
        int maxX = origin.method_10263() + sizeX - 1 + margin;
        int minZ = origin.method_10260() - margin;
        int maxZ = origin.method_10260() + sizeZ - 1 + margin;
        int minY = floorWorldY - 2;
        int maxY = structureTopWorld + clearanceAbove;
        // treePad is at least 4. Example: origin X 100, sizeX 10 and margin 3 give minX 97 and
        // maxX 112; with treePad 4 the registered X range is 93 to 116.
        int treePad = Math.max(4, margin);
        int treeHeadroom = 28;
        StructureVegetationExclusion.add(minX - treePad, minY, minZ - treePad,
                maxX + treePad, maxY + treeHeadroom, maxZ + treePad);
        long registerNanos = System.nanoTime() - t0;
        StructureVegetationExclusion.recordBoxRegister(registerNanos);
        FootprintValidationTiming.record(FootprintValidationTiming.Stage.VEGETATION_EXCLUSION, registerNanos);
    }

    /**
     * Logs only when the outcome counter is a multiple of 25 and the id has an entry. Callers
     * increment the counter first, so outcomes 25, 50 and so on are logged.
     */
    private static void logPlacementSampleIfDue(String outcome, String structureId, class_2338 pos, String rejectReason) {
        if (!ModDebug.isPlacementLogging(structureId)) {
            return;
        }
        if (placementOutcomeCount % PLACEMENT_LOG_INTERVAL != 0) {
            return;
        }
        PlacementDebugManifest.Entry entry = entry(structureId);
        if (entry == null) {
            return;
        }
        if ("rejected".equals(outcome)) {
            LOGGER.info("[{}] Placement #{}: rejected {} at {}, {}, {} reason={} (session accepts={} rejects={} {})",
                    "radzi_lone_villagers",
                    placementOutcomeCount,
                    structureId,
                    pos.method_10263(),
                    pos.method_10264(),
                    pos.method_10260(),
                    rejectReason != null ? rejectReason : "?",
                    totalAccepts,
                    totalRejects,
                    "lv-7c1dba37");
        } else {
            LOGGER.info("[{}] Placement #{}: accepted {} at {}, {}, {} (session accepts={} rejects={} {})",
                    "radzi_lone_villagers",
                    placementOutcomeCount,
                    structureId,
                    pos.method_10263(),
                    pos.method_10264(),
                    pos.method_10260(),
                    totalAccepts,
                    totalRejects,
                    "lv-7c1dba37");
        }
    }

    /**
     * Logs when totalChecks is a positive multiple of 25. The totals are global across structures
     * even though the line names one id, and the average divides only by checks that missed the
     * cache.
     */
    public static void logSessionStatsIfVerbose(String structureId) {
        if (!ModDebug.isPlacementLogging(structureId)) {
            return;
        }
        PlacementDebugManifest.Entry entry = entry(structureId);
        if (entry == null) {
            return;
        }
        if (totalChecks == 0) {
            return;
        }
        if (totalChecks % PLACEMENT_LOG_INTERVAL != 0) {
            return;
        }
        long uncached = totalChecks - totalCacheHits;
        double avgUs = uncached > 0
                ? totalValidationNanos / 1000.0 / uncached
                : 0.0;
        // Example: 50 checks with 10 cache hits give 100.0 * 10 / 50 = 20.0 percent.
        double cachePct = totalChecks > 0 ? 100.0 * totalCacheHits / totalChecks : 0.0;
        LOGGER.info("[{}] Footprint stats {} checks={} accepts={} rejects={} avg_validation_us={} cache_hit_pct={} placement_samples={}",
                "radzi_lone_villagers",
                structureId,
                totalChecks,
                totalAccepts,
                totalRejects,
                String.format("%.1f", avgUs),
                String.format("%.1f", cachePct),
                placementOutcomeCount / PLACEMENT_LOG_INTERVAL);
    }

    /**
     * True when the state is one of two block constants, or when its fluid state carries either of
     * two fluid tags.
     */
    private static boolean isLiquid(class_2680 state) {
        return state.method_27852(class_2246.field_10382)
                || state.method_27852(class_2246.field_10164)
                || state.method_26227().method_15767(class_3486.field_15517)
                || state.method_26227().method_15767(class_3486.field_15518);
    }
}
