/*
 * Hooks the entity use and attack callbacks so that a player who interacts with an entity tagged
 * as a loot interaction receives the stack held by a nearby tagged item display. handleInteraction
 * filters by tags, marks the entity clicked, and calls tryGiveLoot. tryGiveLoot finds the display,
 * copies its stack, optionally rolls durability from min/max percentage tags, then inserts the
 * copy into the inventory or drops it. It then tags the interaction as taken and discards both
 * entities. The debugLogging flag, captured once in register, gates the chat messages and log
 * output.
 */
package com.velrebex.runtime.fabric;

import com.velrebex.runtime.common.PlacementDebugManifest;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3966;
import net.minecraft.class_8113;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gives the paired item_display's loot when a tagged interaction entity is used or attacked,
 * with optional latest.log debug output.
 */
public final class LootInteractionDebug {

    private static final Logger LOGGER = LoggerFactory.getLogger("radzi_lone_villagers");

    /**
     * Tags are matched against each entity's tag set; the two duration prefixes are followed by an
     * integer percentage, e.g. mcsg_dur_rmin_40.
     */
    private static final String INTERACTION_TAG = "mcsg_loot_interaction";
    private static final String DISPLAY_TAG = "mcsg_loot_display";
    private static final String TAKEN_TAG = "mcsg_loot_taken";
    private static final String CLICKED_TAG = "mcsg_loot_clicked";
    private static final String COLLECT_ITEM_TAG = "mcsg_loot_collect_item";
    private static final String DUR_REM_MIN_PREFIX = "mcsg_dur_rmin_";
    private static final String DUR_REM_MAX_PREFIX = "mcsg_dur_rmax_";
    /**
     * The interaction's bounding box is grown by this amount when searching for displays.
     */
    private static final double DISPLAY_SEARCH = 0.05D;

    /**
     * Read once in register, so later changes to ModDebug state do not affect it.
     */
    private static boolean debugLogging;

    private LootInteractionDebug() {
    }

    public static void register(PlacementDebugManifest manifest) {
        if (manifest == null) {
            return;
        }
        debugLogging = ModDebug.isLootLogging();
        // Both callbacks are registered whenever a manifest is present, whatever the debug
        // setting; the flag only controls logging.
        UseEntityCallback.EVENT.register(LootInteractionDebug::onUse);
        AttackEntityCallback.EVENT.register(LootInteractionDebug::onAttack);

        if (debugLogging) {
            LOGGER.info("Loot interaction handler enabled (Java give + latest.log debug)");
        }
    }

    private static class_1269 onUse(class_1657 player, class_1937 world, class_1268 hand, class_1297 entity,
            class_3966 hitResult) {
        // When method_8608 is true, nothing is handled and the same result as every unhandled case
        // is returned.
        if (world.method_8608()) {
            return class_1269.field_5811;
        }
        return handleInteraction(player, entity, world, "use");
    }

    private static class_1269 onAttack(class_1657 player, class_1937 world, class_1268 hand, class_1297 entity,
            class_3966 hitResult) {
        if (world.method_8608()) {
            return class_1269.field_5811;
        }
        return handleInteraction(player, entity, world, "attack");
    }

    private static class_1269 handleInteraction(class_1657 player, class_1297 entity, class_1937 world, String kind) {
        if (!entity.method_5752().contains(INTERACTION_TAG)) {
            return class_1269.field_5811;
        }
        // Once TAKEN_TAG is present, later clicks return without giving anything, so each
        // interaction entity yields its loot at most once.
        if (entity.method_5752().contains(TAKEN_TAG)) {
            return class_1269.field_5811;
        }
        if (player instanceof class_3222 serverPlayer) {
            // Removing the tag before adding it keeps a single CLICKED_TAG entry on repeated
            // clicks.
            entity.method_5752().remove(CLICKED_TAG);
            entity.method_5780(CLICKED_TAG);

            if (tryGiveLoot(serverPlayer, entity, world)) {
                logInteraction(player.method_5477().getString(), entity, kind, true);
                return class_1269.field_5812;
            }
            logInteraction(player.method_5477().getString(), entity, kind, false);
            return class_1269.field_5811;
        }
        return class_1269.field_5811;
    }

    private static boolean tryGiveLoot(class_3222 player, class_1297 interaction, class_1937 world) {
        class_8113.class_8122 display = findDisplay(interaction, world);
        if (display == null) {
            if (debugLogging) {
                LOGGER.warn("[loot] no item_display near interaction id={} at ({}, {}, {})",
                        interaction.method_5628(),
                        interaction.method_23317(),
                        interaction.method_23318(),
                        interaction.method_23321());
            }
            return false;
        }

        class_1799 loot = display.method_48900();
        if (loot.method_7960()) {
            if (debugLogging) {
                LOGGER.warn("[loot] item_display id={} has empty stack", display.method_5628());
            }
            return false;
        }

        // Works on a copy so the durability roll and inventory insertion never alter the display's
        // own stack.
        class_1799 toGive = loot.method_7972();
        applyPickupDurabilityRoll(interaction, toGive, player);
        // If insertion reports failure but part of the stack remains, the remainder is dropped at
        // the interaction's position; if the stack ended up empty anyway, it is reported as added.
        if (!player.method_31548().method_7394(toGive)) {
            if (!toGive.method_7960()) {
                dropAtDisplay((class_3218) world, interaction, toGive);
                if (debugLogging) {
                    tell(player, "hotbar full — dropped loot at display", 0xFFAA00);
                }
            } else if (debugLogging) {
                tell(player, "added loot to hotbar", 0x55FF55);
            }
        } else if (debugLogging) {
            tell(player, "added loot to hotbar", 0x55FF55);
        }

        // Reached whether the stack went to the inventory or was dropped, so both entities are
        // removed after any successful find.
        interaction.method_5780(TAKEN_TAG);
        display.method_31472();
        interaction.method_31472();
        return true;
    }

    private static void applyPickupDurabilityRoll(class_1297 interaction, class_1799 stack, class_3222 player) {
        if (!interaction.method_5752().contains(COLLECT_ITEM_TAG)) {
            return;
        }
        Integer minPct = null;
        Integer maxPct = null;
        // If several tags share a prefix, the last one iterated wins; a non-numeric suffix becomes
        // null and cancels the roll.
        for (String tag : interaction.method_5752()) {
            if (tag.startsWith(DUR_REM_MIN_PREFIX)) {
                minPct = parsePercentTag(tag, DUR_REM_MIN_PREFIX);
            } else if (tag.startsWith(DUR_REM_MAX_PREFIX)) {
                maxPct = parsePercentTag(tag, DUR_REM_MAX_PREFIX);
            }
        }
        // Both bounds are required, and stacks whose maximum damage is 0 or less are left
        // unchanged.
        if (minPct == null || maxPct == null) {
            return;
        }
        int maxDamage = stack.method_7936();
        if (maxDamage <= 0) {
            return;
        }
        float lo = minPct / 100.0F;
        float hi = maxPct / 100.0F;
        float remaining = lo + (hi - lo) * player.method_59922().method_43057();
        // Example: maxDamage 250, min 40, max 60 and a draw of 0.5 from method_43057 give
        // remaining 0.5 and damage floor(250 × 0.5) = 125. The clamp keeps damage within
        // 0..maxDamage even for percentages outside 0–100.
        int damage = Math.min(maxDamage, Math.max(0, (int) Math.floor(maxDamage * (1.0F - remaining))));
        stack.method_7974(damage);
    }

    private static Integer parsePercentTag(String tag, String prefix) {
        try {
            return Integer.parseInt(tag.substring(prefix.length()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static class_8113.class_8122 findDisplay(class_1297 interaction, class_1937 world) {
        String pairTag = pairedTag(interaction);
        class_238 box = interaction.method_5829().method_1014(DISPLAY_SEARCH);
        // Returns the first display carrying DISPLAY_TAG and, when the interaction has a pairing
        // tag, that same tag too; without a pairing tag, any tagged display in range is accepted.
        for (class_8113.class_8122 display : world.method_8390(class_8113.class_8122.class, box, e -> true)) {
            if (!display.method_5752().contains(DISPLAY_TAG)) {
                continue;
            }
            if (pairTag != null && !display.method_5752().contains(pairTag)) {
                continue;
            }
            return display;
        }
        return null;
    }

    private static String pairedTag(class_1297 interaction) {
        for (String tag : interaction.method_5752()) {
            // Returns the first matching tag in iteration order; the display must carry this full
            // tag string, prefix included.
            if (tag.startsWith("mcsg_loot_loot_")) {
                return tag;
            }
        }
        return null;
    }

    private static void dropAtDisplay(class_3218 world, class_1297 interaction, class_1799 stack) {
        if (stack.method_7960()) {
            return;
        }
        class_1542 dropped = new class_1542(world, interaction.method_23317(), interaction.method_23318(),
                interaction.method_23321(), stack);
        dropped.method_6982(10);
        world.method_8649(dropped);
    }

    private static void tell(class_3222 player, String message, int color) {
        // The message reads as bracketed mod name coloured 0xFFAA00 followed by the text in the
        // caller's colour.
        player.method_7353(class_2561.method_43470("[")
                .method_10852(class_2561.method_43470("radzi_lone_villagers")
                        .method_27694(s -> s.method_36139(0xFFAA00)))
                .method_10852(class_2561.method_43470("] " + message)
                        .method_27694(s -> s.method_36139(color))), false);
    }

    private static void logInteraction(String playerName, class_1297 entity, String kind, boolean gave) {
        // The tag check repeats a guard, since handleInteraction only reaches here for tagged
        // entities.
        if (!debugLogging || !entity.method_5752().contains(INTERACTION_TAG)) {
            return;
        }
        LOGGER.info("[loot] {} {} interaction entity id={} uuid={} pos=({},{},{}) gave={} tags={}",
                playerName,
                kind,
                entity.method_5628(),
                entity.method_5845(),
                String.format("%.2f", entity.method_23317()),
                String.format("%.2f", entity.method_23318()),
                String.format("%.2f", entity.method_23321()),
                gave,
                entity.method_5752());
    }
}
