package com.privatix.tetris.net;

import com.privatix.tetris.GameSession;
import com.privatix.tetris.Lang;
import com.privatix.tetris.TetrisPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * サーバー間P2P(直結)。このプラグインを動かすゲームサーバー同士を TCP で直接つなぐ。
 * <p>
 * Every server hosts one table (卓) of its own. A player sits at this server's table, or at a peer's
 * through a connection this server opens to it: one connection is one seat. The host server referees
 * its table: it seats players, relays chat, starts the match and routes garbage, boards, KOs and
 * places. Each player attacks, and watches the board of, the next player still alive at the table.
 * <p>
 * Protocol: UTF-8 lines, words split by one space, free text last. Closing the connection leaves.
 * <pre>
 *   joining server → host : LIST | JOIN uuid name server | CHAT text | START
 *                           | BOARD score cells | GARBAGE n | BIG flags | TOPOUT
 *   host → joining server : TABLE seats sessions open|playing name (answer to LIST, then closed)
 *                           | DENY code | LOBBY size | JOINED name server | LEFT name | CHAT name server text
 *                           | MSG code | START total host | VIEW score cells name | GARBAGE n from
 *                           | BIG flags name | KO alive name | LOSE place | END winner | WIN
 * </pre>
 * cells = the 20x10 board as 200 digits (the ghost is sent as empty). Network threads never touch the
 * game or the server API: they hop to the main thread with runTask.
 */
public class CrossServerManager {
    private final TetrisPlugin plugin;
    /** Live session count, advertised to peers in the table list. Read from network threads. */
    private final Supplier<Integer> sessionCount;
    private volatile boolean running = false;
    private String name = "";
    private List<String> peers = List.of();
    private ServerSocket server;
    private ExecutorService io, out;
    private final Set<Conn> conns = ConcurrentHashMap.newKeySet();
    private final Table table = new Table();
    /** This server's players seated at a table (own or a peer's). */
    private final Map<UUID, Member> members = new ConcurrentHashMap<>();
    /** The table list each player saw last; joinHost picks from it (1-based). */
    private final Map<UUID, List<Entry>> lists = new ConcurrentHashMap<>();

    public CrossServerManager(TetrisPlugin plugin, Supplier<Integer> sessionCount) {
        this.plugin = plugin; this.sessionCount = sessionCount;
    }

    /** cross-server.* を読み、有効なら待ち受けを開始する(既定は無効)。 */
    public void enable() {
        if (!plugin.getConfig().getBoolean("cross-server.enabled", false)) return;
        int port = plugin.getConfig().getInt("cross-server.port", 25580);
        // Names travel as one word, so blanks become underscores.
        String n = plugin.getConfig().getString("cross-server.name", "").trim().replaceAll("\\s+", "_");
        name = n.isEmpty() ? "server-" + port : n;
        peers = plugin.getConfig().getStringList("cross-server.peers");
        try { server = new ServerSocket(port); }
        catch (IOException e) { plugin.getLogger().warning("Cross-server: cannot listen on port " + port + ": " + e.getMessage()); return; }
        io = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "privatix-p2p"); t.setDaemon(true); return t; });
        out = Executors.newSingleThreadExecutor(r -> { Thread t = new Thread(r, "privatix-p2p-send"); t.setDaemon(true); return t; });
        running = true;
        io.execute(this::acceptLoop);
        plugin.getLogger().info("Cross-server: " + name + " listening on port " + port + ", peers " + peers);
    }

    /** ソケットとスレッドを閉じる。例外を投げず、タスクも予約しない(セッションの後始末は onDisable 側)。 */
    public void disable() {
        running = false;
        try { if (server != null) server.close(); } catch (Throwable ignore) {}
        for (Conn c : conns) c.close();
        try { if (io != null) io.shutdownNow(); if (out != null) out.shutdownNow(); } catch (Throwable ignore) {}
        members.clear(); lists.clear();
    }

    public boolean isEnabled() { return running; }

    /** ピアに卓を問い合わせ、このサーバーの卓を含む番号付き一覧を表示する。 */
    public void openLobby(Player p) {
        if (!running) return;
        UUID id = p.getUniqueId();
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§7ホストを検索中…", "§7Searching for hosts…"));
        io.execute(() -> {
            List<Entry> l = new ArrayList<>();
            l.add(table.entry());
            List<Future<Entry>> asks = new ArrayList<>();
            for (String peer : peers) asks.add(io.submit(() -> ask(peer)));
            // Peers that do not answer in time are left out of the list.
            for (Future<Entry> f : asks) { try { Entry e = f.get(5, TimeUnit.SECONDS); if (e != null) l.add(e); } catch (Exception ignore) { f.cancel(true); } }
            main(() -> showList(id, l));
        });
    }

    /** 直前の一覧の idx 番(1始まり)の卓に着席する。 */
    public void joinHost(Player p, int idx) {
        if (!running) return;
        UUID id = p.getUniqueId(); boolean en = plugin.isEnglish(p);
        if (members.containsKey(id)) { p.sendMessage(Lang.t(en, "§e既に卓に着席しています。§f/privatix p2p leave §eで退出できます。", "§eYou are already at a table. Leave with §f/privatix p2p leave§e.")); return; }
        List<Entry> l = lists.get(id);
        if (l == null) { p.sendMessage(Lang.t(en, "§7先に §f/privatix p2p §7で卓一覧を開いてください。", "§7Open the table list first with §f/privatix p2p§7.")); return; }
        if (idx < 1 || idx > l.size()) { p.sendMessage(Lang.t(en, "§c卓 #" + idx + " はありません。", "§cThere is no table #" + idx + ".")); return; }
        Entry e = l.get(idx - 1);
        Member m = new Member(id);
        members.put(id, m);
        if (e.host == null) { // このサーバーの卓: ソケットを介さず直接着席
            Seat s = new Seat(id, p.getName(), name, m::onLine);
            m.seat = s; m.up = line -> table.onLine(s, line);
            String deny = table.join(s);
            if (deny != null) { members.remove(id, m); p.sendMessage(denyText(en, deny)); }
            return;
        }
        p.sendMessage(Lang.t(en, "§7" + e.name + " に接続中…", "§7Connecting to " + e.name + "…"));
        String pname = p.getName();
        io.execute(() -> {
            Conn c = null;
            try {
                Socket so = new Socket();
                so.connect(new InetSocketAddress(e.host, e.port), 3000);
                c = new Conn(so);
                m.conn = c;
                if (members.get(id) != m) return; // 接続中に退出した
                c.writeNow("JOIN " + id + " " + pname + " " + name);
                m.up = c::send; // JOIN goes out before anything queued
                for (String line; (line = c.in.readLine()) != null; ) m.onLine(line);
            } catch (IOException ex) {
                if (c == null) m.onLine("DENY unreachable");
            } finally {
                if (c != null) { c.close(); m.onLine("BYE"); }
            }
        });
    }

    /** ホストに対戦開始を要求する。 */
    public void requestStart(Player p) {
        Member m = seated(p); if (m == null) return;
        boolean en = plugin.isEnglish(p);
        // A new session would replace the current one, so a player still in a game (or on its result
        // screen) cannot ask for a start.
        if (plugin.getSessions().containsKey(p.getUniqueId())) { p.sendMessage(Lang.t(en, "§7プレイ中です。ゲームが終わってから開始してください。", "§7You are in a game. Start once it has ended.")); return; }
        m.up.accept("START");
        p.sendMessage(Lang.t(en, "§a開始を要求しました。", "§aStart requested."));
    }

    /** 卓のみんなへチャットを送る(ホストが全員へ中継する)。 */
    public void sendChat(Player p, String msg) {
        Member m = seated(p); if (m == null) return;
        m.up.accept("CHAT " + msg);
    }

    /** 卓から抜けて席を空ける。対戦中なら脱落扱い。 */
    public void leave(Player p) {
        Member m = seated(p); if (m == null) return;
        GameSession s = m.live();
        if (s != null) { m.topout(); s.forceStop(); }
        m.drop();
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§7卓から退出しました。", "§7You left the table."));
    }

    /** A player who quits leaves the table, as with leave. */
    public void quit(UUID id) { Player p = Bukkit.getPlayer(id); if (p != null && members.containsKey(id)) leave(p); }

    private Member seated(Player p) {
        Member m = running ? members.get(p.getUniqueId()) : null;
        if (m == null) p.sendMessage(Lang.t(plugin.isEnglish(p), "§7卓に着席していません。§f/privatix p2p §7で一覧を開けます。", "§7You are not at a table. Open the list with §f/privatix p2p§7."));
        return m;
    }

    private void main(Runnable r) {
        if (!running) return;
        try { Bukkit.getScheduler().runTask(plugin, r); } catch (Throwable ignore) {}
    }

    private void showList(UUID id, List<Entry> l) {
        Player p = Bukkit.getPlayer(id); if (p == null) return;
        boolean en = plugin.isEnglish(p);
        lists.put(id, l);
        p.sendMessage(en ? "§b━━ Cross-server tables (" + l.size() + ") ━━" : "§b━━ サーバー間P2P 卓一覧 (" + l.size() + ") ━━");
        for (int i = 0; i < l.size(); i++) {
            Entry e = l.get(i);
            p.sendMessage("§e#" + (i + 1) + " §f" + e.name
                    + (e.host == null ? Lang.t(en, " §7(このサーバー)", " §7(this server)") : " §7" + e.host + ":" + e.port)
                    + (en ? " §a" + e.seats + " seated §7· " + e.sessions + " playing · " : " §a着席 " + e.seats + "人 §7· プレイ中 " + e.sessions + " · ")
                    + (e.playing ? Lang.t(en, "§c対戦中", "§cin a match") : Lang.t(en, "§a募集中", "§aopen")));
        }
        p.sendMessage(Lang.t(en, "§7参加: §f/privatix p2p <番号>", "§7Join: §f/privatix p2p <number>"));
    }

    /** A peer's table, or null when it does not answer. */
    private Entry ask(String peer) {
        int c = peer.lastIndexOf(':');
        try (Socket so = new Socket()) {
            String host = peer.substring(0, c).trim(); int port = Integer.parseInt(peer.substring(c + 1).trim());
            so.connect(new InetSocketAddress(host, port), 2000);
            so.setSoTimeout(3000);
            Conn k = new Conn(so);
            try {
                k.writeNow("LIST");
                String[] a = String.valueOf(k.in.readLine()).split(" ", 5);
                if (a.length < 5 || !a[0].equals("TABLE")) return null;
                return new Entry(a[4], host, port, Integer.parseInt(a[1]), Integer.parseInt(a[2]), a[3].equals("playing"));
            } finally { k.close(); }
        } catch (IOException | RuntimeException e) { return null; }
    }

    private void acceptLoop() {
        while (running) {
            try { Socket so = server.accept(); io.execute(() -> serve(so)); }
            catch (IOException | RuntimeException e) { if (!running) return; }
        }
    }

    /** One incoming connection: a LIST question, or a seat at this server's table. */
    private void serve(Socket so) {
        Conn c;
        try { c = new Conn(so); } catch (IOException e) { try { so.close(); } catch (IOException ig) {} return; }
        Seat seat = null;
        try {
            String[] a = String.valueOf(c.in.readLine()).split(" ", 4);
            if (a[0].equals("LIST")) { Entry e = table.entry(); c.writeNow("TABLE " + e.seats + " " + e.sessions + " " + (e.playing ? "playing" : "open") + " " + e.name); return; }
            if (!a[0].equals("JOIN") || a.length < 4) return;
            Seat s = new Seat(UUID.fromString(a[1]), a[2], a[3], c::send);
            String deny = table.join(s);
            if (deny != null) { c.writeNow("DENY " + deny); return; }
            seat = s;
            for (String line; (line = c.in.readLine()) != null; ) table.onLine(seat, line);
        } catch (IOException | RuntimeException e) {
            // A broken link is the same as leaving.
        } finally {
            if (seat != null) table.leave(seat);
            c.closeAfterSends();
        }
    }

    private static String denyText(boolean en, String code) {
        return switch (code) {
            case "playing" -> Lang.t(en, "§cその卓は対戦中です。", "§cThat table is in a match.");
            case "seated" -> Lang.t(en, "§e既にその卓に着席しています。", "§eYou are already seated at that table.");
            default -> Lang.t(en, "§cホストに接続できませんでした。", "§cCould not reach the host.");
        };
    }

    private static String encode(int[][] b) {
        StringBuilder sb = new StringBuilder(200);
        for (int y = 0; y < 20; y++) for (int x = 0; x < 10; x++) {
            int v = y < b.length && x < b[y].length ? b[y][x] : 0;
            sb.append(v >= 0 && v <= 9 ? (char) ('0' + v) : '0'); // ゴースト(-1)は空で送る
        }
        return sb.toString();
    }

    private static int[][] decode(String cells) {
        if (cells.length() != 200) return null;
        int[][] b = new int[20][10];
        for (int i = 0; i < 200; i++) b[i / 10][i % 10] = Math.max(0, Math.min(9, cells.charAt(i) - '0'));
        return b;
    }

    /** A table in a list. host == null is this server's own table. */
    private record Entry(String name, String host, int port, int seats, int sessions, boolean playing) {}

    /** One TCP link. Sends go through one sender thread, so they keep their order and never block the main thread. */
    private final class Conn {
        final Socket s; final BufferedReader in; final Writer w;
        Conn(Socket s) throws IOException {
            this.s = s;
            in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            w = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            conns.add(this);
        }
        void writeNow(String line) throws IOException { synchronized (w) { w.write(line); w.write('\n'); w.flush(); } }
        void send(String line) {
            try { out.execute(() -> { try { writeNow(line); } catch (IOException e) { close(); } }); } catch (RuntimeException e) { close(); }
        }
        void closeAfterSends() { try { out.execute(this::close); } catch (RuntimeException e) { close(); } }
        void close() { conns.remove(this); try { s.close(); } catch (IOException ignore) {} }
    }

    /** A seat at this server's table, as the host sees it. down carries host lines to the player's server. */
    private static final class Seat {
        final UUID id; final String name, server; final Consumer<String> down; boolean alive;
        Seat(UUID id, String name, String server, Consumer<String> down) { this.id = id; this.name = name; this.server = server; this.down = down; }
    }

    /** This server's table. Called from the main thread (own players) and from connection threads. */
    private final class Table {
        final List<Seat> seats = new ArrayList<>();
        boolean playing; int alive;

        synchronized Entry entry() { return new Entry(name, null, 0, seats.size(), sessionCount.get(), playing); }

        /** Seats s, or returns why not. */
        synchronized String join(Seat s) {
            if (playing) return "playing";
            for (Seat o : seats) if (o.id.equals(s.id)) return "seated";
            seats.add(s);
            all("JOINED " + s.name + " " + s.server);
            all("LOBBY " + seats.size());
            return null;
        }

        synchronized void leave(Seat s) {
            if (!seats.contains(s)) return;
            if (playing && s.alive) knockOut(s); // 対戦中の退出は脱落扱い
            seats.remove(s);
            all("LEFT " + s.name);
            all("LOBBY " + seats.size());
            if (seats.isEmpty()) playing = false;
        }

        synchronized void onLine(Seat s, String line) {
            if (!seats.contains(s)) return;
            String[] a = line.split(" ", 3);
            try {
                switch (a[0]) {
                    case "CHAT" -> all("CHAT " + s.name + " " + s.server + " " + (a.length > 1 ? line.substring(5) : ""));
                    case "START" -> {
                        if (playing) s.down.accept("MSG playing");
                        else if (seats.size() < 2) s.down.accept("MSG need2");
                        else { playing = true; alive = seats.size(); for (Seat o : seats) o.alive = true; all("START " + alive + " " + name); }
                    }
                    case "BOARD" -> { Seat w = playing && s.alive ? next(s, -1) : null; if (w != null) w.down.accept("VIEW " + Integer.parseInt(a[1]) + " " + a[2] + " " + s.name); }
                    case "GARBAGE" -> { Seat t = playing && s.alive ? next(s, 1) : null; if (t != null) t.down.accept("GARBAGE " + Integer.parseInt(a[1]) + " " + s.name); }
                    case "BIG" -> { if (playing) for (Seat o : seats) if (o != s) o.down.accept("BIG " + Integer.parseInt(a[1]) + " " + s.name); }
                    case "TOPOUT" -> { if (playing && s.alive) knockOut(s); }
                    default -> { }
                }
            } catch (NumberFormatException | IndexOutOfBoundsException ignore) { } // 壊れた行は無視
        }

        /** s is out: its place is the number still alive. The last one standing wins. */
        private void knockOut(Seat s) {
            s.alive = false;
            s.down.accept("LOSE " + alive);
            alive--;
            for (Seat o : seats) if (o != s) o.down.accept("KO " + alive + " " + s.name);
            if (alive > 1) return;
            Seat w = null; for (Seat o : seats) if (o.alive) w = o;
            playing = false;
            // END goes out before WIN so the winner's action bar keeps the win; s keeps its place.
            for (Seat o : seats) if (o != s) o.down.accept("END " + (w != null ? w.name : "-"));
            if (w != null) w.down.accept("WIN");
        }

        /** The next living seat after s (dir 1: whom s attacks) or before it (dir -1: who watches s). */
        private Seat next(Seat s, int dir) {
            int n = seats.size(), i = seats.indexOf(s);
            for (int k = 1; k < n; k++) { Seat o = seats.get(((i + dir * k) % n + n) % n); if (o.alive) return o; }
            return null;
        }

        private void all(String line) { for (Seat o : seats) o.down.accept(line); }
    }

    /** One of this server's players at a table: reads the host's lines on the main thread and is the game's CrossPlay. */
    private final class Member implements CrossPlay {
        final UUID id;
        volatile Consumer<String> up = line -> { };
        volatile Conn conn; Seat seat;
        GameSession session; boolean inMatch, toppedOut, seatedOnce;
        volatile int alive, total; volatile long koUntil, clearUntil;
        int ticks, lastScore = -1; String lastCells = "";

        Member(UUID id) { this.id = id; }

        /** Any thread: a line from the host. */
        void onLine(String line) { main(() -> handle(line)); }

        void drop() {
            members.remove(id, this);
            if (conn != null) conn.closeAfterSends();
            if (seat != null) table.leave(seat);
        }

        /** The cross session while its game runs. */
        GameSession live() {
            GameSession s = session;
            return s != null && plugin.getSessions().get(id) == s && !s.getGame().isGameOver() ? s : null;
        }

        private void handle(String line) {
            if (members.get(id) != this) return; // 退出済み
            Player p = Bukkit.getPlayer(id);
            if (p == null) { drop(); return; } // オフライン → 席を空ける
            boolean en = plugin.isEnglish(p);
            String[] a = line.split(" ", 4);
            try {
                switch (a[0]) {
                    case "DENY" -> { members.remove(id, this); p.sendMessage(denyText(en, a[1])); }
                    case "BYE" -> {
                        members.remove(id, this);
                        GameSession s = live(); if (s != null) s.forceStop();
                        p.sendMessage(Lang.t(en, "§c卓との接続が切れました。", "§cThe link to the table was closed."));
                    }
                    case "LOBBY" -> {
                        plugin.crossNotify(p, "LOBBY_JOIN", Integer.parseInt(a[1]), null);
                        if (!seatedOnce) { seatedOnce = true; p.sendMessage(Lang.t(en, "§7チャット §f/privatix p2p chat <文> §7· 開始 §f/privatix p2p start §7· 退出 §f/privatix p2p leave", "§7Chat §f/privatix p2p chat <text> §7· start §f/privatix p2p start §7· leave §f/privatix p2p leave")); }
                    }
                    case "JOINED" -> p.sendMessage("§7" + a[1] + "@" + a[2] + Lang.t(en, " が卓に着席しました。", " sat down at the table."));
                    case "LEFT" -> p.sendMessage("§7" + a[1] + Lang.t(en, " が卓を離れました。", " left the table."));
                    case "CHAT" -> p.sendMessage("§d[P2P] §f" + a[1] + "§7@" + a[2] + "§f: " + (a.length > 3 ? a[3] : ""));
                    case "MSG" -> p.sendMessage(a[1].equals("need2") ? Lang.t(en, "§e開始には2人以上の着席が必要です。", "§eAt least 2 seated players are needed to start.") : Lang.t(en, "§e対戦中です。", "§eA match is running."));
                    case "START" -> begin(p, en, Integer.parseInt(a[1]), a.length > 2 ? a[2] : "");
                    case "VIEW" -> { GameSession s = live(); int[][] b = decode(a[2]); if (s != null && b != null) s.setCrossOpponentView(b, Integer.parseInt(a[1]), a.length > 3 ? a[3] : ""); }
                    case "GARBAGE" -> {
                        GameSession s = live(); int n = Integer.parseInt(a[1]); if (s == null || n <= 0) break;
                        s.getGame().receiveGarbage(n);
                        s.getFx().shake(Math.min(5.0, 2.0 + n * 0.6)); // 盤面を揺らす
                        String src = a.length > 2 ? a[2] : "?";
                        p.sendMessage(en ? "§cIncoming " + n + " garbage from " + src + "!" : "§c" + src + " から おじゃま " + n + "段!");
                        p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.8f, 0.6f);
                        s.render();
                    }
                    case "BIG" -> { clearUntil = System.currentTimeMillis() + 1500; plugin.crossNotify(p, "OPPONENT_CLEAR", 0, a.length > 2 ? a[2] : null); }
                    case "KO" -> { alive = Integer.parseInt(a[1]); koUntil = System.currentTimeMillis() + 1500; plugin.crossNotify(p, "OPPONENT_KO", alive, a.length > 2 ? a[2] : null); }
                    case "LOSE" -> { inMatch = false; plugin.crossNotify(p, "LOSE", Integer.parseInt(a[1]), null); }
                    case "END" -> { inMatch = false; plugin.crossNotify(p, "MATCH_END", 0, a[1]); }
                    case "WIN" -> {
                        inMatch = false;
                        GameSession s = live(); if (s != null) { s.markWin(); s.forceStop(); }
                        p.sendMessage(Lang.t(en, "§a§l勝利! サーバー間対戦を制覇しました。", "§a§lVICTORY! You won the cross-server match."));
                        p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
                        plugin.crossNotify(p, "WIN", 0, null);
                    }
                    default -> { }
                }
            } catch (NumberFormatException | IndexOutOfBoundsException ignore) { } // 壊れた行は無視
            // The game ended without a top-out (quit, death, another mode): that is out too.
            if (inMatch && !toppedOut && members.get(id) == this && plugin.getSessions().get(id) != session) topout();
        }

        private void begin(Player p, boolean en, int n, String host) {
            inMatch = true; toppedOut = false; alive = total = n; koUntil = clearUntil = 0; ticks = 0; lastCells = "";
            // startCrossSession would replace a running game, so a player still in one sits this match out.
            if (plugin.getSessions().containsKey(id)) {
                session = null;
                p.sendMessage(Lang.t(en, "§e卓の対戦が始まりましたが、プレイ中のため不参加になりました。", "§eThe table's match started, but you are in a game, so you sit it out."));
                topout();
                return;
            }
            session = plugin.startCrossSession(p, this);
            plugin.crossNotify(p, "MATCH_START", n, host);
        }

        // ── CrossPlay: called by the game on the main thread; only queues lines ──
        @Override public void tick(int[][] board, int score) {
            if (++ticks % 3 != 0) return; // 盤面送信は約0.3秒ごと、変化したときだけ
            String cells = encode(board);
            if (score == lastScore && cells.equals(lastCells)) return;
            lastScore = score; lastCells = cells;
            up.accept("BOARD " + score + " " + cells);
        }
        @Override public void outgoingGarbage(int lines) { up.accept("GARBAGE " + lines); }
        @Override public void notableClear(int flags) { up.accept("BIG " + flags); }
        @Override public void topout() { if (toppedOut) return; toppedOut = true; up.accept("TOPOUT"); }
        @Override public int crossAlive() { return alive; }
        @Override public int crossTotal() { return total; }
        @Override public boolean oppKo() { return System.currentTimeMillis() < koUntil; }
        @Override public boolean oppClear() { return System.currentTimeMillis() < clearUntil; }
    }
}
