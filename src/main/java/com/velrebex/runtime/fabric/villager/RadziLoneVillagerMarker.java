/*
 * Holds the spawn details stored under one key on a structure-placed villager and converts them to
 * and from saved entity data. fromNbt and fromReadView read the same five fields from two sources
 * and accept the marker only when kind is vanilla or custom. Missing fields default to empty
 * strings, with spawn_chance defaulting to 1.0. write stores the fields back under the same key.
 */
package com.velrebex.runtime.fabric.villager;

import java.util.Optional;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_2487;

/**
 * NBT marker on villagers placed from structures.
 */
public final class RadziLoneVillagerMarker {
    /**
     * Name of the nested compound holding every marker field, shared by both readers and write.
     */
    public static final String KEY = "radzi_lone_villagers";

    public final String spawnId;
    public final float spawnChance;
    /** {@code vanilla} or {@code custom}. */
    public final String kind;
    /** Registered npc_type id, or empty for vanilla. */
    public final String npcType;
    public final String structureId;

    /**
     * Private so instances come only from the readers, which have already checked kind.
     */
    private RadziLoneVillagerMarker(String spawnId, float spawnChance, String kind, String npcType, String structureId) {
        this.spawnId = spawnId;
        this.spawnChance = spawnChance;
        this.kind = kind;
        this.npcType = npcType;
        this.structureId = structureId;
    }

    public static Optional<RadziLoneVillagerMarker> fromNbt(class_2487 entityNbt) {
        if (entityNbt == null || !entityNbt.method_10545(KEY)) {
            return Optional.empty();
        }
        class_2487 marker = entityNbt.method_68568(KEY);
        if (marker.method_33133()) {
            return Optional.empty();
        }
        String kind = marker.method_10558("kind").orElse("");
        // Any other kind, including a missing one read as the empty string, rejects the whole
        // marker rather than building a partial one.
        if (!"vanilla".equals(kind) && !"custom".equals(kind)) {
            return Optional.empty();
        }
        return Optional.of(new RadziLoneVillagerMarker(
                marker.method_10558("spawn_id").orElse(""),
                marker.method_10583("spawn_chance").orElse(1.0f),
                kind,
                marker.method_10558("npc_type").orElse(""),
                marker.method_10558("structure_id").orElse("")
        ));
    }

    /** Same as {@link #fromNbt(class_2487)} but reads from a read view. */
    public static Optional<RadziLoneVillagerMarker> fromReadView(class_11368 view) {
        Optional<class_11368> marker = view.method_71420(KEY);
        if (marker.isEmpty()) {
            return Optional.empty();
        }

        class_11368 m = marker.get();
        String kind = m.method_71428("kind", "");
        if (!"vanilla".equals(kind) && !"custom".equals(kind)) {
            return Optional.empty();
        }

        return Optional.of(new RadziLoneVillagerMarker(
                m.method_71428("spawn_id", ""),
                m.method_71423("spawn_chance", 1.0f),
                kind,
                m.method_71428("npc_type", ""),
                m.method_71428("structure_id", "")
        ));
    }

    public void write(class_11372 view) {
        class_11372 m = view.method_71461(KEY);
        m.method_71469("spawn_id", spawnId);
        m.method_71464("spawn_chance", spawnChance);
        m.method_71469("kind", kind);
        // npc_type is left out when empty, as for vanilla spawns; the readers turn the missing
        // field back into the empty string, so a write followed by a read keeps the value.
        if (!npcType.isEmpty()) {
            m.method_71469("npc_type", npcType);
        }
        m.method_71469("structure_id", structureId);
    }
}
