/*
 * Accumulates, per validation stage, the total nanoseconds and number of calls passed to record,
 * and writes per-stage averages to a logger when asked. The shared state is two parallel LongAdder
 * arrays indexed by Stage ordinal, so concurrent callers can record without locking, and reset
 * zeroes both arrays. Recording is skipped unless ModDebug reports debug enabled, so the figures
 * only cover time spent while that flag was on. FULL_FOOTPRINT serves as the denominator for every
 * other stage's percentage share.
 */
package com.velrebex.runtime.fabric;

import java.util.concurrent.atomic.LongAdder;

import org.slf4j.Logger;

/** Cumulative timing for full footprint placement validation (recorded only while debug is enabled). */
final class FootprintValidationTiming {

    /**
     * Ordinal order serves both as the index into the two arrays and as the order in which stages
     * are logged; logKey is the name printed for each stage.
     */
    enum Stage {
        FIVE_POINT_SURFACE("five_point_surface"),
        CORNER_PAD_PRE("corner_pad_pre"),
        FOOTPRINT_PAD_HEIGHTS("footprint_pad_heights"),
        FOOTPRINT_PAD_SUPPORT("footprint_pad_support"),
        TERRAIN_RADIUS("terrain_radius"),
        VEGETATION("vegetation"),
        FIVE_POINT_LIQUID("five_point_liquid"),
        SPARSE_LIQUID("sparse_liquid"),
        SHELL_LIQUID("shell_liquid"),
        FLOOR_GRID("floor_grid"),
        SLOPE("slope"),
        VEGETATION_EXCLUSION("vegetation_exclusion_register"),
        FULL_FOOTPRINT("full_footprint_total");

        final String logKey;

        Stage(String logKey) {
            this.logKey = logKey;
        }
    }

    /**
     * Sized from Stage.values() so every stage has its own slot; the static block fills every slot
     * before any record call can run.
     */
    private static final LongAdder[] NANOS = new LongAdder[Stage.values().length];
    private static final LongAdder[] COUNTS = new LongAdder[Stage.values().length];

    static {
        for (int i = 0; i < Stage.values().length; i++) {
            NANOS[i] = new LongAdder();
            COUNTS[i] = new LongAdder();
        }
    }

    private FootprintValidationTiming() {
    }

    static void record(Stage stage, long nanos) {
        if (!ModDebug.isEnabled()) {
            return;
        }
        // Negative durations are dropped entirely, so neither the stage's sum nor its count
        // changes for them.
        if (nanos < 0L) {
            return;
        }
        int i = stage.ordinal();
        NANOS[i].add(nanos);
        COUNTS[i].increment();
    }

    static void reset() {
        for (int i = 0; i < Stage.values().length; i++) {
            NANOS[i].reset();
            COUNTS[i].reset();
        }
    }

    static void logStageAverages(Logger logger, String modId, long footprintChecks) {
        int fullIdx = Stage.FULL_FOOTPRINT.ordinal();
        long fullNanos = NANOS[fullIdx].sum();
        long fullCount = COUNTS[fullIdx].sum();
        logger.info("[{}]   validation_stages (cumulative, footprint_checks={}, full_footprint_invocations={}):",
                modId,
                footprintChecks,
                fullCount);
        boolean any = false;
        for (Stage stage : Stage.values()) {
            if (stage == Stage.FULL_FOOTPRINT) {
                continue;
            }
            int i = stage.ordinal();
            long count = COUNTS[i].sum();
            // Stages that were never recorded are left out of the log, which also avoids dividing
            // by a zero count.
            if (count <= 0L) {
                continue;
            }
            any = true;
            long stageNanos = NANOS[i].sum();
            // Example: 3 calls totalling 4,500,000 ns print avg_ms 1.500 and total_ms 4.5.
            double avgMs = stageNanos / 1_000_000.0 / count;
            double totalMs = stageNanos / 1_000_000.0;
            // Share of the FULL_FOOTPRINT total, e.g. 4,500,000 of 18,000,000 ns prints 25.0%; it
            // prints 0.0% when no full total has been recorded.
            double pct = fullNanos > 0L ? 100.0 * stageNanos / fullNanos : 0.0;
            logger.info("[{}]     {}: avg_ms={} invocations={} total_ms={} pct_of_footprint={}",
                    modId,
                    stage.logKey,
                    String.format("%.3f", avgMs),
                    count,
                    String.format("%.1f", totalMs),
                    String.format("%.1f%%", pct));
        }
        if (fullCount > 0L) {
            double avgMs = fullNanos / 1_000_000.0 / fullCount;
            logger.info("[{}]     {}: avg_ms={} invocations={} total_ms={}",
                    modId,
                    Stage.FULL_FOOTPRINT.logKey,
                    String.format("%.3f", avgMs),
                    fullCount,
                    String.format("%.1f", fullNanos / 1_000_000.0));
        } else if (!any) {
            // Printed only when neither the full total nor any single stage has a recorded call.
            logger.info("[{}]     (no stage timings yet — footprint validator may be off)", modId);
        }
    }
}
