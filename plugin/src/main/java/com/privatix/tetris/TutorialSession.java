/*
 * Shows a paged help screen on a map item that fills the player's hotbar, and restores the hotbar
 * afterwards. open saves the nine hotbar slots, creates a map whose only renderer is the inner
 * PageRenderer, and sends it to the player. next and prev move the page index and call show, which
 * marks the renderer dirty and pushes the map to the client. The renderer draws the current page
 * only when it is dirty, so the page field and the dirty flag are the state that the session and
 * its drawing share. close or stopNoRestore removes the session from the plugin's registry.
 */
package com.privatix.tetris;

import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.map.MapCanvas;
import org.bukkit.map.MapRenderer;
import org.bukkit.map.MapView;

/**
 * チュートリアル(地図のページ): ホットバーを説明ページの地図で埋め、前進で次のページ、後退で前のページ、
 * 右クリックでメニューに戻る(TetrisListener)。日本語は TutorialFont の字だけで、英語は地図のフォントで描く。
 * 内容はゲーム開始時の操作説明とメニュー項目の説明から。
 */
public class TutorialSession {

    /** 1ページ: 見出しと本文(日本語/英語) */
    private record Page(String titleJa, String titleEn, String[] ja, String[] en) {}

    // Japanese lines use only TutorialFont's glyphs (kana and its own kanji) plus ASCII; each fits 120 px.
    private static final Page[] PAGES = {
        new Page("チュートリアル", "TUTORIAL",
            new String[] { "おちてくるブロックを", "うごかして回し、", "よこ一列をそろえると", "その列が消えます。", "W：次のページ", "S：前のページ", "右クリック：もどる" },
            new String[] { "Pieces fall from the", "top. Move and turn", "them to fill a row:", "a full row clears.", "", "W: next page", "S: previous page", "Right-click: menu" }),
        new Page("移動と落下", "MOVE & DROP",
            new String[] { "左右：移動", "W：ソフトドロップ", "ジャンプ：", "　ハードドロップ", "うすいブロックは", "落ちるところです。" },
            new String[] { "Left/Right: move", "W: soft drop", "Jump: hard drop", "", "The faint piece", "shows where the", "piece will land." }),
        new Page("回す", "ROTATE",
            new String[] { "Shift：左回り", "S：右回り", "右クリック/Q：", "　180度回す", "SRS：かべぎわでも", "ずれて回せます。" },
            new String[] { "Shift: turn left", "S: turn right", "Right-click or Q:", "  turn 180", "", "SRS: pieces kick", "off walls as they", "turn." }),
        new Page("ホールド", "HOLD",
            new String[] { "左クリック/F：", "　ホールド", "いまのブロックを", "温存して、あとで", "入れ替えられる。", "1個につき1回だけ。", "Bedrock：タップ/攻撃" },
            new String[] { "Left-click or F:", "  hold", "Keep the piece for", "later and swap it", "in. Once per piece.", "", "Bedrock: tap or", "attack to hold." }),
        new Page("先読み", "NEXT",
            new String[] { "右のNEXTは", "この後の5個。", "先読みして", "作戦を決めよう。", "左上はHOLD。" },
            new String[] { "NEXT on the right", "shows the next 5", "pieces. Read ahead", "and plan.", "", "HOLD is top left." }),
        new Page("列を消す", "CLEARS",
            new String[] { "たくさん消すほど", "得点アップ。", "4列：いちばんの大技", "T-Twist：Tを回して", "　角の隙間に入れる", "つづけて消す：REN", "大技つづき：B2B" },
            new String[] { "More rows at once,", "more points.", "4 rows: the big one", "T-Twist: turn the T", "into a corner gap.", "Clears in a row:", "  REN", "Big ones in a row:", "  B2B" }),
        new Page("対戦", "VERSUS",
            new String[] { "消すと相手に", "おじゃま攻撃！", "右のメーター：", "せり上がるおじゃま", "先に消すと相殺。", "上までうまると", "ゲームオーバー。" },
            new String[] { "Clears send garbage", "to your rival.", "The meter by the", "well: garbage on", "its way. Clear first", "to cancel it.", "Reach the top and", "the game is over." }),
        new Page("レベル", "LEVELS",
            new String[] { "10列消すごとに", "レベルが上がり、", "落ちる速度も上がる。", "メニューのトグルで", "ON/OFFできる。" },
            new String[] { "Every 10 rows the", "level goes up and", "pieces fall faster.", "", "A menu toggle turns", "this on or off." }),
        new Page("はじめよう", "LET'S PLAY",
            new String[] { "メニュー：", "W/S：選択", "ジャンプ：決定", "Shift：くわしく", "/privatix solo", "ですぐ始まる。", "楽しんで！" },
            new String[] { "In the menu:", "W/S: choose", "Jump: select", "Shift: details", "", "/privatix solo", "starts a game too.", "Have fun!" }),
    };

    private final TetrisPlugin plugin;
    private final UUID playerId;
    /**
     * Either where the tutorial was opened or the spot handed over from the menu; other code reads
     * it through getAnchor.
     */
    private Location anchor;
    private ItemStack mapItem;
    /**
     * The nine slots as they were before open replaced them; null until open runs.
     */
    private ItemStack[] savedHotbar;
    private PageRenderer renderer;
    /**
     * Index into PAGES, kept within 0..PAGES.length-1 by turn.
     */
    private int page = 0;

    public TutorialSession(TetrisPlugin plugin, Player p) {
        this.plugin = plugin;
        this.playerId = p.getUniqueId();
    }

    /** ホットバーをチュートリアルの地図で埋める(MenuSession.open と同じ手順) */
    public void open(Player p) {
        // Opened from the menu, the tutorial keeps the menu's spot (the menu's move handler puts the player back there).
        Location pend = plugin.consumePendingAnchor(p.getUniqueId());
        // Cloning means later changes to the player's location, or to the pending anchor, cannot
        // move the stored spot.
        this.anchor = pend != null ? pend.clone() : p.getLocation().clone();
        MapView view = Bukkit.createMap(p.getWorld());
        // The list is copied before removal so it is not changed while being iterated; removing
        // the default renderers leaves PageRenderer as the only one drawing on this map.
        new ArrayList<>(view.getRenderers()).forEach(view::removeRenderer);
        renderer = new PageRenderer();
        view.addRenderer(renderer);
        // The closest scale and no position tracking keep the map a plain canvas without a player
        // marker.
        view.setScale(MapView.Scale.CLOSEST);
        view.setTrackingPosition(false);
        view.setUnlimitedTracking(false);

        mapItem = new ItemStack(Material.FILLED_MAP);
        MapMeta meta = (MapMeta) mapItem.getItemMeta();
        meta.setMapView(view);
        // The game's name in the item name marks it as a plug-in map for TetrisListener.
        meta.setDisplayName("§b" + Theme.gameName(plugin.isChanyonsuMode(playerId)) + " TUTORIAL");
        mapItem.setItemMeta(meta);

        // Each slot is saved before it is overwritten with its own copy of the map item, so close
        // can put the original stacks back.
        savedHotbar = new ItemStack[9];
        for (int i = 0; i < 9; i++) {
            savedHotbar[i] = p.getInventory().getItem(i);
            p.getInventory().setItem(i, mapItem.clone());
        }
        p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.8f, 1.4f);
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§b§lチュートリアル", "§b§lTutorial"));
        p.sendMessage(Lang.t(plugin.isEnglish(p),
                "§7W=次のページ / S=前のページ / 右クリック=メニューに戻る",
                "§7W=Next page / S=Previous page / Right-click=Back to menu"));
        // The first page is drawn right away instead of waiting for a page turn.
        show();
    }

    public Location getAnchor() { return anchor; }

    /** 次のページ(最後のページではそのまま) */
    public void next() { turn(1); }

    /** 前のページ(最初のページではそのまま) */
    public void prev() { turn(-1); }

    private void turn(int d) {
        // The target page is clamped; e.g. prev on page 0 gives 0 again.
        int to = Math.max(0, Math.min(PAGES.length - 1, page + d));
        Player p = Bukkit.getPlayer(playerId);
        // At either end the bass sound signals that nothing changed, and no redraw is requested.
        if (to == page) { if (p != null) p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.5f, 0.8f); return; }
        page = to;
        if (p != null) p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.6f);
        show();
    }

    /** 描き直しを予約して地図を送る */
    private void show() {
        // render clears this flag after drawing, so setting it here is what makes the next render
        // call draw the new page.
        if (renderer != null) renderer.dirty = true;
        Player p = Bukkit.getPlayer(playerId);
        // For an offline player, or a session that was never opened, the method stops here after
        // the flag is set.
        if (p == null || mapItem == null) return;
        MapView view = ((MapMeta) mapItem.getItemMeta()).getMapView();
        // sendMap pushes the map to the client now, so the new page appears without waiting for
        // the regular map update.
        if (view != null) p.sendMap(view);
    }

    /** ホットバーを元に戻して登録を外す(退出中のプレイヤーでもよい) */
    public void close(Player p) {
        // Slots are restored only when a saved copy exists, but the session leaves the registry in
        // every case.
        if (p != null && savedHotbar != null) for (int i = 0; i < 9; i++) p.getInventory().setItem(i, savedHotbar[i]);
        plugin.getTutorials().remove(playerId);
    }

    /** 開いたときに退避した9スロット(そのままの配列) */
    public ItemStack[] getSavedHotbar() { return savedHotbar; }

    /** 死亡時: 持ち物はドロップに回ったので、登録だけ外す */
    public void stopNoRestore() { plugin.getTutorials().remove(playerId); }

    /** ページの描画。ページが変わったときだけ描き直す */
    private final class PageRenderer extends MapRenderer {
        /**
         * show sets this flag and render reads it; volatile lets the thread that calls render see
         * the change.
         */
        private volatile boolean dirty = true;
        /**
         * One drawing surface is reused for every redraw, and each redraw fills it completely
         * first.
         */
        private final BoardRenderer.Surface sf = new BoardRenderer.Surface();

        @Override
        public void render(MapView map, MapCanvas canvas, Player player) {
            if (!dirty) return;
            dirty = false;
            boolean en = plugin.isEnglish(Bukkit.getPlayer(playerId));
            Page pg = PAGES[page];
            // Background, then a title bar 17 px high, then a one-pixel gold line under it.
            sf.fill(0x181C28);
            sf.rect(0, 0, 128, 17, 0x285AA0);
            sf.rect(0, 17, 128, 1, 0xFFD25A);
            int font = BoardRenderer.Surface.TUTORIAL;
            // English titles are centred at x 64 in the map font; Japanese titles are measured in
            // the tutorial font and shifted left by half that width to centre on the same x.
            if (en) sf.textCenter(64, 5, pg.titleEn(), 0xFFFFFF);
            else { int w = sf.mixedWidth(pg.titleJa(), font, 0); sf.mixed(64 - w / 2, 2, pg.titleJa(), 0xFFFFFF, font, 0, 126); }
            String[] lines = en ? pg.en() : pg.ja();
            for (int i = 0; i < lines.length; i++) {
                int y = en ? 21 + i * 10 : 20 + i * 14;
                // The part before the colon names a key and is drawn in gold.
                String ln = lines[i];
                // English lines split at ": " and Japanese lines at the full-width colon; lines
                // starting with "/" are commands and are never split.
                int c = en ? ln.indexOf(": ") : ln.indexOf('：');
                if (c > 0 && !ln.startsWith("/")) {
                    // The head keeps the colon; e.g. "W: next page" gives head "W:" and tail "
                    // next page". For English, the tail then starts the head's width plus 4 px to
                    // the right of x 4.
                    String head = ln.substring(0, c + 1), tail = ln.substring(c + 1);
                    int x = 4 + (en ? sf.textWidth(head) + 4 : sf.mixedWidth(head, font, 0));
                    line(4, y, head, 0xFFD25A, en);
                    line(x, y, tail, 0xF0F0F0, en);
                } else line(4, y, ln, ln.startsWith("/") ? 0x78E6FF : 0xF0F0F0, en);
            }
            // Footer: the page number and which way turns the page.
            sf.rect(0, 117, 128, 11, 0x101420);
            // The page number is shown as current over total, e.g. 3/9 on the third of the nine
            // pages.
            sf.textCenter(64, 119, (page + 1) + "/" + PAGES.length, 0xC0C8E0);
            // Three one-pixel columns of height 1, 3 and 5 form a left-pointing triangle, drawn
            // only when an earlier page exists.
            if (page > 0) { for (int i = 0; i < 3; i++) sf.rect(4 + i, 122 - i, 1, 1 + 2 * i, 0xFFD25A); sf.text(10, 119, "S", 0xC0C8E0); }
            // The mirrored triangle, pointing right at the right edge, appears only when a later
            // page exists.
            if (page < PAGES.length - 1) { for (int i = 0; i < 3; i++) sf.rect(123 - i, 122 - i, 1, 1 + 2 * i, 0xFFD25A); sf.textRight(118, 119, "W", 0xC0C8E0); }
            sf.flush(canvas);
        }

        private void line(int x, int y, String t, int rgb, boolean en) {
            // Each leading space in an English line becomes a 4 px indent; e.g. "  turn 180"
            // starts 8 px further right.
            if (en) sf.text(x + 4 * (t.length() - t.stripLeading().length()), y, t, rgb);
            else sf.mixed(x, y, t, rgb, BoardRenderer.Surface.TUTORIAL, 0, 127);
        }
    }
}
