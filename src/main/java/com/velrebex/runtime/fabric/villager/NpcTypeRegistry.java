/*
 * Loads NPC type definitions and the villager spawn manifest from classpath JSON into static
 * state, and answers lookups from that state. loadAll clears the type map, reads an index of type
 * ids, loads one file per id, then reads the manifest. A missing or unparsable file is skipped
 * without error. Lookups see whatever the last loadAll left, so they find nothing before it runs.
 * tradesFor prefers trades set on a matching spawn entry and falls back to the type's own trades.
 */
package com.velrebex.runtime.fabric.villager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrebex.runtime.common.NpcTypeConfig;
import com.velrebex.runtime.common.VillagerSpawnsManifest;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class NpcTypeRegistry {
    private static final Gson GSON = new Gson();
    private static final Type NPC_TYPE = new TypeToken<NpcTypeConfig>() {}.getType();
    private static final Type INDEX_TYPE = new TypeToken<NpcTypeIndex>() {}.getType();
    private static final Type SPAWNS_TYPE = new TypeToken<VillagerSpawnsManifest>() {}.getType();
    /**
     * Keyed by the id inside each JSON file, not the index entry; a later file with the same id
     * replaces an earlier one.
     */
    private static final Map<String, NpcTypeConfig> BY_ID = new HashMap<>();
    /**
     * Null when the manifest is absent or fails to parse; every lookup below treats null as no
     * entries.
     */
    private static VillagerSpawnsManifest spawnsManifest;

    private NpcTypeRegistry() {
    }

    public static final class NpcTypeIndex {
        public List<String> ids;
    }

    public static void loadAll() {
        // Clearing first makes a reload drop types no longer listed; the manifest field is
        // overwritten on every path instead.
        BY_ID.clear();
        loadIndex();
        loadSpawnsManifest();
    }

    private static void loadIndex() {
        String path = "/data/radzi_lone_villagers/npc_types/_index.json";
        try (InputStream in = NpcTypeRegistry.class.getResourceAsStream(path)) {
            if (in == null) {
                return;
            }
            // A parse failure here lands in the catch below and leaves BY_ID empty.
            NpcTypeIndex index = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), INDEX_TYPE);
            if (index == null || index.ids == null) {
                return;
            }
            for (String id : index.ids) {
                loadOne(id);
            }
        } catch (Exception e) {
            // ignore a bad index file
        }
    }

    private static void loadOne(String id) {
        // The id goes into the path unchanged, so index entry "guard" reads npc_types/guard.json.
        String path = "/data/radzi_lone_villagers/npc_types/" + id + ".json";
        try (InputStream in = NpcTypeRegistry.class.getResourceAsStream(path)) {
            if (in == null) {
                return;
            }
            NpcTypeConfig cfg = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), NPC_TYPE);
            // Files with no id are dropped, since the map needs a key.
            if (cfg != null && cfg.id != null) {
                BY_ID.put(cfg.id, cfg);
            }
        } catch (Exception e) {
            // ignore bad files
        }
    }

    private static void loadSpawnsManifest() {
        String path = "/data/radzi_lone_villagers/villager_spawns.json";
        try (InputStream in = NpcTypeRegistry.class.getResourceAsStream(path)) {
            if (in == null) {
                spawnsManifest = null;
                return;
            }
            spawnsManifest = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), SPAWNS_TYPE);
        } catch (Exception e) {
            spawnsManifest = null;
        }
    }

    public static NpcTypeConfig get(String npcTypeId) {
        return BY_ID.get(npcTypeId);
    }

    public static Optional<VillagerSpawnsManifest.SpawnEntry> spawnEntryFor(String structureId, String spawnId) {
        if (spawnsManifest == null) {
            return Optional.empty();
        }
        List<VillagerSpawnsManifest.SpawnEntry> entries = spawnsManifest.get(structureId);
        if (entries == null) {
            return Optional.empty();
        }
        for (VillagerSpawnsManifest.SpawnEntry entry : entries) {
            // spawnId must not be null, as it is the receiver of equals; the first matching entry
            // wins.
            if (spawnId.equals(entry.id)) {
                return Optional.of(entry);
            }
        }
        return Optional.empty();
    }

    public static NpcTypeConfig.TradeLevels tradesFor(String structureId, String spawnId, String npcTypeId) {
        if (spawnsManifest != null) {
            List<VillagerSpawnsManifest.SpawnEntry> entries = spawnsManifest.get(structureId);
            if (entries != null) {
                for (VillagerSpawnsManifest.SpawnEntry entry : entries) {
                    // A matching entry without effectiveTrades does not end the search; the loop
                    // moves on, then falls back to the type's trades.
                    if (spawnId.equals(entry.id) && entry.effectiveTrades != null) {
                        return entry.effectiveTrades;
                    }
                }
            }
        }
        NpcTypeConfig cfg = get(npcTypeId);
        // Null when neither the manifest nor a registered type supplies trades.
        return cfg != null ? cfg.trades : null;
    }

    public static Map<String, NpcTypeConfig> all() {
        // Read-only view over the live map, so a later loadAll changes what holders of it see.
        return Collections.unmodifiableMap(BY_ID);
    }
}
