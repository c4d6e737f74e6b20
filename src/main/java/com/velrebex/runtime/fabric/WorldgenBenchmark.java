/*
 * Collects process-wide timers and counters for the spawn pipeline and for footprint placement
 * checks, and logs them as banner-framed reports. Spawn selection and spawn-area prep are timed by
 * begin/end pairs: begin stores a nanoTime start, end adds the elapsed time and sets the start
 * back to zero. recordFootprintCheck feeds the check counters and can trigger two kinds of
 * non-full report, one every N checks and one at most every 30 seconds, where N comes from the
 * placement debug manifest while benchmarking. One-shot full reports follow the first endSpawnPrep
 * and the first player join. All state is in unsynchronized static fields; resetSession clears
 * them, and beginWorldSpawnSelection calls it, so each spawn selection starts a fresh session.
 */
package com.velrebex.runtime.fabric;

import com.velrebex.runtime.common.PlacementDebugManifest;

import java.util.Iterator;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Aggregates placement validation cost for benchmarking the mod build.
 */
public final class WorldgenBenchmark {
    /**
     * The mod namespace string is the logger name and also the tag inserted into every report
     * line.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("radzi_lone_villagers");

    /**
     * Accumulated nanoseconds; logReport turns them into milliseconds by integer division, so
     * 2_499_999 ns logs as 2 ms.
     */
    private static long worldSpawnSelectionNanos;
    private static long spawnPrepNanos;
    private static long footprintValidationNanos;
    /**
     * Every check increments footprintChecks and then exactly one of footprintCacheHits,
     * footprintAccepts or footprintRejects. So within a session, accepts plus rejects equals
     * checks minus hits.
     */
    private static long footprintChecks;
    private static long footprintCacheHits;
    private static long footprintAccepts;
    private static long footprintRejects;
    /**
     * A start of zero means "not running". The end methods add elapsed time only when the start is
     * positive, which stops an end without a begin from adding a bogus interval.
     */
    private static long worldSpawnSelectionStart;
    private static long spawnPrepStart;
    /**
     * One-shot flags for the two full reports; only resetSession sets them back to false.
     */
    private static boolean spawnPrepReported;
    private static boolean joinReported;
    /**
     * Check count at the last progress report; maybeLogProgress measures its interval from here.
     */
    private static long lastProgressLoggedAtChecks;
    /**
     * Wall-clock milliseconds of the last periodic report. Because it starts at zero, the first
     * eligible check after a reset passes the 30-second test immediately.
     */
    private static long lastPeriodicLogMs;
    private static long checksAtLastPeriodic;
    /**
     * Used only for the fixed every-1000-chunks chunkgen log line.
     */
    private static int overworldChunksGenerated;

    private WorldgenBenchmark() {}

    /**
     * Does nothing when debug is off. Otherwise it resets the whole session before stamping the
     * start, so selection time and every check counter restart together.
     */
    public static void beginWorldSpawnSelection() {
        if (!ModDebug.isEnabled()) {
            return;
        }
        resetSession();
        worldSpawnSelectionStart = System.nanoTime();
    }

    /**
     * This method has no debug guard. It also resets the validator's session stats and the column
     * cache's global counters, so later reports from those classes cover the same session as these
     * fields.
     */
    public static void resetSession() {
        FootprintPlacementValidator.resetSessionStats();
        GenColumnCache.resetGlobalCounters();
        worldSpawnSelectionNanos = 0;
        spawnPrepNanos = 0;
        footprintValidationNanos = 0;
        footprintChecks = 0;
        footprintCacheHits = 0;
        footprintAccepts = 0;
        footprintRejects = 0;
        lastProgressLoggedAtChecks = 0;
        lastPeriodicLogMs = 0;
        checksAtLastPeriodic = 0;
        overworldChunksGenerated = 0;
        spawnPrepReported = false;
        joinReported = false;
    }

    /**
     * Chunks are counted whenever benchmarking is on, even when the interval is zero or negative.
     * The configured interval only decides whether the line is logged. The line itself is tied to
     * the 1000-chunk mark rather than to that interval.
     */
    public static void noteOverworldChunkGenerated() {
        if (!ModDebug.isBenchmarking()) {
            return;
        }
        overworldChunksGenerated++;
        int every = benchmarkProgressEvery();
        if (every <= 0) {
            return;
        }
        // The counter rises by one per call, so this matches exactly at the 1000th chunk, the
        // 2000th chunk and so on.
        if (overworldChunksGenerated % 1000 == 0) {
            LOGGER.info(
                    "[{}] Chunkgen: {} overworld chunks generated, footprint_checks={} (validator active during structure tries)",
                    "radzi_lone_villagers",
                    overworldChunksGenerated,
                    footprintChecks
            );
        }
    }

    public static void endWorldSpawnSelection() {
        if (!ModDebug.isEnabled()) {
            return;
        }
        // Adds time only if a start was recorded, then clears it, so a second end without a new
        // begin adds nothing.
        if (worldSpawnSelectionStart > 0) {
            worldSpawnSelectionNanos += System.nanoTime() - worldSpawnSelectionStart;
            worldSpawnSelectionStart = 0;
        }
    }

    public static void beginSpawnPrep() {
        if (!ModDebug.isEnabled()) {
            return;
        }
        // Does not reset the session, and a second begin before an end overwrites the earlier
        // start.
        spawnPrepStart = System.nanoTime();
    }

    public static void endSpawnPrep() {
        if (!ModDebug.isEnabled()) {
            return;
        }
        if (spawnPrepStart > 0) {
            spawnPrepNanos += System.nanoTime() - spawnPrepStart;
            spawnPrepStart = 0;
        }
        // Only the first completed prep in a session produces the full spawn_prep_complete report.
        if (!spawnPrepReported) {
            spawnPrepReported = true;
            logReport("spawn_prep_complete", true);
        }
    }

    /**
     * For cache hits the nanos argument is discarded and no accept or reject is counted. Hits can
     * trigger a progress report but never a periodic one.
     */
    public static void recordFootprintCheck(long nanos, boolean cacheHit, boolean accepted) {
        if (!ModDebug.isEnabled()) {
            return;
        }
        footprintChecks++;
        if (cacheHit) {
            footprintCacheHits++;
            maybeLogProgress();
            return;
        }
        // Only uncached checks add time, which is why logReport averages over uncached checks.
        footprintValidationNanos += nanos;
        if (accepted) {
            footprintAccepts++;
        } else {
            footprintRejects++;
        }
        maybeLogProgress();
        maybeLogPeriodic();
    }

    /**
     * Runs after every recorded check, and footprintChecks rises by one each time. With an
     * interval of 500, reports therefore fire exactly at checks 500, 1000, 1500 and so on.
     */
    private static void maybeLogProgress() {
        int interval = benchmarkProgressEvery();
        if (interval <= 0) {
            return;
        }
        // Measuring the gap since the last report, instead of taking checks modulo the interval,
        // keeps the spacing correct if the interval changes mid-session.
        if (footprintChecks - lastProgressLoggedAtChecks < interval) {
            return;
        }
        lastProgressLoggedAtChecks = footprintChecks;
        logReport("progress", false);
    }

    /**
     * Fires only when both conditions hold: at least 30 seconds have passed since the last
     * periodic report, and the check count has grown since then. A stalled session therefore
     * produces no repeated snapshots.
     */
    private static void maybeLogPeriodic() {
        int interval = benchmarkProgressEvery();
        if (interval <= 0) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastPeriodicLogMs < 30_000L) {
            return;
        }
        if (footprintChecks <= checksAtLastPeriodic) {
            return;
        }
        lastPeriodicLogMs = now;
        checksAtLastPeriodic = footprintChecks;
        logReport("periodic", false);
    }

    /**
     * Returns 0, which disables both progress and periodic reporting, when benchmarking is off or
     * no manifest is loaded. Callers also treat a negative configured value as disabled.
     */
    private static int benchmarkProgressEvery() {
        if (!ModDebug.isBenchmarking()) {
            return 0;
        }
        if (StructureConfigFabricMod.PLACEMENT_DEBUG == null) {
            return 0;
        }
        return StructureConfigFabricMod.PLACEMENT_DEBUG.benchmarkProgressEvery;
    }

    /**
     * Emits the full first_player_join report once per session; later joins return at the flag
     * check.
     */
    public static void logOnPlayerJoin(MinecraftServer server) {
        if (!ModDebug.isEnabled()) {
            return;
        }
        if (joinReported) {
            return;
        }
        joinReported = true;
        logReport("first_player_join", true);
    }

    /**
     * The average covers uncached checks only, because cache hits carry no time. For example, 4
     * checks with 1 hit and 3_000_000 ns give uncached=3, avg_us=1000.0 and
     * origin_cache_hit_pct=25.0. Both ratios fall back to 0.0 when their divisor is zero.
     */
    private static void logReport(String phase, boolean full) {
        long uncached = footprintChecks - footprintCacheHits;
        double avgFootprintUs = uncached > 0
                ? footprintValidationNanos / 1000.0 / uncached
                : 0.0;
        double cachePct = footprintChecks > 0
                ? 100.0 * footprintCacheHits / footprintChecks
                : 0.0;

        // "?" and -1 are what gets logged when there is no manifest or no structures map.
        String spacing = "?";
        String separation = "?";
        String footprintMode = "?";
        String liquidSampling = "?";
        int liquidCells = -1;
        int progressEvery = 0;
        if (StructureConfigFabricMod.PLACEMENT_DEBUG != null
                && StructureConfigFabricMod.PLACEMENT_DEBUG.structures != null) {
            // "First" follows the iteration order of the manifest's map.
            progressEvery = StructureConfigFabricMod.PLACEMENT_DEBUG.benchmarkProgressEvery;
            // Only the first configured structure is reported.
            Iterator<Map.Entry<String, PlacementDebugManifest.Entry>> iterator =
                    StructureConfigFabricMod.PLACEMENT_DEBUG.structures.entrySet().iterator();
            if (iterator.hasNext()) {
                Map.Entry<String, PlacementDebugManifest.Entry> e = iterator.next();
                PlacementDebugManifest.Entry s = e.getValue();
                spacing = String.valueOf(s.datapackSpacing);
                separation = String.valueOf(s.datapackSeparation);
                // A null mode or sampling value in the manifest is reported as "fast" or "sparse".
                footprintMode = s.footprintValidation != null ? s.footprintValidation : "fast";
                liquidSampling = s.liquidCheckSampling != null ? s.liquidCheckSampling : "sparse";
                if (s.liquidCheckCells != null) {
                    liquidCells = s.liquidCheckCells.length;
                }
            }
        }

        long footprintMs = footprintValidationNanos / 1_000_000L;
        long spawnSelMs = worldSpawnSelectionNanos / 1_000_000L;
        long prepMs = spawnPrepNanos / 1_000_000L;
        long combinedMs = spawnSelMs + prepMs;

        LOGGER.info("========================================");
        LOGGER.info("[{}] WORLDGEN BENCHMARK ({}) build={}", "radzi_lone_villagers", phase, "lv-7c1dba37");
        // Every caller in this class passes either full=true or a "progress" or "periodic" phase,
        // so the footprint section prints for all of them.
        boolean footprintSnapshot = full
                || "progress".equals(phase)
                || "periodic".equals(phase);
        if ("progress".equals(phase)) {
            LOGGER.info("[{}]   (cumulative while exploring / generating chunks; next at +{} checks)",
                    "radzi_lone_villagers", progressEvery);
        } else if ("periodic".equals(phase)) {
            LOGGER.info("[{}]   (30s wall-clock snapshot while footprint checks increase)",
                    "radzi_lone_villagers");
        }
        if (footprintSnapshot) {
            LOGGER.info("[{}]   footprint_validation_ms={}  checks={} uncached={} accepts={} rejects={} avg_us={} origin_cache_hit_pct={}",
                    "radzi_lone_villagers", footprintMs, footprintChecks, uncached, footprintAccepts, footprintRejects,
                    String.format("%.1f", avgFootprintUs), String.format("%.1f", cachePct));
            GenColumnCache.logColumnReuse(LOGGER, "radzi_lone_villagers");
            FootprintValidationTiming.logStageAverages(LOGGER, "radzi_lone_villagers", footprintChecks);
            FootprintPlacementValidator.logRejectReasonBreakdown(LOGGER);
            StructureVegetationExclusion.logBenchmark(LOGGER, "radzi_lone_villagers");
        }
        // Only full reports add the spawn timings and the first structure's datapack settings.
        // Progress and periodic reports still include the per-structure breakdown.
        if (full) {
            LOGGER.info("[{}]   world_spawn_selection_ms={}  (global spawn + structure tries)",
                    "radzi_lone_villagers", spawnSelMs);
            LOGGER.info("[{}]   spawn_area_prep_ms={}  (vanilla 'Preparing spawn area')",
                    "radzi_lone_villagers", prepMs);
            LOGGER.info("[{}]   spawn_pipeline_ms={}  (selection + prep)",
                    "radzi_lone_villagers", combinedMs);
            LOGGER.info("[{}]   datapack spacing={} separation={} footprint_validation={} liquid_check_sampling={} liquid_check_cells={} benchmark_progress_every={}",
                    "radzi_lone_villagers", spacing, separation, footprintMode, liquidSampling, liquidCells, progressEvery);
            LOGGER.info("[{}] Compare: (A) mod removed  (B) footprint_validation: off  (C) spacing 28/20  (D) spacing 2/1",
                    "radzi_lone_villagers");
            FootprintPlacementValidator.logPerStructureBreakdown(LOGGER);
        } else if ("progress".equals(phase) || "periodic".equals(phase)) {
            FootprintPlacementValidator.logPerStructureBreakdown(LOGGER);
        }
        LOGGER.info("========================================");
    }
}
