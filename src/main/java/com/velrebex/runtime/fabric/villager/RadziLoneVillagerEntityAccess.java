package com.velrebex.runtime.fabric.villager;

import net.minecraft.class_2487;

/** Hooks implemented on villager entities for structure-placed spawns. */
public interface RadziLoneVillagerEntityAccess {
    /**
     * Callers check for this interface first and fall back to resetting the brain directly on
     * villagers that lack it.
     */
    void mcsg$initFromStructureSpawn(RadziLoneVillagerMarker marker, class_2487 entityNbt, boolean serverSide);

    /** Re-allow brain init after profession changes from a structure layer. */
    void mcsg$resetBrainSync();

    /** Requests a brain re-sync for this villager. */
    void mcsg$requestBrainSync();
}
