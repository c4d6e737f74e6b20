/*
 * Runs a scripted session against the mod and prints each outcome. It reports the shop structure's
 * spacing and separation as the config resolves them, builds a flat stone world with a pond,
 * starts the server and tries the shop's start pool at two places. It then grows two trees, joins
 * a player, opens a loot chest and uses a tagged display pair as that player. Last, it spawns the
 * shop's two villagers from structure-style NBT, then saves one and reloads it. The chest and the
 * display both act for the player made here, so the join must come before them.
 */
package com.velrebex.example;

import com.velrebex.runtime.common.StructureSpawnSettings;
import com.velrebex.runtime.fabric.ModDebug;
import com.velrebex.runtime.fabric.StructureConfigFabricMod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1297;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1914;
import net.minecraft.class_238;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2621;
import net.minecraft.class_2794;
import net.minecraft.class_2944;
import net.minecraft.class_2960;
import net.minecraft.class_2966;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3499;
import net.minecraft.class_4643;
import net.minecraft.class_5321;
import net.minecraft.class_5821;
import net.minecraft.class_7923;
import net.minecraft.class_8113;
import net.minecraft.server.MinecraftServer;

/**
 * Plays the game server's part for the mod. The launcher stand-in has already started the mod (its
 * {@code main} entrypoint) before this runs.
 */
public final class ExampleServer {
    public static void main(String[] args) {
        // The entry's salt is the key for both lookups below; 32 and 8 are passed with it, and the
        // config's resolve methods decide the printed values.
        StructureSpawnSettings shop = StructureConfigFabricMod.CONFIG.getConfig().structures.get("shop_tatar_trader");
        System.out.println("Config: " + StructureConfigFabricMod.CONFIG.getConfigPath()
                + " shop_tatar_trader spacing=" + StructureConfigFabricMod.CONFIG.resolveSpacing(shop.salt, 32)
                + " separation=" + StructureConfigFabricMod.CONFIG.resolveSeparation(shop.salt, 8)
                + " debug=" + ModDebug.isEnabled());

        // A world of stone up to y 63, with a pond at x and z 24 to 30.
        class_2966.method_12851();
        class_2794 terrain = new class_2794();
        // Fill bounds are inclusive at both ends, as the world's single-block set shows by filling
        // from a position to itself, so this makes a 97 by 7 by 97 block of stone from y 57 to 63.
        terrain.fill(-48, 57, -48, 48, 63, 48, class_2246.field_10340.method_9564());
        // Runs after the stone fill, so it overwrites the top layer at y 63 in a 7 by 7 patch.
        terrain.fill(24, 63, 24, 30, 63, 30, class_2246.field_10382.method_9564());
        MinecraftServer server = new MinecraftServer(terrain, 2026L, -64, 319);
        server.start();
        class_3218 world = server.method_30002();

        System.out.println("Shop on flat ground at 0, 0: " + generateShop(server, new class_2338(0, 0, 0)));
        // 22 is two blocks short of the pond on both axes, and 22 >> 4 = 1, so this attempt runs
        // in a chunk region centred on chunk 1, 1 rather than 0, 0.
        System.out.println("Shop at the pond at 22, 22: " + generateShop(server, new class_2338(22, 0, 22)));
        // The first root lies in the column where the loot display and the trader villager are
        // later placed; the second is on plain stone, far from the pond.
        for (class_2338 root : new class_2338[] {new class_2338(4, 64, 4), new class_2338(-30, 64, -30)}) {
            new class_2944().method_13151(new class_5821<>(world, root, new class_4643(4)));
            System.out.println("Tree at " + root.method_23854() + ": " + (world.method_8320(root).method_26215() ? "kept out" : "grew"));
        }
        class_3222 steve = server.joinPlayer("Steve");
        System.out.println("Steve joined at the spawn, y " + server.spawnY());

        // The shop's chest, opened for the first time.
        class_2621 chest = new class_2621(world, 27, class_5321.method_29179(class_5321.method_29180(class_2960.method_60656("loot_table")),
                class_2960.method_60654("radzi_lone_villagers:structures/shop_tatar_trader/containers/counter_chest")), 42L);
        // Opening through createMenu unpacks the counter_chest table with seed 42 into the 27
        // slots and clears the table key, so the next line lists the rolled loot and a later open
        // does not roll again.
        chest.createMenu(1, steve.method_31548(), steve);
        System.out.println("Shop chest: " + stacks(chest.method_5439(), chest::method_5438));

        // A loot display on the counter: an interaction entity paired with an item display.
        class_1297 interaction = new class_1297(world);
        class_8113.class_8122 display = new class_8113.class_8122(world);
        display.method_48897(new class_1799(class_7923.field_41178.method_63535(class_2960.method_60656("iron_sword"))));
        // Both entities get the same position and the shared sword tag before method_8649 adds
        // them, and adding fires the entity load event; the role tags below come only after that
        // event.
        for (class_1297 entity : new class_1297[] {interaction, display}) {
            entity.method_5814(4.5, 65, 4.5);
            entity.method_5780("mcsg_loot_loot_sword");
            world.method_8649(entity);
        }
        display.method_5780("mcsg_loot_display");
        for (String tag : new String[] {"mcsg_loot_interaction", "mcsg_loot_collect_item", "mcsg_dur_rmin_50", "mcsg_dur_rmax_90"}) {
            interaction.method_5780(tag);
        }
        // Using the interaction entity fires the use callback; only a field_5812 result prints
        // taken, and the inventory listing shows what reached Steve.
        System.out.println("Steve uses the loot display: " + (steve.method_7287(interaction, class_1268.field_5808) == class_1269.field_5812 ? "taken" : "passed")
                + "; inventory: " + stacks(steve.method_31548().method_5439(), steve.method_31548()::method_5438));

        placeVillagers(server);
    }

    /** The shop's two villagers as its structure template holds them: entity NBT with the mod's marker. */
    private static void placeVillagers(MinecraftServer server) {
        class_3218 world = server.method_30002();
        List<class_2487> entities = new ArrayList<>();
        // Each row is spawn id, kind, spawn chance, x and z: the trader at 4.5, 4.5 with chance
        // 1.0 and the smith at 2.5, 6.5 with chance 0.5, both at y 65.
        for (String[] spawn : new String[][] {{"trader", "custom", "1.0", "4.5", "4.5"}, {"smith", "vanilla", "0.5", "2.5", "6.5"}}) {
            class_2487 nbt = new class_2487();
            nbt.method_10582("id", "minecraft:villager");
            nbt.method_10556("PersistenceRequired", true);
            class_2499 pos = new class_2499();
            pos.addAll(List.of(Double.parseDouble(spawn[3]), 65.0, Double.parseDouble(spawn[4])));
            nbt.method_10566("Pos", pos);
            class_2487 marker = new class_2487();
            marker.method_10582("spawn_id", spawn[0]);
            marker.method_10582("kind", spawn[1]);
            marker.method_10548("spawn_chance", Float.parseFloat(spawn[2]));
            marker.method_10582("structure_id", "shop_tatar_trader");
            if ("custom".equals(spawn[1])) {
                marker.method_10582("npc_type", "tatar_trader");
            }
            nbt.method_10566("radzi_lone_villagers", marker);
            entities.add(nbt);
        }
        new class_3499().spawnEntities(world, entities);
        server.tick();
        // The box from 0, 60, 0 to 9, 70, 9 holds both spawn points, so the count printed below
        // compares the villagers that appeared with the two rows spawned.
        List<class_1646> villagers = world.method_8390(class_1646.class, new class_238(0, 60, 0, 9, 70, 9), v -> true);
        villagers.forEach(villager -> System.out.println("Villager " + describe(villager)));
        System.out.println(villagers.size() + " of 2 villagers passed their spawn roll");

        class_2487 saved = new class_2487();
        // Saves the first villager found into an empty compound and reads it into a new villager,
        // to show what survives a save and load; the list must hold at least one villager.
        villagers.get(0).method_5652(new class_11372(saved));
        class_1646 reloaded = new class_1646(world);
        reloaded.method_5749(new class_11368(saved));
        System.out.println("Saved " + saved.method_68568("radzi_lone_villagers") + ", reloaded: " + describe(reloaded));
    }

    /**
     * A villager still at the villager stub's defaults, with no custom name, starts as "(no name):
     * minecraft:none level 1".
     */
    private static String describe(class_1646 villager) {
        StringBuilder text = new StringBuilder(villager.method_5797() != null ? villager.method_5797().getString() : "(no name)");
        text.append(": ").append(villager.method_7231().comp_3521().method_40230().orElseThrow().method_29177())
                .append(" level ").append(villager.method_7231().comp_3522());
        for (class_1914 offer : villager.method_8264()) {
            text.append("\n    offer: ").append(offer.firstBuy().count()).append(" ").append(offer.firstBuy().item())
                    .append(offer.secondBuy().map(b -> " + " + b.count() + " " + b.item()).orElse(""))
                    .append(" -> ").append(offer.sell());
        }
        return text.toString();
    }

    /**
     * Lists the text of each non-empty slot in slot order, so an all-empty container prints [].
     */
    private static String stacks(int size, IntFunction<class_1799> slot) {
        List<String> found = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            if (!slot.apply(i).method_7960()) {
                found.add(slot.apply(i).toString());
            }
        }
        return found.toString();
    }

    /** Generates the shop from its start pool as chunk generation does: "accepted at ..." or "rejected". */
    private static String generateShop(MinecraftServer server, class_2338 start) {
        return server.method_30002().generateStructure("radzi_lone_villagers:shop_tatar_trader/start_pool", start)
                .map(p -> "accepted at " + p.position().method_23854()).orElse("rejected");
    }
}
