/*
 * Runs one player's menu, drawn on a map item. open() builds a fresh MapView whose only renderer
 * is a MenuRenderer bound to this session, saves the nine hot-bar slots and fills each with a copy
 * of the map; close() writes those slots back and removes the session from the plugin's menu
 * registry. moveCursor, activate and describe change the cursor, swap the entry list or update
 * per-player settings held by the plugin. After each visible change they call render(), pushMap()
 * and refreshHud() in that order. render and pushMap do nothing until open has set renderer and
 * mapItem.
 */
package com.privatix.tetris;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.map.MapView;

/**
 * =======================================
 * チャニョリス MENU (Map display edition)
 *
 * Fills the player's hot-bar with a map item whose renderer
 * draws the menu, and pushes the map to the viewer after each change.
 *
 * Input:
 *   W / S        (= forward/back) : cursor up/down
 *   Jump         (space)          : select / switch ON/OFF
 *   Shift        (crouch)         : describe the selected item
 *   Right-click  (interact)       : close the menu
 * =======================================
 */
public class MenuSession {

    /**
     * The plugin holds every per-player setting this menu reads and writes; the session keeps none
     * of its own besides cursor, list and hot-bar state.
     */
    private final TetrisPlugin plugin;
    /**
     * Only the UUID is kept, so each method looks the player up again through Bukkit.getPlayer and
     * skips player-facing work when that returns null.
     */
    private final UUID playerId;

    /**
     * Replaced as a whole by openShared and backToMain, which also reset cursor and scroll so both
     * stay valid indexes into the new list.
     */
    private List<MenuEntry> entries;
    private boolean sharedMenu = false;  // true while the ONLINE submenu is shown
    /**
     * Handed to plugin.setPendingAnchor just before close() whenever the menu hands over to a
     * game, the tutorial or an online action.
     */
    private Location anchor;              // player position when the menu was opened
    private MenuRenderer renderer;

    /**
     * Template item: clones of it fill the hot-bar, and pushMap reads the MapView back out of its
     * meta.
     */
    private ItemStack mapItem;
    /**
     * Null until open runs; close checks for that before restoring. Slot i here is written back to
     * slot i.
     */
    private ItemStack[] savedHotbar;
    private int savedHeldSlot;
    /**
     * Returns the stored array itself, so a caller shares the same slots that close() writes back.
     */
    public ItemStack[] getSavedHotbar() { return savedHotbar; }

    /**
     * Kept in 0..entries.size()-1 by moveCursor's clamp, and set to 0 whenever the list is
     * swapped.
     */
    private int cursor;   // index into entries
    /**
     * moveCursor keeps scroll <= cursor < scroll + VISIBLE, so the selected row is always inside
     * the window.
     */
    private int scroll;   // index of the first line showing in the window

    /**
     * Window height used by moveCursor's scroll logic; the renderer reads it as well since it is
     * public.
     */
    public static final int VISIBLE = 7;  // number of rows shown at once

    /**
     * Builds the filtered main list but attaches no map; open(p) must follow before anything is
     * drawn.
     */
    public MenuSession(TetrisPlugin plugin, Player p) {
        this.plugin = plugin;
        this.playerId = p.getUniqueId();
        this.cursor = 0;
        this.scroll = 0;
        this.entries = mainEntries();
    }

    /** Main menu entries, with disabled modes and features filtered out. */
    private List<MenuEntry> mainEntries() {
        // Starts from every entry MenuEntry defines. Each removeIf below drops one group whose
        // mode or feature the plugin reports as disabled.
        List<MenuEntry> list = MenuEntry.buildAll();
        // Remove the P2P entry if p2p is off
        if (!plugin.isCrossServerEnabled())
            list.removeIf(e -> e.kind == MenuEntry.Kind.MODE && "p2p".equals(e.key));
        // Remove the ONLINE entry if online is off
        if (!plugin.isOnlineEnabled())
            list.removeIf(e -> e.kind == MenuEntry.Kind.ONLINE && "open".equals(e.key));
        // When dimension is off remove it from MODE entries
        if (!plugin.isDimensionEnabled())
            list.removeIf(e -> e.kind == MenuEntry.Kind.MODE && "dim".equals(e.key));
        // When deathmode is off remove it from MODE entries
        if (!plugin.isDeathModeEnabled())
            list.removeIf(e -> e.kind == MenuEntry.Kind.MODE && "death".equals(e.key));
        // Hide disabled game modes (death/dim/p2p are handled by the checks above)
        java.util.Set<String> alwaysOn = java.util.Set.of("death","dim","p2p");
        // Ordinary modes are gated by isModeEnabled. The three keys in alwaysOn skip this check
        // because their own flags were tested just above.
        list.removeIf(e -> e.kind == MenuEntry.Kind.MODE && !alwaysOn.contains(e.key)
                && !plugin.isModeEnabled(e.key));
        // Hide toggle entries for off features (toggle key -> feature key)
        java.util.Map<String, String> toggleKey = java.util.Map.of(
                "bgm","bgm", "ghost","ghost-race", "targetline","target-line", "protect","player-protect",
                "speedup","level-speedup", "accel99","time-gravity", "chanitas","chanitas-gravity",
                "revolution","ai-boost", "chanyonsu","chanyonsu-ui");
        // Toggle keys absent from this map, and any other kind, are never hidden here. Each listed
        // toggle maps to the plugin's feature name, for example "protect" is kept only while
        // "player-protect" is enabled.
        list.removeIf(e -> e.kind == MenuEntry.Kind.TOGGLE && toggleKey.containsKey(e.key)
                && !plugin.isFeatureEnabled(toggleKey.get(e.key)));
        // Hide info/theme entries (ranking / language / theme) for off features
        list.removeIf(e -> e.kind == MenuEntry.Kind.INFO && "ranking".equals(e.key)
                && !plugin.isFeatureEnabled("ranking"));
        // The language entry is hidden while the language-switch feature is off.
        list.removeIf(e -> e.kind == MenuEntry.Kind.INFO && "lang".equals(e.key)
                && !plugin.isFeatureEnabled("language-switch"));
        // The THEME entry is gated separately from INFO entries, on the theme-switch feature.
        list.removeIf(e -> e.kind == MenuEntry.Kind.THEME && "theme".equals(e.key)
                && !plugin.isFeatureEnabled("theme-switch"));
        // The list is returned in the order buildAll produced, minus removed entries, so cursor
        // indexes follow that order.
        return list;
    }

    /* ===== Open / Close ===== */

    public void open(Player p) {
        // Use the player's current position as anchor
        this.anchor = p.getLocation().clone();

        // Each open creates a new map in the player's current world rather than reusing one from
        // an earlier session.
        MapView view = Bukkit.createMap(p.getWorld());
        // Remove default renderers and attach ours
        new ArrayList<>(view.getRenderers()).forEach(view::removeRenderer);
        // The renderer list was copied before removal, so removing renderers does not alter the
        // list being walked. The MenuRenderer is then the only renderer drawing on this map.
        renderer = new MenuRenderer(this);
        view.addRenderer(renderer);
        // Closest scale with both tracking flags off, so the map shows no position marker for the
        // holder.
        view.setScale(MapView.Scale.CLOSEST);
        view.setTrackingPosition(false);
        view.setUnlimitedTracking(false);

        mapItem = new ItemStack(Material.FILLED_MAP);
        MapMeta meta = (MapMeta) mapItem.getItemMeta();
        meta.setMapView(view);
        // The name's game title follows the player's chanyonsu setting at the moment the menu
        // opens.
        meta.setDisplayName("§b" + Theme.gameName(plugin.isChanyonsuMode(playerId)) + " MENU");
        mapItem.setItemMeta(meta);

        // Fill the hot-bar with the map (store away the contents)
        savedHeldSlot = p.getInventory().getHeldItemSlot();
        // A fresh array each open. Slot contents are stored before being overwritten, so close()
        // can put them back index by index.
        savedHotbar = new ItemStack[9];
        for (int i = 0; i < 9; i++) {
            savedHotbar[i] = p.getInventory().getItem(i);
            // Every slot gets its own clone, so whichever slot the player switches to still holds
            // the menu map.
            p.getInventory().setItem(i, mapItem.clone());
        }

        p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.8f, 1.4f);
        p.sendMessage(Lang.t(plugin.isEnglish(p),
                "§b§l茶ニョリス メニュー", "§b§lPrivatix Menu"));
        p.sendMessage(Lang.t(plugin.isEnglish(p),
                "§7W/S=カーソル移動 / ジャンプ=決定 / Shift=日本語説明 / 右クリック=閉じる",
                "§7W/S=Move cursor / Jump=Select / Shift=Info / Right-click=Close"));

        // Marks the map dirty, sends it at once, then writes the action bar; this same trio
        // follows every later change.
        render();
        pushMap();
        refreshHud();
    }

    public void close() {
        // If the player is offline the hot-bar is not restored, but the session is still removed
        // from the registry below.
        Player p = Bukkit.getPlayer(playerId);
        if (p != null && savedHotbar != null) {
            for (int i = 0; i < 9; i++) p.getInventory().setItem(i, savedHotbar[i]);
        }
        plugin.getMenus().remove(playerId);
    }

    /* ===== Cursor control ===== */

    public void moveCursor(int delta) {
        // Clamps to the list bounds. With 10 entries, cursor 8 and delta +5, the result is min(9,
        // 13) = 9. If scroll was 2, then 9 >= 2 + 7, so scroll becomes 9 - 7 + 1 = 3 and rows 3..9
        // are shown.
        cursor = Math.max(0, Math.min(entries.size() - 1, cursor + delta));
        if (cursor < scroll) scroll = cursor;
        if (cursor >= scroll + VISIBLE) scroll = cursor - VISIBLE + 1;
        Player p = Bukkit.getPlayer(playerId);
        // The click sound plays even when the clamp left the cursor unchanged.
        if (p != null) p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.6f);
        render();
        pushMap();
        refreshHud();
    }

    public void activate(Player p) {
        // Acts on the entry under the cursor, chosen by its kind and, for ONLINE and INFO, by its
        // key.
        MenuEntry e = entries.get(cursor);
        switch (e.kind) {
            // The pending anchor is set and the hot-bar restored before the mode starts, so the
            // game begins from the player's own items.
            case MODE -> {
                // Remember where the menu was opened
                plugin.setPendingAnchor(playerId, anchor);
                // Auto-close menu on start
                close();
                startMode(p, e.key);
            }
            // Flips the stored value, then confirms in chat using the label or Japanese title that
            // matches the player's language.
            case TOGGLE -> {
                boolean cur = getToggle(e.key);
                boolean next = !cur;
                setToggle(e.key, next);
                boolean en = plugin.isEnglish(p);
                p.playSound(p.getLocation(), Sound.BLOCK_LEVER_CLICK, 0.7f, next ? 1.6f : 1.1f);
                p.sendMessage("§e" + (en ? e.label : e.jpTitle) + ": "
                        + (next ? "§aON" : "§7OFF"));
                render();
                pushMap();
                refreshHud();
            }
            // handleOnline decides per key whether the menu stays open or closes.
            case ONLINE -> handleOnline(p, e.key);
            // Theme changes keep the menu open and redraw it.
            case THEME -> cycleTheme(p);
            case INFO -> {
                boolean en = plugin.isEnglish(p);
                // close() runs before the message is sent; the sound is played first.
                if (e.key.equals("exit")) {
                    p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.7f, 1.0f);
                    close();
                    p.sendMessage(Lang.t(en, "§7メニューを閉じました。", "§7Menu closed."));
                    return;
                }
                if (e.key.equals("lang")) {
                    // AUTO → JP → EN cycle
                    cycleLanguage(p);
                    return;
                }
                if (e.key.equals("view")) {
                    // NORMAL → DUEL → OFFHAND cycle
                    cycleViewMode(p);
                    return;
                }
                if (e.key.equals("target")) {
                    // RANDOM → COUNTER → BADGE → FINISH cycle
                    cycleTargetStrategy(p);
                    return;
                }
                if (e.key.equals("tutorial")) {
                    // The menu gives the hotbar back first; the tutorial then saves it as its own.
                    plugin.setPendingAnchor(playerId, anchor);
                    close();
                    plugin.openTutorial(p);
                    return;
                }
                // Opens the "overall" ranking and leaves the menu open.
                if (e.key.equals("ranking")) {
                    // Show the overall ranking
                    plugin.showRanking(p, "overall");
                    return;
                }
                // Other INFO = just describe
                describe(p);
            }
            // No other kinds exist in the enum cases handled above; this branch does nothing.
            default -> { /* other kinds: nothing */ }
        }
    }

    /** Explain the selected item in chat (Shift key). */
    public void describe(Player p) {
        // Sends the title line and description in the player's language, then one state line
        // chosen by kind or key.
        MenuEntry e = entries.get(cursor);
        boolean en = plugin.isEnglish(p);
        String t = en ? e.label : e.jpTitle;
        String d = en ? e.shortDesc : e.jpDesc;
        p.sendMessage("§b━━ " + t + " ━━");
        p.sendMessage("§f" + d);
        // Kind is tested before key. An ONLINE entry, or an INFO key not listed below, gets only
        // the title and description.
        if (e.kind == MenuEntry.Kind.TOGGLE) {
            p.sendMessage(Lang.t(en, "§7現在: ", "§7Now: ") + (getToggle(e.key) ? "§aON" : "§7OFF")
                    + Lang.t(en, " §8(ジャンプで切替)", " §8(jump to toggle)"));
        } else if (e.kind == MenuEntry.Kind.THEME) {
            p.sendMessage(Lang.t(en, "§7現在のテーマ: §f", "§7Theme: §f") + getTheme().label
                    + Lang.t(en, " §8(ジャンプで次へ)", " §8(jump for next)"));
        } else if (e.kind == MenuEntry.Kind.MODE) {
            p.sendMessage(Lang.t(en, "§8(ジャンプで開始)", "§8(jump to start)"));
        } else if (e.key.equals("lang")) {
            p.sendMessage(Lang.t(en, "§7現在: §f", "§7Now: §f") + langLabel()
                    + Lang.t(en, " §8(ジャンプで切替)", " §8(jump to switch)"));
        } else if (e.key.equals("view")) {
            p.sendMessage(Lang.t(en, "§7現在: §f", "§7Now: §f") + viewLabel()
                    + Lang.t(en, " §8(ジャンプで切替)", " §8(jump to switch)"));
        } else if (e.key.equals("target")) {
            p.sendMessage(Lang.t(en, "§7現在: §f", "§7Now: §f") + targetLabel()
                    + Lang.t(en, " §8(ジャンプで切替)", " §8(jump to switch)"));
        }
    }

    /** Display label for the language setting. */
    private String langLabel() {
        // Any stored value other than "ja" or "en", including "auto", shows as AUTO.
        return switch (plugin.getLangPref(playerId)) {
            case "ja" -> "日本語 (JP)";
            case "en" -> "English (EN)";
            default -> "AUTO";
        };
    }

    /* ===== ONLINE submode ===== */

    private void handleOnline(Player p, String key) {
        // "open" and "back" swap the list in place; "list" and "leave" run while the menu stays on
        // screen.
        switch (key) {
            case "open" -> openShared(p);
            case "back" -> backToMain(p);
            case "list" -> plugin.onlineList(p);   // List of participants -> keep the menu open
            case "leave" -> plugin.leaveOnline(p); // Leave the room -> keep the menu open
            default -> {
                // Matchmaking / creation / start close the menu first
                plugin.setPendingAnchor(playerId, anchor);
                close();
                // The menu is already closed here, so a key not listed below leaves the player
                // with the hot-bar restored and nothing started.
                switch (key) {
                    case "random" -> plugin.startOnline(p, null, "1v1");
                    case "create" -> plugin.startOnline(p, "create", "1v1");
                    case "battle99" -> plugin.startOnline(p, null, "battle99");
                    case "create99" -> plugin.startOnline(p, "create", "battle99");
                    case "start" -> plugin.onlineStart(p);
                }
            }
        }
    }

    /** Switch to the ONLINE submenu. */
    private void openShared(Player p) {
        // The cursor and scroll must reset because the submenu list can be shorter than the old
        // cursor position.
        sharedMenu = true;
        entries = MenuEntry.buildShared();
        cursor = 0;
        scroll = 0;
        p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.7f, 1.5f);
        render(); pushMap(); refreshHud();
    }

    /** Return from ONLINE to the main menu. */
    private void backToMain(Player p) {
        sharedMenu = false;
        // Rebuilds from scratch, so feature flags changed since the menu opened are applied again.
        entries = mainEntries();
        cursor = 0;
        scroll = 0;
        p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.7f, 1.1f);
        render(); pushMap(); refreshHud();
    }

    /**
     * Called after close(). A key with no case here starts nothing.
     */
    private void startMode(Player p, String key) {
        switch (key) {
            case "solo" -> {
                plugin.startSession(p);
                p.sendMessage("§b" + Theme.gameName(plugin.isChanyonsuMode(playerId))
                        + (plugin.isEnglish(p) ? " start!" : "開始!"));
            }
            case "cpu" -> plugin.startVsCpu(p);
            case "story" -> {
                p.sendMessage(Lang.t(plugin.isEnglish(p),
                        "§6§lストーリーモード §7― 全5幕の物語が始まる…",
                        "§6§lStory mode §7― a 5-chapter tale begins…"));
                plugin.startStory(p);
            }
            // The CHANITAS notice is sent after the start call, whereas the story intro is sent
            // before it.
            case "chanitas" -> { plugin.startChanitas(p);
                p.sendMessage(Lang.t(plugin.isEnglish(p),
                        "§c§lCHANITAS開始! 90秒で20Gに到達する。",
                        "§c§lCHANITAS start! Reaches 20G in 90 seconds.")); }
            case "basement" -> plugin.startBasement(p);
            case "dragon" -> plugin.startDragon(p);
            case "creeper" -> plugin.startCreeper(p);
            case "tnt" -> plugin.startVsTnt(p);
            case "death" -> plugin.startDeathMode(p);
            case "revolution" -> plugin.startRevolution(p);
            case "versus" -> plugin.quickMatch(p);
            case "battle" -> plugin.joinBattleRoyale(p);
            case "dim" -> plugin.getDimensionBattle().openRecruit(p);
            case "spectate" -> plugin.startSpectateTop(p);
            case "live" -> plugin.startLiveSpectate(p, null);
            case "p2p" -> plugin.openCrossServerList(p);  // Cross-server list
        }
    }

    /* ===== Toggle read/write ===== */

    private boolean getToggle(String key) {
        // The chanyonsu toggle is stored as its own mode flag; every other toggle is a game option
        // keyed by the entry key.
        if (key.equals("chanyonsu")) return plugin.isChanyonsuMode(playerId);
        return plugin.gameOpt(playerId, key);
    }

    /**
     * Writes to the same store getToggle reads, so the next redraw shows the new value.
     */
    private void setToggle(String key, boolean v) {
        if (key.equals("chanyonsu")) {
            plugin.setChanyonsuMode(playerId, v);
        } else {
            plugin.setGameOpt(playerId, key, v);
        }
    }

    /* ===== Theme ===== */

    public MenuTheme getTheme() {
        // Read from the plugin on each call, so a theme set elsewhere also appears here.
        return plugin.getMenuTheme(playerId);
    }

    /** Show the selected item and its controls in the ActionBar. */
    public void refreshHud() {
        // Without an online player nothing is sent. The message shows the selected entry plus a
        // hint built the same way describe chooses its state line.
        Player p = Bukkit.getPlayer(playerId);
        if (p == null) return;
        boolean en = plugin.isEnglish(p);
        MenuEntry sel = entries.get(cursor);
        String title = en ? sel.label : sel.jpTitle;
        String msg = switch (sel.kind) {
            case MODE -> "▶ " + title + Lang.t(en, "   ジャンプで開始 / Shiftで説明", "   Jump: start / Shift: info");
            case TOGGLE -> title + ": " + (getToggle(sel.key) ? "ON" : "OFF")
                    + Lang.t(en, "   ジャンプで切替", "   Jump: toggle");
            case ONLINE -> "▶ " + title + Lang.t(en, "   ジャンプで決定", "   Jump: select");
            case THEME -> Lang.t(en, "GUIテーマ: ", "GUI theme: ") + getTheme().label
                    + Lang.t(en, "   ジャンプで次のデザインへ", "   Jump: next design");
            // Checked in this order; an INFO key matching none of these gets the generic
            // "Jump/Shift: info" hint.
            case INFO -> sel.key.equals("exit") ? title + Lang.t(en, "   ジャンプで閉じる", "   Jump: close")
                    : sel.key.equals("lang") ? title + ": " + langLabel() + Lang.t(en, "   ジャンプで切替", "   Jump: switch")
                    : sel.key.equals("view") ? title + ": " + viewLabel() + Lang.t(en, "   ジャンプで切替", "   Jump: switch")
                    : sel.key.equals("target") ? title + ": " + targetLabel() + Lang.t(en, "   ジャンプで切替", "   Jump: switch")
                    : sel.key.equals("ranking") ? title + Lang.t(en, "   ジャンプで表示", "   Jump: show")
                    : sel.key.equals("tutorial") ? title + Lang.t(en, "   ジャンプで開く", "   Jump: open")
                    : title + Lang.t(en, "   ジャンプ/Shiftで説明", "   Jump/Shift: info");
            default -> title;
        };
        // Any error while sending the action bar is swallowed, so the caller's redraw sequence
        // still finishes.
        try { p.sendActionBar(Component.text(msg)); } catch (Throwable ignored) {}
    }

    private void cycleTheme(Player p) {
        // The order of themes comes from MenuTheme.next().
        MenuTheme next = getTheme().next();
        plugin.setMenuTheme(playerId, next);
        p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.7f, 1.5f);
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§bGUIテーマ: §f", "§bGUI theme: §f") + next.label);
        render();
        pushMap();
        refreshHud();
    }

    private void cycleLanguage(Player p) {
        // Any value other than "auto" or "ja" moves to "auto". For example "en" goes to "auto",
        // and then to "ja" on the next press.
        String next = switch (plugin.getLangPref(playerId)) {
            case "auto" -> "ja";
            case "ja" -> "en";
            default -> "auto";
        };
        plugin.setLangPref(playerId, next);
        p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.7f, 1.4f);
        // isEnglish is evaluated after setLangPref, so this line may already use the newly chosen
        // language.
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§b言語: §f", "§bLanguage: §f") + langLabel());
        render();
        pushMap();
        refreshHud();
    }

    /** Cycle the view mode: normal → duel → offhand. */
    private void cycleViewMode(Player p) {
        // An unknown stored value restarts the cycle at "normal".
        String next = switch (plugin.getViewMode(playerId)) {
            case "normal" -> "duel";
            case "duel" -> "offhand";
            default -> "normal";
        };
        plugin.setViewMode(playerId, next);
        p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.7f, 1.4f);
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§b表示モード: §f", "§bView mode: §f") + viewLabel());
        render();
        pushMap();
        refreshHud();
    }

    private String viewLabel() {
        return switch (plugin.getViewMode(playerId)) {
            case "duel" -> "DUEL";
            case "offhand" -> "OFFHAND";
            default -> "NORMAL";
        };
    }

    /** Cycle the lock-on strategy: random → counter → badge → finish. */
    private void cycleTargetStrategy(Player p) {
        // Stored keys differ from the labels shown: "attackers" is shown as COUNTER, "badges" as
        // BADGE and "kos" as FINISH. Any other value goes back to "random".
        String next = switch (plugin.getBrStrategy(playerId)) {
            case "random" -> "attackers";
            case "attackers" -> "badges";
            case "badges" -> "kos";
            default -> "random";
        };
        plugin.setBrStrategy(playerId, next);
        p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.7f, 1.4f);
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§bバトロワの狙い: §f", "§bBR lock-on: §f")
                + targetLabel());
        render();
        pushMap();
        refreshHud();
    }

    /**
     * Maps the stored strategy key to its display label; an unknown key shows RANDOM.
     */
    private String targetLabel() {
        return switch (plugin.getBrStrategy(playerId)) {
            case "attackers" -> "COUNTER";
            case "badges" -> "BADGE";
            case "kos" -> "FINISH";
            default -> "RANDOM";
        };
    }

    /* ===== For renderer ===== */

    public List<MenuEntry> getEntries() { return entries; }
    /**
     * Read by the renderer together with getScroll to pick the highlighted row and the visible
     * window.
     */
    public int getCursor() { return cursor; }
    public int getScroll() { return scroll; }

    /**
     * Lets the renderer show toggle state without knowing the special chanyonsu key.
     */
    public boolean toggleState(MenuEntry e) { return getToggle(e.key); }

    public boolean isChanyonsu() { return plugin.isChanyonsuMode(playerId); }

    /** The map's language, decided like this menu's chat lines. */
    public boolean isEnglish() { return plugin.isEnglish(Bukkit.getPlayer(playerId)); }

    /** Whether the ONLINE submenu is the list shown. */
    public boolean isSharedMenu() { return sharedMenu; }

    public UUID getPlayerId() { return playerId; }

    /**
     * Null until open runs.
     */
    public Location getAnchor() { return anchor; }

    public void render() {
        // Only flags the renderer; drawing happens when the map is next rendered, which pushMap
        // below asks for.
        if (renderer != null) renderer.markDirty();
    }

    /** Push the updated map to the viewer. */
    public void pushMap() {
        // Does nothing before open, or while the player is offline.
        if (mapItem == null) return;
        Player p = Bukkit.getPlayer(playerId);
        if (p == null) return;
        // The view is read back from the item meta rather than kept in a field; sendMap pushes it
        // to the client at once.
        MapView view = ((MapMeta) mapItem.getItemMeta()).getMapView();
        if (view != null) {
            p.sendMap(view);
        }
    }
}
