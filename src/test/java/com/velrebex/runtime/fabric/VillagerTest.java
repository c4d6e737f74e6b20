/*
 * Covers villagers placed from structure NBT that may carry a radzi_lone_villagers marker
 * compound. It checks a repeatable spawn roll by spawn_chance, a profession locked from the
 * structure's spawn entry, and custom NPC names with rolled trade offers that reroll on level-up.
 * It also checks that the marker survives save and load, and that a load message is logged only
 * with debug on. Villagers are placed through a structure template's spawnEntities on a flat test
 * server, and the mod is restarted with debug off after each test.
 */
package com.velrebex.runtime.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.velrebex.runtime.common.NpcTypeConfig;
import com.velrebex.runtime.fabric.villager.NpcTypeRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_1646;
import net.minecraft.class_1914;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3499;
import net.minecraft.class_3850;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class VillagerTest {
    private final MinecraftServer server = GameFixture.flatServer();
    private final class_3218 world = server.method_30002();

    @AfterEach
    void restartWithDebugOff() throws Exception {
        GameFixture.restartMod(false);
    }

    /** Structure entity NBT of a villager at x, z; a marker of the given kind when kind is not null (custom ones trade as tatar_trader). */
    private static class_2487 villagerNbt(String kind, String spawnId, Float chance, double x, double z) {
        class_2487 nbt = new class_2487();
        nbt.method_10582("id", "minecraft:villager");
        class_2499 pos = new class_2499();
        // Height 64 is one block above GameFixture.GROUND_Y, on top of the stone.
        pos.addAll(List.of(x, 64.0, z));
        nbt.method_10566("Pos", pos);
        // A null kind leaves out the marker compound entirely, giving an unmarked villager.
        if (kind != null) {
            class_2487 marker = new class_2487();
            marker.method_10582("kind", kind);
            marker.method_10582("spawn_id", spawnId);
            marker.method_10582("structure_id", "shop_tatar_trader");
            // Only custom markers name an NPC type; tatar_trader is the one whose name and trades
            // the tests check.
            if ("custom".equals(kind)) {
                marker.method_10582("npc_type", "tatar_trader");
            }
            // A null chance leaves spawn_chance absent rather than writing 0.
            if (chance != null) {
                marker.method_10548("spawn_chance", chance);
            }
            nbt.method_10566("radzi_lone_villagers", marker);
        }
        return nbt;
    }

    private static void villagerData(class_2487 nbt, String profession, int level) {
        class_2487 data = new class_2487();
        data.method_10582("profession", profession);
        data.method_10569("level", level);
        nbt.method_10566("VillagerData", data);
    }

    /** Places the NBT as a structure template does; the villager it added, if any. */
    private Optional<class_1646> place(class_3218 into, class_2487 nbt) {
        // Counting villagers before and after, in a box covering every position the tests use,
        // tells a spawn from a skipped one.
        int before = into.method_8390(class_1646.class, new class_238(-1e6, -1e6, -1e6, 1e6, 1e6, 1e6), v -> true).size();
        new class_3499().spawnEntities(into, List.of(nbt));
        List<class_1646> all = into.method_8390(class_1646.class, new class_238(-1e6, -1e6, -1e6, 1e6, 1e6, 1e6), v -> true);
        return all.size() > before ? Optional.of(all.get(all.size() - 1)) : Optional.empty();
    }

    private static String profession(class_1646 villager) {
        // Returns the profession's full registry id, such as minecraft:weaponsmith.
        return villager.method_7231().comp_3521().method_40230().orElseThrow().method_29177().toString();
    }

    private static void setProfession(class_1646 villager, String id, int level) {
        // Keeps the villager data's comp_3520 value and swaps in the profession looked up by full
        // id, with the given level.
        villager.method_7195(new class_3850(villager.method_7231().comp_3520(), class_7923.field_41195.method_46746(
                class_5321.method_29179(class_7924.field_41234, class_2960.method_60654(id))).orElseThrow(), level));
    }

    @Test
    void spawnRollKeepsOrSkipsByChanceTheSameWayForTheSameWorld() {
        // Chance 1 keeps a custom villager and chance 0 skips a vanilla one.
        assertTrue(place(world, villagerNbt("custom", "trader", 1.0F, 0.5, 0.5)).isPresent());
        assertTrue(place(world, villagerNbt("vanilla", "smith", 0.0F, 1.5, 0.5)).isEmpty());
        // No marker, an unrecognised kind and a missing chance each spawn regardless of chance.
        assertTrue(place(world, villagerNbt(null, null, null, 2.5, 0.5)).isPresent());
        assertTrue(place(world, villagerNbt("pillager", "smith", 0.0F, 3.5, 0.5)).isPresent());
        assertTrue(place(world, villagerNbt("custom", "trader", null, 4.5, 0.5)).isPresent());

        List<Boolean> first = new ArrayList<>();
        List<Boolean> again = new ArrayList<>();
        // A second server from flatServer has the same seed, so the same positions must give the
        // same outcomes.
        class_3218 sameSeed = GameFixture.flatServer().method_30002();
        for (int i = 0; i < 40; i++) {
            first.add(place(world, villagerNbt("vanilla", "smith", 0.5F, i + 0.5, 8.5)).isPresent());
            again.add(place(sameSeed, villagerNbt("vanilla", "smith", 0.5F, i + 0.5, 8.5)).isPresent());
        }
        assertEquals(first, again);
        // Two distinct values prove that chance 0.5 both kept and skipped villagers across the 40
        // positions, so the roll is not constant.
        assertEquals(2, new HashSet<>(first).size(), first.toString());
    }

    @Test
    void vanillaVillagerGetsItsLockedProfessionAndOneBrainSync() {
        class_2487 nbt = villagerNbt("vanilla", "smith", 1.0F, 0.5, 0.5);
        villagerData(nbt, "minecraft:librarian", 1);
        class_1646 smith = place(world, nbt).orElseThrow();

        // The NBT asks for a level 1 librarian, but the smith spawn entry's weaponsmith at level 3
        // replaces it.
        assertEquals("minecraft:weaponsmith", profession(smith));
        assertEquals(3, smith.method_7231().comp_3522());
        // The brain is synced once, on the first tick after placement; method_19179 followed by
        // another tick must not sync it again.
        assertEquals(0, smith.brainInitCount());
        server.tick();
        assertEquals(1, smith.brainInitCount());
        smith.method_19179(world);
        server.tick();
        assertEquals(1, smith.brainInitCount());

        setProfession(smith, "minecraft:none", 1);
        // Dropping to none is refused while the lock holds.
        assertEquals("minecraft:weaponsmith", profession(smith));
        setProfession(smith, "minecraft:farmer", 1);
        assertEquals("minecraft:farmer", profession(smith));
        smith.method_5773();
        // A change to another profession sticks until the next method_5773 call restores the
        // locked one.
        assertEquals("minecraft:weaponsmith", profession(smith));
    }

    @Test
    void vanillaVillagerWithoutManifestEntryKeepsItsNbtProfessionLocked() {
        // unlisted has no spawn entry, so the lock falls back to the NBT's own librarian at level
        // 2.
        class_2487 nbt = villagerNbt("vanilla", "unlisted", 1.0F, 0.5, 0.5);
        villagerData(nbt, "minecraft:librarian", 2);
        class_1646 librarian = place(world, nbt).orElseThrow();
        setProfession(librarian, "minecraft:none", 1);

        assertEquals("minecraft:librarian", profession(librarian));
        assertEquals(2, librarian.method_7231().comp_3522());

        class_1646 unmarked = place(world, villagerNbt(null, null, null, 1.5, 0.5)).orElseThrow();
        setProfession(unmarked, "minecraft:librarian", 1);
        setProfession(unmarked, "minecraft:none", 1);
        assertEquals("minecraft:none", profession(unmarked));
    }

    @Test
    void customTraderGetsItsNameAndRolledOffersAndRerollsOnLevelUp() {
        class_1646 trader = place(world, villagerNbt("custom", "trader", 1.0F, 0.5, 0.5)).orElseThrow();

        assertEquals("Tatar Trader", trader.method_5797().getString());
        assertTrue(trader.method_5807());
        List<class_1914> level1 = trader.method_8264();
        assertEquals(2, level1.size());
        assertEquals(2, new HashSet<>(level1.stream().map(o -> o.sell().method_7909()).toList()).size());
        for (class_1914 offer : level1) {
            if (offer.secondBuy().isPresent()) {
                assertEquals("minecraft:book", offer.secondBuy().get().item().toString());
                assertEquals(4, offer.maxUses());
                assertEquals(5, offer.merchantExperience());
            } else {
                assertEquals(12, offer.maxUses());
                assertEquals(1, offer.merchantExperience());
                assertEquals(0.05F, offer.priceMultiplier());
            }
        }

        // Raising the level to 2 while setting none keeps the locked profession and adds the
        // level-2 offer after the existing two.
        setProfession(trader, "minecraft:none", 2);
        List<class_1914> level2 = trader.method_8264();
        assertEquals(3, level2.size());
        class_1914 shield = level2.get(2);
        assertEquals("minecraft:shield", shield.sell().method_7909().toString());
        assertEquals(8, shield.firstBuy().count());
        assertEquals(3, shield.maxUses());
        assertEquals(0.2F, shield.priceMultiplier());
    }

    @Test
    void spawnEffectiveTradesWinWithWeightsPicksAndUnknownOrMissingItemsSkipped() {
        // Overwrites the shared registry entry's effectiveTrades for this trader, so placement
        // uses these levels instead of the configured ones.
        NpcTypeRegistry.spawnEntryFor("shop_tatar_trader", "trader").orElseThrow().effectiveTrades = new Gson().fromJson("""
                {"levels": {"1": {"slots": [
                  {"picks": 1, "choices": [{"weight": 100000, "buy": {"id": "minecraft:emerald"}, "sell": {"id": "minecraft:bread"}},
                                           {"buy": {"id": "minecraft:wheat"}, "sell": {"id": "minecraft:emerald"}}]},
                  {"picks": 5, "choices": [{"buy": {"id": "minecraft:not_an_item"}, "sell": {"id": "minecraft:bread"}},
                                           {"buy": {"id": "Not An Id"}, "sell": {"id": "minecraft:bread"}},
                                           {"buy": {"id": "minecraft:wheat"}}, {"buy": {"id": "minecraft:wheat"}, "sell": {"id": "minecraft:nothing"}},
                                           {"buy": {"id": "minecraft:book", "count": 3}, "buy_b": {"id": "minecraft:nothing"},
                                            "sell": {"id": "minecraft:emerald"}}]}
                ]}}}""", NpcTypeConfig.TradeLevels.class);
        List<class_1914> offers = place(world, villagerNbt("custom", "trader", 1.0F, 0.5, 0.5)).orElseThrow().method_8264();

        // The first slot picks bread through the 100000 weight. The second asks for five picks,
        // but only the book entry is valid, because the others name an unknown item, a malformed
        // id, no sell item or an unknown sell item; its unknown buy_b is dropped rather than
        // rejecting the offer.
        assertEquals(2, offers.size());
        assertEquals("minecraft:bread", offers.get(0).sell().method_7909().toString());
        assertEquals("minecraft:book", offers.get(1).firstBuy().item().toString());
        assertEquals(3, offers.get(1).firstBuy().count());
        assertTrue(offers.get(1).secondBuy().isEmpty());
    }

    @Test
    void savedMarkerIsWrittenAndReappliedOnLoadAndUnmarkedVillagersSaveAsBefore() {
        class_1646 smith = place(world, villagerNbt("vanilla", "smith", 1.0F, 0.5, 0.5)).orElseThrow();
        class_1646 trader = place(world, villagerNbt("custom", "trader", 1.0F, 1.5, 0.5)).orElseThrow();
        class_2487 savedSmith = new class_2487();
        smith.method_5652(new class_11372(savedSmith));
        class_2487 savedTrader = new class_2487();
        trader.method_5652(new class_11372(savedTrader));

        assertEquals("vanilla", savedSmith.method_68568("radzi_lone_villagers").method_10558("kind").orElseThrow());
        // The spawn chance is written back too, and npc_type appears only for the custom kind.
        assertEquals(1.0F, savedSmith.method_68568("radzi_lone_villagers").method_10583("spawn_chance").orElseThrow());
        assertFalse(savedSmith.method_68568("radzi_lone_villagers").method_10545("npc_type"));
        assertEquals("tatar_trader", savedTrader.method_68568("radzi_lone_villagers").method_10558("npc_type").orElseThrow());

        // Overwriting the saved profession with none shows that the lock is restored from the
        // saved marker on load.
        villagerData(savedSmith, "minecraft:none", 1);
        class_1646 loadedSmith = new class_1646(world);
        loadedSmith.method_5749(new class_11368(savedSmith));
        assertEquals("minecraft:weaponsmith", profession(loadedSmith));
        class_1646 loadedTrader = new class_1646(world);
        loadedTrader.method_5749(new class_11368(savedTrader));
        assertEquals("Tatar Trader", loadedTrader.method_5797().getString());
        assertEquals(2, loadedTrader.method_8264().size());

        class_1646 plain = new class_1646(world);
        setProfession(plain, "minecraft:farmer", 2);
        class_2487 savedPlain = new class_2487();
        plain.method_5652(new class_11372(savedPlain));
        // A villager that was never marked saves no radzi_lone_villagers key and reloads with its
        // own profession and no custom name.
        assertFalse(savedPlain.method_10545("radzi_lone_villagers"));
        class_1646 loadedPlain = new class_1646(world);
        loadedPlain.method_5749(new class_11368(savedPlain));
        assertEquals("minecraft:farmer", profession(loadedPlain));
        assertNull(loadedPlain.method_5797());
    }

    @Test
    void persistentVillagerLoadIsLoggedOnlyWithDebugOn() throws Exception {
        class_2487 persistent = villagerNbt("custom", "trader", 1.0F, 3.5, 7.5);
        persistent.method_10556("PersistenceRequired", true);
        // With debug off, even a persistent villager logs nothing.
        assertFalse(GameFixture.capture(() -> place(world, persistent)).contains("Villager loaded"));

        GameFixture.restartMod(true);
        // A one-element array lets the lambda store the UUID, since captured locals must be
        // effectively final.
        String[] uuid = new String[1];
        String log = GameFixture.capture(() -> {
            uuid[0] = place(world, persistent).orElseThrow().method_5845();
            // The second villager has no PersistenceRequired, and the count below expects only the
            // first to be logged.
            place(world, villagerNbt("custom", "trader", 1.0F, 5.5, 7.5));
        });
        // The position 3.5, 64, 7.5 is logged as the block 3, 64, 7.
        assertTrue(log.contains("Villager loaded " + uuid[0] + " at 3, 64, 7 (build lv-7c1dba37)"), log);
        // Splitting on the phrase gives one more piece than there are occurrences, so subtracting
        // one counts them; a match at the very end would be undercounted because split drops
        // trailing empty strings.
        assertEquals(1, log.split("Villager loaded").length - 1);
    }
}
