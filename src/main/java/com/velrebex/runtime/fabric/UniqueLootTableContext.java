/*
 * Per-thread slot for the loot table key being filled, read back with get on the same thread.
 * clear removes the entry rather than storing null, so a reused thread starts empty.
 */
package com.velrebex.runtime.fabric;

import net.minecraft.class_52;
import net.minecraft.class_5321;

/**
 * Tracks which generated loot table is currently filling.
 * Thread-local only.
 */
public final class UniqueLootTableContext {
    private static final ThreadLocal<class_5321<class_52>> CURRENT = new ThreadLocal<>();

    private UniqueLootTableContext() {}

    public static void set(class_5321<class_52> tableKey) {
        CURRENT.set(tableKey);
    }

    public static class_5321<class_52> get() {
        return CURRENT.get();
    }

    public static void clear() {
        CURRENT.remove();
    }
}
