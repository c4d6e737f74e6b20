package com.velrebex.runtime.fabric;

import com.velrebex.runtime.common.StructureConfigManager;

/**
 * Holds the config manager for the current mod being booted.
 */
public final class StructureConfigHolder {
    /**
     * Stays "unknown", and MANAGER stays null, until onInitialize assigns them.
     */
    public static String MOD_ID = "unknown";
    public static StructureConfigManager MANAGER;

    private StructureConfigHolder() {}
}
