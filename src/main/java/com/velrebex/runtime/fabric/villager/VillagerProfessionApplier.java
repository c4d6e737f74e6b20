/*
 * Gives a villager a profession and level, taken either from its spawn entry in NpcTypeRegistry's
 * manifest or from the VillagerData saved in the structure's entity data. Both paths resolve the
 * id through the profession registry and then call applyProfession, which returns early when
 * nothing would change, otherwise sets new data and requests a brain re-sync. True means the
 * villager ended with a profession other than none.
 */
package com.velrebex.runtime.fabric.villager;

import com.velrebex.runtime.common.VillagerSpawnsManifest;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.class_1646;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3850;
import net.minecraft.class_3852;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Sets vanilla professions on structure-placed villagers, either from
 * {@code villager_spawns.json} or from the entity's {@code VillagerData}.
 */
public final class VillagerProfessionApplier {
    /**
     * Key built from the id "none"; hasLockedProfession and applyProfession treat this key as no
     * profession.
     */
    private static final class_5321<class_3852> NONE_KEY =
            class_5321.method_29179(class_7924.field_41234, class_2960.method_60656("none"));

    private VillagerProfessionApplier() {
    }

    public static Optional<class_6880.class_6883<class_3852>> resolveProfession(String professionId) {
        if (professionId == null || professionId.isEmpty()) {
            return Optional.empty();
        }

        // Ids without a colon get the minecraft namespace, so "farmer" and "minecraft:farmer" give
        // the same key.
        class_2960 id = professionId.contains(":")
                ? class_2960.method_60654(professionId)
                : class_2960.method_60655("minecraft", professionId);
        class_5321<class_3852> key = class_5321.method_29179(class_7924.field_41234, id);
        return class_7923.field_41195.method_46746(key);
    }

    public static boolean applyFromManifest(class_1646 villager, RadziLoneVillagerMarker marker) {
        // Custom markers return false before the manifest is read.
        if (!"vanilla".equals(marker.kind)) {
            return false;
        }

        Optional<VillagerSpawnsManifest.SpawnEntry> entry =
                NpcTypeRegistry.spawnEntryFor(marker.structureId, marker.spawnId);
        if (entry.isEmpty()) {
            return false;
        }

        VillagerSpawnsManifest.SpawnEntry spawn = entry.get();
        Optional<class_6880.class_6883<class_3852>> profession = resolveProfession(spawn.profession);
        if (profession.isEmpty()) {
            return false;
        }

        // A level of zero or below keeps the current level: entry level 0 on a level-3 villager
        // applies level 3.
        int level = spawn.level > 0 ? spawn.level : villager.method_7231().comp_3522();
        return applyProfession(villager, profession.get(), level);
    }

    public static boolean applyFromStructureNbt(class_1646 villager, class_2487 entityNbt) {
        class_2487 villagerData = entityNbt.method_68568("VillagerData");
        if (villagerData.method_33133()) {
            return false;
        }

        String professionId = villagerData.method_10558("profession").orElse("");
        Optional<class_6880.class_6883<class_3852>> profession = resolveProfession(professionId);
        if (profession.isEmpty()) {
            return false;
        }

        // A missing level becomes 1 and non-positive values are raised to 1, so -2 becomes 1.
        int level = villagerData.method_10550("level").orElse(1);
        if (level <= 0) {
            level = 1;
        }

        return applyProfession(villager, profession.get(), level);
    }

    public static boolean hasLockedProfession(class_1646 villager) {
        class_5321<class_3852> key = villager.method_7231().comp_3521().method_40230().orElse(null);
        return key != null && !NONE_KEY.equals(key);
    }

    private static boolean applyProfession(class_1646 villager, class_6880<class_3852> target, int level) {
        class_5321<class_3852> targetKey = target.method_40230().orElse(null);
        if (targetKey == null || NONE_KEY.equals(targetKey)) {
            return false;
        }

        class_3850 current = villager.method_7231();
        class_5321<class_3852> currentKey = current.comp_3521().method_40230().orElse(null);

        // Same profession and level already: success without a brain reset or data write.
        if (Objects.equals(currentKey, targetKey) && current.comp_3522() == level) {
            return true;
        }

        // Reset comes first so the re-sync requested after the data change is allowed to run
        // again.
        if (villager instanceof RadziLoneVillagerEntityAccess access) {
            access.mcsg$resetBrainSync();
        }

        villager.method_7195(new class_3850(current.comp_3520(), target, level));
        requestBrainSync(villager);
        return hasLockedProfession(villager);
    }

    public static void requestBrainSync(class_1646 villager) {
        if (villager instanceof RadziLoneVillagerEntityAccess access) {
            access.mcsg$requestBrainSync();
            return;
        }
        // Villagers without the access hooks are synced directly, only when their world is a
        // class_3218.
        if (villager.method_73183() instanceof class_3218 serverWorld) {
            villager.method_19179(serverWorld);
        }
    }
}
