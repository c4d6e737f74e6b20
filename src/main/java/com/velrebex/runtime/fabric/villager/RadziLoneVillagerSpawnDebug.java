/*
 * Registers a listener on Fabric's server entity-load event that writes a debug line for certain
 * villagers as they load. It stops early unless the entity is a class_1646, the world is a
 * class_3218 and method_5947 returns true, and it changes no state.
 */
package com.velrebex.runtime.fabric.villager;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.class_1646;
import net.minecraft.class_3218;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RadziLoneVillagerSpawnDebug {
    private static final Logger LOGGER = LoggerFactory.getLogger("radzi_lone_villagers/villager");

    private RadziLoneVillagerSpawnDebug() {
    }

    public static void register() {
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (!(entity instanceof class_1646 villager)) {
                return;
            }
            if (!(world instanceof class_3218)) {
                return;
            }
            if (!villager.method_5947()) {
                return;
            }

            LOGGER.debug(
                    "Villager loaded {} at {} (build {})",
                    villager.method_5845(),
                    villager.method_24515().method_23854(),
                    "lv-7c1dba37"
            );
        });
    }
}
