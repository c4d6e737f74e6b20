// Stand-in for Minecraft's VillagerEntity (class_1646); not the real game.
package net.minecraft;

/** A villager with villager data, offers and a count of brain initialisations; it saves through the views. */
public class class_1646 extends class_1297 {
    private class_3850 villagerData;
    private class_1916 offers = new class_1916();
    private boolean persistent;
    private int age;
    private int brainInits;

    public class_1646(class_1937 world) {
        super(world);
        this.villagerData = new class_3850("minecraft:plains", profession("minecraft:none"), 1);
    }

    /** A registered profession; an unknown id is no profession. */
    private static class_6880<class_3852> profession(String id) {
        class_2960 parsed = class_2960.method_12829(id);
        class_2960 known = parsed != null && class_7923.field_41195.method_63535(parsed) != null ? parsed : class_2960.method_60656("none");
        return class_7923.field_41195.method_46746(class_5321.method_29179(class_7924.field_41234, known)).orElseThrow();
    }

    /**
     * Returns the given data and changes nothing, unlike the game, where initialising a villager
     * can set its villager type.
     */
    public class_1315 method_5943(class_5425 world, class_1266 difficulty, class_3730 spawnReason, class_1315 entityData) {
        return entityData;
    }

    /**
     * Only villager data and the persistence flag are read here and written below; the game's
     * villager also saves its trade offers and experience.
     */
    public void method_5749(class_11368 view) {
        view.method_71420("VillagerData").ifPresent(data -> villagerData = new class_3850(
                data.method_71428("type", "minecraft:plains"),
                profession(data.method_71428("profession", "minecraft:none")),
                data.method_71424("level", 1)));
        persistent = view.method_71433("PersistenceRequired", persistent);
    }

    public void method_5652(class_11372 view) {
        class_11372 data = view.method_71461("VillagerData");
        data.method_71469("type", villagerData.comp_3520());
        data.method_71469("profession", villagerData.comp_3521().method_40230().orElseThrow().method_29177().toString());
        data.method_71465("level", villagerData.comp_3522());
        view.method_71472("PersistenceRequired", persistent);
    }

    public void method_5773() {
        age++;
    }

    public class_3850 method_7231() {
        return villagerData;
    }

    public void method_7195(class_3850 data) {
        this.villagerData = data;
    }

    public void method_19179(class_3218 world) {
        brainInits++;
    }

    public int brainInitCount() {
        return brainInits;
    }

    public class_1916 method_8264() {
        return offers;
    }

    public void method_16917(class_1916 offers) {
        this.offers = offers;
    }

    public boolean method_5947() {
        return persistent;
    }
}
