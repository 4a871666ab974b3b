/*
 * Draws one game session onto a 128x128 Bukkit map. render chooses the offhand opponent view, a
 * blank background (client-side rendering), the duel view, or the main view. Each composes a frame
 * into an in-memory Surface, and flush then copies it to the canvas. The views read the game
 * through GameSession and TetrisGame getters, and while spectating the live board is replaced by a
 * replay frame. Surface remembers what it last sent, so after the first frame on a canvas only
 * changed pixels are rewritten. markDirty and render share the dirty flag.
 */
package com.privatix.tetris;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.map.MapCanvas;
import org.bukkit.map.MapPalette;
import org.bukkit.map.MapRenderer;
import org.bukkit.map.MapView;
import org.bukkit.map.MinecraftFont;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * 盤面地図(128x128)の描画。本体表示は markDirty で再描画し、それ以外は前回の絵を残す。
 * 左手(offhand)表示は相手の盤面をリアルタイムに映すので、描画要求のたびに描き直す。
 */
public class BoardRenderer extends MapRenderer {
    private final GameSession s;
    /**
     * Chooses for good between the opponent view and this session's own view.
     */
    private final boolean offhand;
    /**
     * Volatile so that a markDirty from another thread is seen by the renderer's thread.
     */
    private volatile boolean dirty = true;
    /**
     * One Surface per renderer; its remembered pixels persist between renders and make the diffing
     * in flush possible.
     */
    private final Surface sf = new Surface();

    // 本体表示の配置: 盤面は1マス5px(50x100)、左にHOLDと数値、右にNEXT
    private static final int BX = 39, BY = 12, C = 5;

    /** ミノの色(GameSession.cellColorFor と同じ: I,O,T,S,Z,J,L = 盤面ID 1..7) */
    static final int[] PIECE = { 0x00E5FF, 0xFFEA00, 0xD500F9, 0x00E676, 0xFF1744, 0x4466FF, 0xFFAA00 };
    /**
     * Fixed palette for the panels, well, grid, frame and text.
     */
    private static final int BG = 0x0E1020, PANEL = 0x1A1E32, WELL = 0x07080F, GRID = 0x141728, FRAME = 0x5A6488;
    private static final int WHITE = 0xFFFFFF, GREY = 0x9098B0, DIM = 0x5C6480, GOLD = 0xFFD25A, RED = 0xFF3040, GARBAGE = 0x7A7A80;

    /**
     * Defaults to the player's own view rather than the opponent view.
     */
    public BoardRenderer(GameSession s) { this(s, false); }
    public BoardRenderer(GameSession s, boolean offhand) { this.s = s; this.offhand = offhand; }

    /** 次の描画要求で描き直す */
    public void markDirty() { dirty = true; }

    @Override
    public void render(MapView map, MapCanvas canvas, Player player) {
        // The off-hand view gets no markDirty, so it is drawn on every render.
        if (!offhand && !dirty) return;
        // Cleared before drawing, so a markDirty that arrives mid-draw leaves the flag set and
        // causes one more redraw.
        dirty = false;
        long now = System.currentTimeMillis();
        // The branches are checked in order. The offhand view wins, client rendering blanks the
        // map, and the duel layout is used only when not spectating.
        if (offhand) drawOffhand(now);
        else if (s.isClientRenderActive()) sf.fill(BG); // the client draws: the map stays blank
        else if (s.isDuelView() && !s.isSpectating()) drawDuel(now);
        else drawMain(now);
        // Every branch ends here, so the canvas receives one complete frame per render.
        sf.flush(canvas);
    }

    /**
     * Falls back to Japanese when the session has no player id or the language lookup throws.
     */
    private boolean english() {
        UUID id = s.getPlayerId();
        if (id == null) return false;
        try { return JavaPlugin.getPlugin(TetrisPlugin.class).isEnglish(Bukkit.getPlayer(id)); }
        catch (RuntimeException e) { return false; }
    }

    /* ===================== 本体表示 ===================== */

    private void drawMain(long now) {
        // Composes the full solo layout: header and footer bands, the 5 px board in the middle,
        // HOLD and stats on the left, and NEXT plus the opponent miniature on the right.
        TetrisGame g = s.getGame();
        boolean spec = s.isSpectating();
        boolean en = english();
        Fx fx = s.getFx();
        sf.fill(BG);
        // Header band covers rows 0–9; the next line's footer band covers rows 113–127.
        sf.rect(0, 0, 128, 10, PANEL);
        sf.rect(0, 113, 128, 15, PANEL);

        // Header: the mode on the left, the mode's own counter on the right.
        String[] extra = spec ? null : modeExtra(g);
        // Spectating swaps the mode label and counter for the replay tag and the player name.
        if (spec) {
            String tag = s.getSpectateTag();
            int x = 2;
            // A tag starting with the dot gets a drawn red disc and shifts its text to x=8. The
            // dot itself is then removed by ascii().
            if (tag.startsWith("●")) { sf.disc(4, 4, 2, RED); x = 8; }
            // The tag is drawn in red when it contains LIVE and in gold otherwise.
            sf.text(x, 1, ascii(tag), tag.contains("LIVE") ? RED : GOLD);
            sf.textRight(126, 1, ascii(s.getSpectateName()), WHITE);
        } else {
            sf.text(2, 1, modeLabel(g), GOLD);
            // extra[1] is a colour code: "r" selects red and anything else white.
            if (extra != null) sf.textRight(126, 1, extra[0], extra[1].equals("r") ? RED : WHITE);
            else sf.textRight(126, 1, clock(g.elapsedSec()), GREY);
        }
        // Dragon HP and death-mode danger as a bar under the header.
        if (!spec && g.getMode() == TetrisGame.Mode.ENDER_DRAGON) bar(2, 10, 124, g.getDragonHp(), Math.max(1, g.getDragonMaxHp()), 0xB040FF);
        else if (!spec && s.isDeathMode()) bar(2, 10, 124, s.deathDangerPct(), 100, RED);

        // Screen shake moves only the board origin; the side panels and the garbage meter stay
        // fixed.
        int ox = BX + fx.shakeX(now), oy = BY + fx.shakeY(now);
        // While spectating the board comes from the replay frame, which can be null; cells then
        // draws nothing.
        int[][] board = spec ? frameToBoard(s.getSpectateFrame()) : g.renderBoard();
        // The ghost outline takes the current piece's colour, or grey when there is no piece or
        // while spectating.
        int cur = !spec && g.getCurrent() != null ? PIECE[g.getCurrent().ordinal()] : GREY;
        // Later calls draw over earlier ones: well, ghost race, cells, target line, meter, haunt,
        // then effects.
        well(ox, oy, C);
        if (!spec) ghostRace(ox, oy, board);
        cells(ox, oy, C, board, cur);
        if (!spec && s.isShowTargetLine()) targetLine(ox, oy, g);
        // The meter sits just right of the 50 px board at x=BX+51 and does not follow the shake.
        if (!spec) garbageMeter(BX + 51, BY, C, g.getPendingGarbage());
        if (s.isHaunted() && !g.isGameOver()) haunt(ox, oy, now);
        fx.draw(sf, ox, oy, C, now);

        // Left panel: HOLD and the numbers.
        if (!spec) {
            sf.text(2, 12, "HOLD", GREY);
            // The held piece is dimmed while hold is unavailable this turn.
            if (g.getHold() != null) piece(g.getHold(), 19, 24, 3, g.canHold() ? PIECE[g.getHold().ordinal()] : DIM);
            stat(32, "SCORE", Integer.toString(g.getScore()));
            stat(51, "LINES", Integer.toString(g.getLines()));
            stat(70, "LEVEL", Integer.toString(g.getLevel()));
            // A ghost score of zero or more marks a ghost race; its name is clipped to 36 px under
            // the value. Without a ghost, modes with a counter show elapsed time and the rest show
            // the piece count.
            if (s.getGhostScore() >= 0) { stat(89, "GHOST", Integer.toString(s.getGhostScore())); sf.text(2, 106, fit(ascii(s.getGhostName()), 36), DIM); }
            else stat(89, extra != null ? "TIME" : "PCS", extra != null ? clock(g.elapsedSec()) : Integer.toString(g.getLockCount()));
        } else {
            // Spectators get only the replay's score in the left panel.
            stat(32, "SCORE", Integer.toString(s.getSpectateScore()));
        }

        // Right panel: NEXT, then the opponent (or the BR target) in small.
        if (!spec) {
            sf.text(92, 12, "NEXT", GREY);
            List<Tetromino.Type> next = g.getNextQueue();
            // Shows at most five pieces. The first is at scale 3 centred at y=25, and the rest are
            // at scale 2 at y=27+i*9, so i=1 is at 36 and i=4 at 63.
            for (int i = 0; i < Math.min(5, next.size()); i++) {
                Tetromino.Type t = next.get(i);
                if (i == 0) piece(t, 109, 25, 3, PIECE[t.ordinal()]);
                else piece(t, 109, 27 + i * 9, 2, PIECE[t.ordinal()]);
            }
            // The miniature goes under the NEXT column at (94,66).
            opponentMini(94, 66);
        }

        // Bottom line: the trick text while it lasts, otherwise REN and B2B (or the replay's progress).
        String trick = s.getTrickText();
        // The bottom line shows replay progress when spectating, the trick name while one is
        // active, or REN and B2B otherwise.
        if (spec) {
            int len = s.getSpectateLen();
            // The filled length is 120*(pos+1)/len, so pos 99 of len 200 gives 60 px. The min
            // keeps the bar at 120 px if pos+1 exceeds len.
            if (len > 0) { sf.rect(4, 119, 120, 3, DIM); sf.rect(4, 119, Math.min(120, 120 * (s.getSpectatePos() + 1) / len), 3, GOLD); }
        } else if (trick != null) {
            // The trick text is centred on x=64, the middle of the map.
            trickLine(trick, g, 64, 116);
        } else {
            // REN appears only from a combo of 1 upward.
            if (g.getCombo() >= 1) sf.text(2, 117, "REN " + g.getCombo(), GOLD);
            if (g.isB2b()) sf.textRight(126, 117, "B2B", 0x78E6FF);
        }

        // Overlays cover exactly the 50x100 board area at the shaken origin.
        overlays(g, ox, oy, 50, 100, en, now);
        // The level-up banner is suppressed while the game is over, in standoff or suspended.
        if (!g.isGameOver() && !s.isStandoff() && !s.isProtectSuspended()) fx.drawLevelUp(sf, BX, BY + 40, 50, now);
        // Full-screen effects are drawn last so they sit above everything else.
        fx.drawScreen(sf, now);
    }

    /** 上段右に出すモード固有の値(文字列と色)。無ければnull */
    private String[] modeExtra(TetrisGame g) {
        // Checked in order: cross match, battle royale, death mode, game mode, then story stage or
        // a limited CPU; null means the header shows the clock.
        if (s.isCrossMatch()) return new String[] { "ALIVE " + s.getCrossAlive() + "/" + s.getCrossTotal(), "w" };
        // The badge count is clamped to 0..4 stars, so 6 badges show "****" and a negative count
        // shows none.
        if (s.isBattleRoyale()) return new String[] { "KO " + s.getBrKos() + " " + "*".repeat(Math.max(0, Math.min(4, s.getBrBadges()))), "w" };
        if (s.isDeathMode()) return new String[] { "DANGER " + s.deathDangerPct() + "%", "r" };
        return switch (g.getMode()) {
            case ENDER_DRAGON -> new String[] { "HP " + g.getDragonHp() + "/" + g.getDragonMaxHp(), "w" };
            case BASEMENT -> new String[] { "DEPTH " + g.getBasementDepth(), "w" };
            case CREEPER -> new String[] { "CREEPER x" + g.getCreeperCount(), g.getCreeperCount() > 0 ? "r" : "w" };
            // The story index is 0-based and shown 1-based, so index 0 reads STAGE 1.
            default -> s.getStoryIndex() >= 0 ? new String[] { "STAGE " + (s.getStoryIndex() + 1) + "/" + StoryMode.STAGES.length, "w" }
                    : s.getOpponent() != null && s.getOpponent().isLimitThinking() ? new String[] { "LIMIT CPU", "r" } : null;
        };
    }

    /**
     * Special session kinds take priority over the game mode in the same order as modeExtra, with
     * MASTER and STORY added.
     */
    private String modeLabel(TetrisGame g) {
        if (s.isCrossMatch()) return "CROSS";
        if (s.isBattleRoyale()) return "BATTLE ROYALE";
        if (s.isMasterBattle()) return "MASTER";
        if (s.isDeathMode()) return "DEATH";
        if (s.getStoryIndex() >= 0) return "STORY";
        GameSession o = s.getOpponent();
        String m = switch (g.getMode()) {
            case ENDER_DRAGON -> "DRAGON"; case BASEMENT -> "BASEMENT"; case CREEPER -> "CREEPER"; case TNT -> "TNT";
            default -> g.isChanitasToggle() ? "CHANITAS" : "SOLO";
        };
        // Having an opponent replaces the mode name with VS or VS CPU, except in TNT mode.
        if (o != null && g.getMode() != TetrisGame.Mode.TNT) return o.isCpu() ? "VS CPU" : "VS";
        return m;
    }

    /** 空の井戸(盤面の背景と枠) */
    private void well(int ox, int oy, int c) {
        // The frame sits one pixel outside the cell area, so it adds 2 px in each direction.
        sf.frame(ox - 1, oy - 1, TetrisGame.COLS * c + 2, TetrisGame.ROWS * c + 2, FRAME);
        sf.rect(ox, oy, TetrisGame.COLS * c, TetrisGame.ROWS * c, WELL);
        // Grid dots are drawn only at cell sizes of 4 or more, so the 2 px miniature and 3 px duel
        // boards have none.
        if (c >= 4) for (int y = 1; y < TetrisGame.ROWS; y++) for (int x = 1; x < TetrisGame.COLS; x++) sf.set(ox + x * c, oy + y * c, GRID);
    }

    /** 盤面のセル: 1..7 ミノ, 8 おじゃま, 9 クリーパー, -1 ゴースト(落下位置) */
    private void cells(int ox, int oy, int c, int[][] b, int ghostRgb) {
        // A null board leaves the well empty.
        if (b == null) return;
        // Clamping by the array's own lengths lets smaller boards be drawn without indexing past
        // them.
        for (int y = 0; y < Math.min(TetrisGame.ROWS, b.length); y++)
            for (int x = 0; x < Math.min(TetrisGame.COLS, b[y].length); x++) cell(ox + x * c, oy + y * c, c, b[y][x], ghostRgb);
    }

    private void cell(int px, int py, int c, int v, int ghostRgb) {
        if (v == 0) return;
        // Ghost cells get a light fill plus an outline; the outline appears only at c>=4.
        if (v == -1) {
            sf.blend(px, py, c, c, ghostRgb, 0.22);
            if (c >= 4) sf.frameBlend(px, py, c, c, ghostRgb, 0.6);
            return;
        }
        // Values 1..7 index PIECE; the creeper value gets green; every other non-zero value,
        // including 8, is drawn as garbage grey.
        int rgb = v >= 1 && v <= 7 ? PIECE[v - 1] : v == TetrisGame.CREEPER ? 0x4CC850 : GARBAGE;
        sf.rect(px, py, c, c, rgb);
        // The bevel lightens the top and left edges and darkens the bottom and right edges; it
        // needs at least 3 px per cell.
        if (c >= 3) {
            sf.rect(px, py, c, 1, mix(rgb, WHITE, 0.45));
            sf.rect(px, py, 1, c, mix(rgb, WHITE, 0.25));
            sf.rect(px, py + c - 1, c, 1, mix(rgb, 0, 0.45));
            sf.rect(px + c - 1, py, 1, c, mix(rgb, 0, 0.3));
        }
        // The face pattern spans offsets 1..3 inside the cell, so it needs cells of 5 px or more.
        if (v == TetrisGame.CREEPER && c >= 5) { // クリーパーの顔
            sf.set(px + 1, py + 1, 0x103010); sf.set(px + 3, py + 1, 0x103010);
            sf.rect(px + 2, py + 2, 1, 2, 0x103010); sf.set(px + 1, py + 3, 0x103010); sf.set(px + 3, py + 3, 0x103010);
        }
    }

    /** ゴースト並走: 自己ベストの盤面を半透明グレーで重ねる */
    private void ghostRace(int ox, int oy, int[][] own) {
        // Uses the fixed main cell size C, so this overlay fits only the main view.
        int[][] gb = frameToBoard(s.getGhostFrame());
        if (gb == null) return;
        for (int y = 0; y < TetrisGame.ROWS; y++) for (int x = 0; x < TetrisGame.COLS; x++)
            if (gb[y][x] != 0 && gb[y][x] != -1 && own[y][x] == 0) sf.blend(ox + x * C, oy + y * C, C, C, 0xC8C8C8, 0.3);
    }

    /** 予告線: おじゃまがせり上がった後の積みの高さに赤い破線 */
    private void targetLine(int ox, int oy, TetrisGame g) {
        // The line is drawn only when garbage is pending.
        int pending = g.getPendingGarbage();
        if (pending <= 0) return;
        int[][] b = g.getBoard();
        int top = TetrisGame.ROWS;
        // Finds the highest occupied row. The outer condition stops once top is set, and top stays
        // ROWS on an empty board.
        for (int y = 0; y < TetrisGame.ROWS && top == TetrisGame.ROWS; y++) for (int x = 0; x < TetrisGame.COLS; x++) if (b[y][x] != 0) { top = y; break; }
        // The stack rises by one row per pending line. Top 15 with 4 pending gives row 11, and a
        // result below 0 is clamped to the top row.
        int row = Math.max(0, top - pending);
        int py = oy + row * C;
        // Dash pattern on the x offset: pixels 0–1 on, 2–3 off, repeating.
        for (int x = 0; x < TetrisGame.COLS * C; x++) if ((x / 2) % 2 == 0) sf.set(ox + x, py, RED);
    }

    /** おじゃま予告メーター(盤面の右、下から積む) */
    private void garbageMeter(int x, int y, int c, int pending) {
        // The track is 2 px wide and as tall as the board.
        sf.rect(x, y, 2, TetrisGame.ROWS * c, WELL);
        // The meter is capped at a full board height. Its colour steps up at 4 and at 8 pending
        // lines.
        int h = Math.min(TetrisGame.ROWS, pending) * c;
        if (h > 0) sf.rect(x, y + TetrisGame.ROWS * c - h, 2, h, pending >= 8 ? 0xFF2020 : pending >= 4 ? 0xFF8020 : 0xFFD040);
    }

    private void haunt(int ox, int oy, long now) {
        // Seeding with now/90 keeps the same speckle pattern for 90 ms, then changes it. The 40
        // streaks, 1–3 px wide, fall within the fixed 50x100 board area.
        java.util.Random r = new java.util.Random(now / 90);
        for (int i = 0; i < 40; i++) sf.blend(ox + r.nextInt(50), oy + r.nextInt(100), 1 + r.nextInt(3), 1, 0x8020A0, 0.6);
    }

    /** 左パネルの見出しと値 */
    private void stat(int y, String label, String value) {
        // When the value is wider than 36 px it goes to big() at scale 1, centred so its left edge
        // lands near x=2. For a 10-digit value the width is 39, the centre is 2+19=21, and the
        // left edge is 21-19=2.
        sf.text(2, y, label, GREY);
        // Long numbers fall back to the small block digits so nothing is cut off.
        if (sf.textWidth(value) <= 36) sf.text(2, y + 9, value, WHITE);
        else Surface.big(sf, 2 + (value.length() * 4 - 1) / 2, y + 10, value, WHITE, 1);
    }

    /** 右下: 相手(CPU/対人/クロス/BRの狙い)の小さな盤面 */
    private void opponentMini(int x, int y) {
        // A cross match takes its data from the session's cross fields; otherwise the battle
        // royale target or the opponent's live game is used.
        int[][] b = null; String name = null; String flag = null; int pending = 0;
        if (s.isCrossMatch()) {
            b = s.getCrossOppBoard(); name = ascii(s.getCrossOppName());
            flag = s.isCrossOppKo() ? "KO" : s.isCrossOppClear() ? "CLEAR" : null;
        } else {
            GameSession o = s.isBattleRoyale() ? s.getBrTarget() : s.getOpponent();
            if (o != null) {
                b = o.getGame().renderBoard(); pending = o.getGame().getPendingGarbage();
                name = o.isCpu() ? (s.isMasterBattle() ? "MASTER" : "CPU") : ascii(o.displayName());
                if (o.getGame().isGameOver()) flag = "KO";
            }
        }
        // Nothing is drawn when there is neither a board nor a name.
        if (b == null && name == null) return;
        // The name is clipped to 34 px and turns red in battle royale.
        sf.text(x - 2, y, fit(name == null ? "?" : name, 34), s.isBattleRoyale() ? RED : GREY);
        well(x, y + 10, 2);
        cells(x, y + 10, 2, b, GREY);
        // A 1 px bar rises from the miniature's bottom (y+50) at 2 px per pending line, up to 20
        // lines; 5 pending gives a bar 10 px tall.
        if (pending > 0) sf.rect(x + 21, y + 10 + 40 - Math.min(20, pending) * 2, 1, Math.min(20, pending) * 2, RED);
        // The KO or CLEAR label sits on a black box across the middle of the miniature.
        if (flag != null) { sf.rect(x - 1, y + 26, 22, 9, 0x000000); sf.textCenter(x + 10, y + 27, flag, flag.equals("KO") ? RED : GOLD); }
    }

    /** トリック名の行。描けない文字があれば標準表記(英字)に戻す */
    private void trickLine(String trick, TetrisGame g, int cx, int y) {
        int t = s.getTrickTicks();
        // The colour alternates between two light tones on even and odd ticks. It stays fully lit
        // while t is at least TRICK_TICKS_MAX/1.6, then fades linearly toward the dull blue-grey
        // as t falls to 0.
        int rgb = mix(0x606880, t % 2 == 0 ? 0xFFF0A0 : 0xFFFFFF, Math.min(1.0, t / (double) GameSession.TRICK_TICKS_MAX * 1.6));
        String text = trick;
        // When the menu font cannot draw every character, the standard name for the last lock is
        // used instead. A "B2B " prefix is kept, and the text is reduced to ASCII when no standard
        // name exists.
        if (!Surface.drawable(text, Surface.MENU)) {
            String std = Theme.trickName(false, g.getLastLock());
            text = std == null ? ascii(trick) : (trick.startsWith("B2B ") ? "B2B " + std : std);
        }
        // Measured first so the line can be centred on cx; drawing stops at x=126.
        int w = sf.mixedWidth(text, Surface.MENU, 1);
        sf.mixed(cx - w / 2, y - 2, text, rgb, Surface.MENU, 1, 126);
    }

    /** 一時停止・救済・スタンドオフ・終局・カウントダウン */
    private void overlays(TetrisGame g, int ox, int oy, int w, int h, boolean en, long now) {
        // The countdown takes priority over every other overlay and returns early; spectators
        // never see it.
        String cd = s.countdownLabel();
        if (cd != null && !s.isSpectating()) {
            sf.blend(ox, oy, w, h, 0, 0.35);
            // Scale 6 for one character or 4 for several on the 50 px main board, and 3 or 2 on
            // the 30 px duel board. "GO!" at scale 4 is 3*16-4=44 px wide, which fits in 50.
            int sc = w >= 50 ? (cd.length() > 1 ? 4 : 6) : (cd.length() > 1 ? 2 : 3);
            // Raises the letters by half their 5-cell height so they sit centred vertically.
            Surface.big(sf, ox + w / 2, oy + h / 2 - sc * 5 / 2, cd, cd.equals("GO!") ? 0x60FF90 : WHITE, sc);
            return;
        }
        String big = null, small = null; int rgb = WHITE; double dim = 0.55; int tint = 0;
        // Checked in order: game over, standoff, protection suspend, then pause.
        if (g.isGameOver()) {
            GameSession.Outcome o = s.getOutcome();
            if (o == GameSession.Outcome.WIN) { big = Lang.t(en, "勝利！", "YOU WIN"); rgb = GOLD; }
            else if (o == GameSession.Outcome.LOSE) { big = Lang.t(en, "ゲームオーバー", "YOU LOSE"); rgb = RED; }
            else big = Lang.t(en, "ゲームオーバー", "GAME OVER");
            // Death outcome code 2 gives a dark red tint and replaces the score line with DEATH.
            if (s.isDeathMode() && s.deathOutcomeCode() == 2) { tint = 0x600000; small = "DEATH"; }
            small = small != null ? small : "SCORE " + g.getScore();
        } else if (s.isStandoff()) {
            big = Lang.t(en, "中断", "STANDOFF"); small = s.isStandoffAttacked() ? "pause / decide" : "WAIT"; rgb = GOLD;
        } else if (s.isProtectSuspended()) {
            big = Lang.t(en, "保護中", "PROTECT"); small = "/privatix pause"; rgb = 0x78E6FF;
        } else if (g.isPaused()) {
            big = Lang.t(en, "一時中断", "PAUSED"); rgb = WHITE; dim = 0.45;
        }
        if (big == null) return;
        // Darkens the board by blending toward the tint, which is black unless set above.
        sf.blend(ox, oy, w, h, tint, dim);
        // The box is 6 px wider than the wider of the two lines, 16 px tall alone or 26 px with
        // the second line.
        int bw = Math.max(sf.mixedWidth(big, Surface.MENU, 1), small == null ? 0 : sf.textWidth(small)) + 6;
        int bx = ox + w / 2 - bw / 2, by = oy + h / 2 - 14;
        sf.rect(bx, by, bw, small == null ? 16 : 26, 0x000000);
        sf.frame(bx, by, bw, small == null ? 16 : 26, rgb);
        int tw = sf.mixedWidth(big, Surface.MENU, 1);
        sf.mixed(ox + w / 2 - tw / 2, by + 2, big, rgb, Surface.MENU, 1, 126);
        if (small != null) sf.textCenter(ox + w / 2, by + 16, small, GREY);
    }

    private void bar(int x, int y, int w, int v, int max, int rgb) {
        sf.rect(x, y, w, 1, DIM);
        // Integer scaling: 124 px at value 37 of 100 gives 45 px. The fill is clamped to 0..w, and
        // the callers keep max at 1 or more.
        sf.rect(x, y, Math.max(0, Math.min(w, w * v / max)), 1, rgb);
    }

    /** ミノを中心(cx,cy)にcマスで描く */
    private void piece(Tetromino.Type t, int cx, int cy, int c, int rgb) {
        // Centres the piece's inked cells rather than its whole matrix; a type missing from SHAPES
        // draws nothing.
        int[][] sh = Tetromino.SHAPES.get(t);
        if (sh == null) return;
        // 99 and -1 are sentinels that any inked cell replaces.
        int x0 = 99, x1 = -1, y0 = 99, y1 = -1;
        for (int y = 0; y < sh.length; y++) for (int x = 0; x < sh[y].length; x++)
            if (sh[y][x] != 0) { x0 = Math.min(x0, x); x1 = Math.max(x1, x); y0 = Math.min(y0, y); y1 = Math.max(y1, y); }
        // A shape with no inked cell draws nothing.
        if (x1 < 0) return;
        // For a row of four at c=3 the ink is 12x3, so drawing starts at (cx-6, cy-1).
        int px = cx - (x1 - x0 + 1) * c / 2, py = cy - (y1 - y0 + 1) * c / 2;
        for (int y = y0; y <= y1; y++) for (int x = x0; x <= x1; x++)
            if (sh[y][x] != 0) {
                sf.rect(px + (x - x0) * c, py + (y - y0) * c, c, c, rgb);
                // At c>=3 the top row of each cell is lightened as a highlight.
                if (c >= 3) sf.rect(px + (x - x0) * c, py + (y - y0) * c, c, 1, mix(rgb, WHITE, 0.4));
            }
    }

    /* ===================== DUEL表示 ===================== */

    /** 自分と相手の盤面を幅30pxずつ並べ、HOLD/NEXTは番号で出す */
    private void drawDuel(long now) {
        // Two 30x60 boards side by side, with the player on the left (shaken) and the opponent on
        // the right at x=84.
        TetrisGame g = s.getGame();
        boolean en = english();
        Fx fx = s.getFx();
        sf.fill(BG);
        int lx = 14 + fx.shakeX(now), ly = 24 + fx.shakeY(now);
        duelSide(lx, ly, ascii(s.displayName()), g.getScore(), g.renderBoard(), g.getCurrent(), g.getPendingGarbage(), now);
        sf.text(14, 88, "H:", GREY);
        // HOLD shows the type's ordinal plus one as a digit in the piece colour, dimmed while hold
        // is unavailable.
        if (g.getHold() != null) sf.text(24, 88, Integer.toString(g.getHold().ordinal() + 1), g.canHold() ? PIECE[g.getHold().ordinal()] : DIM);
        sf.text(14, 97, "N:", GREY);
        int nx = 24;
        List<Tetromino.Type> next = g.getNextQueue();
        for (int i = 0; i < Math.min(5, next.size()); i++) {
            String n = Integer.toString(next.get(i).ordinal() + 1);
            // The digits are laid out by their measured width plus one pixel.
            sf.text(nx, 97, n, PIECE[next.get(i).ordinal()]); nx += sf.textWidth(n) + 1;
        }
        sf.text(14, 106, "LV" + g.getLevel() + " L" + g.getLines(), GREY);
        fx.draw(sf, lx, ly, 3, now);

        // Defaults when there is no opponent: name "-", score 0, an empty well.
        int[][] ob = null; String on = "-"; int os = 0, op = 0;
        if (s.isCrossMatch()) { ob = s.getCrossOppBoard(); on = ascii(s.getCrossOppName()); os = s.getCrossOppScore(); }
        else if (s.getOpponent() != null) {
            GameSession o = s.getOpponent();
            ob = o.getGame().renderBoard(); os = o.getGame().getScore(); op = o.getGame().getPendingGarbage();
            on = o.isCpu() ? (s.isMasterBattle() ? "MASTER" : "CPU") : ascii(o.displayName());
        }
        // The opponent side has no shake and no current piece, so its ghost cells are grey.
        duelSide(84, 24, on, os, ob, null, op, now);
        sf.textCenter(64, 50, "VS", GOLD);
        String trick = s.getTrickText();
        if (trick != null) trickLine(trick, g, 64, 114);
        // Overlays cover only the player's own left board.
        overlays(g, lx, ly, 30, 60, en, now);
        fx.drawScreen(sf, now);
    }

    /**
     * The name and score are clipped to 40 px at the top; the meter sits just right of the 30 px
     * board.
     */
    private void duelSide(int x, int y, String name, int score, int[][] b, Tetromino.Type cur, int pending, long now) {
        sf.text(x, 2, fit(name, 40), WHITE);
        sf.text(x, 11, fit(Integer.toString(score), 40), GOLD);
        well(x, y, 3);
        cells(x, y, 3, b, cur != null ? PIECE[cur.ordinal()] : GREY);
        garbageMeter(x + 31, y, 3, pending);
    }

    /* ===================== 左手(相手)表示 ===================== */

    private void drawOffhand(long now) {
        sf.fill(BG);
        sf.rect(0, 0, 128, 10, PANEL);
        sf.rect(0, 113, 128, 15, PANEL);
        // The opponent's own effects (ofx) supply both the shake and the overlay effects.
        int[][] b = null; String name = null; int score = 0, pending = 0; Fx ofx = null; String flag = null;
        if (s.isCrossMatch()) {
            b = s.getCrossOppBoard(); name = ascii(s.getCrossOppName()); score = s.getCrossOppScore();
            flag = s.isCrossOppKo() ? "KO" : s.isCrossOppClear() ? "CLEAR" : null;
            // The ALIVE footer appears only in cross matches.
            sf.textRight(126, 117, "ALIVE " + s.getCrossAlive() + "/" + s.getCrossTotal(), GREY);
        } else if (s.getOpponent() != null) {
            GameSession o = s.getOpponent();
            b = o.getGame().renderBoard(); score = o.getGame().getScore(); pending = o.getGame().getPendingGarbage(); ofx = o.getFx();
            name = o.isCpu() ? (s.isMasterBattle() ? "MASTER" : "CPU") : ascii(o.displayName());
            if (o.getGame().isGameOver()) flag = "KO";
        }
        sf.text(2, 1, "VS " + (name == null ? "-" : fit(name, 70)), RED);
        sf.textRight(126, 1, Integer.toString(score), GOLD);
        int ox = BX + (ofx != null ? ofx.shakeX(now) : 0), oy = BY + (ofx != null ? ofx.shakeY(now) : 0);
        well(ox, oy, C);
        cells(ox, oy, C, b, GREY);
        // Like the main view, the meter ignores the shake.
        garbageMeter(BX + 51, BY, C, pending);
        if (ofx != null) ofx.draw(sf, ox, oy, C, now);
        // With no opponent board the well is labelled NO OPPONENT.
        if (b == null) sf.textCenter(64, 58, "NO OPPONENT", GREY);
        // A flag halves the board's brightness before the label is drawn.
        if (flag != null) { sf.blend(ox, oy, 50, 100, 0, 0.5); sf.textCenter(64, 58, flag, flag.equals("KO") ? RED : GOLD); }
        sf.text(2, 117, "YOU " + s.getGame().getScore(), GREY);
    }

    /* ===================== 小物 ===================== */

    /** リプレイのフレーム(行優先 y*10+x)を20x10盤面に戻す */
    private static int[][] frameToBoard(int[] f) {
        // Needs at least one full row. A shorter frame is aligned to the bottom: 50 cells give 5
        // rows, written into the last 5 board rows. Cells beyond the last full row are ignored.
        if (f == null || f.length < TetrisGame.COLS) return null;
        int rows = Math.min(TetrisGame.ROWS, f.length / TetrisGame.COLS);
        int[][] b = new int[TetrisGame.ROWS][TetrisGame.COLS];
        for (int y = 0; y < rows; y++) for (int x = 0; x < TetrisGame.COLS; x++) b[TetrisGame.ROWS - rows + y][x] = f[y * TetrisGame.COLS + x];
        return b;
    }

    /**
     * Formats seconds as m:ss, so 125 gives "2:05".
     */
    private static String clock(long sec) { return (sec / 60) + ":" + (sec % 60 < 10 ? "0" : "") + (sec % 60); }

    /** 地図フォントで描ける文字だけを残す */
    static String ascii(String t) {
        // Null becomes an empty string; characters outside 32..126 are dropped and the result is
        // trimmed.
        if (t == null) return "";
        StringBuilder b = new StringBuilder();
        for (char c : t.toCharArray()) if (c >= 32 && c <= 126) b.append(c);
        return b.toString().trim();
    }

    /** 幅に収まるよう末尾を切る */
    private static String fit(String t, int w) {
        while (!t.isEmpty() && MinecraftFont.Font.getWidth(t) > w) t = t.substring(0, t.length() - 1);
        // Drops one trailing character at a time until the text fits, and may return an empty
        // string.
        return t;
    }

    static int mix(int a, int b, double t) {
        // t is clamped to 0..1 and each channel is interpolated linearly. Mixing black and white
        // at 0.5 gives 127.5, rounded to 128 per channel, which is 0x808080.
        t = Math.max(0, Math.min(1, t));
        int r = (int) Math.round(((a >> 16) & 255) * (1 - t) + ((b >> 16) & 255) * t);
        int g = (int) Math.round(((a >> 8) & 255) * (1 - t) + ((b >> 8) & 255) * t);
        int bl = (int) Math.round((a & 255) * (1 - t) + (b & 255) * t);
        // Only 24 bits are rebuilt, so no alpha is carried.
        return (r << 16) | (g << 8) | bl;
    }

    /**
     * A 128x128 picture built in memory and copied to the map canvas in one go. Pixels are RGB ints;
     * ASCII text goes through the map's own font and is drawn after the pixels; Japanese text is
     * drawn pixel by pixel from MenuJpFont/TutorialFont (bit x of a row = column x from the left,
     * row 0 on top). The menu and the tutorial maps use it as well.
     */
    static final class Surface {
        /**
         * Selects which glyph source mixed() and drawable() use.
         */
        static final int MENU = 0, TUTORIAL = 1;
        /**
         * The current frame, row-major at index y*128+x.
         */
        final int[] px = new int[128 * 128];
        /**
         * The pixel values last sent to the canvas, used by flush to skip unchanged pixels.
         */
        private final int[] shown = new int[128 * 128];
        /**
         * Text queued for this frame as {x, y, string, rgb}; it is drawn after the pixels.
         */
        private final List<Object[]> texts = new ArrayList<>();
        /**
         * Position and width of each text drawn at the last flush, used to repaint the pixels
         * under it.
         */
        private final List<int[]> lastTextBoxes = new ArrayList<>();
        private MapCanvas lastCanvas;
        /**
         * Colour cache shared by every Surface, so it is accessed under a lock.
         */
        private static final Map<Integer, Color> COLORS = new HashMap<>();

        /**
         * Also drops queued text, so each frame that starts with fill begins with no text.
         */
        void fill(int rgb) { java.util.Arrays.fill(px, rgb); texts.clear(); }
        /**
         * Out-of-range writes are ignored, so shapes may extend off the map.
         */
        void set(int x, int y, int rgb) { if (x >= 0 && y >= 0 && x < 128 && y < 128) px[y * 128 + x] = rgb; }
        int get(int x, int y) { return x >= 0 && y >= 0 && x < 128 && y < 128 ? px[y * 128 + x] : 0; }
        /**
         * A width or height of zero or less draws nothing.
         */
        void rect(int x, int y, int w, int h, int rgb) { for (int j = y; j < y + h; j++) for (int i = x; i < x + w; i++) set(i, j, rgb); }
        void frame(int x, int y, int w, int h, int rgb) { rect(x, y, w, 1, rgb); rect(x, y + h - 1, w, 1, rgb); rect(x, y, 1, h, rgb); rect(x + w - 1, y, 1, h, rgb); }
        void blendPx(int x, int y, int rgb, double a) { if (x >= 0 && y >= 0 && x < 128 && y < 128) px[y * 128 + x] = mix(px[y * 128 + x], rgb, a); }
        void blend(int x, int y, int w, int h, int rgb, double a) { for (int j = y; j < y + h; j++) for (int i = x; i < x + w; i++) blendPx(i, j, rgb, a); }
        /**
         * The side loops skip the corners, so each border pixel is blended exactly once.
         */
        void frameBlend(int x, int y, int w, int h, int rgb, double a) {
            for (int i = x; i < x + w; i++) { blendPx(i, y, rgb, a); blendPx(i, y + h - 1, rgb, a); }
            for (int j = y + 1; j < y + h - 1; j++) { blendPx(x, j, rgb, a); blendPx(x + w - 1, j, rgb, a); }
        }
        /**
         * The r*r+r limit rounds the edge outward: for r=2, (1,2) is in at 5<=6 and (2,2) is out
         * at 8.
         */
        void disc(int cx, int cy, int r, int rgb) { for (int j = -r; j <= r; j++) for (int i = -r; i <= r; i++) if (i * i + j * j <= r * r + r) set(cx + i, cy + j, rgb); }

        /* ---- ASCII through the map font ---- */
        int textWidth(String t) { t = ascii(t); return t.isEmpty() ? 0 : MinecraftFont.Font.getWidth(t); }
        /**
         * Text that filters to nothing is not queued.
         */
        void text(int x, int y, String t, int rgb) { String a = ascii(t); if (!a.isEmpty()) texts.add(new Object[] { x, y, a, rgb }); }
        void textRight(int right, int y, String t, int rgb) { text(right - textWidth(t), y, t, rgb); }
        void textCenter(int cx, int y, String t, int rgb) { text(cx - textWidth(t) / 2, y, t, rgb); }

        /* ---- Japanese glyphs mixed with ASCII ---- */
        /** A glyph's rows and width, cropped to its ink when it comes from the tutorial font into the menu. */
        private static long[] glyph(char c, int font, int[] w) {
            // Tutorial glyphs are used as they are, with their own width.
            if (font == TUTORIAL) { TutorialFont.G g = TutorialFont.get(c); if (g == null) return null; w[0] = g.w; return g.rows; }
            // Menu glyphs come first; otherwise a tutorial glyph at least 12 wide is cropped
            // horizontally to its inked columns.
            MenuJpFont.G g = MenuJpFont.get(c);
            if (g != null) { w[0] = g.w; return g.rows; }
            TutorialFont.G t = TutorialFont.get(c);
            if (t == null || t.w < 12) return null;
            // OR-ing the 12 rows marks every inked column; a glyph with none is treated as
            // missing.
            long or = 0; for (int r = 0; r < 12; r++) or |= t.rows[r];
            if (or == 0) return null;
            int lo = Long.numberOfTrailingZeros(or), hi = 63 - Long.numberOfLeadingZeros(or);
            long[] rows = new long[12];
            // Shifting right by the lowest inked column moves the ink to column 0. Ink in columns
            // 2..9 becomes width 8.
            for (int r = 0; r < 12; r++) rows[r] = t.rows[r] >> lo;
            w[0] = hi - lo + 1;
            return rows;
        }
        static boolean drawable(String t, int font) {
            int[] w = new int[1];
            // Printable ASCII and the full-width space always pass; any other character needs a
            // glyph.
            for (char c : t.toCharArray()) if (!(c >= 32 && c <= 126) && c != '\u3000' && glyph(c, font, w) == null) return false;
            return true;
        }
        /** Width of mixed text; gap is the space after a menu glyph (the tutorial font carries its own). */
        int mixedWidth(String t, int font, int gap) { return layout(0, 0, t, 0, font, gap, Integer.MAX_VALUE, false); }
        /** Draws mixed text from (x,y), the top of a glyph row; stops at maxX. Returns the width used. */
        int mixed(int x, int y, String t, int rgb, int font, int gap, int maxX) { return layout(x, y, t, rgb, font, gap, maxX, true); }

        private int layout(int x0, int y, String t, int rgb, int font, int gap, int maxX, boolean draw) {
            // asciiDy moves ASCII runs 3 px down to line them up with the glyph rows. When
            // measuring, maxX is ignored.
            int x = x0, asciiDy = 3;
            int[] w = new int[1];
            int i = 0;
            while (i < t.length()) {
                char c = t.charAt(i);
                if (c >= 32 && c <= 126) {
                    int j = i;
                    while (j < t.length() && t.charAt(j) >= 32 && t.charAt(j) <= 126) j++;
                    String run = t.substring(i, j);
                    // Spaces next to glyphs count as narrow gaps.
                    String vis = run.trim();
                    // Counts the surrounding spaces, each worth 3 px. " AB  " advances 3, then the
                    // width of AB plus 1, then 6.
                    int lead = run.length() - run.stripLeading().length(), trail = run.length() - run.stripTrailing().length();
                    x += lead * 3;
                    if (!vis.isEmpty()) {
                        // While drawing, the visible run is cut from the end until it fits before
                        // maxX.
                        if (draw) while (!vis.isEmpty() && x + MinecraftFont.Font.getWidth(vis) > maxX) vis = vis.substring(0, vis.length() - 1);
                        if (!vis.isEmpty()) { if (draw) text(x, y + asciiDy, vis, rgb); x += MinecraftFont.Font.getWidth(vis) + 1; }
                    }
                    x += trail * 3;
                    i = j;
                    continue;
                }
                // A full-width space advances 12 px in the tutorial font and 6 px in the menu
                // font.
                if (c == '\u3000') { x += font == TUTORIAL ? 12 : 6; i++; continue; } // full-width space
                long[] rows = glyph(c, font, w);
                // A missing glyph takes 6 px and is drawn as a 5x8 box.
                int gw = rows == null ? 6 : w[0];
                // Drawing stops entirely at the first glyph that would cross maxX; the returned
                // width covers only what was drawn.
                if (draw && x + gw > maxX) break;
                if (draw) {
                    if (rows == null) frame(x, y + 2, 5, 8, rgb); // no glyph: a small box
                    else for (int r = 0; r < Math.min(rows.length, font == TUTORIAL ? TutorialFont.H : MenuJpFont.H); r++)
                        for (int b = 0; b < gw; b++) if (((rows[r] >> b) & 1L) != 0) set(x + b, y + r, rgb);
                }
                // Menu glyphs add the gap; tutorial glyphs carry their own spacing.
                x += gw + (font == TUTORIAL ? 0 : gap);
                i++;
            }
            return x - x0;
        }

        /** Big block letters (3x5 cells of sc pixels) for the countdown: digits, G, O and !. */
        static void big(Surface sf, int cx, int y, String t, int rgb, int sc) {
            // Each character is 3 cells plus 1 spacing, less the last spacing: "GO!" at sc 4 is 44
            // px wide and starts at cx-22.
            int w = t.length() * 4 * sc - sc;
            int x = cx - w / 2;
            for (char c : t.toCharArray()) {
                // Each pattern is 15 flags read row by row, three per row. Characters without a
                // pattern advance blank.
                String m = switch (c) {
                    case '0' -> "111101101101111"; case '1' -> "010110010010111"; case '2' -> "111001111100111";
                    case '3' -> "111001111001111"; case '4' -> "101101111001001"; case '5' -> "111100111001111";
                    case '6' -> "111100111101111"; case '7' -> "111001010010010"; case '8' -> "111101111101111";
                    case '9' -> "111101111001111"; case 'G' -> "111100101101111"; case 'O' -> "111101101101111";
                    case '!' -> "010010010000010"; default -> "000000000000000";
                };
                for (int k = 0; k < 15; k++) if (m.charAt(k) == '1') {
                    // At scales above 1 a black copy offset by one pixel is drawn first as a
                    // shadow.
                    if (sc > 1) sf.rect(x + (k % 3) * sc + 1, y + (k / 3) * sc + 1, sc, sc, 0x000000);
                    sf.rect(x + (k % 3) * sc, y + (k / 3) * sc, sc, sc, rgb);
                }
                x += 4 * sc;
            }
        }

        /** Copies the picture to the canvas (only what changed when it is the same canvas), then the text. */
        void flush(MapCanvas canvas) {
            // A different canvas than last time forces every pixel to be written.
            boolean full = canvas != lastCanvas;
            lastCanvas = canvas;
            // Pixels under last time's text are not in `shown`, so they are written again.
            boolean[] force = new boolean[128 * 128];
            for (int[] b : lastTextBoxes)
                for (int y = Math.max(0, b[1]); y < Math.min(128, b[1] + 9); y++)
                    for (int x = Math.max(0, b[0]); x < Math.min(128, b[0] + b[2] + 1); x++) force[y * 128 + x] = true;
            lastTextBoxes.clear();
            for (int i = 0; i < px.length; i++) {
                // Unchanged pixels are skipped only on the same canvas and outside the forced
                // areas.
                if (!full && !force[i] && shown[i] == px[i]) continue;
                shown[i] = px[i];
                canvas.setPixelColor(i % 128, i / 128, color(px[i]));
            }
            for (Object[] t : texts) {
                String s = (String) t[2];
                // Text goes on after the pixels so it sits on top, coloured with the map palette
                // code closest to its RGB.
                canvas.drawText((Integer) t[0], (Integer) t[1], MinecraftFont.Font, "§" + MapPalette.matchColor(color((Integer) t[3])) + ";" + s);
                // The width is recorded so the next flush can clear this area.
                lastTextBoxes.add(new int[] { (Integer) t[0], (Integer) t[1], MinecraftFont.Font.getWidth(s) });
            }
            // Each queued text is drawn once.
            texts.clear();
        }

        private static Color color(int rgb) {
            synchronized (COLORS) {
                // The cache is emptied once it passes 4096 entries, which bounds its size; keys
                // are masked to 24 bits.
                if (COLORS.size() > 4096) COLORS.clear();
                return COLORS.computeIfAbsent(rgb & 0xFFFFFF, Color::new);
            }
        }
    }
}
