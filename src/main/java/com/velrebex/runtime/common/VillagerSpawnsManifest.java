/*
 * Gson-mapped spawn lists: each string key holds villager entries with a position, chance, level,
 * kind, profession, NPC type and resolved trades.
 */
package com.velrebex.runtime.common;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

/**
 * Extending HashMap with fixed type arguments lets Gson read a top-level JSON object directly into
 * this class.
 */
public final class VillagerSpawnsManifest extends HashMap<String, List<VillagerSpawnsManifest.SpawnEntry>> {
    public static final class SpawnEntry {
        public String id;
        public int[] position;
        @SerializedName("spawn_chance")
        public float spawnChance = 1.0F;
        public int level = 1;
        public String kind;
        public String profession;
        @SerializedName("npc_type")
        public String npcType;
        @SerializedName("effective_trades")
        public NpcTypeConfig.TradeLevels effectiveTrades;
    }
}
