/*
 * Tests /privatix p2p on one StandInServer named Alpha, while the test plays the other side over
 * loopback TCP using newline-ended UTF-8 lines. Before starting the server, each test writes a
 * cross-server config under srv/plugins/Privatix, using a port found by opening and closing a
 * ServerSocket; offByDefault writes no config. Link wraps one socket: send writes a line and
 * flushes, and expect skips lines until it finds one with the given prefix. await polls every 20
 * ms for up to 10 s, and awaitSession uses it to wait until the plugin has created a player's
 * GameSession.
 */
package com.privatix.tetris.net;

import static org.junit.jupiter.api.Assertions.*;

import com.privatix.tetris.GameSession;
import com.privatix.tetris.TetrisGame;
import com.privatix.tetris.TetrisPlugin;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInPlayer;
import standin.StandInServer;

/**
 * /privatix p2p on one stand-in server ("Alpha"). The other server is played by this test: it speaks
 * the same line protocol, as a peer that answers the table list and as a player seated from another
 * server ("bob@Beta").
 */
class CrossServerManagerTest {
    @TempDir File dir;

    @Test
    void offByDefault() {
        // With no config written, the default leaves cross-server off, and the command must say
        // so.
        StandInServer s = StandInServer.start(new File(dir, "srv"), new File("target/classes"), null);
        try {
            StandInPlayer p = s.join("alice", "en_us");
            p.command("/privatix p2p");
            assertFalse(((TetrisPlugin) s.plugin()).isCrossServerEnabled());
            assertTrue(p.messages().get(p.messages().size() - 1).contains("Cross-server is disabled"));
        } finally { s.stop(); }
    }

    @Test
    void tableMatchAcrossServers() throws Exception {
        // The peer thread hands each JOIN link to the test through this queue, and the test waits
        // on it with a timeout.
        BlockingQueue<Link> joins = new LinkedBlockingQueue<>();
        // Port 0 picks a free ephemeral port, and binding to loopback keeps the fake peer Beta
        // local.
        try (ServerSocket peer = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            Thread t = new Thread(() -> { // the peer "Beta": answers LIST, hands JOIN links to the test
                // Each connection's first line is read: a LIST gets one TABLE line and is closed,
                // and any other line is queued with that line kept in first. The loop ends when
                // try-with-resources closes the ServerSocket and accept throws.
                try { while (true) { Link l = new Link(peer.accept()); if ("LIST".equals(l.first = l.in.readLine())) { l.send("TABLE 1 3 open Beta"); l.close(); } else joins.add(l); } }
                catch (IOException end) { }
            });
            // Making the thread a daemon means a blocked accept cannot keep the JVM running.
            t.setDaemon(true); t.start();
            // The port is found by binding and then closing a socket, which frees it for Alpha's
            // listener.
            int port; try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
            File cfg = new File(dir, "srv/plugins/Privatix/config.yml");
            cfg.getParentFile().mkdirs();
            // The YAML turns cross-server on, sets Alpha's listen port and name, and lists the
            // fake Beta as its only peer.
            Files.writeString(cfg.toPath(), "cross-server:\n  enabled: true\n  port: " + port + "\n  name: Alpha\n  peers: [\"127.0.0.1:" + peer.getLocalPort() + "\"]\n");
            StandInServer s = StandInServer.start(new File(dir, "srv"), new File("target/classes"), null);
            Link bob = null;
            try {
                TetrisPlugin plugin = (TetrisPlugin) s.plugin();
                StandInPlayer alice = s.join("alice", "en_us");
                // The list: this server's table first, then the peer's.
                alice.command("/privatix p2p");
                // Beta's row only appears once the LIST reply has come back over the network, so
                // the test waits for it before checking Alpha's own row.
                await(() -> has(alice.messages(), "#2 §fBeta"));
                assertTrue(has(alice.messages(), "#1 §fAlpha §7(this server)"));

                // bob connects straight to Alpha's listen port and sends JOIN as a player from
                // Beta, giving a UUID, a name and a server; Alpha answers with a LOBBY line.
                bob = new Link(new Socket(InetAddress.getLoopbackAddress(), port));
                bob.send("JOIN 00000000-0000-0000-0000-00000000000b bob Beta");
                bob.expect("LOBBY 1");
                alice.command("/privatix p2p 1");
                bob.expect("JOINED alice Alpha");
                bob.expect("LOBBY 2");
                // The action bar must show the count of two seated players.
                await(() -> has(alice.actionBars(), "(2人)"));

                // Chat reaches everyone at the table, both ways.
                alice.command("/privatix p2p chat hi all");
                bob.expect("CHAT alice Alpha hi all");
                // A CHAT line from bob reaches alice's chat as name@server.
                bob.send("CHAT gg");
                await(() -> has(alice.messages(), "bob§7@Beta§f: gg"));

                // Start: bob asks, the host starts both; alice plays a cross session.
                bob.send("START");
                // bob's START is accepted, and Alpha replies with this START line and creates
                // alice's game as a cross match.
                bob.expect("START 2 Alpha");
                GameSession g = awaitSession(s, plugin, alice);
                assertTrue(s.call(g::isCrossMatch));
                // Alice's tetris and board cross out to the player she attacks; garbage crosses in.
                await(() -> s.call(() -> !g.isCountdown() && g.getGame().canControl()));
                s.run(() -> {
                    TetrisGame gm = g.getGame();
                    gm.supplyIPiece(); gm.holdPiece(); gm.rotate(true); // an upright I over four full rows
                    // For each filled cell of the upright I, this fills its landing row with
                    // garbage in every column except the piece's own. The hard drop then clears
                    // four rows, which is a tetris.
                    int[][] sh = gm.getCurrentShape(), b = gm.getBoard(); int gy = gm.ghostY();
                    for (int ry = 0; ry < sh.length; ry++) for (int rx = 0; rx < sh[ry].length; rx++)
                        if (sh[ry][rx] != 0) for (int x = 0; x < TetrisGame.COLS; x++) if (x != gm.getCurX() + rx) b[gy + ry][x] = TetrisGame.GARBAGE;
                    g.onHardDrop();
                });
                // The attack goes out as a GARBAGE line with a positive count and the attacker's
                // name, followed by a BIG line for the large clear.
                assertTrue(bob.expect("GARBAGE ").matches("GARBAGE [1-9]\\d* alice"));
                assertTrue(bob.expect("BIG ").matches("BIG \\d+ alice"));
                bob.send("GARBAGE 3");
                // Garbage from bob becomes alice's pending garbage and is announced in her chat.
                await(() -> s.call(() -> g.getGame().getPendingGarbage()) == 3);
                assertTrue(has(alice.messages(), "Incoming 3 garbage from bob!"));
                // alice's board goes to bob as a VIEW line whose third field is a 200-character
                // string.
                assertEquals(200, bob.expect("VIEW ").split(" ")[2].length());
                // When bob tops out, Alpha sends LOSE 2, and alice, the only player left, gets a
                // WIN with her game over.
                bob.send("TOPOUT");
                bob.expect("LOSE 2");
                await(() -> s.call(() -> g.getOutcome() == GameSession.Outcome.WIN && g.getGame().isGameOver()));
                assertTrue(has(alice.actionBars(), "勝利"));

                // A rematch once the result screen is gone; this time alice tops out.
                await(() -> s.call(() -> !plugin.getSessions().containsKey(alice.getUniqueId())));
                alice.command("/privatix p2p start");
                bob.expect("START 2 Alpha");
                GameSession g2 = awaitSession(s, plugin, alice);
                s.run(() -> g2.getGame().forceEnd());
                // forceEnd tops alice out, and bob must receive KO, END and WIN in that order;
                // expect skips any lines between them.
                bob.expect("KO 1 alice");
                bob.expect("END bob");
                bob.expect("WIN");
                await(() -> has(alice.actionBars(), "敗退 §72位"));
                assertEquals(GameSession.Outcome.LOSE, s.call(g2::getOutcome));

                // Leave frees the seat.
                alice.command("/privatix p2p leave");
                bob.expect("LEFT alice");
                bob.expect("LOBBY 1");

                // Joining the peer's table: one link to Beta, and leaving closes it.
                alice.command("/privatix p2p 2");
                Link beta = joins.poll(10, TimeUnit.SECONDS);
                assertEquals("JOIN " + alice.getUniqueId() + " alice Alpha", beta.first);
                alice.clearReceived();
                beta.send("LOBBY 3");
                await(() -> has(alice.actionBars(), "(3人)"));
                alice.command("/privatix p2p leave");
                // readLine returning null shows that Alpha closed the link to Beta when alice
                // left.
                assertNull(beta.in.readLine());
            } finally {
                s.stop();
            }
            // bob's link is drained until end of stream; if the link stayed open, the 10 s read
            // timeout would throw instead.
            while (bob.in.readLine() != null) { } // disable() closed the table's links
        }
    }

    @Test
    void quitLeavesTheTable() throws Exception {
        int port; try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
        File cfg = new File(dir, "srv/plugins/Privatix/config.yml");
        cfg.getParentFile().mkdirs();
        // With no peers listed, only Alpha's own table exists, and bob takes a seat at it before
        // alice.
        Files.writeString(cfg.toPath(), "cross-server:\n  enabled: true\n  port: " + port + "\n  name: Alpha\n  peers: []\n");
        StandInServer s = StandInServer.start(new File(dir, "srv"), new File("target/classes"), null);
        try {
            Link bob = new Link(new Socket(InetAddress.getLoopbackAddress(), port));
            TetrisPlugin plugin = (TetrisPlugin) s.plugin();
            bob.send("JOIN 00000000-0000-0000-0000-00000000000b bob Beta");
            bob.expect("LOBBY 1");
            StandInPlayer alice = s.join("alice", "en_us");
            alice.command("/privatix p2p");
            await(() -> has(alice.messages(), "#1 §fAlpha"));
            alice.command("/privatix p2p 1");
            bob.send("START");
            bob.expect("START 2 Alpha");
            awaitSession(s, plugin, alice);
            // Quitting mid-match is a knock-out, then the seat is free.
            s.quit("alice");
            bob.expect("KO 1 alice");
            bob.expect("WIN");
            bob.expect("LEFT alice");
            // Back on the server, alice can sit again.
            StandInPlayer back = s.join("alice", "en_us");
            back.command("/privatix p2p");
            await(() -> has(back.messages(), "#1 §fAlpha"));
            back.command("/privatix p2p 1");
            bob.expect("JOINED alice Alpha");
        } finally { s.stop(); }
    }

    /**
     * The session map is polled on the server thread until the entry appears, and the entry is
     * then read again to return it.
     */
    private static GameSession awaitSession(StandInServer s, TetrisPlugin plugin, StandInPlayer p) {
        await(() -> s.call(() -> plugin.getSessions().get(p.getUniqueId())) != null);
        return s.call(() -> plugin.getSessions().get(p.getUniqueId()));
    }

    private static boolean has(List<String> lines, String part) { return lines.stream().anyMatch(l -> l.contains(part)); }

    /**
     * Fails after 10 s of false results, and an interrupt during the sleep is turned into an
     * AssertionError.
     */
    private static void await(BooleanSupplier c) {
        long end = System.currentTimeMillis() + 10_000;
        while (!c.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** A line link, as the other server's plug-in holds it. */
    private static final class Link {
        /**
         * first holds the line the peer thread read before deciding whether to queue the link.
         */
        final Socket s; final BufferedReader in; final Writer out; String first;
        Link(Socket s) throws IOException {
            // The 10 s read timeout makes expect and readLine throw instead of hanging when no
            // line arrives.
            this.s = s; s.setSoTimeout(10_000);
            in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
        }
        void send(String line) throws IOException { out.write(line + "\n"); out.flush(); }
        /** Reads up to the first line starting with prefix. */
        String expect(String prefix) throws IOException {
            // Lines that do not match are discarded, and reaching end of stream first fails the
            // test.
            for (String l; (l = in.readLine()) != null; ) if (l.startsWith(prefix)) return l;
            throw new AssertionError("link closed before " + prefix);
        }
        void close() throws IOException { s.close(); }
    }
}
