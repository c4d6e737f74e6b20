/*
 * Keeps, per thread, the generator column samples and heights already computed for one generation
 * context and heightmap, so repeated lookups at the same (x, z) reuse them. forContext returns the
 * thread's cache and replaces it with an empty one when the context identity key or heightmap
 * differs. terrainBlockState and liveBlockStateIfPresent read through column, while heightAt keeps
 * a separate map keyed by heightmap as well. Hit and miss counts are shared across threads and
 * counted only while debug is enabled; logColumnReuse reports them and resetGlobalCounters zeroes
 * them. clearThread drops the calling thread's cache.
 */
package com.velrebex.runtime.fabric;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_3195;
import net.minecraft.class_3233;
import net.minecraft.class_4966;
import net.minecraft.class_5539;
import net.minecraft.class_7138;

import org.slf4j.Logger;

/**
 * Per-thread cache of generator column samples and heights for structure placement checks.
 * One column sample per (x, z) per generation context and heightmap.
 */
final class GenColumnCache {

    /** Column count at which both caches are cleared. */
    private static final int MAX_COLUMNS = 131_072;

    /**
     * One cache per thread, so both HashMaps are only touched by their owning thread and need no
     * locking.
     */
    private static final ThreadLocal<GenColumnCache> THREAD = new ThreadLocal<>();

    private static final LongAdder GLOBAL_COLUMN_HITS = new LongAdder();
    private static final LongAdder GLOBAL_COLUMN_MISSES = new LongAdder();

    private final class_3195.class_7149 context;
    private final long sessionKey;
    private final class_2902.class_2903 placementHeightmap;
    private final Map<Long, class_4966> columns = new HashMap<>(512);
    private final Map<Long, Integer> heightByType = new HashMap<>(512);

    private GenColumnCache(class_3195.class_7149 context, long sessionKey,
            class_2902.class_2903 heightmap) {
        this.context = context;
        this.sessionKey = sessionKey;
        this.placementHeightmap = heightmap;
    }

    static GenColumnCache forContext(class_3195.class_7149 context,
            class_2902.class_2903 heightmap) {
        long key = sessionKey(context);
        GenColumnCache cache = THREAD.get();
        // A cache is reused only when the identity key matches and the heightmap is the very same
        // instance; any mismatch starts an empty cache and replaces the stored one.
        if (cache == null || cache.sessionKey != key || cache.placementHeightmap != heightmap) {
            cache = new GenColumnCache(context, key, heightmap);
            THREAD.set(cache);
        }
        return cache;
    }

    static void clearThread() {
        THREAD.remove();
    }

    static void resetGlobalCounters() {
        GLOBAL_COLUMN_HITS.reset();
        GLOBAL_COLUMN_MISSES.reset();
    }

    /**
     * The high 32 bits come from the identity hash of comp_569 and the low 32 bits from comp_562;
     * the mask stops sign extension of the low int from overwriting the high half.
     */
    private static long sessionKey(class_3195.class_7149 context) {
        return ((long) System.identityHashCode(context.comp_569()) << 32)
                ^ (System.identityHashCode(context.comp_562()) & 0xFFFFFFFFL);
    }

    class_2902.class_2903 placementHeightmap() {
        return placementHeightmap;
    }

    class_2680 terrainBlockState(int wx, int wy, int wz) {
        return column(wx, wz).method_32892(wy);
    }

    /** World block at this position; empty outside the world's height range or for unsupported worlds. */
    Optional<class_2680> chunkBlockStateForVegetation(int wx, int wy, int wz) {
        class_5539 world = context.comp_569();
        if (wy < world.method_31607() || wy > world.method_31600()) {
            return Optional.empty();
        }
        class_2338 pos = new class_2338(wx, wy, wz);
        if (world instanceof class_3233 region) {
            return Optional.of(region.method_8320(pos));
        }
        if (world instanceof class_1922 blockView) {
            return Optional.of(blockView.method_8320(pos));
        }
        return Optional.empty();
    }

    /**
     * In a generation region, the live block only when its chunk is available and it is not air over
     * solid column terrain; other block views are read directly.
     */
    Optional<class_2680> liveBlockStateIfPresent(int wx, int wy, int wz) {
        class_5539 world = context.comp_569();
        class_2338 pos = new class_2338(wx, wy, wz);
        if (world instanceof class_3233 region) {
            if (wy < world.method_31607() || wy > world.method_31600()) {
                return Optional.empty();
            }
            // Chunk coordinates are the block coordinates shifted right by 4, e.g. x = -1 maps to
            // chunk -1 because the shift rounds down.
            if (!region.method_8393(wx >> 4, wz >> 4)) {
                return Optional.empty();
            }
            class_2680 live = region.method_8320(pos);
            // Reading the generator column at the same y also fills the column cache for this (x,
            // z).
            class_2680 terrain = terrainBlockState(wx, wy, wz);
            if (live.method_26215() && terrain.method_51367()) {
                return Optional.empty();
            }
            return Optional.of(live);
        }
        if (world instanceof class_1922 blockView) {
            return Optional.of(blockView.method_8320(pos));
        }
        return Optional.empty();
    }

    class_4966 column(int wx, int wz) {
        // The key packs (x, 0, z) into a block-position long, so every y in a column shares one
        // sample.
        long key = class_2338.method_10064(wx, 0, wz);
        class_4966 sample = columns.get(key);
        if (sample != null) {
            if (ModDebug.isEnabled()) {
                GLOBAL_COLUMN_HITS.increment();
            }
            return sample;
        }
        if (ModDebug.isEnabled()) {
            GLOBAL_COLUMN_MISSES.increment();
        }
        // When the column map reaches MAX_COLUMNS, both maps are emptied together before the new
        // insert instead of evicting single entries; the height map has no limit of its own and is
        // only cleared here.
        if (columns.size() >= MAX_COLUMNS) {
            columns.clear();
            heightByType.clear();
        }
        sample = context.comp_562().method_26261(wx, wz, context.comp_569(), context.comp_564());
        columns.put(key, sample);
        return sample;
    }

    int heightAt(int wx, int wz) {
        return heightAt(wx, wz, placementHeightmap);
    }

    int heightAt(int wx, int wz, class_2902.class_2903 heightmap) {
        // The heightmap ordinal fills the y slot of the packed key, so each heightmap type gets
        // its own entry for the same (x, z).
        long key = class_2338.method_10064(wx, heightmap.ordinal(), wz);
        Integer cached = heightByType.get(key);
        if (cached != null) {
            return cached;
        }
        class_2794 generator = context.comp_562();
        class_7138 noiseConfig = context.comp_564();
        class_5539 world = context.comp_569();
        // The cached value is one less than the generator's result, e.g. a result of 64 is stored
        // and returned as 63.
        int h = generator.method_16397(wx, wz, heightmap, world, noiseConfig) - 1;
        heightByType.put(key, h);
        return h;
    }

    static void logColumnReuse(Logger logger, String modId) {
        long hits = GLOBAL_COLUMN_HITS.sum();
        long misses = GLOBAL_COLUMN_MISSES.sum();
        long total = hits + misses;
        if (total == 0L) {
            logger.info("[{}]   column_sample_reuse: (no column samples this session)", modId);
            return;
        }
        // Example: 300 hits and 100 misses print reuse_pct 75.0.
        double pct = 100.0 * hits / total;
        logger.info("[{}]   column_sample_reuse: hits={} misses={} reuse_pct={}",
                modId, hits, misses, String.format("%.1f", pct));
    }
}
