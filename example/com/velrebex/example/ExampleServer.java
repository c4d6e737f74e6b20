package com.velrebex.example;

import com.velrebex.runtime.common.StructureSpawnSettings;
import com.velrebex.runtime.fabric.ModDebug;
import com.velrebex.runtime.fabric.StructureConfigFabricMod;

/**
 * Plays the game server's part for the mod. The launcher stand-in has already started the mod (its
 * {@code main} entrypoint) before this runs.
 */
public final class ExampleServer {
    public static void main(String[] args) {
        StructureSpawnSettings shop = StructureConfigFabricMod.CONFIG.getConfig().structures.get("shop_tatar_trader");
        System.out.println("Config: " + StructureConfigFabricMod.CONFIG.getConfigPath()
                + " shop_tatar_trader spacing=" + StructureConfigFabricMod.CONFIG.resolveSpacing(shop.salt, 32)
                + " separation=" + StructureConfigFabricMod.CONFIG.resolveSeparation(shop.salt, 8)
                + " debug=" + ModDebug.isEnabled());
    }
}
