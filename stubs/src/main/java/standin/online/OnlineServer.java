/*
 * Stand-in for the shared online match server that the plug-in's OnlineManager reaches through
 * online.server-url. The real one is a game's own service and is not rebuilt here; this small JDK-only
 * HTTP server does the same work so the plug-in can be tried and tested on loopback. Not shipped.
 *
 * Start: java -cp stubs/target/standin-all.jar standin.online.OnlineServer [port]   (default 8765)
 *
 * Protocol: every call is POST /<call> with a form body (application/x-www-form-urlencoded), and the
 * answer is plain text lines. "t" is the token that hello hands out.
 *   hello  uuid name mode(1v1|battle99) op(quick|host|join) [code] -> "OK <token> <code> <mode>" | "ERR NO_ROOM|FULL|STARTED"
 *   start  t            -> "OK" | "ERR RUNNING|NOT_HOST|FEW"        (a 1v1 room also starts by itself at 2 players)
 *   kick   t name       -> "OK" | "ERR NOT_HOST|RUNNING|NO_PLAYER"
 *   leave  t            -> "OK"                                     (in a match this counts as a top-out)
 *   state  t board score, garbage t n, clear t flags, topout t -> "OK"
 *   poll   t            -> waits up to 5 s, then the queued events, one a line, or "GONE" for an unknown token:
 *     ROSTER uuid:name:host(1|0) ...   JOINED name   LEFT name   KICKED
 *     START total code                 OPP name score board   (board: 200 digits, 20 rows of 10)
 *     GARBAGE n from   CLEAR name flags   KO name alive   PLACE n   END winner
 * Random rooms: a 1v1 one starts at 2 players, in a 99 one anyone may start. Code rooms: a 1v1 one
 * starts at 2 players, a 99 one only by its host. Garbage goes to the 1v1 opponent, or in a 99 room to
 * the live player this one targets (random, picked again when it is knocked out). A client that has
 * made no call for 30 s is taken out as if it had left.
 */
package standin.online;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class OnlineServer {
    private static final long POLL_MS = 5000, IDLE_MS = 30000;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Random rnd = new SecureRandom();
    private final Map<String, Client> clients = new HashMap<>();
    private final Map<String, Room> rooms = new HashMap<>();

    private static final class Client {
        final String token, uuid, name; Room room; boolean alive; Client target; String board = "-"; int score; long seen = System.currentTimeMillis();
        final ArrayDeque<String> events = new ArrayDeque<>(); String view;
        Client(String token, String uuid, String name) { this.token = token; this.uuid = uuid; this.name = name; }
    }
    private static final class Room {
        final String code; final boolean big, random; final List<Client> members = new ArrayList<>(); Client host; boolean running;
        Room(String code, boolean big, boolean random) { this.code = code; this.big = big; this.random = random; }
        int cap() { return big ? 99 : 2; }
    }

    private OnlineServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "online-standin"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts listening on the port (0 = any free one). */
    public static OnlineServer start(int port) throws IOException { OnlineServer s = new OnlineServer(port); s.http.start(); return s; }
    public int port() { return http.getAddress().getPort(); }
    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws IOException {
        OnlineServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Online stand-in server on port " + s.port() + " (online.server-url: http://127.0.0.1:" + s.port() + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        String answer;
        try {
            Map<String, String> f = new HashMap<>();
            for (String kv : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) f.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
            answer = call(ex.getRequestURI().getPath().replaceAll("^/+", ""), f);
        } catch (RuntimeException | InterruptedException e) { answer = "ERR " + e; }
        byte[] b = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    private synchronized String call(String op, Map<String, String> f) throws InterruptedException {
        // A client that has not called for a while (its game server went away) leaves its room.
        long now = System.currentTimeMillis();
        for (Client old : new ArrayList<>(clients.values())) if (now - old.seen > IDLE_MS) { remove(old); clients.remove(old.token); }
        if (op.equals("hello")) return hello(f);
        Client c = clients.get(f.getOrDefault("t", ""));
        if (c != null) c.seen = now;
        if (op.equals("poll")) return poll(c);
        if (c == null || c.room == null) return "ERR GONE";
        Room r = c.room;
        switch (op) {
            case "start":
                if (r.running) return "ERR RUNNING";
                if (r.big && !r.random && c != r.host) return "ERR NOT_HOST";
                if (r.members.size() < 2) return "ERR FEW";
                begin(r); return "OK";
            case "kick": {
                if (c != r.host) return "ERR NOT_HOST";
                if (r.running) return "ERR RUNNING";
                Client v = null;
                for (Client m : r.members) if (m != c && m.name.equalsIgnoreCase(f.getOrDefault("name", ""))) v = m;
                if (v == null) return "ERR NO_PLAYER";
                push(v, "KICKED"); remove(v); return "OK";
            }
            case "leave": remove(c); clients.remove(c.token); return "OK";
            case "state":
                c.board = f.getOrDefault("board", "-"); c.score = num(f.get("score"));
                for (Client m : r.members) if (m.target == c) view(m);
                notifyAll(); return "OK";
            case "garbage":
                if (r.running && c.alive && c.target != null) push(c.target, "GARBAGE " + num(f.get("n")) + " " + c.name);
                return "OK";
            case "clear":
                if (r.running && c.alive && c.target != null) push(c.target, "CLEAR " + c.name + " " + num(f.get("flags")));
                return "OK";
            case "topout": ko(c); return "OK";
            default: return "ERR UNKNOWN";
        }
    }

    private String hello(Map<String, String> f) {
        String uuid = f.getOrDefault("uuid", ""), name = f.getOrDefault("name", "?");
        for (Client old : new ArrayList<>(clients.values())) if (old.uuid.equals(uuid)) { remove(old); clients.remove(old.token); }
        boolean big = "battle99".equals(f.get("mode"));
        Room r = null;
        switch (f.getOrDefault("op", "quick")) {
            case "join":
                r = rooms.get(f.getOrDefault("code", ""));
                if (r == null) return "ERR NO_ROOM";
                if (r.running) return "ERR STARTED";
                if (r.members.size() >= r.cap()) return "ERR FULL";
                break;
            case "host": r = newRoom(big, false); break;
            default:
                for (Room x : rooms.values()) if (x.random && x.big == big && !x.running && x.members.size() < x.cap()) r = x;
                if (r == null) r = newRoom(big, true);
        }
        Client c = new Client(Long.toHexString(rnd.nextLong()) + Long.toHexString(rnd.nextLong()), uuid, name);
        clients.put(c.token, c);
        for (Client m : r.members) push(m, "JOINED " + name);
        c.room = r; r.members.add(c);
        if (r.host == null) r.host = c;
        roster(r);
        if (!r.big && r.members.size() == 2) begin(r);
        return "OK " + c.token + " " + r.code + " " + (r.big ? "battle99" : "1v1");
    }

    private Room newRoom(boolean big, boolean random) {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789", code;
        do { StringBuilder b = new StringBuilder(); for (int i = 0; i < 5; i++) b.append(abc.charAt(rnd.nextInt(abc.length()))); code = b.toString(); }
        while (rooms.containsKey(code));
        Room r = new Room(code, big, random);
        rooms.put(code, r);
        return r;
    }

    private void begin(Room r) {
        r.running = true;
        for (Client m : r.members) { m.alive = true; m.target = null; m.board = "-"; m.score = 0; }
        for (Client m : r.members) { retarget(m); push(m, "START " + r.members.size() + " " + r.code); }
    }

    /** A random live player other than m becomes m's opponent (garbage and board view). */
    private void retarget(Client m) {
        List<Client> live = new ArrayList<>();
        for (Client o : m.room.members) if (o != m && o.alive) live.add(o);
        m.target = live.isEmpty() ? null : live.get(rnd.nextInt(live.size()));
        view(m);
    }

    /** The newest board and score of m's opponent wait for m's next poll (older ones are dropped). */
    private void view(Client m) {
        m.view = m.target == null ? null : "OPP " + m.target.name + " " + m.target.score + " " + m.target.board;
        notifyAll();
    }

    private void ko(Client c) {
        Room r = c.room;
        if (r == null || !r.running || !c.alive) return;
        c.alive = false;
        List<Client> live = new ArrayList<>();
        for (Client m : r.members) if (m.alive) live.add(m);
        push(c, "PLACE " + (live.size() + 1));
        for (Client m : r.members) if (m != c) push(m, "KO " + c.name + " " + live.size());
        for (Client m : live) if (m.target == c) retarget(m);
        if (live.size() <= 1) {
            r.running = false;
            String winner = live.isEmpty() ? "-" : live.get(0).name;
            for (Client m : r.members) push(m, "END " + winner);
            if (!live.isEmpty()) push(live.get(0), "PLACE 1");
        }
    }

    /** Takes c out of its room; in a match that is a knock-out first. */
    private void remove(Client c) {
        Room r = c.room;
        if (r == null) return;
        ko(c);
        r.members.remove(c); c.room = null; c.target = null;
        for (Client m : r.members) if (m.target == c) retarget(m);
        if (r.members.isEmpty()) { rooms.remove(r.code); return; }
        if (r.host == c) r.host = r.members.get(0);
        for (Client m : r.members) push(m, "LEFT " + c.name);
        roster(r);
    }

    private void roster(Room r) {
        StringBuilder b = new StringBuilder("ROSTER");
        for (Client m : r.members) b.append(' ').append(m.uuid).append(':').append(m.name).append(':').append(m == r.host ? 1 : 0);
        for (Client m : r.members) push(m, b.toString());
    }

    private void push(Client c, String line) { c.events.add(line); notifyAll(); }

    private String poll(Client c) throws InterruptedException {
        if (c == null) return "GONE";
        long end = System.currentTimeMillis() + POLL_MS;
        for (long left; c.events.isEmpty() && c.view == null && c.room != null && (left = end - System.currentTimeMillis()) > 0; ) wait(left);
        StringBuilder b = new StringBuilder();
        while (!c.events.isEmpty()) b.append(c.events.poll()).append('\n');
        if (c.view != null) { b.append(c.view).append('\n'); c.view = null; }
        // A kicked player gets its events first, then GONE on the next poll.
        if (b.length() == 0 && c.room == null) { clients.remove(c.token); return "GONE"; }
        return b.toString();
    }

    private static int num(String s) { try { return Integer.parseInt(s); } catch (RuntimeException e) { return 0; } }
}
