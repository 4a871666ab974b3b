/*
 * Keeps per-player state for a client mod that exchanges one-line text commands over a single
 * plugin channel. Incoming lines are decoded, trimmed and handled on the main server thread:
 * "hello" records which roles the client takes, "key" words go to the player's GameSession, and
 * "restore"/"clear" raise one-shot redraw flags that the consume methods hand out once. For
 * players whose client renders, sendState turns the session into one "state" line and sends it
 * only when it differs from the last line sent. hello, restore and sendStop forget that last line,
 * so the next state always goes out.
 */
package com.privatix.tetris;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;

/**
 * クライアントMOD連携(サーバー側)。チャンネル {@value #CHANNEL} で1行のUTF-8テキストをやり取りする。
 * <pre>
 * クライアント → サーバー
 *   hello input,wasd,render   引き受ける役割(どれでも、none=何もしない)。毎回全部を言い直す
 *   key left|right|soft|hard|rotate|ccw|180|hold ...   入力(input のときだけ、1行に複数可)
 *   restore                   描画をサーバーへ戻した: 地図を描き直して送る
 *   clear                     地図を一度描き直して送る(クライアント描画中)
 * サーバー → クライアント
 *   ok input,wasd,render      hello への返事(受け付けた役割)
 *   state b=盤面 s=点 l=ライン v=レベル h=ホールド n=ネクスト g=おじゃま c=カウント o=相手盤面 t=トリック
 *                             (render のとき、変化があった tick だけ。盤面は20行を / で区切り、
 *                              . 空き 1-7 ミノ 8 おじゃま 9 クリーパー + ゴースト。無い項目は -)
 *   stop                      ゲーム終了(HUDを消す)
 * </pre>
 */
public class ClientLink implements PluginMessageListener {
    public static final String CHANNEL = "privatix:link";

    private final TetrisPlugin plugin;
    /**
     * Entries are created only by a hello and dropped only by remove. The map is concurrent, so
     * the read accessors need no lock.
     */
    private final Map<UUID, Link> links = new ConcurrentHashMap<>();

    /** 1プレイヤーのクライアントの状態 */
    private static final class Link {
        /**
         * Written by handle on the main thread. The volatile flags let other callers see the
         * changes. The two pending flags are one-shot requests cleared by the consume methods.
         */
        volatile boolean input, wasd, render, pendingRestore, pendingClear;
        volatile String lastState;
    }

    public ClientLink(TetrisPlugin plugin) { this.plugin = plugin; }

    /** チャンネルを開く(onEnable) */
    public void register() {
        plugin.getServer().getMessenger().registerOutgoingPluginChannel(plugin, CHANNEL);
        plugin.getServer().getMessenger().registerIncomingPluginChannel(plugin, CHANNEL, this);
    }

    /** プレイヤーを忘れる(退出時) */
    public void remove(UUID id) { if (id != null) links.remove(id); }

    /**
     * True only after a hello that listed input. An unknown or null id gives false.
     */
    public boolean isExternalInput(UUID id) { Link l = id == null ? null : links.get(id); return l != null && l.input; }
    /** 外部入力中にWASDで自由に歩けるか */
    public boolean isWasdFree(UUID id) { Link l = id == null ? null : links.get(id); return l != null && l.input && l.wasd; }
    /**
     * Stays true until a later hello drops render or a restore arrives.
     */
    public boolean isClientRender(UUID id) { Link l = id == null ? null : links.get(id); return l != null && l.render; }

    /** 描き直し待ち(1回だけtrue) */
    public boolean consumePendingRestore(UUID id) {
        // Returns true once per request, then clears the flag, so the caller redraws the map
        // exactly once. An unknown player always gives false.
        Link l = id == null ? null : links.get(id);
        if (l == null || !l.pendingRestore) return false;
        l.pendingRestore = false; return true;
    }
    /** 地図の消去待ち(1回だけtrue) */
    public boolean consumePendingClear(UUID id) {
        Link l = id == null ? null : links.get(id);
        if (l == null || !l.pendingClear) return false;
        l.pendingClear = false; return true;
    }

    @Override
    public void onPluginMessageReceived(String channel, Player player, byte[] message) {
        // Messages on other channels and null players or payloads are ignored.
        if (!CHANNEL.equals(channel) || player == null || message == null) return;
        final UUID id = player.getUniqueId();
        // Trimming strips a trailing newline or spaces, so the first word compares cleanly.
        final String line = new String(message, StandardCharsets.UTF_8).trim();
        // Any Throwable from handle is swallowed, so a malformed line simply has no effect.
        Runnable r = () -> { try { handle(id, line); } catch (Throwable ignored) {} };
        // セッション操作はメインスレッドで
        if (Bukkit.isPrimaryThread()) r.run(); else Bukkit.getScheduler().runTask(plugin, r);
    }

    private void handle(UUID id, String line) {
        // An empty line splits to one empty word and falls through to default.
        String[] w = line.split("\\s+");
        switch (w[0].toLowerCase()) {
            case "hello" -> {
                // hello is the only command that creates a Link. key, restore and clear from a
                // player who never said hello are ignored.
                Link l = links.computeIfAbsent(id, k -> new Link());
                // With no flags word, every role is off, the same as "none", which matches no
                // role.
                String flags = w.length > 1 ? w[1].toLowerCase() : "";
                // The old render value is read before it is overwritten, so the two transitions
                // below can be detected.
                boolean wasRender = l.render;
                l.input = has(flags, "input");
                l.wasd = has(flags, "wasd");
                l.render = has(flags, "render");
                // Forgetting the last state makes the next sendState send even an unchanged board.
                l.lastState = null;
                // 描画を引き受けたら地図を一度消し、手放したら描き直す
                if (l.render && !wasRender) l.pendingClear = true;
                if (!l.render && wasRender) l.pendingRestore = true;
                // The reply lists only what was accepted. For example, "hello wasd,render" sets
                // wasd, but the reply is "ok render", because wasd is reported only together with
                // input.
                send(Bukkit.getPlayer(id), "ok " + flagsOf(l));
            }
            case "key" -> {
                Link l = links.get(id);
                if (l == null || !l.input) return;
                GameSession s = plugin.getSessions().get(id);
                // No key reaches a session that is protect-suspended or in a standoff.
                if (s == null || s.isProtectSuspended() || s.isStandoff()) return;
                // Each word after "key" is pressed in order. "key left left hard" moves the piece
                // twice and then hard-drops it. Unknown words are skipped by press.
                for (int i = 1; i < w.length; i++) press(s, w[i].toLowerCase());
            }
            // Unlike hello, restore keeps the input and wasd roles and only gives rendering back
            // to the server.
            case "restore" -> { Link l = links.get(id); if (l != null) { l.render = false; l.pendingRestore = true; l.lastState = null; } }
            // Only requests a redraw. The render role is left as it is.
            case "clear" -> { Link l = links.get(id); if (l != null) l.pendingClear = true; }
            default -> { }
        }
    }

    /**
     * Matches whole comma-separated items exactly. "hello input, wasd" yields w[1] = "input,", so
     * only input is turned on.
     */
    private static boolean has(String flags, String f) { for (String x : flags.split(",")) if (x.equals(f)) return true; return false; }
    /**
     * Joins the accepted roles with commas and drops the final comma. No roles gives "none".
     */
    private static String flagsOf(Link l) {
        StringBuilder sb = new StringBuilder();
        if (l.input) sb.append("input,");
        if (l.input && l.wasd) sb.append("wasd,");
        if (l.render) sb.append("render,");
        return sb.length() == 0 ? "none" : sb.substring(0, sb.length() - 1);
    }

    private static void press(GameSession s, String key) {
        switch (key) {
            case "left" -> s.onLeft();
            case "right" -> s.onRight();
            case "soft" -> s.onSoft();
            case "hard" -> s.onHardDrop();
            case "rotate" -> s.onRotate();
            case "ccw" -> s.onRotateCCW();
            case "180" -> s.onRotate180();
            case "hold" -> s.onHold();
            default -> { }
        }
    }

    /** クライアント描画中のプレイヤーへゲーム状態を送る(変化があったときだけ) */
    public void sendState(GameSession s) {
        try {
            if (s == null || s.getPlayerId() == null) return;
            Link l = links.get(s.getPlayerId());
            Player p = Bukkit.getPlayer(s.getPlayerId());
            if (l == null || !l.render || p == null) return;
            String st = stateOf(s);
            // When the text is identical to the last one sent, nothing is sent, so an idle game
            // costs no messages.
            if (st.equals(l.lastState)) return;
            l.lastState = st;
            send(p, st);
        } catch (Throwable ignored) {}
    }

    /** ゲーム終了をクライアントへ伝える(p は null でもよい) */
    public void sendStop(Player p) {
        if (p == null) return;
        Link l = links.get(p.getUniqueId());
        // Forgets the last state, so the first state of a following game is always sent.
        if (l != null) l.lastState = null;
        send(p, "stop");
    }

    private String stateOf(GameSession s) {
        TetrisGame g = s.getGame();
        int[][] board = g.renderBoard();
        int[] frame = s.isSpectating() ? s.getSpectateFrame() : null;
        // While spectating, a frame of at least 200 cells replaces the board, read row by row with
        // 10 cells per row. For example, index 37 becomes row 3, column 7.
        if (frame != null && frame.length >= 200) { board = new int[20][10]; for (int i = 0; i < 200; i++) board[i / 10][i % 10] = frame[i]; }
        StringBuilder sb = new StringBuilder("state b=").append(boardText(board));
        // The score comes from the spectated player when spectating. Lines and level still come
        // from the session's own game.
        sb.append(" s=").append(s.isSpectating() ? s.getSpectateScore() : g.getScore())
          .append(" l=").append(g.getLines()).append(" v=").append(g.getLevel())
          .append(" h=").append(g.getHold() == null ? "-" : g.getHold().name()).append(" n=");
        List<Tetromino.Type> next = g.getNextQueue();
        if (next == null || next.isEmpty()) sb.append('-');
        else for (int i = 0; i < next.size() && i < 5; i++) sb.append(next.get(i).name());
        sb.append(" g=").append(g.getPendingGarbage());
        String cd = s.countdownLabel();
        // A countdown label wins. Otherwise the field is END once the game is over, and "-" before
        // that.
        sb.append(" c=").append(cd == null ? (g.isGameOver() ? "END" : "-") : cd);
        // Uses the live opponent's board when there is one, else the cross board, and "-" when
        // neither exists.
        int[][] opp = s.getOpponent() != null ? s.getOpponent().getGame().renderBoard() : s.getCrossOppBoard();
        sb.append(" o=").append(opp == null ? "-" : boardText(opp));
        String trick = s.getTrickText();
        sb.append(" t=").append(trick == null ? "-" : trick);
        return sb.toString();
    }

    private static String boardText(int[][] b) {
        StringBuilder sb = new StringBuilder(220);
        for (int y = 0; y < b.length; y++) {
            if (y > 0) sb.append('/');
            // Empty cells are '.', negative values (ghost) are '+', and positive values become a
            // digit capped at 9, so 12 is written as '9'. Rows are joined by '/'.
            for (int v : b[y]) sb.append(v == 0 ? '.' : v < 0 ? '+' : (char) ('0' + Math.min(9, v)));
        }
        return sb.toString();
    }

    private void send(Player p, String text) {
        if (p == null) return;
        // Offline players are skipped, and send failures are swallowed.
        try { p.sendPluginMessage(plugin, CHANNEL, text.getBytes(StandardCharsets.UTF_8)); } catch (Throwable ignored) {}
    }
}
