/*
 * Drives each job of EdBlocks end to end through a StandInServer rooted in a JUnit temporary
 * folder, using console lines, and checks both what the server printed and which block each
 * position holds. start may write plugins/EdBlocks/config.yml, then loads and enables the plugin
 * and returns the startup output. run feeds console lines, turning "tick N" into N server ticks,
 * and returns only what those lines printed; block reads one position's material through the same
 * console. All of them share one output buffer that each call resets first, so start must come
 * before run or block. A second start replaces the server, while the folder and its config file
 * persist. Delays are checked in ticks, twenty to a second, so a 2-second delay removes its block
 * on the 40th tick.
 */
package com.syveria;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

/** Each job of EdBlocks, through the stand-in server that loads it from plugin.yml as a server would. */
class EdBlocksTest {
    /**
     * A fresh folder for each test and the server's root; the plugin's files live under
     * plugins/EdBlocks in it.
     */
    @TempDir
    File folder;
    /**
     * The server prints into this buffer, and start and run reset it first, so each returns only
     * the text of its own call.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    /**
     * Replaced on every start; a test that starts twice keeps the same folder, so the second
     * server reads the config file the first one left.
     */
    private StandInServer server;

    /** Starts the server with EdBlocks, with this config.yml on disk, or the jar's where it is null. */
    private String start(String config) throws Exception {
        // With null nothing is written: a first start then finds no file, and a later start reads
        // whatever the earlier one left.
        if (config != null) {
            // In a fresh folder plugins/EdBlocks does not exist yet, and Files.writeString does
            // not create parent folders.
            configFile().getParentFile().mkdirs();
            Files.writeString(configFile().toPath(), config);
        }
        output.reset();
        // UTF-8 on both sides keeps non-ASCII text in the banner, such as the check mark, intact
        // when toString decodes it.
        server = new StandInServer(folder, new PrintStream(output, true, UTF_8));
        // Loading comes before enabling, as on a server; the test's class loader is what finds
        // plugin.yml and the plugin classes.
        server.load(getClass().getClassLoader());
        server.enable();
        // Everything printed while loading and enabling, such as the banner and any config
        // warnings.
        return output.toString(UTF_8);
    }

    /** Runs console lines, "tick N" advancing N ticks, and gives what they printed. */
    private String run(String... lines) {
        output.reset();
        for (String line : lines) {
            // substring(5) drops the five characters of "tick ", so "tick 39" advances 39 ticks; a
            // count that is not a number throws and fails the test.
            if (line.startsWith("tick ")) {
                server.tick(Integer.parseInt(line.substring(5)));
            } else {
                server.run(line);
            }
        }
        return output.toString(UTF_8);
    }

    private String block(String where) {
        // trim drops the line end, leaving just the material name, such as AIR.
        return run("block " + where).trim();
    }

    private File configFile() {
        return new File(folder, "plugins/EdBlocks/config.yml");
    }

    private String config() throws IOException {
        return Files.readString(configFile().toPath());
    }

    /**
     * With no file, the plugin writes the jar's config.yml unchanged; a file missing keys is
     * completed with the jar's defaults and reported, and a complete file is not rewritten again.
     */
    @Test
    void startWritesTheConfigAndFillsMissingKeysOnce() throws Exception {
        String banner = start(null);
        assertTrue(banner.contains("EdBlocks v1.0.0 - Premium Edition"), banner);
        // per-world-settings is empty in the jar's config, hence 0 custom worlds.
        assertTrue(banner.contains("WorldGuard: ✓ ENABLED") && banner.contains("Worlds loaded: 1 (default + 0 custom)"), banner);
        assertFalse(banner.contains("automatically updated"), banner);
        // Read as text, the written file must equal the jar's resource exactly.
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), UTF_8), config());

        // The nether entry counts as one custom world even though it is empty.
        String older = start("default-settings: {blocks-to-remove: [STONE]}\nper-world-settings: {nether: {}}\n");
        assertTrue(older.contains("[INFO] [EdBlocks] Configuration automatically updated to latest schema.")
                && older.contains("Worlds loaded: 2 (default + 1 custom)"), older);
        // The missing keys arrive with the jar's values, such as the -1 unlisted delay and the
        // example region.
        assertTrue(config().contains("unlisted-blocks-delay-seconds: -1") && config().contains("example_region"), config());
        run("stop");
        // The file completed by the previous start now has every key, so this start reports no
        // update.
        assertFalse(start(null).contains("automatically updated"));
    }

    /**
     * A 2-second Nether delay is 40 ticks: the sand is still there after 39 and gone on the 40th,
     * which plays that world's sound and effects.
     */
    @Test
    void timedRemovalPlaysSoundAndEffectsAndLeavesAChangedBlock() throws Exception {
        // The Nether settings apply to the world named NETHER despite the case, and the lower-case
        // sound name is accepted.
        start("""
                default-settings: {blocks-to-remove: [COBBLESTONE], delay-seconds: 3, effects-enabled: false}
                per-world-settings:
                  Nether:
                    blocks-to-remove: [SAND, DIRT]
                    delay-seconds: 2
                    remove-sound: block_fire_extinguish
                    sound-volume: 0.5
                    sound-pitch: 2
                    effects: [FLAME 0.1 0.2 0.3 4 0.5, CLOUD]
                """);
        // All three placements happen at tick 0.
        run("place Steve NETHER 0 64 0 SAND", "place Steve world 0 64 0 COBBLESTONE", "place Steve world 1 64 0 COBBLESTONE",
                "tick 39");
        assertEquals("SAND", block("NETHER 0 64 0"));
        String removed = run("tick 1");
        assertEquals("AIR", block("NETHER 0 64 0"));
        // The sound plays at the block's corner and the particles at its centre, 0.5 further on
        // each axis. An effect line reads type, three offsets, count and extra, so FLAME 0.1 0.2
        // 0.3 4 0.5 gives count 4; CLOUD alone takes count 10, offsets 0.5 and extra 0.0.
        assertEquals("""
                sound BLOCK_FIRE_EXTINGUISH at NETHER 0.0 64.0 0.0 volume 0.5 pitch 2.0
                particle FLAME at NETHER 0.5 64.5 0.5 count 4 offset 0.1 0.2 0.3 extra 0.5
                particle CLOUD at NETHER 0.5 64.5 0.5 count 10 offset 0.5 0.5 0.5 extra 0.0
                """, removed);

        // The cobblestone here, pending since tick 0, becomes stone before its 3-second removal is
        // due.
        run("place Steve world 1 64 0 STONE");
        // Tick 60 reaches the 3-second default delay; nothing prints because effects-enabled is
        // false there.
        assertEquals("", run("tick 20"));
        assertEquals("AIR", block("world 0 64 0"));
        // The due removal leaves the stone, which is unlisted and so stays under the -1 that the
        // update filled in.
        assertEquals("STONE", block("world 1 64 0"));
    }

    /**
     * An unlisted block's delay of -1 keeps it, 0 removes it on the next tick, and 2 removes it
     * after 40 ticks.
     */
    @Test
    void unlistedBlocksGoAfterTheirOwnDelayOrStay() throws Exception {
        start("""
                default-settings: {blocks-to-remove: [COBBLESTONE], unlisted-blocks-delay-seconds: -1}
                per-world-settings: {nether: {unlisted-blocks-delay-seconds: 0}, end: {unlisted-blocks-delay-seconds: 2}}
                """);
        run("place Steve world 0 64 0 STONE", "place Steve nether 0 64 0 STONE", "place Steve end 0 64 0 STONE", "tick 1");
        assertEquals("AIR", block("nether 0 64 0"));
        assertEquals("STONE", block("end 0 64 0"));
        // Tick 40 in all, the end world's 2 seconds.
        run("tick 39");
        assertEquals("AIR", block("end 0 64 0"));
        // After 1000 more ticks the block under -1 is still there.
        run("tick 1000");
        assertEquals("STONE", block("world 0 64 0"));
    }

    /**
     * Alex holds short, vip, zero and none-at-all, which is not the none key, so his delay is the
     * longest of 1, 3 and 0: 3 seconds, or 60 ticks, in place of the world's 5. Bob's short gives
     * him 20 ticks, and Steve, holding none, keeps the world's 100.
     */
    @Test
    void theLongestPermissionDelayReplacesTheWorldDelay() throws Exception {
        start("""
                default-settings: {blocks-to-remove: [COBBLESTONE], delay-seconds: 5, unlisted-blocks-delay-seconds: 1}
                permission-delays: {short: 1, vip: 3, alike: 3, zero: 0, none: 9}
                """);
        run("perm Alex short", "perm Alex vip", "perm Alex zero", "perm Alex none-at-all", "perm Bob short",
                "place Alex world 0 64 0 COBBLESTONE", "place Steve world 1 64 0 COBBLESTONE", "place Bob world 2 64 0 COBBLESTONE",
                "place Alex world 3 64 0 STONE", "tick 20");
        // Bob's cobblestone goes at tick 20.
        assertEquals("AIR", block("world 2 64 0"));
        // Alex's stone is unlisted, so it takes the 1-second unlisted delay, not his 3-second
        // permission delay.
        assertEquals("AIR", block("world 3 64 0"));
        run("tick 39");
        // At tick 59, Alex's block is one tick short of 60.
        assertEquals("COBBLESTONE", block("world 0 64 0"));
        run("tick 1");
        assertEquals("AIR", block("world 0 64 0"));
        // Steve's block waits for the world's 100 ticks.
        assertEquals("COBBLESTONE", block("world 1 64 0"));
        run("tick 40");
        assertEquals("AIR", block("world 1 64 0"));
    }

    /**
     * The base delay is 1 second, or 20 ticks. y 10 lies in both a and b, and a, listed first,
     * doubles it to 40; y 20 lies only in b, giving 10 ticks; y 21 lies in no range and keeps 20
     * ticks; y 200 in c gives 0.2 ticks, raised to 1.
     */
    @Test
    void theFirstYRangeHoldingTheHeightMultipliesTheDelayToAtLeastOneTick() throws Exception {
        start("""
                default-settings:
                  blocks-to-remove: [COBBLESTONE]
                  delay-seconds: 1
                  y-multiplier:
                    enabled: true
                    ranges:
                      a: {min-y: 0, max-y: 10, multiplier: 2.0}
                      b: {min-y: 5, max-y: 20, multiplier: 0.5}
                      c: {min-y: 200, max-y: 255, multiplier: 0.01}
                """);
        run("place Steve world 0 10 0 COBBLESTONE", "place Steve world 0 20 0 COBBLESTONE", "place Steve world 0 21 0 COBBLESTONE",
                "place Steve world 0 200 0 COBBLESTONE", "tick 1");
        // Tick 1.
        assertEquals("AIR", block("world 0 200 0"));
        run("tick 9");
        // Tick 10.
        assertEquals("AIR", block("world 0 20 0"));
        run("tick 10");
        // Tick 20; the y 10 block, on 40 ticks, stays until the last step.
        assertEquals("AIR", block("world 0 21 0"));
        assertEquals("COBBLESTONE", block("world 0 10 0"));
        run("tick 20");
        assertEquals("AIR", block("world 0 10 0"));
    }

    /**
     * Countdown particles show every 20 ticks at each pending block's centre. Only offset-x is
     * set, so y and z print 0.3, and the lower-case flame is accepted. The sand at y 150 falls in
     * the 0.3 range, 60 × 0.3 = 18 ticks, so it is gone before tick 20 and shows none.
     */
    @Test
    void countdownParticlesShowOnceASecondWhileTheBlockIsThere() throws Exception {
        start("""
                default-settings:
                  blocks-to-remove: [COBBLESTONE, SAND]
                  delay-seconds: 3
                  effects-enabled: false
                  countdown-particles: {enabled: true, type: flame, count: 2, offset-x: 0.1, extra: 0.2}
                  y-multiplier: {enabled: true, ranges: {fast: {min-y: 100, max-y: 200, multiplier: 0.3}}}
                """);
        run("place Steve world 0 64 0 COBBLESTONE", "place Steve world 1 64 0 SAND", "place Steve world 0 150 0 SAND");
        assertEquals("particle FLAME at world 0.5 64.5 0.5 count 2 offset 0.1 0.3 0.3 extra 0.2\n"
                + "particle FLAME at world 1.5 64.5 0.5 count 2 offset 0.1 0.3 0.3 extra 0.2\n", run("tick 20"));
        // Replacing the sand with stone ends its countdown, so the next second shows only the
        // cobblestone.
        run("place Steve world 1 64 0 STONE");
        assertEquals("particle FLAME at world 0.5 64.5 0.5 count 2 offset 0.1 0.3 0.3 extra 0.2\n", run("tick 20"));
        // Ticks 41 to 140 print nothing: the cobblestone goes at tick 60 with effects off and no
        // particle on that tick, and nothing is left to count down.
        assertEquals("", run("tick 100"));
    }

    /**
     * The 5-second delay is 100 ticks.
     */
    @Test
    void breakingABlockCancelsItsRemovalAndCountdown() throws Exception {
        start("default-settings: {blocks-to-remove: [COBBLESTONE], delay-seconds: 5, effects-enabled: false,"
                + " countdown-particles: {enabled: true}}\n");
        // Broken at tick 30.
        run("place Steve world 0 64 0 COBBLESTONE", "tick 30", "break Steve world 0 64 0");
        assertEquals("AIR", block("world 0 64 0"));
        // Nothing prints from tick 30 to 90, so the countdown stopped with the break. The block
        // placed again at tick 90 still stands at tick 109, past the tick 100 at which the old
        // task would have run.
        assertEquals("", run("tick 60", "place Steve world 0 64 0 COBBLESTONE", "tick 19"));
        assertEquals("COBBLESTONE", block("world 0 64 0"));
        // Tick 190 is 100 ticks after the second placement.
        run("tick 81");
        assertEquals("AIR", block("world 0 64 0"));

        // A block gone with no break event, as by an explosion, leaves no task that removes the next one early.
        run("place Steve world 1 64 0 COBBLESTONE", "tick 60", "set world 1 64 0 AIR", "place Steve world 1 64 0 COBBLESTONE", "tick 40");
        // Tick 100 from the first placement: the first block's task does not take the second
        // block, which was placed at tick 60.
        assertEquals("COBBLESTONE", block("world 1 64 0"));
        // Now 100 ticks after the second placement.
        run("tick 60");
        assertEquals("AIR", block("world 1 64 0"));
    }

    /**
     * With a 1-second delay, unprotected blocks go by tick 20. Inside spawn, an excluded region,
     * nothing goes, and inside shop only its listed SAND stays. The nether's own spawn region
     * spans 50 to 60, so a block at 5 64 5 there is outside every region of that world.
     */
    @Test
    void worldGuardRegionsKeepTheirBlocks() throws Exception {
        start("""
                default-settings: {blocks-to-remove: [COBBLESTONE, SAND], delay-seconds: 1}
                worldguard-excluded-regions: [spawn]
                worldguard-region-block-exceptions: {shop: [SAND, DIAMOND]}
                """);
        run("region world spawn 0 0 0 10 100 10", "region world shop 20 0 20 30 100 30", "region nether spawn 50 0 50 60 100 60",
                "place Steve world 5 64 5 COBBLESTONE", "place Steve world 25 64 25 SAND", "place Steve world 25 64 26 COBBLESTONE",
                "place Steve nether 5 64 5 COBBLESTONE", "tick 20");
        assertEquals("COBBLESTONE", block("world 5 64 5"));
        assertEquals("SAND", block("world 25 64 25"));
        assertEquals("AIR", block("world 25 64 26"));
        assertEquals("AIR", block("nether 5 64 5"));
    }

    /**
     * Reloading drops the cobblestone's pending 1-second removal and reads the rewritten file,
     * which lacks most keys and so is completed again.
     */
    @Test
    void reloadDropsPendingRemovalsAndReadsTheFileAgain() throws Exception {
        start("default-settings: {blocks-to-remove: [COBBLESTONE], delay-seconds: 1}\nmessages: {reload-success: '&aReloaded.'}\n");
        run("place Steve world 0 64 0 COBBLESTONE");
        Files.writeString(configFile().toPath(), "default-settings: {blocks-to-remove: [SAND], delay-seconds: 2}\n"
                + "messages: {reload-success: '&aReloaded again.'}\n");
        String reloaded = run("edblocks reload");
        // The update notice comes before the success message, which is taken from the new file and
        // printed without its &a colour code.
        assertEquals("[INFO] [EdBlocks] Configuration automatically updated to latest schema.\nReloaded again.\n", reloaded);
        assertTrue(config().contains("countdown-particles:"), config());
        // Tick 40 is the new 2-second delay: the new list takes sand but no longer cobblestone.
        run("place Steve world 1 64 0 SAND", "place Steve world 2 64 0 COBBLESTONE", "tick 40");
        // Still standing, though 20 ticks was its old delay.
        assertEquals("COBBLESTONE", block("world 0 64 0"));
        assertEquals("AIR", block("world 1 64 0"));
        assertEquals("COBBLESTONE", block("world 2 64 0"));
    }

    /**
     * Nether has no list of its own in the jar's config and shows the default one, so emptying the
     * default empties it too; its name is shown in lower case.
     */
    @Test
    void listShowsAWorldsBlocksOrThatItIsEmpty() throws Exception {
        start(null);
        assertEquals("Blocks removed in default:\nCOBBLESTONE, DIRT\n", run("edblocks list"));
        run("edblocks remove COBBLESTONE", "edblocks remove DIRT");
        assertEquals("Blocks removed in nether:\nNo blocks are listed.\n", run("edblocks list Nether"));
    }

    @Test
    void addListsTheBlockForThatWorldAndSavesIt() throws Exception {
        start(null);
        // The second start reads the jar's config with a Nether list of DIRT added.
        start(config().replace("per-world-settings: {}", "per-world-settings: {Nether: {blocks-to-remove: [DIRT]}}"));
        // Names are matched in any case and reported in upper case; a block already listed is not
        // added twice.
        assertEquals("STONE added to default.\nSTONE is already listed in default.\n", run("edblocks add stone", "edblocks add STONE"));
        // DIAMOND is a material but no block, foo is no material, and no argument gives the usage.
        assertEquals("DIAMOND is not a valid block.\nfoo is not a valid block.\nUsage: /edblocks add <block> [world]\n",
                run("edblocks add DIAMOND", "edblocks add foo", "edblocks add"));
        // Nether gets SAND on its own list; end had no list, so its new list is the default one
        // plus SAND.
        assertEquals("SAND added to nether.\nSAND added to end.\nBlocks removed in default:\nSTONE, COBBLESTONE, DIRT\n"
                + "Blocks removed in end:\nSTONE, COBBLESTONE, DIRT, SAND\n",
                run("edblocks add sand NETHER", "edblocks add sand end", "edblocks list", "edblocks list end"));
        // The saved file keeps the existing Nether key and its case rather than adding a nether
        // one.
        assertTrue(config().contains("  Nether:\n    blocks-to-remove:\n    - DIRT\n    - SAND\n") && !config().contains("nether:"), config());
        run("place Steve nether 0 64 0 SAND", "place Steve nether 1 64 0 DIRT", "place Steve end 0 64 0 COBBLESTONE",
                "place Steve world 0 64 0 SAND", "tick 100");
        assertEquals("AIR", block("nether 0 64 0"));
        assertEquals("AIR", block("nether 1 64 0"));
        assertEquals("AIR", block("end 0 64 0"));
        // Adding to other worlds left the default list, which world uses, without SAND.
        assertEquals("SAND", block("world 0 64 0"));
    }

    @Test
    void removeTakesTheBlockOutOfThatWorldAndSavesIt() throws Exception {
        start(null);
        // End starts with its own list of SAND and DIRT; nether has none.
        start(config().replace("per-world-settings: {}", "per-world-settings: {End: {blocks-to-remove: [SAND, DIRT]}}"));
        // Removing from nether, which had no list, saves the default list without COBBLESTONE as
        // nether's own.
        assertEquals("COBBLESTONE removed from nether.\nSAND removed from end.\nDIRT removed from default.\nDIRT is not listed in default.\n",
                run("edblocks remove cobblestone NETHER", "edblocks remove sand end", "edblocks remove dirt", "edblocks remove DIRT"));
        // A name that is not a valid block is echoed as typed.
        assertEquals("stick is not a valid block.\nUsage: /edblocks remove <block> [world]\n", run("edblocks remove stick", "edblocks remove"));
        // End keeps its key's case, the new nether entry is written in lower case, and default
        // keeps only COBBLESTONE.
        assertTrue(config().contains("default-settings:\n  blocks-to-remove:\n  - COBBLESTONE\n  delay") && !config().contains("end:")
                && config().contains("End:\n    blocks-to-remove:\n    - DIRT\n") && config().contains("nether:\n    blocks-to-remove:\n    - DIRT\n"), config());
        run("place Steve world 0 64 0 DIRT", "place Steve nether 0 64 0 COBBLESTONE", "place Steve nether 1 64 0 DIRT",
                "place Steve end 0 64 0 SAND", "place Steve end 1 64 0 DIRT", "tick 200");
        // DIRT is no longer listed in default, and unlisted blocks stay under the -1 filled in
        // from the jar.
        assertEquals("DIRT", block("world 0 64 0"));
        // Nether's own list now lacks COBBLESTONE.
        assertEquals("COBBLESTONE", block("nether 0 64 0"));
        assertEquals("AIR", block("nether 1 64 0"));
        assertEquals("SAND", block("end 0 64 0"));
        assertEquals("AIR", block("end 1 64 0"));
    }

    /**
     * The help is a header and five lines, and the subcommand is matched in any case.
     */
    @Test
    void helpShowsTheHelpList() throws Exception {
        start(null);
        String help = run("edblocks");
        assertTrue(help.startsWith("EdBlocks commands:\n/edblocks reload - reloads config.yml\n") && help.split("\n").length == 6, help);
        assertEquals(help, run("edblocks HELP"));
    }

    /**
     * Without edblocks.admin a player gets a refusal and no completions; with it the command runs,
     * here rejecting an unknown subcommand.
     */
    @Test
    void onlyAdminsMayUseTheCommand() throws Exception {
        start(null);
        assertEquals("[Steve] You do not have permission to do that.\n[]\n", run("as Steve edblocks reload", "tab Steve edblocks "));
        assertEquals("[Steve] Unknown subcommand. Use /edblocks help.\n", run("perm Steve edblocks.admin", "as Steve edblocks foo"));
    }

    /**
     * Offers are sorted and matched against the typed prefix in any case: RE gives reload and
     * remove, and s gives SAND and STONE but not STICK, which is no block. The list argument and
     * the world argument of remove offer world names, and help takes no further argument.
     */
    @Test
    void tabCompletionOffersSubcommandsBlocksAndWorldsSorted() throws Exception {
        start("per-world-settings: {world_nether: {}, World: {}}\n");
        assertEquals("""
                [add, help, list, reload, remove]
                [reload, remove]
                [SAND, STONE]
                [default, world, world_nether]
                [world, world_nether]
                []
                """, run("tab console edblocks ", "tab console edblocks RE", "tab console edblocks add s",
                "tab console edblocks list ", "tab console edblocks remove STONE w", "tab console edblocks help "));
    }

    /**
     * Both cobblestone and dirt are listed in the jar's default, so stopping cancels two pending
     * removals, and the dirt is still there 200 ticks later.
     */
    @Test
    void stopCancelsPendingRemovals() throws Exception {
        start(null);
        String stopped = run("place Steve world 0 64 0 COBBLESTONE", "place Steve world 1 64 0 DIRT", "stop");
        assertTrue(stopped.contains("Cancelled pending tasks: 2") && stopped.contains("Unloaded successfully."), stopped);
        run("tick 200");
        assertEquals("DIRT", block("world 1 64 0"));
    }

    /**
     * The map form of effects, with enabled, sound and particle, plays the sound at volume 1 and
     * pitch 1 and one FLAME effect of 20 particles with offsets of 0.5.
     */
    @Test
    void anOlderEffectsSectionGivesItsSoundAndOneParticle() throws Exception {
        start("per-world-settings:\n  nether: {blocks-to-remove: [SAND], effects: {enabled: true, sound: BLOCK_FIRE_EXTINGUISH, particle: FLAME}}\n");
        assertEquals("""
                sound BLOCK_FIRE_EXTINGUISH at nether 0.0 64.0 0.0 volume 1.0 pitch 1.0
                particle FLAME at nether 0.5 64.5 0.5 count 20 offset 0.5 0.5 0.5 extra 0.0
                """, run("place Steve nether 0 64 0 SAND", "tick 100"));
    }

    /**
     * Invalid blocks, sound and countdown particle are warned about and replaced by defaults, and
     * the malformed effect lines are left out.
     */
    @Test
    void badValuesFallBackWithAWarning() throws Exception {
        String warnings = start("""
                default-settings:
                  blocks-to-remove: [COBBLESTONE, DIAMOND, FOO]
                  delay-seconds: 0
                  remove-sound: NOPE
                  effects: [BAD 1 1 1 1 1, CLOUD  1, CLOUD 1 x, FLAME 1 1 1 1 1]
                  countdown-particles: {enabled: true, type: NOPE}
                """);
        // DIAMOND is warned about like FOO, since it is a material but no block.
        assertTrue(warnings.contains("[WARNING] [EdBlocks] Invalid material in blocks-to-remove: DIAMOND\n")
                && warnings.contains("Invalid material in blocks-to-remove: FOO") && warnings.contains("Invalid sound: NOPE - using ENTITY_ITEM_BREAK")
                && warnings.contains("Invalid countdown particle: NOPE - using SMOKE_NORMAL"), warnings);
        // A delay-seconds of 0 does not remove the block at once: it stands for 99 ticks and goes
        // on the 100th.
        run("place Steve world 0 64 0 COBBLESTONE", "tick 99");
        assertEquals("COBBLESTONE", block("world 0 64 0"));
        // Only FLAME 1 1 1 1 1 prints, as count 1, offsets 1 and extra 1; BAD, CLOUD  1 and CLOUD
        // 1 x give no particle.
        assertEquals("""
                sound ENTITY_ITEM_BREAK at world 0.0 64.0 0.0 volume 1.0 pitch 1.0
                particle FLAME at world 0.5 64.5 0.5 count 1 offset 1.0 1.0 1.0 extra 1.0
                """, run("tick 1"));
    }
}
