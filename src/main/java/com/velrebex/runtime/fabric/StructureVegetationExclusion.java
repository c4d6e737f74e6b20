/*
 * Keeps a bounded, shared list of structure bounding boxes registered during world generation, and
 * answers whether a feature origin lies inside any of them. add appends boxes under the list lock
 * and evicts the oldest past the cap. blocksFeatureAt copies the list under the same lock and
 * scans the copy. shouldCancelFeatureAt wraps that check with counters, plus timing in debug mode;
 * logBenchmark turns the counters into averages, and clear resets the boxes and every counter.
 */
package com.velrebex.runtime.fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.class_2338;

import org.slf4j.Logger;

/**
 * Tracks registered structure footprints (world axis-aligned bounds) during worldgen.
 * Vegetation features whose origin falls inside those regions are cancelled.
 */
public final class StructureVegetationExclusion {

    /**
     * Cap on stored boxes; going past it evicts from the front of the list, where the oldest
     * entries sit.
     */
    private static final int MAX_BOXES = 8192;

    private static final List<Box> BOXES = Collections.synchronizedList(new ArrayList<>());

    /**
     * LongAdder counters let many generation threads increment at once; totals are read with
     * sum().
     */
    private static final LongAdder cancelledPlacements = new LongAdder();

    private static final LongAdder featureProbeCount = new LongAdder();
    private static final LongAdder featureProbeNanos = new LongAdder();
    private static final LongAdder featureAllowedCount = new LongAdder();
    private static final LongAdder boxRegisterCount = new LongAdder();
    private static final LongAdder boxRegisterNanos = new LongAdder();

    private StructureVegetationExclusion() {
    }

    public static void clear() {
        BOXES.clear();
        cancelledPlacements.reset();
        featureProbeCount.reset();
        featureProbeNanos.reset();
        featureAllowedCount.reset();
        boxRegisterCount.reset();
        boxRegisterNanos.reset();
    }

    public static void add(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        // Boxes with any max below its min are dropped; equal bounds are kept as a one-block
        // extent.
        if (maxX < minX || maxY < minY || maxZ < minZ) {
            return;
        }
        synchronized (BOXES) {
            // Eviction and the append share one lock, so add never leaves more than MAX_BOXES
            // entries.
            while (BOXES.size() >= MAX_BOXES) {
                BOXES.removeFirst();
            }
            BOXES.add(new Box(minX, minY, minZ, maxX, maxY, maxZ));
        }
    }

    /**
     * Counts only in debug mode; nanos is whatever duration the caller measured for one
     * registration.
     */
    public static void recordBoxRegister(long nanos) {
        if (!ModDebug.isEnabled()) {
            return;
        }
        boxRegisterCount.increment();
        boxRegisterNanos.add(nanos);
    }

    /**
     * Whether vegetation at {@code origin} should be skipped.
     */
    public static boolean shouldCancelFeatureAt(class_2338 origin) {
        final long t0 = System.nanoTime();
        final boolean blocked = blocksFeatureAt(origin);
        // With debug off only the cancellation count moves, so probe and allowed totals stay zero
        // and logBenchmark prints 0.0 for averages and percent.
        if (!ModDebug.isEnabled()) {
            if (blocked) {
                cancelledPlacements.increment();
            }
            return blocked;
        }
        featureProbeCount.increment();
        // The timing covers only blocksFeatureAt, because t0 is taken just before it.
        featureProbeNanos.add(System.nanoTime() - t0);
        if (blocked) {
            cancelledPlacements.increment();
            return true;
        }
        featureAllowedCount.increment();
        return false;
    }

    /**
     * A box matches within its horizontal bounds, from 4 blocks below its floor to 32 blocks above its top.
     */
    public static boolean blocksFeatureAt(class_2338 pos) {
        // Lock-free early exit when no boxes exist; emptiness is checked again under the lock
        // before copying.
        if (BOXES.isEmpty()) {
            return false;
        }
        int x = pos.method_10263();
        int y = pos.method_10264();
        int z = pos.method_10260();
        List<Box> snapshot;
        synchronized (BOXES) {
            if (BOXES.isEmpty()) {
                return false;
            }
            // Copying under the lock lets the scan below run without holding it while other
            // threads call add.
            snapshot = List.copyOf(BOXES);
        }
        for (Box b : snapshot) {
            // Bounds are inclusive. For example, a box with minY 64 and maxY 80 blocks y from 60
            // to 112 inside its x and z range, while y 59 or 113 passes.
            if (x < b.minX || x > b.maxX || z < b.minZ || z > b.maxZ) {
                continue;
            }
            if (y >= b.minY - 4 && y <= b.maxY + 32) {
                return true;
            }
        }
        return false;
    }

    public static boolean isActive() {
        return !BOXES.isEmpty();
    }

    public static int boxCount() {
        synchronized (BOXES) {
            return BOXES.size();
        }
    }

    public static long cancelledPlacements() {
        return cancelledPlacements.sum();
    }

    public static long featureProbeCount() {
        return featureProbeCount.sum();
    }

    public static long featureAllowedCount() {
        return featureAllowedCount.sum();
    }

    public static long boxRegisterCount() {
        return boxRegisterCount.sum();
    }

    public static void logBenchmark(Logger logger, String modId) {
        long probes = featureProbeCount.sum();
        long blocked = cancelledPlacements.sum();
        long allowed = featureAllowedCount.sum();
        long registers = boxRegisterCount.sum();
        // Summed nanoseconds become microseconds per event: 5,000,000 ns over 1,000 probes gives
        // 5.0. A count of zero yields 0.0 rather than a division by zero.
        double avgProbeUs = probes > 0 ? featureProbeNanos.sum() / 1000.0 / probes : 0.0;
        double avgRegisterUs = registers > 0 ? boxRegisterNanos.sum() / 1000.0 / registers : 0.0;
        // For example, 250 blocked out of 1,000 probes prints 25.0%.
        double blockPct = probes > 0 ? 100.0 * blocked / probes : 0.0;
        logger.info("[{}]   vegetation_exclusion: boxes={} registers={} feature_probes={} blocked={} ({}) allowed={} avg_probe_us={} avg_register_us={}",
                modId,
                boxCount(),
                registers,
                probes,
                blocked,
                String.format("%.1f%%", blockPct),
                allowed,
                String.format("%.1f", avgProbeUs),
                String.format("%.1f", avgRegisterUs));
    }

    record Box(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    }
}
