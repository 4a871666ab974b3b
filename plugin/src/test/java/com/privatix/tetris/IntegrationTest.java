/*
 * Drives the plug-in through a StandInServer that is started fresh for each test in a temporary
 * directory. Each test joins players, sends /privatix commands or privatix:link channel messages,
 * advances ticks, and then checks sessions, chat, map images, permissions and hotbars. start() and
 * stop() wrap every test, and antiCheatExemptOnlyWhilePlaying also calls them itself to restart
 * with an edited config. Reads and writes of game state go through server.call or server.run
 * rather than being made straight from the test thread.
 */
package com.privatix.tetris;

import static org.junit.jupiter.api.Assertions.*;

import com.privatix.tetris.api.PrivatixGameEndEvent;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/** Dimension battles, the client link, the anti-cheat exemption, events for other plug-ins, menus, CPU battles and hotbars, through the stand-in server. */
class IntegrationTest {
    /**
     * JUnit's per-test temporary directory serves as the server root, so the plug-in's config ends
     * up under plugins/Privatix inside it.
     */
    @TempDir File dir;
    StandInServer server;
    TetrisPlugin plugin;

    @BeforeEach void start() {
        // The plug-in is loaded from target/classes, the build's compiled output, so the tests
        // always run the current classes.
        server = StandInServer.start(dir, new File("target/classes"), null);
        plugin = (TetrisPlugin) server.plugin();
    }
    /**
     * Stopping after every test disables the plug-in, so no game, menu or link carries over into
     * the next test.
     */
    @AfterEach void stop() { server.stop(); }

    /**
     * Returns null while the player has no game, which the tests use to show that a game did or
     * did not start.
     */
    private GameSession session(StandInPlayer p) { return plugin.getSessions().get(p.getUniqueId()); }
    /**
     * Removes each section sign and the character after it, which are Minecraft colour and format
     * codes, before the substring check. For example, "§cBoss §fcarol fell!" becomes "Boss carol
     * fell!".
     */
    private static boolean heard(StandInPlayer p, String text) { return p.messages().stream().anyMatch(m -> m.replaceAll("§.", "").contains(text)); }
    /** Past the 3.7 s countdown. */
    private void go() { server.waitTicks(80); }

    /**
     * alice hosts and carol takes the boss side, so both get game sessions, while bob joins the
     * survivors.
     */
    @Test void dimensionBattleBossDeathThenStop() {
        StandInPlayer alice = server.join("alice", "en_us"), bob = server.join("bob", "en_us"), carol = server.join("carol", "en_us");
        alice.command("/privatix dim");
        bob.command("/privatix dim join");
        carol.command("/privatix dim boss");
        alice.command("/privatix dim start");
        assertNotNull(session(alice));
        assertNotNull(session(carol));
        // carol's death removes one boss but alice still counts as one, so the battle stays active
        // and bob is told one boss remains.
        carol.die();
        assertTrue(heard(bob, "Boss carol fell! 1 bosses remain"), bob.messages().toString());
        assertTrue(plugin.getDimensionBattle().isActive());
        alice.command("/privatix dim stop");
        assertTrue(heard(bob, "The battle was cancelled"));
        assertFalse(plugin.getDimensionBattle().isActive());
        // A host who moves to the survival side with no other boss keeps hosting, and hands it on by leaving.
        StandInPlayer dave = server.join("dave", "en_us"), erin = server.join("erin", "en_us");
        // dave opens recruiting and then moves himself to the survivor side with join, which
        // leaves erin as the only boss; the start must still go ahead.
        dave.command("/privatix dim");
        dave.command("/privatix dim join");
        erin.command("/privatix dim boss");
        dave.command("/privatix dim start");
        assertTrue(plugin.getDimensionBattle().isActive(), "the host on the survival side begins");
        dave.command("/privatix dim stop");
        bob.command("/privatix dim");
        bob.command("/privatix dim join");
        // bob is now hosting an open recruitment, so his quitting cancels it and every other
        // player who joined is told.
        server.quit("bob");
        assertTrue(heard(dave, "Host left the game, recruiting cancelled"), dave.messages().toString());
        // Clearing the inbox means the next check only sees messages sent after the cancel, which
        // shows a new challenge can be issued and reach dave.
        dave.clearReceived();
        alice.command("/privatix dim");
        assertTrue(heard(dave, "alice hurls a challenge"));
    }

    @Test void deathsDecideTheDimensionBattleAndMobsAreTagged() {
        StandInPlayer alice = server.join("alice", "en_us"), bob = server.join("bob", "en_us"), carol = server.join("carol", "en_us");
        alice.command("/privatix dim");
        bob.command("/privatix dim join");
        alice.command("/privatix dim start");
        // A boss's big clear spawns mobs next to the survivors, tagged for the projectile handler
        server.run(() -> { TetrisGame.LockResult lr = new TetrisGame.LockResult(); lr.linesCleared = 3; plugin.getDimensionBattle().onBossClear(alice, lr); });
        assertTrue(server.world("world").entities().stream().anyMatch(e -> e.getType().name().equals("ZOMBIE")
            && e.getScoreboardTags().contains("privatix_dimbattle_mob")));
        // alice is the only boss, so her death ends the battle in the survivors' favour.
        alice.die();
        assertTrue(heard(bob, "All bosses defeated! The survivors win!"), bob.messages().toString());
        assertFalse(plugin.getDimensionBattle().isActive());

        // In the second round carol hosts and bob is the only survivor, so his death hands the win
        // to the bosses.
        carol.command("/privatix dim");
        bob.command("/privatix dim join");
        carol.command("/privatix dim start");
        bob.die();
        assertTrue(heard(carol, "All survivors gone! The bosses win!"), carol.messages().toString());
        assertFalse(plugin.getDimensionBattle().isActive());
    }

    @Test void clientTakesOverInputAndRender() {
        StandInPlayer alice = server.join("alice", "en_us");
        alice.command("/privatix solo");
        // The handshake names the parts the client takes over, and the plug-in echoes the same
        // list back after "ok".
        alice.chan(ClientLink.CHANNEL, "hello input,render");
        assertTrue(alice.pluginMessages().contains("privatix:link ok input,render"), alice.pluginMessages().toString());
        go();
        GameSession s = session(alice);
        int x = server.call(() -> s.getGame().getCurX());
        // A "key left" line from the client moves the piece one column left, just as the vanilla
        // key would.
        alice.chan(ClientLink.CHANNEL, "key left");
        assertEquals(x - 1, server.call(() -> s.getGame().getCurX()));
        alice.move("right"); // the client owns the keys now: vanilla movement does nothing
        server.waitTicks(2);
        assertEquals(x - 1, server.call(() -> s.getGame().getCurX()));
        // While the client renders, the plug-in sends "state" lines, and the check only needs one
        // that has the field s=0.
        assertTrue(alice.pluginMessages().stream().anyMatch(m -> m.startsWith("privatix:link state b=") && m.contains(" s=0 ")));
        alice.command("/privatix quit");
        // Quitting sends "stop" as the last channel message, so the client stops rendering.
        assertEquals("privatix:link stop", alice.pluginMessages().get(alice.pluginMessages().size() - 1));
    }

    @Test void clientClearBlanksTheMapAndRestoreGivesDrawingBack() {
        StandInPlayer alice = server.join("alice", "en_us");
        alice.command("/privatix solo");
        // Only render is taken over here, so vanilla movement still drives the game later in this
        // test.
        alice.chan(ClientLink.CHANNEL, "hello render");
        go();
        alice.chan(ClientLink.CHANNEL, "clear");
        server.waitTicks(2);
        BufferedImage blank = alice.mapImage(false);
        // Reading all 128×128 pixels and counting distinct colours shows the map was filled with a
        // single colour.
        assertEquals(1, Arrays.stream(blank.getRGB(0, 0, 128, 128, null, 0, 128)).distinct().count());
        alice.chan(ClientLink.CHANNEL, "restore");
        server.waitTicks(2);
        int[] restored = alice.mapImage(false).getRGB(0, 0, 128, 128, null, 0, 128);
        alice.move("left"); // the server draws again: the move shows on the map
        server.waitTicks(2);
        // After "restore", a move left changes the map image, which shows the server is drawing
        // again.
        assertFalse(Arrays.equals(restored, alice.mapImage(false).getRGB(0, 0, 128, 128, null, 0, 128)));
    }

    @Test void antiCheatExemptOnlyWhilePlaying() throws Exception {
        server.stop(); // the admin lists the anti-cheat's bypass permission, then starts the server again
        Path cfg = new File(dir, "plugins/Privatix/config.yml").toPath();
        // This relies on the default config holding the exact text "bypass-permissions: []"; if it
        // does not, replace changes nothing and the check that the permission is granted fails.
        Files.writeString(cfg, Files.readString(cfg).replace("bypass-permissions: []", "bypass-permissions: [anticheat.bypass]"));
        start();
        StandInPlayer alice = server.join("alice", "en_us");
        assertFalse(alice.hasPermission("anticheat.bypass"));
        alice.command("/privatix solo");
        server.waitTicks(22); // the per-tick task starts 20 ticks after enable
        assertTrue(alice.hasPermission("anticheat.bypass"));
        alice.command("/privatix quit");
        server.waitTicks(2);
        // The exemption is removed on quit, on death and on disable, and each case is checked in
        // turn below.
        assertFalse(alice.hasPermission("anticheat.bypass"));
        alice.command("/privatix solo");
        server.waitTicks(2);
        alice.die();
        assertFalse(alice.hasPermission("anticheat.bypass"));
        // alice has to respawn after dying before a new game can give her the permission again.
        alice.respawn();
        alice.command("/privatix solo");
        server.waitTicks(2);
        server.disable();
        assertFalse(alice.hasPermission("anticheat.bypass"));
    }

    /**
     * The class is public and static so Bukkit can register and call it. Its list is a
     * CopyOnWriteArrayList because events are added on the server thread while the test thread
     * reads them.
     */
    public static class Ears implements Listener {
        final List<Event> heard = new CopyOnWriteArrayList<>();
        @EventHandler public void end(PrivatixGameEndEvent e) { heard.add(e); }
    }

    @Test void eventsReachAnotherPlugin() {
        Ears ears = new Ears();
        // The listener is registered with the Tetris plugin as its owner, just as another plug-in
        // would register its own.
        server.run(() -> Bukkit.getPluginManager().registerEvents(ears, plugin));
        StandInPlayer alice = server.join("alice", "en_us");
        alice.command("/privatix solo");
        go();
        GameSession s = session(alice);
        // Hard drops every 4 ticks stack pieces until the game is over, with a cap of 200 drops so
        // the loop cannot run forever.
        for (int i = 0; i < 200 && !server.call(() -> s.getGame().isGameOver()); i++) { alice.move("jump"); server.waitTicks(4); }
        // The end event is checked only after 110 more ticks, giving the plug-in time to finish
        // the game and fire it.
        server.waitTicks(110);
        PrivatixGameEndEvent end = (PrivatixGameEndEvent) ears.heard.stream().filter(e -> e instanceof PrivatixGameEndEvent).findFirst().orElseThrow();
        assertSame(alice, end.getPlayer());
        assertEquals("NORMAL", end.getMode());
        assertEquals("NONE", end.getOutcome());
    }

    @Test void shiftRotatesLeftWithTheInputApi() {
        StandInPlayer alice = server.join("alice", "en_us");
        alice.command("/privatix solo");
        go();
        GameSession s = session(alice);
        int rot = server.call(() -> s.getGame().getCurRot());
        alice.sneak();
        server.waitTicks(2);
        // Sneaking turns the piece one step back: (rot + 3) % 4 is rot − 1 modulo 4, so rotation 0
        // becomes 3.
        assertEquals((rot + 3) % 4, server.call(() -> s.getGame().getCurRot()));
    }

    @Test void leavingACpuBattleStopsTheCpu() {
        StandInPlayer alice = server.join("alice", "en_us");
        alice.command("/privatix cpu");
        assertEquals(1, plugin.getCpuSessions().size());
        alice.command("/privatix quit");
        // Both quitting and dying must remove the CPU opponent from getCpuSessions.
        assertTrue(plugin.getCpuSessions().isEmpty());
        alice.command("/privatix cpu");
        alice.die();
        assertTrue(plugin.getCpuSessions().isEmpty());
    }

    @Test void menuSpotIsThePlayersOwnAndWaitsForALaterStart() {
        StandInPlayer alice = server.join("alice", "en_us"), bob = server.join("bob", "en_us");
        // alice steps right three times first, so her menu spot is not the same as bob's location.
        for (int i = 0; i < 3; i++) alice.move("right");
        alice.command("/privatix menu");
        double spot = plugin.getMenus().get(alice.getUniqueId()).getAnchor().getX();
        for (int i = 0; i < 2; i++) { alice.move("back"); server.waitTicks(4); } // cursor to DEATH MODE
        alice.move("jump"); // the first press only warns
        assertNull(session(alice));
        bob.command("/privatix solo");
        // bob's solo game is anchored where bob stands, not at alice's saved menu spot.
        assertEquals(bob.getLocation().getX(), session(bob).getAnchor().getX(), 1e-9, "alice's menu spot is not bob's");
        alice.command("/privatix menu");
        for (int i = 0; i < 3; i++) { alice.move("back"); server.waitTicks(4); } // cursor to STORY
        alice.move("jump"); // the stage starts after a 3-second intro
        // alice moves during the intro, but the stage must stay anchored at the X recorded when
        // her menu opened.
        for (int i = 0; i < 3; i++) { alice.move("left"); server.waitTicks(4); }
        server.waitTicks(70);
        assertEquals(spot, session(alice).getAnchor().getX(), 1e-9, "the stage is held at the menu's spot");
    }

    @Test void disableGivesMenuAndTutorialHotbarsBack() {
        StandInPlayer alice = server.join("alice", "en_us"), bob = server.join("bob", "en_us");
        alice.command("/privatix menu");
        server.run(() -> plugin.openTutorial(bob)); // the menu's TUTORIAL row
        // While the menu or tutorial is open, slot 0 holds a filled map.
        assertEquals(Material.FILLED_MAP, alice.getInventory().getItem(0).getType());
        assertEquals(Material.FILLED_MAP, bob.getInventory().getItem(0).getType());
        server.disable();
        // Disabling puts back each player's earlier slot-0 item, for both the menu and the
        // tutorial.
        assertEquals(Material.DIAMOND_SWORD, alice.getInventory().getItem(0).getType());
        assertEquals(Material.DIAMOND_SWORD, bob.getInventory().getItem(0).getType());
    }
}
