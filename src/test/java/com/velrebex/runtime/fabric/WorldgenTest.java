/*
 * Exercises shop placement on a flat test server. Each test edits terrain through the world
 * generator, asks GameFixture to generate shop_tatar_trader at an origin, and checks three things:
 * whether the shop is placed, which reason the validator logs, and what happens to features near
 * an accepted shop. Each test instance builds its own server in field initializers, so terrain
 * edits last only within one test. Tests that need reject reasons restart the mod with debug on
 * first, because outcome() finds reasons only in captured log text.
 */
package com.velrebex.runtime.fabric;

import static com.velrebex.runtime.fabric.GameFixture.GROUND_Y;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrebex.runtime.common.PlacementDebugManifest;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2794;
import net.minecraft.class_2944;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_4628;
import net.minecraft.class_4638;
import net.minecraft.class_4643;
import net.minecraft.class_5819;
import net.minecraft.class_5821;
import net.minecraft.class_5922;
import net.minecraft.class_5927;
import net.minecraft.class_6796;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WorldgenTest {
    /**
     * Takes the word after the first reason= in the log; for example, a reject sample ending in
     * reason=footprint_uneven yields footprint_uneven.
     */
    private static final Pattern REASON = Pattern.compile("reason=(\\w+)");

    /**
     * JUnit Jupiter creates a new test instance for each test method by default, so every test
     * gets its own server from this initializer.
     */
    private final MinecraftServer server = GameFixture.flatServer();
    /**
     * Edits made through set() go to the generator of the method_30002 world, which is also the
     * world that grows() probes.
     */
    private final class_2794 terrain = server.method_30002().getGenerator();

    /** A restart reloads the shipped manifest, undoing what a test changed in it. */
    @AfterEach
    void restartWithDebugOff() throws Exception {
        GameFixture.restartMod(false);
    }

    /**
     * Tests assign fields on this entry, and later generations in the same test reflect the
     * change, so a value set for one case must be reset before cases at other origins.
     */
    private static PlacementDebugManifest.Entry shop() {
        return StructureConfigFabricMod.PLACEMENT_DEBUG.structures.get("shop_tatar_trader");
    }

    private void set(int minX, int minY, int minZ, int maxX, int maxY, int maxZ, class_2248 block) {
        terrain.fill(minX, minY, minZ, maxX, maxY, maxZ, block.method_9564());
    }

    private boolean grows(class_2338 pos) {
        // Tries one class_2944 placement at pos. A false result at a cell the shop covers, against
        // a true result elsewhere, is the probe the exclusion tests rely on.
        return new class_2944().method_13151(new class_5821<>(server.method_30002(), pos, new class_4643(3)));
    }

    /** "accepted", or the reject reason the validator logs (debug on; each start begins a fresh session). */
    private String outcome(int x, int z) throws Exception {
        // A one-element array lets the lambda given to capture pass the Optional out, since a
        // lambda cannot assign a local variable.
        Optional<?>[] result = new Optional<?>[1];
        String log = GameFixture.capture(() -> {
            // Starting inside capture puts the new session's log lines, including any reject
            // reason, into the text searched below.
            server.start();
            result[0] = GameFixture.generateShop(server, x, 0, z);
        });
        if (result[0].isPresent()) {
            return "accepted";
        }
        Matcher reason = REASON.matcher(log);
        // A distinct fallback text makes a missing reason fail assertEquals with a readable value
        // rather than null.
        return reason.find() ? reason.group(1) : "rejected without a logged reason";
    }

    @Test
    void shopIsAcceptedOnFlatDryGroundAndRejectedOnUnevenGround() {
        // Generated before the step below is placed, so this try sees untouched ground at the
        // origin.
        Optional<class_3195.class_7150> flat = GameFixture.generateShop(server, 0, 0, 0);
        set(-40 + 5, GROUND_Y + 1, -40, -40 + 8, GROUND_Y + 3, -40 + 8, class_2246.field_10340);

        // The requested y of 0 is not kept: the accepted shop sits at GROUND_Y + 1, one above the
        // flat ground.
        assertEquals(new class_2338(0, GROUND_Y + 1, 0), flat.orElseThrow().position());
        // The step raises x -35..-32 by three blocks across z -40..-32, which lies inside the
        // footprint at origin -40, -40.
        assertTrue(GameFixture.generateShop(server, -40, 0, -40).isEmpty());
    }

    @Test
    void acceptedShopKeepsTreesAndPatchesOutOnlyInsideItsFootprint() {
        // With origin 16, 16, the probe at 20, 20 falls within the shop's footprint, while 40, 40
        // is well outside it.
        GameFixture.generateShop(server, 16, 0, 16);
        class_3218 world = server.method_30002();
        class_2338 inside = new class_2338(20, GROUND_Y + 1, 20);
        class_2338 outside = new class_2338(40, GROUND_Y + 1, 40);

        // Each feature below is tried at the same inside cell and must fail to place; the cell is
        // checked before and after to show nothing was written.
        assertFalse(grows(inside));
        assertTrue(world.method_8320(inside).method_26215());
        assertFalse(new class_4628().method_13151(new class_5821<>(world, inside, new class_4638(class_2246.field_10503.method_9564()))));
        assertFalse(new class_5922().method_13151(new class_5821<>(world, inside, new class_5927(class_2246.field_10503.method_9564()))));
        assertFalse(new class_6796(class_2246.field_10503.method_9564()).method_39650(world, terrain, class_5819.method_43047(), inside));
        assertTrue(world.method_8320(inside).method_26215());
        // Outside the box the same tree attempt succeeds, and the next line confirms it wrote at
        // the probe cell, via method_26164 with field_15475.
        assertTrue(grows(outside));
        assertTrue(world.method_8320(outside).method_26164(net.minecraft.class_3481.field_15475));
    }

    @Test
    void exclusionBoxReachesFootprintPlusMarginAndTreePadAndFromFourBelowItsFloor() {
        GameFixture.generateShop(server, -32, 0, -32);
        // Footprint x -32..-24, margin 3 + tree pad 4; floor at the ground, box from 2 below it.
        assertFalse(grows(new class_2338(-39, GROUND_Y + 1, -28)));
        assertTrue(grows(new class_2338(-40, GROUND_Y + 1, -28)));
        assertFalse(grows(new class_2338(-17, GROUND_Y + 1, -28)));
        assertTrue(grows(new class_2338(-16, GROUND_Y + 1, -28)));
        // Vertically, these asserts put the lowest blocked cell at GROUND_Y - 6, while GROUND_Y -
        // 7 grows.
        assertFalse(grows(new class_2338(-28, GROUND_Y - 6, -28)));
        assertTrue(grows(new class_2338(-28, GROUND_Y - 7, -28)));
    }

    @Test
    void offModeAcceptsAnythingAndForeignStructuresAreLeftAlone() {
        set(-40, GROUND_Y, -40, -40 + 8, GROUND_Y, -40 + 8, class_2246.field_10382);

        // The foreign structure is generated on the field_10382 layer set just above, before
        // footprintValidation is changed, so the shop's validator does not gate it.
        assertTrue(server.method_30002().generateStructure("minecraft:village/plains/town_centers", new class_2338(-40, 0, -40)).isPresent());
        // The repeat test rejects the same kind of field_10382 ground, so the acceptance below
        // comes from the off mode.
        shop().footprintValidation = "off";
        assertTrue(GameFixture.generateShop(server, -40, 0, -40).isPresent());
    }

    @Test
    void repeatedTryAtTheSameOriginReusesTheFirstAnswer() {
        // The first try at 32, 5, -40 is on plain ground and is accepted.
        assertTrue(GameFixture.generateShop(server, 32, 5, -40).isPresent());
        set(32, GROUND_Y, -40, 40, GROUND_Y, -32, class_2246.field_10382);

        // After the ground becomes field_10382, the same origin still returns its first answer.
        // Origin y 6 is judged afresh and rejected, so y is part of the key even though the placed
        // height does not follow it.
        assertTrue(GameFixture.generateShop(server, 32, 5, -40).isPresent());
        assertTrue(GameFixture.generateShop(server, 32, 6, -40).isEmpty());
    }

    @Test
    void fastModeRejectsEachBadGroundForItsReason() throws Exception {
        // Debug is on because outcome() reads reasons from log lines; most cases below use their
        // own origin so that earlier edits stay outside it.
        GameFixture.restartMod(true);
        assertEquals("accepted", outcome(0, 0));

        set(0 + 5, GROUND_Y + 1, 0, 8, GROUND_Y + 3, 8, class_2246.field_10340);
        // The origin accepted just before now gets a new answer, so an answer kept for repeated
        // tries does not outlast the server.start() in outcome().
        assertEquals("footprint_uneven", outcome(0, 0));

        set(20 + 5, GROUND_Y - 2, 0, 28, GROUND_Y, 8, class_2246.field_10124);
        // Three layers, GROUND_Y - 2 to GROUND_Y, over x 25..28 and z 0..8 become field_10124,
        // inside the footprint at origin 20, 0.
        assertEquals("footprint_drop", outcome(20, 0));

        set(-20 + 3, GROUND_Y - 2, 3, -20 + 3, GROUND_Y - 1, 3, class_2246.field_10124);
        // Only the two cells under the surface at x -17, z 3 become field_10124; the surface block
        // itself stays.
        assertEquals("footprint_no_support", outcome(-20, 0));

        set(0 + 3, GROUND_Y + 1, 20 + 3, 0 + 5, GROUND_Y + 1, 20 + 5, class_2246.field_10382);
        // A 3 by 3 patch of field_10382 sits one above the ground at x 3..5, z 23..25.
        assertEquals("non_solid_surface", outcome(0, 20));

        set(20 - 1, GROUND_Y, 20 + 4, 20 - 1, GROUND_Y, 20 + 4, class_2246.field_10164);
        // A single field_10164 block at x 19 lies one west of a footprint starting at x 20, so it
        // is beside the footprint rather than in it.
        assertEquals("liquid_adjacent", outcome(20, 20));

        set(40, -64, 0 + 4, 40, GROUND_Y, 0 + 4, class_2246.field_10124);
        // Origin 36 puts x 40 at footprint offset 4; the whole column there, from y -64 up to
        // GROUND_Y, becomes field_10124.
        assertEquals("surface_below_world", outcome(36, 0));

        set(-40 + 8, GROUND_Y + 1, 8, -40 + 8, GROUND_Y + 12, 8, class_2246.field_10340);
        // One column at the corner x -32, z 8 (origin plus 8 on both axes) rises twelve blocks
        // above the ground.
        assertEquals("surface_corner_delta", outcome(-40, 0));

        set(-40 + 8, GROUND_Y + 1, 20, -40 + 8, GROUND_Y + 8, 20 + 8, class_2246.field_10340);
        // An eight-high wall along the whole x -32 edge, z 20..28, raises the average height
        // rather than a single corner.
        assertEquals("surface_avg_delta", outcome(-40, 20));

        set(23, GROUND_Y + 1, -9, 23, GROUND_Y + 4, -9, class_2246.field_10340);
        // The four-high pillar at x 23, z -9 lies outside the footprint x 0..8, z -20..-12, so it
        // is accepted until the radius check is set to 1.
        assertEquals("accepted", outcome(0, -20));
        shop().terrainHeightRadiusCheck = 1;
        assertEquals("terrain_height_radius", outcome(0, -20));
        // Reset so that later cases are not also checked against the radius.
        shop().terrainHeightRadiusCheck = 0;

        set(-20 - 2, GROUND_Y + 1, 20 + 4, -20 - 2, GROUND_Y + 3, 20 + 4, class_2246.field_10431);
        set(-20 - 2, GROUND_Y + 4, 20 + 4, -20 - 2, GROUND_Y + 4, 20 + 4, class_2246.field_10503);
        // The column at x -22, z 24 stands two blocks west of the footprint; it is accepted while
        // the vegetation setting is off.
        assertEquals("accepted", outcome(-20, 20));
        shop().rejectVegetationInFootprint = true;
        assertEquals("vegetation_log", outcome(-20, 20));
        set(-20 - 2, GROUND_Y + 1, 20 + 4, -20 - 2, GROUND_Y + 3, 20 + 4, class_2246.field_10124);
        // Clearing the lower three cells leaves only the field_10503 block at GROUND_Y + 4.
        assertEquals("vegetation_leaves", outcome(-20, 20));
        set(-20 - 2, GROUND_Y + 5, 20 + 4, -20 - 2, GROUND_Y + 12, 20 + 4, class_2246.field_10503);
        // Adding field_10503 from GROUND_Y + 5 to GROUND_Y + 12 above it changes the reason again.
        assertEquals("vegetation_canopy", outcome(-20, 20));
    }

    @Test
    void strictModeAddsTheSlopeAndFullGridLiquidChecks() throws Exception {
        GameFixture.restartMod(true);
        set(-40 + 5, GROUND_Y + 1, -40, -40 + 8, GROUND_Y + 2, -40 + 8, class_2246.field_10340);
        // A two-high step of field_10340 over x -35..-32, with a slope limit of 1.
        shop().maxFootprintSlope = 1;

        // Fast mode accepts this step; only strict mode applies the slope limit.
        assertEquals("accepted", outcome(-40, -40));
        shop().footprintValidation = "strict";
        assertEquals("slope", outcome(-40, -40));
        set(-40 + 5, GROUND_Y + 1, -40, -40 + 8, GROUND_Y + 2, -40 + 8, class_2246.field_10124);
        // Clearing the step with field_10124 makes strict accept again, so the slope was the only
        // failure.
        assertEquals("accepted", outcome(-40, -40));

        set(20 + 2, GROUND_Y, -40 + 2, 20 + 2, GROUND_Y, -40 + 2, class_2246.field_10382);
        // A single field_10382 cell at x 22, z -38, inside the footprint at origin 20, -40, fails
        // in strict mode, while fast mode accepts it.
        assertEquals("liquid_surface", outcome(20, -40));
        shop().footprintValidation = "fast";
        assertEquals("accepted", outcome(20, -40));
    }

    @Test
    void debugLogsPlacementSamplesAndBenchmarkReportsAndNothingWhenOff() throws Exception {
        // Debug is on, and the step at -40, -40 makes every try there fail with footprint_uneven.
        GameFixture.restartMod(true);
        set(-40 + 5, GROUND_Y + 1, -40, -40 + 8, GROUND_Y + 3, -40 + 8, class_2246.field_10340);
        String log = GameFixture.capture(() -> {
            server.start();
            // 250 tries at 0, y, 0 and 25 at -40, y, -40 give the asserted totals of 275, 250 and
            // 25; each y is a separate origin, so no try reuses an earlier answer.
            for (int y = 0; y < 250; y++) {
                GameFixture.generateShop(server, 0, y, 0);
            }
            for (int y = 0; y < 25; y++) {
                GameFixture.generateShop(server, -40, y, -40);
            }
            server.joinPlayer("Alex");
            server.joinPlayer("Steve");
            // 1000 chunk generations at i, 100 feed the Chunkgen total asserted below.
            for (int i = 0; i < 1000; i++) {
                server.method_30002().generateChunk(i, 100);
            }
        });

        assertTrue(log.contains("WORLDGEN BENCHMARK (spawn_prep_complete) build=lv-7c1dba37"), log);
        assertTrue(log.contains("Footprint validator mode=fast for shop_tatar_trader (lv-7c1dba37)"));
        assertTrue(log.contains("Placement accept sample #1: shop_tatar_trader at 0, 0, 0"));
        assertTrue(log.contains("Placement reject sample #1: shop_tatar_trader at -40, 0, -40 reason=footprint_uneven"));
        // Placement numbers count all tries in order: #25 is the 25th accepted try, at y 24, and
        // #275 is the last try of the second loop, also at y 24.
        assertTrue(log.contains("Placement #25: accepted shop_tatar_trader at 0, 24, 0"));
        assertTrue(log.contains("Placement #275: rejected shop_tatar_trader at -40, 24, -40 reason=footprint_uneven"));
        assertTrue(log.contains("Footprint stats shop_tatar_trader checks=275 accepts=250 rejects=25"));
        assertTrue(log.contains("WORLDGEN BENCHMARK (progress)"));
        // Splitting yields one more piece than there are matches, so minus one counts them:
        // exactly one first_player_join report despite two joins.
        assertEquals(1, log.split("WORLDGEN BENCHMARK \\(first_player_join\\)").length - 1);
        assertTrue(log.contains("Chunkgen: 1000 overworld chunks generated"));

        // With debug off and a fresh server, a start, a shop try and a player join must log
        // nothing at all.
        GameFixture.restartMod(false);
        MinecraftServer quietServer = GameFixture.flatServer();
        String quiet = GameFixture.capture(() -> {
            quietServer.start();
            GameFixture.generateShop(quietServer, 0, 300, 0);
            quietServer.joinPlayer("Alex");
        });
        assertEquals("", quiet);
    }
}
