/*
 * Builds container contents directly from a UniqueLootContainerConfig. generate runs a series of
 * weighted draws, each picking either a choice not yet drawn in this call or an empty result. Each
 * pick becomes a stack from the item registry, then gets damage from the durability map,
 * enchantments resolved through the lookup, and a potion component when a base potion id resolves.
 */
package com.velrebex.runtime.fabric;

import com.velrebex.runtime.common.UniqueLootContainerConfig;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1842;
import net.minecraft.class_1844;
import net.minecraft.class_1887;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

/**
 * Generates final stacks for {@code duplicate_mode: unique_rolls} configs (no vanilla loot tables).
 */
public final class UniqueLootFill {
    private UniqueLootFill() {}

    public static ObjectArrayList<class_1799> generate(UniqueLootContainerConfig config, class_5819 random, class_7225.class_7874 lookup) {
        ObjectArrayList<class_1799> out = new ObjectArrayList<>();
        if (config.choices == null || config.choices.isEmpty()) {
            return out;
        }
        Set<String> used = new HashSet<>();
        // Zero or negative rolls still produce a single draw.
        int rolls = Math.max(1, config.rolls);
        for (int r = 0; r < rolls; r++) {
            // A null pick, from the empty weight or from nothing left to draw, still uses up a
            // roll, so the list can hold fewer stacks than rolls.
            UniqueLootContainerConfig.Choice choice = pickChoice(config, used, random);
            if (choice == null) {
                continue;
            }
            // The id is marked used before building, so an id that resolves to no item cannot be
            // drawn again, and its returned stack is still added.
            used.add(choice.id);
            out.add(buildStack(choice, random, lookup));
        }
        return out;
    }

    /**
     * Missing or non-positive weights count as 1, and emptyWeight acts as a leading slot that
     * returns null. Example: emptyWeight 2, A weighted 3 and B null gives a total of 6, where
     * rolls 0 to 1 give null, 2 to 4 give A and 5 gives B. Once every choice is used, total equals
     * emptyWeight, so each further draw returns null.
     */
    private static UniqueLootContainerConfig.Choice pickChoice(UniqueLootContainerConfig config, Set<String> used, class_5819 random) {
        int total = config.emptyWeight;
        for (UniqueLootContainerConfig.Choice c : config.choices) {
            if (used.contains(c.id)) {
                continue;
            }
            total += c.weight != null && c.weight > 0 ? c.weight : 1;
        }
        if (total <= 0) {
            return null;
        }
        int roll = random.method_43048(total);
        int cursor = config.emptyWeight;
        if (roll < cursor) {
            return null;
        }
        for (UniqueLootContainerConfig.Choice c : config.choices) {
            if (used.contains(c.id)) {
                continue;
            }
            int w = c.weight != null && c.weight > 0 ? c.weight : 1;
            cursor += w;
            if (roll < cursor) {
                return c;
            }
        }
        return null;
    }

    /**
     * An id that does not resolve, or that resolves to class_1802.field_8162, yields
     * class_1799.field_8037 and skips every modifier.
     */
    private static class_1799 buildStack(UniqueLootContainerConfig.Choice choice, class_5819 random, class_7225.class_7874 lookup) {
        class_2960 itemId = class_2960.method_60654(choice.id);
        class_1792 item = class_7923.field_41178.method_63535(itemId);
        if (item == null || item == class_1802.field_8162) {
            return class_1799.field_8037;
        }
        class_1799 stack = new class_1799(item);
        applyDurability(stack, choice, random);
        applyEnchantments(stack, choice, lookup);
        applyPotion(stack, choice, lookup);
        applyRawComponents(stack, choice);
        return stack;
    }

    /**
     * Mode full, a missing mode and items whose method_7936 is zero or less all stay undamaged,
     * and unknown modes keep remaining at 1.0. fixed reads remaining, while range scales
     * method_43058 between remaining_min (default 0.3) and remaining_max (default 1.0). After
     * clamping to 0..1, damage is floor(max * (1 - remaining)), so max 100 with remaining 0.75
     * gives 25.
     */
    private static void applyDurability(class_1799 stack, UniqueLootContainerConfig.Choice choice, class_5819 random) {
        if (choice.durability == null) {
            return;
        }
        Object mode = choice.durability.get("mode");
        if (mode == null || "full".equals(mode)) {
            return;
        }
        int max = stack.method_7936();
        if (max <= 0) {
            return;
        }
        double remaining = 1.0;
        if ("fixed".equals(mode)) {
            Object rem = choice.durability.get("remaining");
            if (rem instanceof Number n) {
                remaining = n.doubleValue();
            }
        } else if ("range".equals(mode)) {
            double min = number(choice.durability.get("remaining_min"), 0.3);
            double maxR = number(choice.durability.get("remaining_max"), 1.0);
            remaining = min + (maxR - min) * random.method_43058();
        }
        remaining = Math.max(0.0, Math.min(1.0, remaining));
        int damage = (int) Math.floor(max * (1.0 - remaining));
        stack.method_7974(Math.min(max, Math.max(0, damage)));
    }

    private static double number(Object raw, double fallback) {
        return raw instanceof Number n ? n.doubleValue() : fallback;
    }

    private static void applyEnchantments(class_1799 stack, UniqueLootContainerConfig.Choice choice, class_7225.class_7874 lookup) {
        if (choice.enchantments == null || choice.enchantments.isEmpty()) {
            return;
        }
        // Enchantments go into the field_49643 component when the item equals
        // class_1802.field_8598 or itemKind is enchanted_book; otherwise method_7978 applies them.
        boolean stored = class_1802.field_8598.equals(stack.method_7909()) || "enchanted_book".equals(choice.itemKind);
        class_7225.class_7226<class_1887> enchantRegistry = lookup.method_46762(class_7924.field_41265);
        for (var e : choice.enchantments.entrySet()) {
            class_2960 enchId = class_2960.method_60654(e.getKey());
            class_5321<class_1887> enchKey = class_5321.method_29179(class_7924.field_41265, enchId);
            // Ids missing from the registry are skipped silently, and a null level means 1.
            enchantRegistry.method_46746(enchKey).ifPresent(ench -> {
                int level = e.getValue() != null ? e.getValue() : 1;
                if (stored) {
                    // The builder starts from the current component value each time, so several
                    // entries add up instead of replacing each other.
                    class_9304.class_9305 builder = new class_9304.class_9305(
                            stack.method_58695(class_9334.field_49643, class_9304.field_49385));
                    builder.method_57550(ench, level);
                    stack.method_57379(class_9334.field_49643, builder.method_57549());
                } else {
                    stack.method_7978(ench, level);
                }
            });
        }
    }

    private static void applyPotion(class_1799 stack, UniqueLootContainerConfig.Choice choice, class_7225.class_7874 lookup) {
        if (choice.potion == null) {
            return;
        }
        Object base = choice.potion.get("base");
        // Only a string base id is used, and an unknown potion id leaves the stack unchanged.
        if (!(base instanceof String baseId)) {
            return;
        }
        class_2960 potionId = class_2960.method_60654(baseId);
        class_5321<class_1842> potionKey = class_5321.method_29179(class_7924.field_41215, potionId);
        lookup.method_46762(class_7924.field_41215).method_46746(potionKey).ifPresent(potion ->
                stack.method_57379(class_9334.field_49651, new class_1844(potion)));
    }

    private static void applyRawComponents(class_1799 stack, UniqueLootContainerConfig.Choice choice) {
        if (choice.components == null || choice.components.isEmpty()) {
            return;
        }
        // Raw components are currently not applied.
    }
}
