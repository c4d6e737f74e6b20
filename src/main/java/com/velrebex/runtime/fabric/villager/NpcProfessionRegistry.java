/*
 * Logs each NPC type held by NpcTypeRegistry, but only when ModDebug reports debug mode on. It
 * only reads the registry, so NpcTypeRegistry.loadAll must run first or nothing is listed.
 */
package com.velrebex.runtime.fabric.villager;

import com.velrebex.runtime.common.NpcTypeConfig;
import com.velrebex.runtime.fabric.ModDebug;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Diagnostic logging for {@code npc_types/*.json} — no runtime trade injection. */
public final class NpcProfessionRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger("radzi_lone_villagers/npc");

    private NpcProfessionRegistry() {
    }

    public static void registerAll() {
        if (!ModDebug.isEnabled()) {
            return;
        }
        Map<String, NpcTypeConfig> all = NpcTypeRegistry.all();
        for (NpcTypeConfig cfg : all.values()) {
            LOGGER.info(
                    "Registered lone villager NPC type: {} ({})",
                    cfg.id,
                    cfg.displayName != null ? cfg.displayName : cfg.id
            );
            if (cfg.jobSiteBlock != null) {
                LOGGER.debug("  job_site_block={}", cfg.jobSiteBlock);
            }
        }

        if (all.isEmpty()) {
            LOGGER.debug("No custom NPC types in datapack");
        }
    }
}
