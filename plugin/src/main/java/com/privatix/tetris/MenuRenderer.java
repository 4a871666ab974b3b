/*
 * Paints a MenuSession onto a 128x128 map through an off-screen surface: a title band, up to
 * VISIBLE entry rows starting at the scroll offset, a cursor band and marker, toggle states, and
 * scroll marks. Colours come from one Look per MenuTheme, and each theme also changes shapes such
 * as the selection band and toggle. Drawing happens only after markDirty. Between calls, render
 * returns at once and leaves the canvas as it was.
 */
package com.privatix.tetris;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.map.MapCanvas;
import org.bukkit.map.MapRenderer;
import org.bukkit.map.MapView;

/**
 * メニュー地図(128x128)の描画: 見出し(ゲーム名)、VISIBLE行ぶんの項目、カーソル、スクロール表示、
 * トグルのON/OFF。見た目はプレイヤーの MenuTheme ごと。日本語の項目名は MenuJpFont で1画素ずつ、
 * ASCIIは地図のフォントで描く。英語のプレイヤーには label を出す。
 * markDirty で次の描画時に描き直し、それ以外は前回の絵を残す。
 */
public class MenuRenderer extends MapRenderer {
    private final MenuSession s;
    /**
     * Starts true, so the first render draws.
     */
    private volatile boolean dirty = true;
    private final BoardRenderer.Surface sf = new BoardRenderer.Surface();

    /**
     * The title band is 16 px and each entry row is 16 px, so rows start at y = 16.
     */
    private static final int HEAD = 16, ROW = 16;

    /** テーマの配色: 背景/見出し/見出し文字/文字/選択帯/選択文字/差し色/ON/OFF/区切り線 */
    private record Look(int bg, int head, int headText, int text, int sel, int selText, int accent, int on, int off, int line) {}

    /**
     * Any theme not listed, CLASSIC included, uses the default Look.
     */
    private static Look look(MenuTheme t) {
        return switch (t) {
            case OLD_PC -> new Look(0x041004, 0x0A300A, 0x9CFF9C, 0x50FF50, 0x3CDC3C, 0x041004, 0xB4FFB4, 0x9CFF9C, 0x2A8A2A, 0x1C5A1C);
            case IOS -> new Look(0xF2F2F7, 0xFFFFFF, 0x111114, 0x1C1C1E, 0xD1E4FF, 0x0A4FBF, 0x007AFF, 0x34C759, 0xC8C8CD, 0xDCDCE1);
            case GAMEBOY -> new Look(0x9BBC0F, 0x0F380F, 0x9BBC0F, 0x0F380F, 0x306230, 0x9BBC0F, 0x0F380F, 0x0F380F, 0x306230, 0x8BAC0F);
            case DARK -> new Look(0x121214, 0x1E1E22, 0xE6E6E6, 0xDCDCDC, 0x2C2C36, 0xFFFFFF, 0xBB86FC, 0x03DAC6, 0x6E6E78, 0x26262C);
            default -> new Look(0x141A3C, 0x2846A0, 0xFFFFFF, 0xE6EBFF, 0x466EDC, 0xFFFFFF, 0xFFDC50, 0x5AE678, 0xE65A5A, 0x222A58);
        };
    }

    public MenuRenderer(MenuSession s) { this.s = s; }

    /** 次の描画で描き直す(MenuSession.render から) */
    public void markDirty() { dirty = true; }

    @Override
    public void render(MapView map, MapCanvas canvas, Player player) {
        if (!dirty) return;
        // The flag is cleared before drawing, so a markDirty that arrives during draw still causes
        // one more redraw.
        dirty = false;
        draw();
        sf.flush(canvas);
    }

    private void draw() {
        MenuTheme theme = s.getTheme();
        Look k = look(theme);
        boolean en = s.isEnglish();
        sf.fill(k.bg);

        // Title band.
        sf.rect(0, 0, 128, HEAD, k.head);
        if (theme == MenuTheme.IOS) sf.rect(0, HEAD - 1, 128, 1, k.line);
        else if (theme == MenuTheme.GAMEBOY) { sf.rect(0, HEAD - 3, 128, 1, k.bg); }
        else sf.rect(0, HEAD - 1, 128, 1, k.accent);
        // The title is centred on x = 64 using the measured mixed-text width.
        String title = Theme.gameName(s.isChanyonsu()) + (s.isSharedMenu() ? " ONLINE" : " MENU");
        int tw = sf.mixedWidth(title, BoardRenderer.Surface.MENU, 1);
        sf.mixed(64 - tw / 2, 2, title, k.headText, BoardRenderer.Surface.MENU, 1, 126);

        List<MenuEntry> list = s.getEntries();
        int scroll = s.getScroll(), cursor = s.getCursor();
        for (int i = 0; i < MenuSession.VISIBLE && scroll + i < list.size(); i++) {
            MenuEntry e = list.get(scroll + i);
            int y = HEAD + i * ROW;
            boolean sel = scroll + i == cursor;
            boolean toggle = e.kind == MenuEntry.Kind.TOGGLE;
            // The IOS and DARK themes separate unselected rows with a thin line. The others use
            // none.
            if (sel) selection(theme, k, y);
            else if (theme == MenuTheme.IOS || theme == MenuTheme.DARK) sf.rect(8, y + ROW - 1, 112, 1, k.line);
            int fg = sel ? k.selText : k.text;

            // Japanese players see jpTitle unless a character has no glyph; then the label.
            String t = en ? e.label : e.jpTitle;
            // Falls back to label when the chosen text has characters the MENU font cannot draw.
            if (!BoardRenderer.Surface.drawable(t, BoardRenderer.Surface.MENU)) t = e.label;
            // Toggle rows stop their text at x = 100, leaving room for the switch or ON/OFF. Other
            // rows may reach x = 124.
            int right = toggle ? 100 : 124;
            int w = sf.mixedWidth(t, BoardRenderer.Surface.MENU, 1);
            // The width was measured with 1 in this argument. Text that would end past the right
            // limit is drawn with 0 there instead.
            sf.mixed(9, y + 2, t, fg, BoardRenderer.Surface.MENU, 9 + w > right ? 0 : 1, right);

            if (toggle) toggle(theme, k, y, s.toggleState(e), sel);
            else if (theme == MenuTheme.IOS && e.kind != MenuEntry.Kind.INFO && 9 + w < 114) chevron(116, y, k.off);
            if (sel) marker(theme, k, y);
        }

        // Scroll marks: a bar on the right edge and arrows when rows are hidden above or below.
        int n = list.size();
        if (n > MenuSession.VISIBLE) {
            int top = HEAD + 4, track = 128 - 4 - top;
            // The thumb height is the visible share of a 104 px track, at least 6 px. For example,
            // half the entries visible gives a 52 px thumb. The thumb's position scales scroll
            // over the largest possible scroll.
            int th = Math.max(6, track * MenuSession.VISIBLE / n), ty = top + (track - th) * scroll / Math.max(1, n - MenuSession.VISIBLE);
            sf.rect(126, top, 1, track, k.line);
            sf.rect(125, ty, 3, th, k.accent);
            if (scroll > 0) arrow(k.accent, HEAD + 1, true);
            if (scroll + MenuSession.VISIBLE < n) arrow(k.accent, 126, false);
        }
        // The OLD_PC theme darkens every odd pixel row by 35%, after everything else is drawn.
        if (theme == MenuTheme.OLD_PC) for (int y = 1; y < 128; y += 2) sf.blend(0, y, 128, 1, 0x000000, 0.35);
    }

    private void selection(MenuTheme theme, Look k, int y) {
        switch (theme) {
            // The four corner pixels are repainted in the background colour, rounding the band.
            case IOS -> { sf.rect(3, y + 1, 120, ROW - 2, k.sel); sf.set(3, y + 1, k.bg); sf.set(122, y + 1, k.bg); sf.set(3, y + ROW - 2, k.bg); sf.set(122, y + ROW - 2, k.bg); }
            case DARK -> { sf.rect(0, y, 125, ROW, k.sel); sf.rect(0, y, 2, ROW, k.accent); }
            case GAMEBOY -> { sf.rect(1, y + 1, 123, ROW - 2, k.sel); }
            default -> sf.rect(0, y, 125, ROW, k.sel);
        }
    }

    /** カーソル記号(テーマごと) */
    private void marker(MenuTheme theme, Look k, int y) {
        if (theme == MenuTheme.DARK || theme == MenuTheme.IOS) return; // the band alone marks the row
        int rgb = theme == MenuTheme.CLASSIC ? k.accent : k.selText;
        // Four columns with heights 8, 6, 4 and 2, each one pixel lower, form a right-pointing
        // triangle.
        for (int i = 0; i < 4; i++) sf.rect(2 + i, y + 4 + i, 1, 8 - 2 * i, rgb);
    }

    private void toggle(MenuTheme theme, Look k, int y, boolean on, boolean sel) {
        if (theme == MenuTheme.IOS) {
            // A pill switch, the knob on the side it points to.
            int x = 104, yy = y + 4;
            sf.rect(x + 1, yy, 14, 8, on ? k.on : k.off);
            sf.rect(x, yy + 1, 16, 6, on ? k.on : k.off);
            // The knob sits on the right when on and on the left when off.
            sf.disc(on ? x + 11 : x + 4, yy + 4, 3, 0xFFFFFF);
            return;
        }
        String t = on ? "ON" : "OFF";
        int rgb = on ? k.on : k.off;
        // In OLD_PC and GAMEBOY, the state text on the selected row takes the selected-text
        // colour.
        if (sel && (theme == MenuTheme.OLD_PC || theme == MenuTheme.GAMEBOY)) rgb = k.selText;
        sf.textRight(120, y + 5, t, rgb);
    }

    private void chevron(int x, int y, int rgb) {
        // Two diagonals meeting at x + 3 form a '>' spanning y + 4 to y + 11.
        for (int i = 0; i < 4; i++) { sf.set(x + i, y + 4 + i, rgb); sf.set(x + i, y + 11 - i, rgb); }
    }

    /** スクロール記号: 上(下)にまだ項目があるときの三角 */
    private void arrow(int rgb, int y, boolean up) {
        sf.set(126, y, rgb);
        // A single pixel above a 3 px bar points up, and one below points down.
        sf.rect(125, up ? y + 1 : y - 1, 3, 1, rgb);
    }
}
