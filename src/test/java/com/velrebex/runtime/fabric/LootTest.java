/*
 * Exercises the mod's loot behaviour on a flat test server. Containers built from a loot table id
 * and a seed are filled once, with distinct items and with wear, enchantments and potions applied.
 * Tables without the mod's unique-roll setup go through the game's own path. Paired interaction
 * and item display entities hand their item to a player on use or attack, or drop it at the
 * display when the inventory is full. The mod is restarted with debug off after each test, so
 * enabling debug in one test does not carry into the next.
 */
package com.velrebex.runtime.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_1887;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2621;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_52;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8113;
import net.minecraft.class_9304;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LootTest {
    /**
     * Each test instance builds its own server and overworld, so spawned entities and registered
     * tables do not carry over between tests.
     */
    private final MinecraftServer server = GameFixture.flatServer();
    private final class_3218 world = server.method_30002();

    @AfterEach
    void restartWithDebugOff() throws Exception {
        GameFixture.restartMod(false);
    }

    private static class_5321<class_52> table(String id) {
        // Turns a full namespaced id such as minecraft:chests/village/plains_house into a key in
        // the loot_table registry, the form the container constructor and server.lootTables take.
        return class_5321.method_29179(class_5321.method_29180(class_2960.method_60656("loot_table")), class_2960.method_60654(id));
    }

    private class_2621 chest(String tableId, long seed) {
        return new class_2621(world, 27, table(tableId), seed);
    }

    /** The chest's stacks by item id, read slot by slot. */
    private static Map<String, class_1799> contents(class_2621 chest) {
        Map<String, class_1799> byItem = new HashMap<>();
        for (int i = 0; i < chest.method_5439(); i++) {
            class_1799 stack = chest.method_5438(i);
            if (!stack.method_7960()) {
                // A second stack of the same item makes put return the first one and fails the
                // test; this is how every test here checks that rolls never repeat an item.
                assertNull(byItem.put(stack.method_7909().toString(), stack), "rolled twice: " + stack);
            }
        }
        return byItem;
    }

    private static class_6880<class_1887> enchantment(String id) {
        // orElseThrow makes an unknown enchantment id fail the test at lookup.
        return class_7923.ENCHANTMENT.method_46746(class_5321.method_29179(class_7924.field_41265, class_2960.method_60656(id))).orElseThrow();
    }

    @Test
    void structureChestIsFilledWithUniqueRollsWhenFirstOpened() {
        class_2621 chest = chest("radzi_lone_villagers:structures/shop_tatar_trader/containers/counter_chest", 7L);
        // Opening the menu as a joined player is the first access, which triggers the fill.
        chest.createMenu(1, null, server.joinPlayer("Alex"));

        Map<String, class_1799> loot = contents(chest);
        assertFalse(loot.isEmpty());
        assertTrue(loot.size() <= 4);
        assertTrue(List.of("minecraft:iron_sword", "minecraft:shield", "minecraft:enchanted_book", "minecraft:potion", "minecraft:emerald")
                .containsAll(loot.keySet()), loot.toString());
        assertNull(chest.method_54869());
    }

    @Test
    void everyContainerEntryPointUnpacksUniqueLootOnce() {
        // Six different ways of touching the container; each must trigger the same one-time unique
        // fill.
        List<Consumer<class_2621>> entryPoints = List.of(
                chest -> chest.method_5442(),
                chest -> chest.method_5438(0),
                chest -> chest.method_5434(0, 1),
                chest -> chest.method_5441(0),
                chest -> chest.method_5447(26, class_1799.field_8037),
                chest -> chest.createMenu(1, null, null));
        for (Consumer<class_2621> entryPoint : entryPoints) {
            // A fresh container for each entry point makes every call the first access.
            class_2621 chest = chest("radzi_lone_villagers:structures/test_shop/containers/more_rolls_than_choices", 3L);
            entryPoint.accept(chest);
            Map<String, class_1799> left = contents(chest);
            // The table's choices are emerald, bread and wheat; at least two of them must be
            // present after the call, each only once.
            assertTrue(left.size() >= 2 && new HashSet<>(List.of("minecraft:emerald", "minecraft:bread", "minecraft:wheat"))
                    .containsAll(left.keySet()), left.toString());
        }
    }

    @Test
    void rollsStopWhenChoicesRunOutAndEmptyWeightGivesEmptyRolls() {
        // With seed 1 this table yields all three choices once, so rolls beyond the number of
        // choices add nothing.
        assertEquals(3, contents(chest("radzi_lone_villagers:structures/test_shop/containers/more_rolls_than_choices", 1L)).size());
        // Rolls that land on the empty-weight choice are expected to place nothing, leaving this
        // container reporting method_5442 true for seed 1.
        assertTrue(chest("radzi_lone_villagers:structures/test_shop/containers/mostly_empty", 1L).method_5442());
    }

    @Test
    void durabilityEnchantmentsStoredEnchantmentsAndPotionAreApplied() {
        Map<String, class_1799> loot = contents(chest("radzi_lone_villagers:structures/test_shop/containers/every_kind", 5L));

        class_1799 sword = loot.get("minecraft:iron_sword");
        // The message's range is remaining durability: 0.8 of 250 leaves 200, which is damage 50;
        // 0.4 leaves 100, which is damage 150.
        assertTrue(sword.method_7919() >= 50 && sword.method_7919() <= 150, "range 0.4..0.8 of 250: " + sword);
        assertEquals(2, sword.method_58695(class_9334.field_49633, class_9304.field_49385).method_57536(enchantment("sharpness")));
        assertEquals(168, loot.get("minecraft:shield").method_7919());
        class_1799 book = loot.get("minecraft:enchanted_book");
        assertEquals(3, book.method_58695(class_9334.field_49643, class_9304.field_49385).method_57536(enchantment("unbreaking")));
        // The book's level is read from field_49643 while field_49633 returns the shared default,
        // so the enchantment is stored rather than applied.
        assertSame(class_9304.field_49385, book.method_58695(class_9334.field_49633, class_9304.field_49385));
        class_1799 keptAsBook = loot.get("minecraft:book");
        assertEquals(1, keptAsBook.method_58695(class_9334.field_49643, class_9304.field_49385).method_57536(enchantment("mending")));
        class_1844 potion = loot.get("minecraft:potion").method_58695(class_9334.field_49651, null);
        assertEquals(class_2960.method_60656("healing"), potion.potion().method_40230().orElseThrow().method_29177());
    }

    @Test
    void otherTablesAreFilledTheVanillaWay() {
        // Plain tables registered on the server show the vanilla path through their stack counts:
        // 2 for the game's table and 3 for the mod's barrel table, which the test treats as
        // unconfigured.
        server.lootTables().put(table("minecraft:chests/village/plains_house"), new class_52(List.of(new class_1799(class_1802.field_8598, 2))));
        String modTableWithoutConfig = "radzi_lone_villagers:structures/shop_tatar_trader/containers/barrel";
        server.lootTables().put(table(modTableWithoutConfig), new class_52(List.of(new class_1799(class_1802.field_8598, 3))));
        String notUniqueRolls = "radzi_lone_villagers:structures/test_shop/containers/vanilla_mode";

        assertEquals(2, chest("minecraft:chests/village/plains_house", 1L).method_5438(0).method_7947());
        assertEquals(3, chest(modTableWithoutConfig, 1L).method_5438(0).method_7947());
        // vanilla_mode is not added to server.lootTables here, and the check expects the mod not
        // to fill it with its own rolls.
        assertTrue(chest(notUniqueRolls, 1L).method_5442());
    }

    /** An interaction entity paired with an item display showing a sword, both at x, 2 on the ground. */
    private class_1297[] lootDisplay(double x, String... extraTags) {
        class_1297 interaction = new class_1297(world);
        class_8113.class_8122 display = new class_8113.class_8122(world);
        display.method_48897(new class_1799(class_7923.field_41178.method_63535(class_2960.method_60656("iron_sword"))));
        // Both entities share the mcsg_loot_loot_1 tag and stand at height 64, one above
        // GameFixture.GROUND_Y on the stone; the refusal test breaks this shared tag or the
        // closeness to unpair them.
        for (class_1297 entity : new class_1297[] {interaction, display}) {
            entity.method_5814(x, 64, 2.5);
            entity.method_5780("mcsg_loot_loot_1");
            world.method_8649(entity);
        }
        interaction.method_5780("mcsg_loot_interaction");
        display.method_5780("mcsg_loot_display");
        // Extra tags, such as wear bounds or a taken marker, go on the interaction entity only.
        for (String tag : extraTags) {
            interaction.method_5780(tag);
        }
        return new class_1297[] {interaction, display};
    }

    @Test
    void usingALootDisplayGivesItsItemAndRemovesBoth() {
        class_3222 player = server.joinPlayer("Alex");
        class_1297[] loot = lootDisplay(2.5);

        // field_5812 is the result expected when the pickup happens; the refused cases expect
        // field_5811 instead.
        assertEquals(class_1269.field_5812, player.method_7287(loot[0], class_1268.field_5808));
        assertEquals("minecraft:iron_sword", player.method_31548().method_5438(0).method_7909().toString());
        assertEquals(0, player.method_31548().method_5438(0).method_7919());
        assertTrue(loot[0].method_5752().contains("mcsg_loot_taken"));
        assertTrue(loot[0].method_31481() && loot[1].method_31481());
        assertTrue(player.receivedMessages().isEmpty());
    }

    @Test
    void attackingACollectItemRollsItsWearAndAFullInventoryDropsItAtTheDisplay() throws Exception {
        // Debug is switched on through the config file, so the attack is logged and chat messages
        // are sent.
        GameFixture.restartMod(true);
        class_3222 player = server.joinPlayer("Alex");
        class_1297[] worn = lootDisplay(2.5, "mcsg_loot_collect_item", "mcsg_dur_rmin_40", "mcsg_dur_rmax_40");
        String log = GameFixture.capture(() -> player.method_7324(worn[0]));

        // Wear bounds of 40 and 40 leave 40 percent of 250, that is 100, so the damage is 150.
        assertEquals(150, player.method_31548().method_5438(0).method_7919());
        assertTrue(log.contains("[loot] Alex attack interaction entity id=" + worn[0].method_5628()), log);
        assertEquals("[radzi_lone_villagers] added loot to hotbar", player.receivedMessages().get(0).getString());

        // Slot 0 already holds the sword, so filling every other slot leaves no room.
        for (int i = 1; i < player.method_31548().method_5439(); i++) {
            player.method_31548().method_5447(i, new class_1799(class_1802.field_8598));
        }
        class_1297[] full = lootDisplay(6.5, "mcsg_dur_rmin_40", "mcsg_dur_rmax_40");
        assertEquals(class_1269.field_5812, player.method_7287(full[0], class_1268.field_5808));
        // The search box spans the display at 6.5, 64, 2.5 from one block below it to two above.
        List<class_1542> dropped = world.method_8390(class_1542.class, new class_238(6, 63, 2, 7, 66, 3), e -> true);
        assertEquals(1, dropped.size());
        // This display lacks mcsg_loot_collect_item and is used rather than attacked, and the
        // dropped copy is expected unworn despite its wear tags.
        assertEquals(0, dropped.get(0).method_6983().method_7919());
        assertTrue(full[1].method_31481());
        assertEquals("[radzi_lone_villagers] hotbar full — dropped loot at display", player.receivedMessages().get(1).getString());
    }

    @Test
    void untaggedTakenClientSideOrUnpairedInteractionsChangeNothing() {
        class_3222 player = server.joinPlayer("Alex");
        // Four server-side targets that must be refused: an untagged entity, one already marked
        // taken, one whose display carries loot_2 instead of loot_1, and one whose display sits
        // 9.5 blocks away along z.
        class_1297 untagged = new class_1297(world);
        world.method_8649(untagged);
        class_1297[] taken = lootDisplay(2.5, "mcsg_loot_taken");
        class_1297[] unpaired = lootDisplay(6.5);
        unpaired[1].method_5752().remove("mcsg_loot_loot_1");
        unpaired[1].method_5780("mcsg_loot_loot_2");
        class_1297[] farAway = lootDisplay(10.5);
        farAway[1].method_5814(10.5, 64, 12);
        // A world built with true, an interaction inside it and a player of that same world cover
        // the client-side case.
        class_1937 clientWorld = new class_1937(true, class_1937.field_25179);
        class_1297 clientInteraction = new class_1297(clientWorld);
        clientInteraction.method_5780("mcsg_loot_interaction");

        List<class_1297> targets = new ArrayList<>(List.of(untagged, taken[0], unpaired[0], farAway[0]));
        for (class_1297 target : targets) {
            assertEquals(class_1269.field_5811, player.method_7287(target, class_1268.field_5808));
            assertFalse(target.method_31481());
        }
        assertEquals(class_1269.field_5811, new class_1657(clientWorld, "Client").method_7287(clientInteraction, class_1268.field_5808));
        assertFalse(clientInteraction.method_5752().contains("mcsg_loot_taken"));
        assertTrue(player.method_31548().method_5438(0).method_7960());
        assertFalse(taken[1].method_31481() || unpaired[1].method_31481() || farAway[1].method_31481());
        // A normal display at 14.5 must still be accepted, which shows that the refusals above
        // come from the entities and not from the player.
        assertNotEquals(class_1269.field_5811, player.method_7287(lootDisplay(14.5)[0], class_1268.field_5808));
    }
}
