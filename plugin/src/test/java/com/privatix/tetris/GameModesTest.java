/*
 * Drives the plug-in's /privatix command end to end on one StandInServer shared by every test,
 * loading the plug-in from the compiled classes. Each test joins new players, sends commands and
 * simulated input, then waits a number of server ticks before it reads back sessions, game state,
 * chat and inventories. Tests never reset the shared statics, so unique player names keep their
 * sessions apart. Timing is measured in ticks: 80 ticks pass the countdown, and 110 ticks pass the
 * result screen before a session is expected to be gone.
 */
package com.privatix.tetris;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/** The modes a player starts with /privatix, played through the stand-in server with the plug-in loaded from its plugin.yml. */
class GameModesTest {
    @TempDir static Path dir;
    static StandInServer server;
    static TetrisPlugin plugin;
    /**
     * The name counter is never reset, so the prefix increment gives p1, p2 and so on, unique
     * across the whole class run.
     */
    static int seq;

    @BeforeAll static void start() {
        server = StandInServer.start(dir.toFile(), new File("target/classes"), null);
        // The cast fails setup with a ClassCastException if the loaded plug-in is not a
        // TetrisPlugin.
        plugin = (TetrisPlugin) server.plugin();
    }

    /**
     * Runs once after all tests, so state left by one test (for example a still-running session)
     * remains visible to later ones.
     */
    @AfterAll static void stop() { server.stop(); }

    static StandInPlayer join() { return server.join("p" + (++seq), "en_us"); }

    /**
     * Returns null when the player has no session, either because none was started or because it
     * has ended; many asserts rely on this.
     */
    static GameSession session(StandInPlayer p) { return plugin.getSessions().get(p.getUniqueId()); }

    /**
     * Strips each section-sign colour code and its following character, so a message like "§cGAME
     * OVER" still matches. Messages collect until clearReceived is called, so a match can come
     * from any earlier output.
     */
    static boolean told(StandInPlayer p, String text) { return p.messages().stream().anyMatch(m -> m.replaceAll("§.", "").contains(text)); }

    /** Past the 3-2-1-GO countdown. */
    static void afterCountdown() { server.waitTicks(80); }

    /** Hard-drops pieces until the game is over. */
    static void topOut(StandInPlayer p) {
        GameSession s = session(p);
        // At most 60 hard drops, each followed by 4 ticks so the jump is processed. The loop stops
        // as soon as the game reports game over.
        for (int i = 0; i < 60 && !s.getGame().isGameOver(); i++) { p.move("jump"); server.waitTicks(4); }
        assertTrue(s.getGame().isGameOver(), "stacking hard drops tops out");
    }

    static boolean hotbarIsMaps(StandInPlayer p) {
        for (int i = 0; i < 9; i++) {
            ItemStack it = p.getInventory().getItem(i);
            // All nine hotbar slots must hold a FILLED_MAP whose display name contains "Privatix".
            // The first empty slot or other item returns false.
            if (it == null || it.getType() != Material.FILLED_MAP || !it.getItemMeta().getDisplayName().contains("Privatix")) return false;
        }
        return true;
    }

    @Test void startsWithoutErrorsAndAnswersHelpAndTabCompletion() {
        assertTrue(server.log().stream().anyMatch(l -> l.contains("起動完了")));
        // Any SEVERE or WARNING line fails the test, and the whole log is printed as the failure
        // message.
        assertTrue(server.log().stream().noneMatch(l -> l.contains("SEVERE") || l.contains("WARNING")), String.join("\n", server.log()));
        StandInPlayer p = join();
        p.command("/privatix help");
        assertTrue(told(p, "/privatix solo"));
        // The help output is cleared first, so the next check proves that the unknown word
        // produced the help by itself.
        p.clearReceived();
        p.command("/privatix nonsense");
        assertTrue(told(p, "/privatix solo"), "an unknown word shows the help");
        assertTrue(p.tabComplete("/privatix so").contains("solo"));
        // The trailing space asks for completions of the next argument, not of the word "theme".
        assertTrue(p.tabComplete("/privatix theme ").containsAll(List.of("classic", "gameboy", "dark")));
    }

    @Test void soloPlaysWithEveryControlAndEndsWithGameOverAndRanking() {
        StandInPlayer p = join();
        p.command("/privatix solo");
        GameSession s = session(p);
        assertNotNull(s);
        assertTrue(hotbarIsMaps(p), "the hotbar holds the game map");
        afterCountdown();
        TetrisGame g = s.getGame();
        int x = g.getCurX();
        p.move("left"); server.waitTicks(4);
        assertEquals(x - 1, g.getCurX(), "left moves the piece");
        // The player's x coordinate must equal the anchor's within 1e-9, showing the movement
        // input is undone after the step.
        assertEquals(s.getAnchor().getX(), p.getLocation().getX(), 1e-9, "the step is taken back to the anchor");
        p.move("right"); server.waitTicks(4);
        assertEquals(x, g.getCurX(), "right moves it back");
        int rot = g.getCurRot();
        p.move("back"); server.waitTicks(4);
        // floorMod guards against a negative rotation value; for example rot 3 becomes 0 after the
        // back input.
        assertEquals((rot + 1) % 4, Math.floorMod(g.getCurRot(), 4), "back rotates right");
        p.use(); server.waitTicks(4);
        // Back added 1 and the right click adds 2, so the result is rot+3 mod 4; for example 0
        // becomes 1, then 3.
        assertEquals((rot + 3) % 4, Math.floorMod(g.getCurRot(), 4), "right click turns 180");
        Tetromino.Type cur = g.getCurrent();
        p.attack(); server.waitTicks(4);
        assertEquals(cur, g.getHold(), "left click holds");
        int y = g.getCurY();
        p.move("forward"); server.waitTicks(4);
        // Rows count downward, so a soft drop increases the y value.
        assertTrue(g.getCurY() > y, "forward soft-drops");
        topOut(p);
        // 110 ticks let the result screen finish, so the session is gone and the hotbar has been
        // restored.
        server.waitTicks(110);
        assertTrue(told(p, "GAME OVER"));
        assertNull(session(p), "the session ends after the result screen");
        assertEquals(Material.DIAMOND_SWORD, p.getInventory().getItem(0).getType(), "the hotbar is given back");
        assertTrue(plugin.getHighScore(p.getUniqueId()) > 0);
        p.command("/privatix ranking solo");
        assertTrue(told(p, "Solo ranking") && told(p, p.getName()));
        p.command("/privatix level 7");
        // The previous session has ended, so the level command must open a new session at level 7.
        assertEquals(7, session(p).getGame().getLevel(), "a chosen start level");
        p.command("/privatix quit");
    }

    @Test void cpuBattleOffersMasterNyonsuAfterALoss() {
        StandInPlayer p = join();
        p.command("/privatix cpu");
        GameSession s = session(p);
        GameSession cpu = s.getOpponent();
        // The opponent must be a CPU session that is also registered in the plug-in's set of CPU
        // sessions.
        assertTrue(cpu != null && cpu.isCpu() && plugin.getCpuSessions().contains(cpu));
        afterCountdown();
        server.waitTicks(60);
        // 60 ticks past the countdown give the CPU time to play; either a score or any filled
        // board cell counts as proof.
        assertTrue(cpu.getGame().getScore() > 0 || hasBlocks(cpu.getGame()), "the CPU plays");
        topOut(p);
        server.waitTicks(5);
        // A loss to the CPU leaves a pending offer, which the decline command answers.
        assertTrue(plugin.hasMasterPending(p.getUniqueId()));
        p.command("/privatix decline");
        assertTrue(told(p, "sank into the sea"));
        server.waitTicks(110);
        assertNull(session(p));
    }

    static boolean hasBlocks(TetrisGame g) {
        // A non-zero cell anywhere on the board counts as a block.
        for (int[] row : g.getBoard()) for (int c : row) if (c != 0) return true;
        return false;
    }

    @Test void tntRevolutionSagaAndDeathModeStartAsTold() {
        StandInPlayer p = join();
        p.command("/privatix tnt");
        // The TNT mode is set on the opponent's game, not on the player's own.
        assertEquals(TetrisGame.Mode.TNT, session(p).getOpponent().getGame().getMode());
        p.command("/privatix quit");
        p.command("/privatix revolution");
        assertTrue(session(p).getOpponent().isLimitThinking());
        assertTrue(told(p, "Revolution play 1"));
        p.command("/privatix quit");
        p.command("/privatix saga");
        assertTrue(told(p, "not unlocked"));
        assertNull(session(p));
        // The first death command only warns and starts nothing; the session appears only after
        // the same command is repeated.
        p.command("/privatix death");
        assertTrue(told(p, "DEATH MODE WARNING"));
        assertNull(session(p), "the first call only warns");
        p.command("/privatix death");
        assertTrue(session(p).isDeathMode());
        afterCountdown();
        topOut(p);
        server.waitTicks(5);
        assertTrue(p.isDead(), "losing Death Mode kills the player");
    }

    @Test void storyRunsItsStagesAgainstThePresetCpus() {
        StandInPlayer p = join();
        p.command("/privatix story");
        assertTrue(told(p, "Story mode"));
        assertTrue(told(p, StoryMode.STAGES[0].chapter(true)));
        // Repeating the command during the intro must not start a second match, which is checked
        // by counting " controls " messages.
        p.command("/privatix story"); // typed again during the intro
        server.waitTicks(70);
        assertEquals(1, p.messages().stream().filter(m -> m.contains(" controls ")).count(), "one match starts");
        GameSession s = session(p);
        assertEquals(0, s.getStoryIndex());
        assertTrue(s.getOpponent().isCpu());
        afterCountdown();
        // server.run executes on the server, so forceEnd and the game-over check happen together
        // and the CPU loses at once.
        server.run(() -> { s.getOpponent().getGame().forceEnd(); s.getOpponent().checkGameOver(); });
        assertTrue(told(p, "VICTORY"));
        server.waitTicks(110);
        // After the victory and the result screen, stage 1's chapter text is sent.
        assertTrue(told(p, StoryMode.STAGES[1].chapter(true)), "the next stage follows a win");
        server.waitTicks(70);
        p.command("/privatix quit");
        assertEquals(Material.DIAMOND_SWORD, p.getInventory().getItem(0).getType());
    }

    @Test void specialSoloModesSetTheirMode() {
        StandInPlayer p = join();
        p.command("/privatix dragon");
        assertEquals(TetrisGame.Mode.ENDER_DRAGON, session(p).getGame().getMode());
        p.command("/privatix quit");
        p.command("/privatix chanitas");
        assertTrue(session(p).getGame().isChanitasToggle());
        p.command("/privatix quit");
    }

    @Test void versusLinksTwoPlayersAndLowHealthPausesBoth() {
        StandInPlayer a = join(), b = join();
        a.command("/privatix vs " + b.getName());
        assertTrue(told(b, "Challenge from " + a.getName()));
        b.command("/privatix accept");
        assertTrue(session(a) != null && session(a).getOpponent() == session(b));
        afterCountdown();
        a.damage(12);
        // 12 damage puts both linked sessions into a standoff, not just the damaged player's.
        assertTrue(session(a).isStandoff() && session(b).isStandoff(), "low HP pauses both");
        a.command("/privatix pause");
        b.command("/privatix pause");
        // Only after both players have paused does the standoff clear.
        assertFalse(session(a).isStandoff(), "both continue");
        topOut(b);
        server.waitTicks(5);
        assertTrue(told(a, "VICTORY"));
        assertTrue(told(b, "GAME OVER"));
    }

    @Test void battleRoyaleCrownsTheLastOneStanding() {
        StandInPlayer a = join(), b = join();
        a.command("/privatix br");
        b.command("/privatix br");
        a.command("/privatix br start");
        // The second entrant has joined, so br start must mark both sessions as battle royale and
        // the round as running.
        assertTrue(plugin.isBrRunning() && session(a).isBattleRoyale() && session(b).isBattleRoyale());
        a.command("/privatix target badge");
        // The typed word "badge" is stored as the strategy "badges".
        assertEquals("badges", plugin.getBrStrategy(a.getUniqueId()));
        afterCountdown();
        topOut(b);
        server.waitTicks(5);
        assertTrue(told(b, "eliminated"));
        assertTrue(told(a, "Battle Royale winner"));
        // With one player eliminated out of two, the round ends and a winner is named.
        assertFalse(plugin.isBrRunning());
    }

    @Test void replaysGhostsAndSpectating() {
        StandInPlayer a = join(), b = join();
        a.command("/privatix solo");
        afterCountdown();
        b.command("/privatix live " + a.getName());
        assertTrue(session(b).isSpectating(), "live spectating");
        topOut(a);
        server.waitTicks(110);
        // A live-spectating session ends when the watched match ends.
        assertNull(session(b), "live spectating ends with the match");
        b.command("/privatix replays");
        assertTrue(told(b, a.getName()), "the new best was saved as a replay");
        b.command("/privatix watch " + a.getName());
        assertTrue(session(b).isSpectating());
        b.command("/privatix quit");
        b.command("/privatix ghost " + a.getName());
        assertTrue(told(b, "Ghost set to " + a.getName()));
        b.command("/privatix solo");
        afterCountdown();
        assertTrue(session(b).getGhostScore() > 0, "the chosen ghost runs beside the next game");
        // Watching while a solo game runs replaces that game. After quit, slot 0 holds the sword
        // again, not the game's maps.
        b.command("/privatix watch " + a.getName()); // replaces the running game
        b.command("/privatix quit");
        assertEquals(Material.DIAMOND_SWORD, b.getInventory().getItem(0).getType(), "no game's maps are kept as the hotbar");
    }

    @Test void settingsAreStoredPerPlayer() {
        StandInPlayer p = join();
        p.command("/privatix settings targetline off");
        // Each setting below is stored per player UUID on the plug-in and then read back directly.
        assertFalse(plugin.gameOpt(p.getUniqueId(), "targetline"));
        p.command("/privatix view duel");
        assertEquals("duel", plugin.getViewMode(p.getUniqueId()));
        p.command("/privatix theme old pc");
        assertEquals(MenuTheme.OLD_PC, plugin.getMenuTheme(p.getUniqueId()));
        p.command("/privatix chanyonsu on");
        assertTrue(plugin.isChanyonsuMode(p.getUniqueId()));
        p.command("/privatix lang ja");
        p.clearReceived();
        p.command("/privatix stats");
        // The player joined with the en_us locale, so the Japanese stats heading shows that the
        // lang setting takes priority.
        assertTrue(told(p, "あなたの記録"), "the language setting wins over the client locale");
        p.command("/privatix solo");
        // The stored targetline off setting is applied to the next session that starts.
        assertFalse(session(p).isShowTargetLine());
        assertTrue(p.getInventory().getItem(0).getItemMeta().getDisplayName().contains("茶ニョリス"));
        afterCountdown();
        p.command("/privatix pause");
        assertTrue(session(p).getGame().isPaused());
        p.command("/privatix bgm");
        assertFalse(session(p).getBgm().isEnabled());
        p.command("/privatix quit");
    }

    @Test void lifeCycleGivesTheHotbarBackAndDropsItOnDeath() {
        StandInPlayer p = join();
        p.command("/privatix solo");
        afterCountdown();
        p.damage(11);
        // 11 damage suspends a solo game and returns the saved gear to the hotbar.
        assertTrue(session(p).isProtectSuspended(), "half HP pauses a solo game");
        assertEquals(Material.DIAMOND_SWORD, p.getInventory().getItem(0).getType(), "and gives the gear back");
        p.command("/privatix pause");
        assertFalse(session(p).isProtectSuspended());
        // Resuming puts the maps back in the hotbar.
        assertTrue(hotbarIsMaps(p));
        p.changeWorld("nether");
        assertNull(session(p), "a world change ends the game");
        assertEquals(Material.DIAMOND_SWORD, p.getInventory().getItem(0).getType());
        p.command("/privatix solo");
        // The player dies during the countdown of a fresh session; items drop in the nether, where
        // the player now is.
        p.die();
        assertNull(session(p));
        List<org.bukkit.entity.Entity> dropped = server.world("nether").entities();
        // The pattern-matching instanceof binds the Item so its stack type can be checked.
        assertTrue(dropped.stream().anyMatch(e -> e instanceof org.bukkit.entity.Item i && i.getItemStack().getType() == Material.DIAMOND_SWORD), "the saved hotbar drops");
        assertTrue(dropped.stream().noneMatch(e -> e instanceof org.bukkit.entity.Item i && i.getItemStack().getType() == Material.FILLED_MAP), "the maps do not");
        StandInPlayer r = join();
        r.changeWorld("the_end");
        r.command("/privatix solo");
        afterCountdown();
        r.damage(11); // paused for danger: the gear is back in the inventory
        r.die();
        // The gear was already back in the inventory when the player died, so the sword must drop
        // exactly once.
        assertEquals(1, server.world("the_end").entities().stream().filter(e -> e instanceof org.bukkit.entity.Item i && i.getItemStack().getType() == Material.DIAMOND_SWORD).count(), "the sword drops once");
        StandInPlayer q = join();
        q.command("/privatix solo");
        server.quit(q.getName());
        assertNull(session(q), "quitting ends the game");
        // After the player quits, slot 1 holds cobblestone again, so the saved hotbar was
        // restored.
        assertEquals(Material.COBBLESTONE, q.getInventory().getItem(1).getType());
    }
}
