/*
 * Starts a local OnlineServer on an OS-chosen port, copies the built config.yml into a temporary
 * plugin folder with its server-url pointed at that port, and boots a StandInServer that loads the
 * plugin from target/classes. Tests drive players through commands and block moves, then check
 * their chat lines, action-bar lines and the plugin's GameSession state. Online replies arrive
 * later, so most checks poll through await. All tests share the static servers, so each one quits
 * its players, and a test that changes the config restores it in a finally block.
 */
package com.privatix.tetris.net;

import static org.junit.jupiter.api.Assertions.*;

import com.privatix.tetris.GameSession;
import com.privatix.tetris.TetrisGame;
import com.privatix.tetris.TetrisPlugin;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;
import standin.StandInServer;
import standin.online.OnlineServer;

/** Two players on one server play an online match through the stand-in online server. */
class OnlineTest {
    static OnlineServer online;
    static StandInServer server;
    static TetrisPlugin plugin;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the OS pick a free port, which port() reports back for the config.
        online = OnlineServer.start(0);
        File folder = Files.createTempDirectory("online").toFile(), data = new File(folder, "plugins/Privatix");
        data.mkdirs();
        String cfg = Files.readString(new File("target/classes/config.yml").toPath());
        // This only takes effect if the packaged config.yml holds exactly server-url: "";
        // otherwise the copy is unchanged and the plugin never reaches the local online server.
        Files.writeString(new File(data, "config.yml").toPath(), cfg.replace("server-url: \"\"", "server-url: \"http://127.0.0.1:" + online.port() + "\""));
        server = StandInServer.start(folder, new File("target/classes"), null);
        plugin = (TetrisPlugin) server.plugin();
    }

    @AfterAll
    static void stop() { server.stop(); online.stop(); }

    static void await(String what, BooleanSupplier ok) {
        // Polls at most 300 times, two ticks apart (about 600 ticks), stopping early once the
        // condition holds; the final assertTrue checks it again, so a timeout fails with the given
        // description.
        for (int i = 0; i < 300 && !ok.getAsBoolean(); i++) server.waitTicks(2);
        assertTrue(ok.getAsBoolean(), what);
    }
    static boolean told(StandInPlayer p, String text) { return p.messages().stream().anyMatch(m -> m.contains(text)); }
    static boolean bar(StandInPlayer p, String text) { return p.actionBars().stream().anyMatch(m -> m.contains(text)); }
    static GameSession session(StandInPlayer p) { return plugin.getSessions().get(p.getUniqueId()); }
    static boolean playing(StandInPlayer p) {
        // True only while the player has a cross-match session whose game is running and whose
        // countdown has ended.
        return server.call(() -> { GameSession s = session(p); return s != null && s.isCrossMatch() && !s.getGame().isGameOver() && !s.isCountdown(); });
    }

    @Test
    void roomMatchGarbageTopoutWinLoseRematchLeave() {
        StandInPlayer alice = server.join("alice", "en_us"), bob = server.join("bob", "en_us");
        alice.command("/privatix online create");
        await("room code", () -> told(alice, "Code: "));
        // The messages are joined so the search covers every line; the code is the first run of
        // non-space characters after the bold white format codes.
        Matcher m = Pattern.compile("Code: §f§l(\\S+)").matcher(String.join("\n", alice.messages()));
        assertTrue(m.find());
        bob.command("/privatix online " + m.group(1));
        await("both in a match", () -> bar(alice, "ONLINE") && bar(bob, "ONLINE"));
        bob.command("/privatix online list");
        assertTrue(told(bob, "alice §6(host)") && told(bob, "bob §a(you)"), String.join("\n", bob.messages()));
        await("countdown over", () -> playing(alice) && playing(bob));

        // alice makes a tetris (I in a four-deep well): bob gets garbage from alice
        server.run(() -> session(alice).getGame().supplyIPiece());
        alice.swap();
        alice.move("back");
        server.waitTicks(4);
        // Finds the column of the last filled shape cell in row-by-row order, then fills every row
        // from 16 down to the bottom with GARBAGE, except that one column, so the piece drops into
        // a well that leaves those rows complete.
        server.run(() -> {
            TetrisGame g = session(alice).getGame();
            int[][] sh = g.getCurrentShape();
            int col = -1;
            for (int[] row : sh) for (int x = 0; x < row.length; x++) if (row[x] != 0) col = g.getCurX() + x;
            for (int y = 16; y < TetrisGame.ROWS; y++) for (int x = 0; x < TetrisGame.COLS; x++) g.getBoard()[y][x] = x == col ? 0 : TetrisGame.GARBAGE;
        });
        alice.move("jump");
        await("garbage crossed", () -> told(bob, "garbage from alice"));
        await("opponent board seen", () -> server.call(() -> "alice".equals(session(bob).getCrossOppName())));

        // bob tops out: alice wins, bob loses
        server.run(() -> { for (int[] row : session(bob).getGame().getBoard()) for (int x = 0; x < 9; x++) row[x] = TetrisGame.GARBAGE; });
        bob.move("jump");
        await("win told", () -> told(alice, "VICTORY") && bar(alice, "勝利"));
        await("lose told", () -> bar(bob, "敗退") && bar(bob, "2位") && bar(bob, "勝者: §falice"));
        assertEquals("WIN", server.call(() -> session(alice).getOutcome().name()));

        // rematch: starts once the results are gone, as a fresh game each
        alice.clearReceived(); bob.clearReceived();
        bob.command("/privatix online start");
        await("rematch", () -> bar(alice, "ONLINE") && bar(bob, "ONLINE") && playing(alice) && playing(bob));

        // leaving mid-match: alice's game ends, bob wins; a second leave finds nothing
        alice.command("/privatix online leave");
        // Checked without await, so the leave takes effect at once for the leaving player, while
        // bob's victory arrives later.
        assertTrue(told(alice, "You left online.") && plugin.getOnlineMatch(alice.getUniqueId()) == null);
        await("bob wins", () -> told(bob, "VICTORY"));
        // Either alice's session is gone or its game has ended; both count as her match being
        // over.
        assertTrue(server.call(() -> session(alice) == null || session(alice).getGame().isGameOver()));
        alice.command("/privatix online leave");
        assertTrue(told(alice, "You are not connected to online."));
        server.quit("bob");
        // Quitting is enough to drop bob's online-match entry.
        assertNull(plugin.getOnlineMatch(bob.getUniqueId()));
        server.quit("alice");
    }

    @Test
    void kickOnlyByHostWhileWaiting() {
        StandInPlayer carol = server.join("carol", "en_us"), dave = server.join("dave", "ja_jp");
        carol.command("/privatix online create 99");
        await("room code", () -> told(carol, "Code: "));
        Matcher m = Pattern.compile("Code: §f§l(\\S+)").matcher(String.join("\n", carol.messages()));
        assertTrue(m.find());
        dave.command("/privatix online " + m.group(1));
        await("dave joined", () -> told(carol, "dave §7joined"));
        // dave is not the host and plays in Japanese, so both refusals come back in Japanese.
        dave.command("/privatix online start");
        dave.command("/privatix online kick carol");
        await("host only", () -> told(dave, "ホストだけが開始") && told(dave, "キックはホストのみ"));
        // Kicking a name not in the room only produces a reply to the host; the room is unchanged.
        carol.command("/privatix online kick nobody");
        carol.command("/privatix online kick dave");
        await("kicked", () -> told(carol, "nobody is not in this room") && told(dave, "キックされました") && told(carol, "Kicked dave.")
                && plugin.getOnlineMatch(dave.getUniqueId()) == null);
        // Cleared first so the list check reads only the fresh output, where one player remains
        // after the kick.
        carol.clearReceived();
        carol.command("/privatix online list");
        assertTrue(told(carol, "Room players (1)"), String.join("\n", carol.messages()));
        server.quit("carol"); server.quit("dave");
    }

    @Test
    void unreachableServer() throws Exception {
        StandInPlayer erin = server.join("erin", "en_us");
        int closed;
        // Binding a loopback socket on port 0 and closing it at once gives a port that is probably
        // unused, so connecting to it is refused.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) { closed = free.getLocalPort(); }
        server.run(() -> plugin.getConfig().set("online.server-url", "http://127.0.0.1:" + closed));
        try {
            erin.command("/privatix online");
            await("told, entry gone", () -> told(erin, "Could not connect to the online server (http://127.0.0.1:" + closed + ")")
                    && plugin.getOnlineMatch(erin.getUniqueId()) == null);
        } finally {
            // Restored in finally because the server and plugin are shared with the other tests.
            server.run(() -> plugin.getConfig().set("online.server-url", "http://127.0.0.1:" + online.port()));
            server.quit("erin");
        }
    }
}
