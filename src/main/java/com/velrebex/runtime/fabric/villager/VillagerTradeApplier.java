/*
 * Applies names and trades from NpcTypeConfig to a villager. applyTradesForLevel builds a fresh
 * offer list from every level from 1 up to the requested one, rolling each slot in turn, and
 * passes it to the villager. Each slot draws picks by weight without replacement, turns them into
 * offers through toOffer and stackFrom, and drops any choice whose items cannot be resolved.
 */
package com.velrebex.runtime.fabric.villager;

import com.velrebex.runtime.common.NpcTypeConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1914;
import net.minecraft.class_1916;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5819;
import net.minecraft.class_7923;
import net.minecraft.class_9306;

public final class VillagerTradeApplier {
    private VillagerTradeApplier() {
    }

    public static void applyCustomName(class_1646 villager, String npcTypeId) {
        NpcTypeConfig cfg = NpcTypeRegistry.get(npcTypeId);
        if (cfg == null || cfg.displayName == null) {
            return;
        }
        villager.method_5665(class_2561.method_43470(cfg.displayName));
        villager.method_5880(true);
    }

    public static void applyTradesForLevel(
            class_1646 villager,
            NpcTypeConfig.TradeLevels levels,
            int upToLevel,
            class_5819 random
    ) {
        if (levels == null || levels.levels == null) {
            return;
        }

        class_1916 offers = new class_1916();
        // Levels are looked up by decimal string, so upToLevel 3 reads "1", "2" and "3"; absent
        // levels are skipped, and upToLevel 0 passes an empty list.
        for (int level = 1; level <= upToLevel; level++) {
            NpcTypeConfig.TradeLevel levelDef = levels.levels.get(String.valueOf(level));
            if (levelDef == null || levelDef.slots == null) {
                continue;
            }

            for (NpcTypeConfig.TradeSlot slot : levelDef.slots) {
                offers.addAll(rollSlot(slot, random));
            }
        }

        villager.method_16917(offers);
    }

    private static class_1916 rollSlot(NpcTypeConfig.TradeSlot slot, class_5819 random) {
        class_1916 list = new class_1916();
        if (slot.choices == null || slot.choices.isEmpty()) {
            return list;
        }

        List<NpcTypeConfig.TradeChoice> pool = new ArrayList<>(slot.choices);
        // picks is kept between 1 and the pool size: picks 0 gives one draw, picks 5 over three
        // choices gives three.
        int picks = Math.min(Math.max(1, slot.picks), pool.size());
        for (int i = 0; i < picks && !pool.isEmpty(); i++) {
            NpcTypeConfig.TradeChoice choice = pickWeighted(pool, random);
            class_1914 offer = toOffer(choice);
            if (offer != null) {
                list.add(offer);
            }
            // Removing the drawn choice stops one slot repeating a trade; a choice that yields no
            // offer still uses up a pick.
            pool.remove(choice);
        }

        return list;
    }

    private static NpcTypeConfig.TradeChoice pickWeighted(
            List<NpcTypeConfig.TradeChoice> choices,
            class_5819 random
    ) {
        int total = 0;
        for (NpcTypeConfig.TradeChoice c : choices) {
            // Weights below 1 count as 1, so weights 3, 0 and 2 total 6.
            total += Math.max(1, c.weight);
        }
        // Subtracting until negative maps each roll to one choice: with weights 3, 1, 2 and roll
        // 4, the running value goes 1, 0, -2, selecting the third.
        int roll = random.method_43048(total);
        for (NpcTypeConfig.TradeChoice c : choices) {
            roll -= Math.max(1, c.weight);
            if (roll < 0) {
                return c;
            }
        }
        // Fallback so the method always returns a choice.
        return choices.get(choices.size() - 1);
    }

    private static class_1914 toOffer(NpcTypeConfig.TradeChoice choice) {
        if (choice.buy == null) {
            return null;
        }

        class_1799 buy = stackFrom(choice.buy);
        if (buy.method_7960()) {
            return null;
        }

        // sell goes through the same check as buy, so a choice survives only when both stacks
        // pass.
        class_1799 sell = choice.sell != null ? stackFrom(choice.sell) : class_1799.field_8037;
        if (sell.method_7960()) {
            return null;
        }
        class_9306 firstBuy = new class_9306(buy.method_7909(), buy.method_7947());

        // Non-positive maxUses falls back to 12 and priceMultiplier to 0.05; rewardExp is used as
        // given, even zero.
        int maxUses = choice.maxUses > 0 ? choice.maxUses : 12;
        int rewardExp = choice.rewardExp;
        float priceMultiplier = choice.priceMultiplier > 0.0F ? choice.priceMultiplier : 0.05F;

        if (choice.buyB != null) {
            class_1799 buyB = stackFrom(choice.buyB);
            // An unresolvable second item is ignored, leaving a one-input offer rather than
            // dropping it.
            if (!buyB.method_7960()) {
                return new class_1914(
                        firstBuy,
                        Optional.of(new class_9306(buyB.method_7909(), buyB.method_7947())),
                        sell,
                        maxUses,
                        rewardExp,
                        priceMultiplier
                );
            }
        }

        return new class_1914(
                firstBuy,
                Optional.empty(),
                sell,
                maxUses,
                rewardExp,
                priceMultiplier
        );
    }

    private static class_1799 stackFrom(NpcTypeConfig.TradeItem item) {
        if (item == null || item.id == null) {
            return class_1799.field_8037;
        }

        // A null from parsing falls back to the same stack as a missing id.
        class_2960 id = class_2960.method_12829(item.id);
        if (id == null) {
            return class_1799.field_8037;
        }

        class_1792 regItem = class_7923.field_41178.method_63535(id);
        // An id resolving to class_1802.field_8162 counts as unknown.
        if (regItem == class_1802.field_8162) {
            return class_1799.field_8037;
        }

        // Counts below 1 are raised to 1.
        return new class_1799(regItem, Math.max(1, item.count));
    }
}
