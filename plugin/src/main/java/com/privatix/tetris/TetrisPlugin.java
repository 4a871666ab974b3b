/*
 * Runs the Bukkit side of a falling-block puzzle game as the plugin's main class, and coordinates
 * the other game classes. It keeps one GameSession per player in the sessions map, plus
 * player-less CPU sessions in cpuSessions. Two repeating scheduler tasks drive both collections:
 * game logic every 2 ticks, and input and drawing every tick. Every game start goes through
 * startSession, which closes any open menu or tutorial, drops stale CPU opponents and registers
 * the new session before starting it. Per-player options, scores, rankings and clears live in one
 * YAML file that is rewritten on each change. Matchmaking adds player challenges, CPU battles,
 * battle royale, score-based standoff votes, and pass-through calls to the online and cross-server
 * managers.
 */
package com.privatix.tetris;

import com.privatix.tetris.api.PrivatixCrossEvent;
import com.privatix.tetris.net.CrossPlay;
import com.privatix.tetris.net.CrossServerManager;
import com.privatix.tetris.net.OnlineManager;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class TetrisPlugin extends JavaPlugin {

    /**
     * Holds at most one active session per player UUID, including replay and live spectating
     * sessions; both scheduler tasks iterate it, and CPU opponents are never put here because they
     * have no player.
     */
    private final Map<UUID, GameSession> sessions = new ConcurrentHashMap<>();
    /**
     * A menu entry blocks both openMenu and openTutorial for that player until it is removed, and
     * the logic task pushes maps and HUD updates to every menu held here.
     */
    private final Map<UUID, MenuSession> menus = new ConcurrentHashMap<>();
    /**
     * Tutorials are keyed like menus; onDisable and startSession close them with the Player
     * object, so an entry for an offline player cannot be closed through its session.
     */
    private final Map<UUID, TutorialSession> tutorials = new ConcurrentHashMap<>();
    /**
     * Holds one inventory snapshot per player for death mode; a later stash for the same player
     * replaces the earlier one.
     */
    private final Map<UUID, ItemStack[]> deathRestore = new ConcurrentHashMap<>();

    /** デスモードで失う前の所持品を一時保管する(コピーを保持)。 */
    public void stashDeathRestore(UUID id, ItemStack[] stacks) {
        // Cloning copies only the array, so reassigning slots in the caller's array later does not
        // change the stash, but the ItemStack objects are the same instances; a null array stores
        // nothing and leaves any older stash in place.
        if (stacks != null) deathRestore.put(id, stacks.clone());
    }
    /**
     * Removing while reading makes the restore one-shot: the first call gets the stash and any
     * later call gets null.
     */
    public ItemStack[] takeDeathRestore(UUID id) { return deathRestore.remove(id); }

    /**
     * A copy-on-write list is needed because the logic task removes finished CPU sessions from
     * inside its own for-each loop; iteration runs over a snapshot, so the removal cannot throw.
     */
    private final List<GameSession> cpuSessions = new CopyOnWriteArrayList<>();
    private DimensionBattle dimensionBattle;
    private CrossServerManager crossServer;
    public Map<UUID, MenuSession> getMenus() { return menus; }
    public Map<UUID, TutorialSession> getTutorials() { return tutorials; }
    public DimensionBattle getDimensionBattle() { return dimensionBattle; }
    /**
     * The single quick-match slot; only one player can wait at a time, and quickMatch clears it as
     * soon as a challenge is sent from it.
     */
    private UUID waitingPlayer = null;
    
    public List<GameSession> getCpuSessions() { return cpuSessions; }
    public UUID getWaitingPlayer() { return waitingPlayer; }
    public void setWaitingPlayer(UUID id) { waitingPlayer = id; }

    /**
     * data stays null until loadData runs in onEnable, which is why every score and option
     * accessor below checks for null and falls back to a default.
     */
    private File dataFile;
    private FileConfiguration data;

    private ClientLink clientLink;
    private AntiCheatBridge antiCheatBridge;

    public ClientLink getClientLink() { return clientLink; }
    public AntiCheatBridge getAntiCheatBridge() { return antiCheatBridge; }
    @Override
    public void onEnable() {
        saveDefaultConfig();
        // GarbageQueue.MAX_PENDING is static, so this cap applies to every game at once; a
        // configured value of 0 or below is raised to 1, and a missing key gives 12.
        GarbageQueue.MAX_PENDING = Math.max(1, getConfig().getInt("gameplay.garbage-warning-cap", 12));
        // Also static and shared by every game; with the default of 10, the level speeds up every
        // 10 cleared lines, and a value below 1 is raised to 1.
        TetrisGame.SPEEDUP_LINES = Math.max(1, getConfig().getInt("gameplay.level-speedup-lines", 10));
        // Loading the score file before any listener or command is registered means event handlers
        // that call the data accessors find data already set.
        loadData();
        getServer().getPluginManager().registerEvents(new TetrisListener(this), this);
        dimensionBattle = new DimensionBattle(this);
        getServer().getPluginManager().registerEvents(dimensionBattle, this);
        // One object serves as both executor and tab completer for the single "privatix" command.
        TetrisCommand cmd = new TetrisCommand(this);
        // getCommand returns null for a command not declared in plugin.yml, so "privatix" has to
        // be declared there.
        getCommand("privatix").setExecutor(cmd);
        getCommand("privatix").setTabCompleter(cmd);

        clientLink = new ClientLink(this);
        clientLink.register();
        saveDefaultConfig();
        antiCheatBridge = new AntiCheatBridge(this);
        antiCheatBridge.register();
        // The lambda reads sessions.size() at each call, so the cross-server manager always sees
        // the current local session count rather than the count at startup.
        crossServer = new CrossServerManager(this, () -> sessions.size());
        crossServer.enable();
        // Started last, after every manager it touches exists; both repeating tasks first run 20
        // ticks later.
        startGravityTask();
        getLogger().info("茶ニョリス 起動完了! /privatix で遊べます。");
    }

    /* === 設定スイッチ === */
    public Map<UUID, GameSession> getSessions() { return sessions; }
    /**
     * Cross-server play counts as enabled only after the manager was created and reports itself
     * enabled, so every crossServer* bridge call below does nothing until then.
     */
    public boolean isCrossServerEnabled() { return crossServer != null && crossServer.isEnabled(); }
    public boolean isDimensionEnabled() { return getConfig().getBoolean("dimension.enabled", true); }
    /** 次元戦で参加者とボスの道具の耐久を減らさないか。 */
    public boolean isDimNoDurability() { return getConfig().getBoolean("dimension-tuning.no-durability", false); }
    /**
     * Mode switches default to on, so a mode missing from the config's "modes" section can still
     * be started.
     */
    public boolean isModeEnabled(String key) { return getConfig().getBoolean("modes." + key, true); }
    /**
     * A null key means the option has no feature switch and is always allowed; featureKeyFor
     * returns null for unmapped option keys to get exactly this.
     */
    public boolean isFeatureEnabled(String key) { return key == null || getConfig().getBoolean("features." + key, true); }
    public void sendModeDisabled(Player p) {
        if (p != null) p.sendMessage(Lang.t(isEnglish(p), "§cこのモードは管理者により無効化されています。", "§cThis mode has been disabled by the administrator."));
    }
    /**
     * Converts seconds to ticks at 20 per second with a floor of one second: the default 60 gives
     * 1200 ticks, and 0 or a negative value gives 20.
     */
    public long standoffTimeoutTicks() { return Math.max(1, getConfig().getInt("gameplay.standoff-timeout-seconds", 60)) * 20L; }

    // ── 外部プラグイン用 公開API(内部実装へ委譲する薄いブリッジ) ──
    /** クロスサーバーのロビー一覧を開く。 */
    public void openCrossServerList(Player p) { if (crossServer != null) crossServer.openLobby(p); }
    /** リストから idx 番目のホストに参加する。 */
    public void crossServerJoin(Player p, int idx) { if (crossServer != null) crossServer.joinHost(p, idx); }
    /** クロスサーバー対戦の開始を要求する。 */
    public void crossServerStart(Player p) { if (crossServer != null) crossServer.requestStart(p); }
    /** クロスサーバーの卓へチャットを送る。 */
    public void crossServerChat(Player p, String msg) { if (crossServer != null) crossServer.sendChat(p, msg); }
    /**
     * 外部連携向けのクロスサーバー通知。PrivatixCrossEvent を発火し、ActionBar とサウンドでも知らせる。
     * <pre>
     *   plugin.crossNotify(p, "WIN", 0, null);
     * </pre>
     * event: "MATCH_START","MATCH_END","WIN","LOSE","OPPONENT_KO","OPPONENT_CLEAR","LOBBY_JOIN"
     */
    public void crossNotify(Player p, String event, int n, String detail) {
        // Both the event and the notice need a player and an event name, so a null for either
        // makes the whole call do nothing.
        if (p == null || event == null) return;
        // 1) 他プラグインが受け取れる Bukkit イベントを発火
        try { Bukkit.getPluginManager().callEvent(new PrivatixCrossEvent(p, event, n, detail)); } catch (Throwable ignore) {}
        // 2) ActionBar とサウンドで通知(イベント種別ごと)
        try {
            // Without a case below that sets them, no message and no sound are produced, and pitch
            // 1 is only a default for cases that set a sound without a pitch.
            String msg = null; Sound snd = null; float pitch = 1f;
            switch (event) {
                // n is the remaining count when positive: n = 3 adds "残り 3", and n = 0 shows only
                // "KO!"; the hi-hat plays at pitch 1.7.
                case "OPPONENT_KO": msg = "§eKO!" + (n > 0 ? " §7残り " + n : ""); snd = Sound.BLOCK_NOTE_BLOCK_HAT; pitch = 1.7f; break;
                case "OPPONENT_CLEAR": msg = "§6相手 大消去!"; break;
                // detail is an optional server or room label appended after "@"; a null or empty
                // detail shows just the start banner.
                case "MATCH_START": msg = "§b§l● ONLINE 対戦開始" + (detail == null || detail.isEmpty() ? "" : " §7@ " + detail); snd = Sound.BLOCK_NOTE_BLOCK_PLING; pitch = 1.4f; break;
                case "MATCH_END": msg = "§b試合終了 §7勝者: §f" + (detail == null || detail.isEmpty() ? "—" : detail); break;
                case "WIN": msg = "§6§l★ 勝利 ★ §7サーバー間対戦を制覇"; break;
                // For LOSE, n is the final place, so n = 2 appends "2位" and n = 0 appends nothing.
                case "LOSE": msg = "§c敗退" + (n > 0 ? " §7" + n + "位" : ""); break;
                case "LOBBY_JOIN": msg = "§aクロスロビー参加 §7(" + n + "人)"; break;
                // An unknown event name still reaches other plugins through the event fired above
                // but shows nothing to the player.
                default: break;
            }
            if (msg != null) p.sendActionBar(Component.text(msg));
            if (snd != null) p.playSound(p.getLocation(), snd, 0.8f, pitch);
        } catch (Throwable ignore) {}
    }
    /** クロスサーバーの卓から抜ける。 */
    public void crossServerLeave(Player p) { if (crossServer != null) crossServer.leave(p); }

    /** クロスサーバー対戦用のセッションを開始し、重力を標準化して CrossPlay を設定する。 */
    public GameSession startCrossSession(Player p, CrossPlay cp) {
        // startSession replaces any game the player already has, so a cross-server match never
        // runs alongside a local one.
        GameSession s = startSession(p);
        // Gravity is standardized before the CrossPlay link is attached, so the remote side never
        // sees the player's own speed settings; a null session is passed straight back.
        if (s != null) { forceFairGravity(s); s.setCrossPlay(cp); }
        return s;
    }

    /**
     * Holds at most one anchor per player until the next game or tutorial reads it.
     */
    private final Map<UUID, Location> pendingAnchors = new ConcurrentHashMap<>();
    /**
     * Stores a copy for that player, so the caller moving its Location later does not move the anchor.
     */
    public void setPendingAnchor(UUID id, Location l) { if (l == null) pendingAnchors.remove(id); else pendingAnchors.put(id, l.clone()); }
    /**
     * One-shot: the anchor is cleared as it is read, so only that player's next game or tutorial gets it.
     */
    public Location consumePendingAnchor(UUID id) { return pendingAnchors.remove(id); }

    /** メニュー(GUI操作)を開く。実プレイ中なら案内のみ。 */
    public void openMenu(Player p) {
        // A player in a session cannot open the menu; the command to use is /privatix quit.
        if (sessions.containsKey(p.getUniqueId())) {
            p.sendMessage(Lang.t(isEnglish(p), "§7プレイ中です。先に /privatix quit で終了してください。", "§7You are in a game. Finish with /privatix quit first.")); return; }
        // A second open while a menu or tutorial entry exists is ignored. The entry has to be
        // removed before the menu can open again.
        if (menus.containsKey(p.getUniqueId()) || tutorials.containsKey(p.getUniqueId())) return;
        // The menu is put in the map before it opens, so a second call reached while opening
        // returns at the check above instead of creating a second menu.
        MenuSession m = new MenuSession(this, p);
        menus.put(p.getUniqueId(), m);
        m.open(p);
    }

    /** チュートリアルを閉じて(ホットバーを戻してから)メニューを開く。 */
    public void closeTutorialReturnToMenu(Player p) {
        // The tutorial is closed before openMenu, which returns without opening while the
        // tutorials map still holds this player.
        TutorialSession t = tutorials.get(p.getUniqueId());
        if (t != null) t.close(p);
        openMenu(p);
    }

    /** チュートリアル(地図のページ)を開く。プレイ中・メニュー表示中は開かない。 */
    public void openTutorial(Player p) {
        if (sessions.containsKey(p.getUniqueId())) {
            p.sendMessage(Lang.t(isEnglish(p), "§7プレイ中です。先に /privatix quit で終了してください。", "§7You are in a game. Finish with /privatix quit first.")); return; }
        if (menus.containsKey(p.getUniqueId()) || tutorials.containsKey(p.getUniqueId())) return;
        TutorialSession t = new TutorialSession(this, p);
        tutorials.put(p.getUniqueId(), t);
        t.open(p);
    }

    /** メニューのクイックマッチ: 待機があれば対戦申込、無ければ自分が待機入り(誰か入ったら申込が来る)。 */
    public void quickMatch(Player p) {
        // Switching between a waiting player and a fresh wait: an offline waiter, or the caller
        // itself, leads to the else branch.
        UUID w = getWaitingPlayer();
        if (w != null && Bukkit.getPlayer(w) != null && !w.equals(p.getUniqueId())) {
            Player opp = Bukkit.getPlayer(w);
            // The slot is cleared before the challenge is sent, so the waiter is not matched again
            // even if sendChallenge refuses because one side is already playing.
            setWaitingPlayer(null);
            sendChallenge(p, opp);          // 対戦申込(相手は /privatix accept)
        } else {
            // Waiting replaces whoever held the slot before, including an offline player whose
            // UUID was still stored.
            setWaitingPlayer(p.getUniqueId());
            p.sendMessage(Lang.t(isEnglish(p), "§e対戦相手を待っています… (誰かが対戦に参加すると申し込みが届きます)", "§eWaiting for an opponent… (you will get a request when someone joins)"));
        }
    }

    @Override
    public void onDisable() {
        // Shutdown order: cross-server first, then online matches, anti-cheat tracking, game
        // sessions that restore player state, and finally menus and tutorials.
        if (crossServer != null) crossServer.disable();
        // オンライン対戦を退室させる
        for (OnlineManager om : new java.util.ArrayList<>(onlineMatches.values())) { try { om.leave(); } catch (Throwable ig) {} }
        onlineMatches.clear();
        if (antiCheatBridge != null) antiCheatBridge.endAll();
        // 進行中のセッションを停止して状態を復元する
        for (GameSession gs : new java.util.ArrayList<>(sessions.values())) gs.stopAndRestore();
        sessions.clear();
        // 開いているメニューとチュートリアルも閉じてホットバーを戻す
        for (MenuSession m : new java.util.ArrayList<>(menus.values())) { try { m.close(); } catch (Throwable ig) {} }
        for (Map.Entry<UUID, TutorialSession> t : new java.util.ArrayList<>(tutorials.entrySet())) { Player tp = Bukkit.getPlayer(t.getKey()); if (tp != null) try { t.getValue().close(tp); } catch (Throwable ig) {} }
        menus.clear(); tutorials.clear();
    }

    // ── オンライン対戦 ──
    private final Map<UUID, OnlineManager> onlineMatches = new java.util.concurrent.ConcurrentHashMap<>();
    public boolean isOnlineEnabled() { return getConfig().getBoolean("online.enabled", true); }
    /**
     * Decides the online server address: a non-blank configured address wins, trimmed, then the
     * built-in default if it is allowed, and otherwise an empty string, which startOnline treats
     * as disabled.
     */
    private String onlineServerUrl() {
        String u = getConfig().getString("online.server-url", "");
        if (u != null && !u.trim().isEmpty()) return u.trim(); // 自前サーバー最優先
        if (getConfig().getBoolean("online.use-default-server", true)) return "https://tetris-online.example"; // 既定サーバー
        return ""; // 既定も無効で自前も無し → 無効
    }
    public OnlineManager getOnlineMatch(UUID id) { return onlineMatches.get(id); }

    /** オンライン対戦の既定入口: 接続済みなら対戦開始、未接続なら1v1のクイックマッチで接続する。 */
    public void onlineDefault(Player p) {
        // The block below is only a scope; each path in it returns.
        if (!isOnlineEnabled()) { p.sendMessage(Lang.t(isEnglish(p), "§cオンライン機能は無効です(config: online.enabled)。", "§cOnline features are disabled (config: online.enabled).")); return; }

        {
            OnlineManager om = onlineMatches.get(p.getUniqueId());
            // Connected and already playing only gets a notice, connected and idle starts the
            // match, and not connected falls through to a 1v1 quick match.
            if (om != null) { if (om.isInMatch()) p.sendMessage(Lang.t(isEnglish(p), "§e対戦中です。", "§eYou are in a match.")); else om.startMatch(); return; }
            startOnline(p, null, "1v1");
            return;
        }
    }

    /** 接続済みのオンライン対戦を開始する。 */
    public void onlineStart(Player p) {
        OnlineManager om = onlineMatches.get(p.getUniqueId());
        if (om == null) { p.sendMessage(Lang.t(isEnglish(p), "§7オンラインに接続していません。/privatix online で開始してください。", "§7You are not connected to online. Start with /privatix online.")); return; }
        om.startMatch();
    }

    /** オンライン対戦に参加/作成/クイックマッチ。mode は対戦形式。 */
    public void startOnline(Player p, String roomId, String mode) {
        if (!isOnlineEnabled()) { p.sendMessage(Lang.t(isEnglish(p), "§cオンライン機能は無効です(config: online.enabled)。", "§cOnline features are disabled (config: online.enabled).")); return; }
        // An empty address means both the configured server and the default are turned off.
        if (onlineServerUrl().isEmpty()) { p.sendMessage(Lang.t(isEnglish(p), "§c既定オンラインサーバーは無効です(config: online.use-default-server)。自分の online.server-url を設定してください。", "§cThe default online server is disabled (config: online.use-default-server). Set your own online.server-url.")); return; }
        // Each player gets at most one connection; a second attempt is refused rather than
        // replacing the first.
        if (onlineMatches.containsKey(p.getUniqueId())) { p.sendMessage(Lang.t(isEnglish(p), "§e既にオンラインに接続中です。/privatix online leave で退出できます。", "§eYou are already connected to online. Leave with /privatix online leave.")); return; }
        OnlineManager om = new OnlineManager(this, p, onlineServerUrl(), mode);
        // The manager is registered before it starts connecting, so getOnlineMatch finds it as
        // soon as any of its callbacks ask.
        onlineMatches.put(p.getUniqueId(), om);
        // A null roomId means quick match, the literal "create" hosts a new room, and any other
        // string is passed as a room id to join.
        if (roomId == null) om.quickMatch();                  // クイックマッチ
        else if (roomId.equals("create")) om.host();           // 部屋を作る
        else om.join(roomId);                                  // 指定部屋へ参加
    }

    /** 自分の部屋の参加プレイヤー一覧を表示(ホストならキック方法も案内)。 */
    public void onlineList(Player p) {
        OnlineManager om = onlineMatches.get(p.getUniqueId());
        if (om == null || !om.isConnected()) { p.sendMessage(Lang.t(isEnglish(p), "§7オンラインに接続していません。", "§7You are not connected to online.")); return; }
        // Each roster entry is read as [player UUID string, display name, "1" when host].
        java.util.List<String[]> roster = om.rosterSnapshot();
        if (roster == null || roster.isEmpty()) { p.sendMessage(Lang.t(isEnglish(p), "§7参加者情報がまだありません。", "§7No participant info yet.")); return; }
        p.sendMessage(isEnglish(p) ? "§b━━ Room players (" + roster.size() + ") ━━" : "§b━━ ルーム参加者 (" + roster.size() + "人) ━━");
        for (String[] entry : roster) {
            boolean host = "1".equals(entry[2]);
            // The caller is found by comparing UUID strings, so the "(you)" marker depends on
            // entry[0] using the same text form as UUID.toString.
            boolean self = p.getUniqueId().toString().equals(entry[0]);
            p.sendMessage((host ? "§6★ " : "§7・ ") + "§f" + entry[1]
                    + (host ? (isEnglish(p) ? " §6(host)" : " §6(ホスト)") : "")
                    + (self ? (isEnglish(p) ? " §a(you)" : " §a(あなた)") : ""));
        }
        // The kick hint is shown only to the host, matching the host check in onlineKick.
        if (om.isHost()) p.sendMessage(Lang.t(isEnglish(p), "§7キック: §f/privatix online kick <名前>§7 (待機中のみ)", "§7Kick: §f/privatix online kick <name>§7 (waiting only)"));
    }

    /** ホストが待機中プレイヤーをキックする。 */
    public void onlineKick(Player p, String name) {
        OnlineManager om = onlineMatches.get(p.getUniqueId());
        if (om == null || !om.isConnected()) { p.sendMessage(Lang.t(isEnglish(p), "§7オンラインに接続していません。", "§7You are not connected to online.")); return; }
        if (!om.isHost()) { p.sendMessage(Lang.t(isEnglish(p), "§cキックはホストのみ可能です。", "§cOnly the host can kick.")); return; }
        om.kick(name);
    }

    /** プレイヤー退出時のクリーンアップ。 */
    public void onlineQuit(UUID id) {
        // Failures while leaving are swallowed so cross-server cleanup still runs; the map entry
        // itself is not removed here.
        OnlineManager om = onlineMatches.get(id);
        if (om != null) { try { om.leave(); } catch (Throwable ig) {} }
        if (crossServer != null) crossServer.quit(id);
    }

    public void leaveOnline(Player p) {
        OnlineManager om = onlineMatches.get(p.getUniqueId());
        // An existing connection is left, and otherwise the player is told they are not connected;
        // the entry stays in the map until removeOnlineMatch is called.
        if (om != null) { om.leave(); }
        else p.sendMessage(Lang.t(isEnglish(p), "§7オンラインに接続していません。", "§7You are not connected to online."));
    }

    public void removeOnlineMatch(UUID id) { onlineMatches.remove(id); }

    // --- スコア永続化 ---
    private void loadData() {
        // mkdirs also creates any missing parent folders; loadConfiguration gives an empty
        // configuration when scores.yml does not exist yet, so first start needs no file.
        if (!getDataFolder().exists()) getDataFolder().mkdirs();
        dataFile = new File(getDataFolder(), "scores.yml");
        data = YamlConfiguration.loadConfiguration(dataFile);
    }
    private void saveData() {
        // Every setter writes the whole file synchronously on the calling thread; a failed write
        // is only logged and the in-memory value is kept.
        try { data.save(dataFile); } catch (Exception e) { getLogger().warning("スコア保存失敗: " + e.getMessage()); }
    }
    /**
     * High scores are stored under "highscore.<uuid>", and 0 means none recorded or data not
     * loaded.
     */
    public int getHighScore(UUID id) { return data == null ? 0 : data.getInt("highscore." + id, 0); }
    /** 茶ニョンスUIモードか(機能が無効ならfalse、未設定ならconfigの既定)。 */
    public boolean isChanyonsuMode(UUID id) {
        // The feature switch wins over any saved choice, so disabling "chanyonsu-ui" turns the UI
        // off even for players who enabled it.
        if (!isFeatureEnabled("chanyonsu-ui")) return false;
        boolean def = getConfig().getBoolean("defaults.chanyonsu-ui", false);
        return data == null ? def : data.getBoolean("chanyonsu." + id, def);
    }
    public void setChanyonsuMode(UUID id, boolean on) {
        if (data == null) return;
        data.set("chanyonsu." + id, on);
        saveData();
    }

    /** プレイヤーの言語設定(Minecraftのクライアント言語とは独立)。"auto"/"ja"/"en"。 */
    public String getLangPref(UUID id) {
        // A player with nothing stored gets "auto", which isEnglish then resolves through the
        // config and the client locale.
        return data == null ? "auto" : data.getString("lang." + id, "auto");
    }

    /** 言語設定を保存する。 */
    public void setLangPref(UUID id, String pref) {
        if (data == null) return;
        data.set("lang." + id, pref);
        saveData();
    }


    /** 表示モード: normal / duel / offhand(それ以外は normal)。 */
    public String getViewMode(UUID id) {
        // Only "duel" and "offhand" are kept; any other stored text, such as a hand-edited
        // "split", is read as "normal".
        String m = data == null ? "normal" : data.getString("view." + id, "normal");
        return ("duel".equals(m) || "offhand".equals(m)) ? m : "normal";
    }
    public void setViewMode(UUID id, String mode) {
        // The same normalization runs on write, so the file only ever gains one of the three valid
        // values from this method.
        if (data == null) return; data.set("view." + id, ("duel".equals(mode) || "offhand".equals(mode)) ? mode : "normal"); saveData();
    }

    /** バトルロイヤルの攻撃ターゲット戦略: "random" / "attackers" / "badges" / "kos"(それ以外は random)。 */
    public String getBrStrategy(UUID id) {
        // Any unknown or missing strategy reads back as "random", which brPickTargetByStrategy
        // also treats as its fallback.
        String s = data == null ? "random" : data.getString("brtarget." + id, "random");
        return ("attackers".equals(s) || "badges".equals(s) || "kos".equals(s)) ? s : "random";
    }
    public void setBrStrategy(UUID id, String mode) {
        if (data == null) return;
        // Invalid input is stored as "random" rather than rejected.
        data.set("brtarget." + id, ("attackers".equals(mode) || "badges".equals(mode) || "kos".equals(mode)) ? mode : "random");
        saveData();
    }
    /** KOで貯まるバッジビット数からバッジ段階(0〜4)を求める。 */
    public static int brBadgeCount(int bits) {
        // Cumulative bit thresholds 2, 6, 14 and 30 give stages 1 to 4: 13 bits is stage 2, and 14
        // bits is stage 3.
        if (bits >= 30) return 4;
        if (bits >= 14) return 3;
        if (bits >= 6) return 2;
        if (bits >= 2) return 1;
        return 0;
    }
    /** バッジ段階に応じた攻撃倍率(★1段ごとに+25%)。 */
    public static double brBadgeMultiplier(int badges) {
        // The stage is clamped into 0..4 before indexing, so a stage of 7 gives 2.0 and -1 gives
        // 1.0 instead of going out of bounds.
        return new double[]{1.0, 1.25, 1.5, 1.75, 2.0}[Math.max(0, Math.min(badges, 4))];
    }

    /** そのプレイヤーにLang出力で英語にすべきか(個別設定 → 未設定ならconfig defaults.language(auto既定)
     * → autoならクライアントlocale)。player==null はjaフォールバック。 */
    public boolean isEnglish(Player p) {
        // A null player always gets Japanese text.
        if (p == null) return false;
        String pref = getLangPref(p.getUniqueId());    // 個別オーバーライド優先
        // "auto", an empty value or a missing preference defers to the config's defaults.language,
        // which can itself be "auto".
        if (pref == null || pref.isEmpty() || "auto".equals(pref))
            pref = getConfig().getString("defaults.language", "auto"); // config既定(全員同じ言語に揃えたい場合)
        if ("en".equals(pref)) return true;
        if ("ja".equals(pref)) return false;
        // Only an explicit "en" or "ja" skips the locale; a locale starting with "ja", for example
        // "ja_jp", gives Japanese, and a null locale gives English.
        try { String loc = p.getLocale(); return loc == null || !loc.toLowerCase().startsWith("ja"); }
        catch (Throwable t) { return false; } // Locale取得に失敗したら ja にフォールバック
    }

    /** オンラインの全員へ、各自の言語で送る。 */
    public void broadcast(String ja, String en) {
        // The language is chosen per recipient, and a failed send to one player does not stop the
        // loop.
        for (Player pl : Bukkit.getOnlinePlayers()) { try { pl.sendMessage(isEnglish(pl) ? en : ja); } catch (Throwable ig) {} }
    }

    /** 隠し演出: プレイ中かつ茶ニョンスUIの時だけ発動する。 */
    public void triggerHaunt(Player p) {
        // The checks run in order: feature switch, then an active session, then the UI mode; only
        // the last two tell the player why nothing happened.
        if (!isFeatureEnabled("haunt-easter-egg")) return;
        GameSession s = sessions.get(p.getUniqueId());
        if (s == null) { p.sendMessage(Lang.t(isEnglish(p), "§7……プレイ中だけだ。", "§7……only while playing.")); return; }
        if (!isChanyonsuMode(p.getUniqueId())) { p.sendMessage(Lang.t(isEnglish(p), "§8……まだ、視えていないようだ。", "§8……it seems you cannot see it yet.")); return; }
        s.startHaunt();
    }

    /** メニューテーマ(未設定なら config defaults.theme)。 */
    public MenuTheme getMenuTheme(UUID id) {
        // The config default is read on every call, so changing defaults.theme affects every
        // player without a saved theme.
        String def = getConfig().getString("defaults.theme", "CLASSIC");
        if (data == null) return MenuTheme.fromName(def);
        // The saved or default name is passed to MenuTheme.fromName as it is.
        return MenuTheme.fromName(data.getString("menutheme." + id, def));
    }
    public void setMenuTheme(UUID id, MenuTheme theme) {
        if (data == null) return;
        // Stored by enum name, which getMenuTheme passes back to MenuTheme.fromName.
        data.set("menutheme." + id, theme.name());
        saveData();
    }

    /** ゲームオプションの組み込み既定値(ONになるもの)。 */
    public static boolean gameOptDefault(String key) {
        // Built-in defaults used by optDefault for keys without a config entry; here only five
        // keys are on, and any other key, such as "accel99", is off.
        return key.equals("targetline") || key.equals("bgm") || key.equals("speedup") || key.equals("ghost") || key.equals("protect");
    }

    /** プレイヤーごとのゲームオプション(機能が無効ならfalse、未設定ならconfigの既定)。 */
    public boolean gameOpt(UUID id, String key) {
        // The feature switch is checked first, so a disabled feature gives false even if the
        // player saved true.
        if (!isFeatureEnabled(featureKeyFor(key))) return false;
        boolean def = optDefault(key);
        // Values are stored per player under "opt.<uuid>.<key>", and a player with nothing saved
        // gets the config default.
        return data == null ? def : data.getBoolean("opt." + id + "." + key, def);
    }

    /**
     * Maps each option key to its config default; a key not listed falls back to the built-in
     * table in gameOptDefault.
     */
    private boolean optDefault(String key) {
        switch (key) {
            case "bgm": return getConfig().getBoolean("defaults.bgm", true);
            case "ghost": return getConfig().getBoolean("defaults.ghost-race", true);
            case "targetline": return getConfig().getBoolean("defaults.target-line", true);
            case "protect": return getConfig().getBoolean("defaults.player-protect", true);
            case "speedup": return getConfig().getBoolean("defaults.level-speedup", true);
            case "accel99": return getConfig().getBoolean("defaults.time-gravity", false);
            case "chanitas": return getConfig().getBoolean("defaults.chanitas-gravity", false);
            case "revolution": return getConfig().getBoolean("defaults.ai-boost", false);
            default: return gameOptDefault(key);
        }
    }

    /** オプションキー → features.* の設定キー(対応なしはnull=常に有効)。 */
    private String featureKeyFor(String key) {
        // Maps option keys to the names under "features."; "ghost" becomes "ghost-race", and an
        // unlisted key returns null, which isFeatureEnabled treats as always enabled.
        switch (key) {
            case "bgm": return "bgm";
            case "ghost": return "ghost-race";
            case "targetline": return "target-line";
            case "protect": return "player-protect";
            case "speedup": return "level-speedup";
            case "accel99": return "time-gravity";
            case "chanitas": return "chanitas-gravity";
            case "revolution": return "ai-boost";
            default: return null;
        }
    }

    public void setGameOpt(UUID id, String key, boolean on) {
        if (data == null) return;
        // Writes the raw key without checking it against the known options.
        data.set("opt." + id + "." + key, on);
        saveData();
    }

    /**
     * Same directory that replayFile builds per file.
     */
    private File replaysDir() { return new File(getDataFolder(), "replays"); }

    /** 名前と(あれば)モードで絞った最高記録を、ゴーストとして設定する(プレイ中なら即適用)。 */
    public boolean setGhostSource(Player p, String playerName, String mode) {
        // The best replay for that name, optionally limited to one mode, is stored as pending for
        // the next game; a missing or empty replay stores nothing and returns false.
        Replay r = findReplayByName(playerName, mode);
        if (r == null || r.isEmpty()) return false;
        pendingGhost.put(p.getUniqueId(), r);
        GameSession s = sessions.get(p.getUniqueId()); // プレイ中なら即適用
        // It is also applied to the current game at once, unless that game is a spectating
        // session, which keeps its own playback.
        if (s != null && !s.isSpectating()) s.setGhost(r);
        return true;
    }

    /** ゴースト選択の解除。 */
    public void clearGhostSource(UUID id) { if (id != null) pendingGhost.remove(id); }

    /** 観戦プレイ開始の共通部(セッションを生やしてリプレイ再生)。 */
    private void beginSpectate(Player p, Replay r) {
        // startSession replaces any game the player already had, and the new session is then
        // switched to replay playback.
        GameSession s = startSession(p);
        s.startSpectate(r);
        p.sendMessage(isEnglish(p) ? "§b▶ Replay: §f" + r.playerName + " §7(" + r.mode + " / " + r.score + " pts)  §8/privatix quit to exit"
                : "§b▶ 鑑賞: §f" + r.playerName + " §7(" + r.mode + " / " + r.score + "点)  §8/privatix quit で終了");
    }

    /** 観戦プレイ: 保存された最高スコアのリプレイを再生(ランキング1位)。 */
    public void startSpectateTop(Player p) {
        // The mode switch is checked before any replay files are read.
        if (!isModeEnabled("spectate")) { sendModeDisabled(p); return; }
        // Loads the highest-scoring replay file across every mode and player.
        Replay r = topReplay();
        if (r == null) { p.sendMessage(Lang.t(isEnglish(p), "§eまだ保存されたリプレイがありません(ソロ/CPU/マスター戦をプレイすると記録されます)。", "§eNo replays saved yet (playing Solo/CPU/Master matches records them).")); return; }
        beginSpectate(p, r);
    }

    /** 観戦プレイ: プレイヤー名指定。同名があれば対象(任意)のスコア最高の記録を再生。 */
    public void startSpectate(Player p, String playerName, String mode) {
        if (!isModeEnabled("spectate")) { sendModeDisabled(p); return; }
        // Name matching ignores case; a null mode searches every mode.
        Replay r = findReplayByName(playerName, mode);
        if (r == null) { p.sendMessage((isEnglish(p) ? "§eReplay not found: " : "§e記録が見つかりません: ") + playerName + (mode != null ? " (" + mode + ")" : "")); return; }
        beginSpectate(p, r);
    }

    /** ライブ観戦: プレイ中の別プレイヤーの盤面をリアルタイムで見る。 */
    private void beginLiveSpectate(Player p, GameSession target) {
        GameSession s = startSession(p);
        s.startLiveSpectate(target);
        // The spectator's weather follows the watched game's mode.
        Spectacle.setWeather(p, target.getGame().getMode()); // 見ている盤の天候
        p.sendMessage(isEnglish(p) ? "§b● Live: §f" + playerName(target.getPlayerId()) + "  §7(score " + target.getGame().getScore() + ")  §8/privatix quit to exit"
                : "§b● ライブ観戦: §f" + playerName(target.getPlayerId()) + "  §7(現在 " + target.getGame().getScore() + "点)  §8/privatix quit で終了");
    }

    /** ライブ観戦の開始入口: /privatix live [対象](name=null なら最初に見つかった対局)。 */
    public void startLiveSpectate(Player p, String playerName) {
        if (!isModeEnabled("live")) { sendModeDisabled(p); return; }
        // Live spectating refuses an active session, so the player has to quit first; the replay
        // entry points have no such check.
        if (sessions.containsKey(p.getUniqueId())) { p.sendMessage(Lang.t(isEnglish(p), "§7プレイ中/観戦中は開始できません。先に §e/privatix quit §7を。", "§7Cannot start while playing/spectating. Use §e/privatix quit §7first.")); return; }
        // The caller's UUID is excluded, so a player can never pick their own game.
        GameSession target = findLiveTarget(playerName, p.getUniqueId());
        if (target == null) {
            p.sendMessage(isEnglish(p)
                    ? (playerName != null ? "§e" + playerName + " is not playing right now." : "§eNo match is in progress. When someone starts, watch with §e/privatix live <name>§7.")
                    : (playerName != null ? "§e" + playerName + " は今プレイしていません。" : "§e今プレイ中の対局はありません。誰かが始めたら §e/privatix live <名前> §7で観戦できます。"));
            return;
        }
        // At this point the target is another human's game that is still running.
        beginLiveSpectate(p, target);
    }

    /** プレイ中の対象セッション(人間プレイヤー & 自分以外)を探す。name指定は大文字小文字を無視して一致。 */
    private GameSession findLiveTarget(String playerName, UUID self) {
        // With no name given, the first eligible session in the map's iteration order is returned,
        // and ConcurrentHashMap does not fix that order.
        for (GameSession g : sessions.values()) {
            UUID pid = g.getPlayerId();
            // CPU sessions, spectators, the caller's own session and finished games are skipped,
            // as are sessions without a player.
            if (pid == null || g.isCpu() || g.isSpectating() || pid.equals(self) || g.getGame().isGameOver()) continue;
            // Names come from playerName, so a stored name can match a player who renamed since it
            // was last saved.
            if (playerName == null || playerName(g.getPlayerId()).equalsIgnoreCase(playerName)) return g;
        }
        return null;
    }

    /** ファイル名フォーマット: <uuid>_<mode>.replay */
    private java.io.File replayFile(UUID id, String mode) {
        // One file per player and mode, for example "<uuid>_solo.replay", so a new best overwrites
        // the old file.
        return new java.io.File(new java.io.File(getDataFolder(), "replays"), id + "_" + mode + ".replay");
    }

    /** そのプレイヤー×モードのリプレイを読み込む。 */
    public Replay loadBestReplay(UUID id, String mode) {
        // A null id gives null at once instead of building a path containing "null".
        if (id == null) return null;
        return Replay.load(replayFile(id, mode));
    }

    /** 記録更新ならリプレイを保存する。 */
    public void saveReplayIfBest(UUID id, Replay r) {
        // A null or empty replay is never saved.
        if (id == null || r == null || r.isEmpty()) return;
        Replay prev = loadBestReplay(id, r.mode);
        // Only a strictly higher score replaces the file: a previous 1200 and a new 1200 keep the
        // old replay.
        if (prev != null && prev.score >= r.score) return; // 前と同点以下の記録なら上書きしない
        try {
            r.save(replayFile(id, r.mode));
            // The record notice goes only to an online player; the save itself happens regardless.
            Player p = Bukkit.getPlayer(id);
            if (p != null) p.sendMessage(Lang.t(isEnglish(p), "§d§l★ 新たな最高記録! §r§7このプレイはゴーストとして記録されました。", "§d§l★ New record! §r§7This play was saved as a ghost."));
        } catch (IOException e) {
            getLogger().warning("リプレイ保存に失敗: " + e.getMessage());
        }
    }

    /** 次に開始する対局に並走させるゴースト(プレイヤーごとの保留)。 */
    private final Map<UUID, Replay> pendingGhost = new java.util.concurrent.ConcurrentHashMap<>();
    public Replay consumePendingGhost(UUID id) {
        // A read consumes the ghost, so only the next game started gets it.
        return id == null ? null : pendingGhost.remove(id);
    }

    /** 記録一覧(スコア降順)。mode が null なら全モード対象。各要素は Replay.loadInfo で読む。 */
    public java.util.List<Replay> listReplays(String mode) {
        java.util.List<Replay> out = new java.util.ArrayList<>();
        java.io.File d = replaysDir();
        // listFiles returns null when the replays folder does not exist yet or cannot be read, and
        // that case gives an empty list.
        java.io.File[] fs = d.listFiles((dir, n) -> n.endsWith(".replay"));
        if (fs == null) return out;
        for (java.io.File f : fs) {
            Replay r = Replay.loadInfo(f);
            if (r == null) continue;
            // The mode filter ignores case, and entries that could not be read were skipped just
            // above.
            if (mode != null && !mode.equalsIgnoreCase(r.mode)) continue;
            out.add(r);
        }
        // Sorted by score, highest first; equal scores keep no particular order.
        out.sort((x, y) -> Integer.compare(y.score, x.score));
        return out;
    }

    /** 最高スコアの記録を1件ロードして返す(無ければnull)。 */
    public Replay topReplay() {
        java.util.List<Replay> all = listReplays(null);
        // The listed entries are only what Replay.loadInfo read, so the top one is loaded again in
        // full from its file.
        return all.isEmpty() ? null : Replay.load(all.get(0).file);
    }

    /** 名前一致(大文字小文字無視)の記録のうち指定モードでスコア最高のものを返す。 */
    public Replay findReplayByName(String name, String mode) {
        // A null name matches nothing.
        if (name == null) return null;
        Replay best = null;
        for (Replay r : listReplays(mode)) {
            if (r.playerName == null || !r.playerName.equalsIgnoreCase(name)) continue;
            // Because the list is already sorted high to low, the strict comparison keeps the
            // first match, which is the highest score for that name.
            if (best == null || r.score > best.score) best = r;
        }
        return best == null ? null : Replay.load(best.file);
    }

    /**
     * A counter shared by PvP and battle-royale standoffs; each standoff takes a fresh token so a
     * timeout scheduled for an older standoff can tell it has been replaced.
     */
    private int standoffSeq = 0;

    /**
     * 対人戦で一方が危機に陥った時、両者を中断状態(Standoff)にして続行/決着の宣言を待つ。
     * 一定時間(gameplay.standoff-timeout-seconds)操作が無ければ勝敗なしで終了する。
     */
    public void startPvpStandoff(GameSession origin, Player target) {
        GameSession foe = origin.getOpponent();
        // Without an opponent there is no one to pause, so nothing changes.
        if (foe == null) return;
        // 危機側: 装備を戻した危機状態 / 相手側: 待機
        Player foePlayer = foe.getPlayerId() != null ? Bukkit.getPlayer(foe.getPlayerId()) : null;
        // Increments first, so the first standoff gets token 1 and no session is handed token 0.
        int token = ++standoffSeq;
        // The player in danger gets the attacked state and the opponent gets the waiting state,
        // and both share the same token.
        origin.enterStandoffAttacked(target);
        foe.enterStandoffWaiting();
        origin.setStandoffToken(token);
        foe.setStandoffToken(token);

        // 危機側への案内
        if (target != null) {
            target.sendMessage(Lang.t(isEnglish(target), "§c§l⚠ あなたは危機に瀕しています! §r装備を戻しました。敵を倒してください。", "§c§l⚠ You are in danger! §rGear restored. Defeat the enemy."));
            target.sendMessage(Lang.t(isEnglish(target), "§6═══ 危機による中断 ═══", "§6═══ Match paused (danger) ═══"));
            target.sendMessage(Lang.t(isEnglish(target), "§e続行=§a/privatix pause §e/ 決着=§c/privatix decide §7(両者一致で確定・60秒無操作で勝敗なし終了)", "§eContinue=§a/privatix pause §e/ Finish=§c/privatix decide §7(both agree to confirm; 60s idle = no result)"));
            target.playSound(target.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 0.6f);
        }
        if (foePlayer != null) {
            foePlayer.sendMessage(Lang.t(isEnglish(foePlayer), "§e相手が危機に瀕したため、試合を一時停止しました。", "§eThe match is paused because your opponent is in danger."));
            foePlayer.sendMessage(Lang.t(isEnglish(foePlayer), "§6═══ 危機による中断 ═══", "§6═══ Match paused (danger) ═══"));
            foePlayer.sendMessage(Lang.t(isEnglish(foePlayer), "§e続行=§a/privatix pause §e/ 決着=§c/privatix decide §7(両者一致で確定・60秒無操作で勝敗なし終了)", "§eContinue=§a/privatix pause §e/ Finish=§c/privatix decide §7(both agree to confirm; 60s idle = no result)"));
            foePlayer.playSound(foePlayer.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 0.8f);
        }

        // 時間切れで勝敗なしの中立終了(同じ中断が続いている場合のみ)
        Bukkit.getScheduler().runTaskLater(this, () -> {
            if (origin.isStandoff() && origin.getStandoffToken() == token
                    && foe.isStandoff() && foe.getStandoffToken() == token) {
                endStandoffNeutral(origin, foe, "§7時間切れ(60秒・無操作)。勝敗なしで試合を終了しました。", "§7Time out (60s idle). The match ended with no result.");
            }
        }, standoffTimeoutTicks());
    }

    /** プレイヤーが続行/決着を宣言(両者一致で確定)。 */
    public void standoffVote(Player p, boolean isContinue) {
        GameSession s = getSessions().get(p.getUniqueId());
        // Votes are accepted only from a player whose own session is in standoff.
        if (s == null || !s.isStandoff()) { p.sendMessage(Lang.t(isEnglish(p), "§7対峙(中断)中ではありません。", "§7You are not in a standoff (pause).")); return; }
        GameSession foe = s.getOpponent();
        // If the opponent has already left standoff, the voter simply resumes without a vote.
        if (foe == null || !foe.isStandoff()) { s.resumeFromStandoff(p); return; }
        // この人の宣言を記録
        s.setStandoffChoice(isContinue ? 1 : 2);
        Player foePlayer = foe.getPlayerId() != null ? Bukkit.getPlayer(foe.getPlayerId()) : null;
        int mine = s.getStandoffChoice(), theirs = foe.getStandoffChoice();
        // 両者の宣言が一致したら確定。一致しなければ相手の宣言を待つ
        if (mine == 1 && theirs == 1) {
            s.resumeFromStandoff(p); foe.resumeFromStandoff(foePlayer);
            if (p != null) p.sendMessage(Lang.t(isEnglish(p), "§a▶ 両者続行! 試合を再開します。", "§a▶ Both continue! Resuming the match."));
            if (foePlayer != null) foePlayer.sendMessage(Lang.t(isEnglish(foePlayer), "§a▶ 両者続行! 試合を再開します。", "§a▶ Both continue! Resuming the match."));
        } else if (mine == 2 && theirs == 2) {
            // Standoff is cleared inside resolveStandoffByScore before the loser's game is ended.
            resolveStandoffByScore(s); // 決着 = 高得点側の勝ち
        } else {
            if (p != null) p.sendMessage(isEnglish(p) ? "§7You chose " + (isContinue ? "§acontinue" : "§cfinish") + "§7. Waiting for your opponent… (confirmed when both agree)"
                : "§7あなたは" + (isContinue ? "§a続行" : "§c決着") + "§7を選択。相手の選択を待っています…(両者一致で確定)");
            // The opponent is told which choice p made so they can match it.
            if (foePlayer != null) foePlayer.sendMessage(isEnglish(foePlayer) ? "§eYour opponent chose " + (isContinue ? "continue" : "finish") + ". §7continue=/privatix pause / finish=/privatix decide"
                : "§e相手が" + (isContinue ? "続行" : "決着") + "を選択しました。§7続行=/privatix pause / 決着=/privatix decide");
        }
    }

    /** 両者「決着」と宣言した場合: 高得点側の勝ち(同点は勝敗なしで終了)。 */
    private void resolveStandoffByScore(GameSession origin) {
        GameSession foe = origin.getOpponent();
        // If the pairing is already gone, the origin side just resumes.
        if (foe == null) { origin.resumeFromStandoff(Bukkit.getPlayer(origin.getPlayerId())); return; }
        int a = origin.getGame().getScore(), b = foe.getGame().getScore();
        // A tie ends neutrally with no winner, for example 3000 to 3000.
        if (a == b) {
                endStandoffNeutral(origin, foe, "§e同点のため、勝敗なしで終了しました。スコア " + a, "§eTie — the match ended with no result. Score " + a);
            return;
        }
        Player pa = Bukkit.getPlayer(origin.getPlayerId()), pb = Bukkit.getPlayer(foe.getPlayerId());
        if (pa != null) pa.sendMessage(Lang.t(isEnglish(pa), "§6両者合意で決着します(高得点側の勝ち)。", "§6Both agreed to finish (higher score wins)."));
        if (pb != null) pb.sendMessage(Lang.t(isEnglish(pb), "§6両者合意で決着します(高得点側の勝ち)。", "§6Both agreed to finish (higher score wins)."));
        // 両者の中断状態を解除してから、低得点側を強制終了し、勝敗は既存のcheckGameOver経路に任せる
        origin.clearStandoff(); foe.clearStandoff();
        // The lower score loses: origin at 3000 against 4500 makes origin the loser, and
        // checkGameOver then settles the result through its usual path.
        GameSession loser = (a < b) ? origin : foe;
        loser.getGame().forceEnd();
        loser.checkGameOver(); // 同点は上で処理済み
    }

    /** 中立終了: 勝敗を付けずに両者の試合を止める(時間切れ・同点)。 */
    private void endStandoffNeutral(GameSession a, GameSession b, String msgJa, String msgEn) {
        // Used for both the timeout and the tie: standoff is cleared first, then both players are
        // told.
        a.clearStandoff(); b.clearStandoff();
        Player pa = a.getPlayerId() != null ? Bukkit.getPlayer(a.getPlayerId()) : null;
        Player pb = b.getPlayerId() != null ? Bukkit.getPlayer(b.getPlayerId()) : null;
        if (pa != null) pa.sendMessage(Lang.t(isEnglish(pa), msgJa, msgEn));
        if (pb != null) pb.sendMessage(Lang.t(isEnglish(pb), msgJa, msgEn));
        // The two sessions are unpaired before either is stopped, so each stop runs on a session
        // with no opponent.
        a.setOpponent(null); b.setOpponent(null);
        a.forceStop(); b.forceStop();
    }

    // === Battle Royale 全体中断(危機による) ===
    private boolean brStandoff = false;
    public boolean isBrStandoff() { return brStandoff; }

    /** BR中に誰かが危機に陥ったら、生存者全員を中断して多数決へ。 */
    public void startBrStandoff(GameSession origin, Player target) {
        // Ignored outside a running royale, and while a vote is already open, so one danger at a
        // time pauses the match.
        if (!brRunning || brStandoff) return;
        brStandoff = true;
        int token = ++standoffSeq;
        for (GameSession g : brSessions) {
            // Eliminated sessions are neither paused nor given a token, so they cannot vote.
            if (g.getGame().isGameOver()) continue;
            Player pl = g.getPlayerId() != null ? Bukkit.getPlayer(g.getPlayerId()) : null;
            // 危機に陥った本人=危機状態 / それ以外=待機(全員に同じtokenを持たせる)
            if (g == origin) g.enterStandoffAttacked(target); else g.enterStandoffWaiting();
            // Every paused survivor gets the same token, which brTokenAlive checks when the timer
            // fires.
            g.setStandoffToken(token);
            if (pl != null) {
                pl.sendMessage(Lang.t(isEnglish(pl), "§6═══ 危機による全体中断 ═══", "§6═══ Match-wide pause (danger) ═══"));
                pl.sendMessage(g == origin ? Lang.t(isEnglish(pl), "§c§l⚠ あなたが危機! §r装備を戻しました。敵を倒してください。", "§c§l⚠ You are in danger! §rGear restored. Defeat the enemy.")
                        : (isEnglish(pl) ? "§e" + (target != null ? target.getName() : "Someone") + " is in danger, so the match is paused." : "§e" + (target != null ? target.getName() : "誰か") + " が危機に瀕したため一時停止しました。"));
                pl.sendMessage(Lang.t(isEnglish(pl), "§e続行=§a/privatix pause §e/ 決着=§c/privatix decide §7(多数決・60秒)", "§eContinue=§a/privatix pause §e/ Finish=§c/privatix decide §7(majority vote, 60s)"));
                pl.playSound(pl.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, g == origin ? 0.6f : 0.9f);
            }
        }
        // 時間切れでその時点の投票を集計
        Bukkit.getScheduler().runTaskLater(this, () -> { if (brStandoff && brTokenAlive(token)) resolveBrStandoff(); }, standoffTimeoutTicks());
    }

    /**
     * True while any survivor still has this vote's token, which tells a stale timer apart from
     * the current vote.
     */
    private boolean brTokenAlive(int token) {
        for (GameSession g : brSessions) if (!g.getGame().isGameOver() && g.getStandoffToken() == token) return true;
        return false;
    }

    /** BR中断中の投票。生存者全員が投票したら集計する。 */
    public void brVote(Player p, boolean isContinue) {
        // Rejects votes when no royale vote is open, and from players whose session is not paused.
        if (!brStandoff) { p.sendMessage(Lang.t(isEnglish(p), "§7中断中ではありません。", "§7Not paused right now.")); return; }
        GameSession s = getSessions().get(p.getUniqueId());
        if (s == null || !s.isStandoff()) { p.sendMessage(Lang.t(isEnglish(p), "§7あなたは対象外です。", "§7You are not involved.")); return; }
        // A player may vote again; the newer choice replaces the older one.
        s.setStandoffChoice(isContinue ? 1 : 2);
        // 生存者全員が投票したら即集計
        int voted = 0, total = 0;
        // Counts survivors and those with any recorded choice; with 4 alive and 3 voted the
        // message reads 3/4, and the fourth vote counts at once.
        for (GameSession g : brSessions) { if (g.getGame().isGameOver()) continue; total++; if (g.getStandoffChoice() != 0) voted++; }
        if (voted >= total) { resolveBrStandoff(); return; }
        p.sendMessage(isEnglish(p) ? "§7Vote: " + (isContinue ? "§acontinue" : "§cfinish") + " §7(" + voted + "/" + total + " agreeing)"
                : "§7投票: " + (isContinue ? "§a続行" : "§c決着") + " §7(" + voted + "/" + total + " 一致待ち)");
    }

    private void resolveBrStandoff() {
        // The flag is cleared first, so a timer or vote arriving after counting has started does
        // nothing.
        if (!brStandoff) return;
        brStandoff = false;
        int cont = 0, fin = 0; java.util.List<GameSession> alive = new java.util.ArrayList<>();
        for (GameSession g : brSessions) {
            if (g.getGame().isGameOver()) continue;
            alive.add(g);
            // Players who did not vote count for neither side.
            if (g.getStandoffChoice() == 1) cont++; else if (g.getStandoffChoice() == 2) fin++;
        }
        // Finish needs a strict majority: 2 to 2 continues, while 1 finish against 0 continue,
        // with everyone else silent, finishes.
        if (fin > cont) {
            // 多数決で決着 → 最高得点者の勝ち、他は敗北
            GameSession best = null;
            // Highest score wins; on equal scores the survivor earlier in brSessions wins because
            // the comparison is strict.
            for (GameSession g : alive) if (best == null || g.getGame().getScore() > best.getGame().getScore()) best = g;
            // 全員の中断状態を解除してから終了処理(checkGameOver)へ流す
            for (GameSession g : alive) { g.clearStandoff(); }
            broadcast("§6§l[バトロワ] 多数決で決着! 最高スコアの勝者を判定します。", "§6§l[BR] Vote decided! The highest score wins.");
            for (GameSession g : alive) {
                Player pl = g.getPlayerId() != null ? Bukkit.getPlayer(g.getPlayerId()) : null;
                if (g == best) {
                    g.markWin();
                    if (pl != null) { pl.sendMessage(Lang.t(isEnglish(pl), "§6§l★ バトルロイヤル優勝!(多数決決着・最高スコア " + g.getGame().getScore() + ") ★", "§6§l★ Battle Royale win! (vote finish, best score " + g.getGame().getScore() + ") ★")); pl.playSound(pl.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f); }
                    markModeClear(g.getPlayerId(), "br");
                } else {
                    g.markLose();
                    if (pl != null) pl.sendMessage(isEnglish(pl) ? "§7Vote finished. Not the top score… (score " + g.getGame().getScore() + ")"
                        : "§7多数決決着。最高スコアに届かず…(スコア " + g.getGame().getScore() + ")");
                }
                // forceEnd followed by checkGameOver sends each survivor through the normal
                // game-over handling after the win or loss was marked.
                g.getGame().forceEnd();
                g.checkGameOver();
            }
            // The royale is over, so tickBattleRoyale and the stage-time update stop running.
            brRunning = false; brSessions.clear();
        } else {
            // 続行が多いか同数 → 全員再開
            broadcast("§a[バトロワ] 多数決により続行! 全員再開します。", "§a[BR] Vote: continue! Everyone resumes.");
            // Continue or a tie resumes every survivor; offline players resume with a null Player.
            for (GameSession g : alive) g.resumeFromStandoff(g.getPlayerId() != null ? Bukkit.getPlayer(g.getPlayerId()) : null);
        }
    }


    // ── 地下モード — ハイスコア=最深到達 ──
    /** 到達深度を記録。自己ベスト更新時のみtrueを返す。 */
    public boolean recordBasementDepth(UUID id, int depth) {
        // Depth is stored under "basement.<uuid>"; only a strictly deeper value is saved, so an
        // equal depth returns false.
        if (data == null) return false;
        int best = data.getInt("basement." + id, 0);
        if (depth > best) {
            data.set("basement." + id, depth);
            saveData();
            return true;
        }
        return false;
    }
    public int getBasementBest(UUID id) { return data == null ? 0 : data.getInt("basement." + id, 0); }

    // ── モード別ランキング — 各モードの最高スコアを記録 ──
    /** ランキング対象のモード("overall"はこれらの合計) */
    public static final String[] RANK_MODES = {"solo", "chanitas", "basement", "dragon", "creeper"};

    /** プレイヤーを記録対象一覧に登録。 */
    private void registerPlayer(UUID id) {
        // Only adds the UUID; the file is written by the caller, recordModeScore, which saves
        // after this.
        java.util.List<String> players = data.getStringList("players");
        String s = id.toString();
        if (!players.contains(s)) { players.add(s); data.set("players", players); }
    }

    /**
     * モード別スコアを記録。自己ベスト更新時のみtrueを返す。
     * 名前とプレイヤー登録は0点でも行う。
     */
    public boolean recordModeScore(UUID id, String mode, int score) {
        // The current name is stored while the player is online, so rankings can name the player
        // later while offline.
        if (data == null) return false;
        Player pl = Bukkit.getPlayer(id);
        if (pl != null) data.set("name." + id, pl.getName());
        // Registration happens even for a score of 0, so the player is listed but has no ranking
        // row until a score above 0.
        registerPlayer(id);
        boolean newBest = false;
        if (score > 0) { // 0点はベスト記録しない
            // Stored under "best.<mode>.<uuid>" and only raised: a best of 900 is kept against a
            // new 700.
            if (score > data.getInt("best." + mode + "." + id, 0)) { data.set("best." + mode + "." + id, score); newBest = true; }
        }
        // Saves even when nothing changed except the name or the registration.
        saveData();
        return newBest;
    }

    /** 指定プレイヤーのモード別スコアを取得。"overall"は全モードの合計。 */
    public int getModeScore(UUID id, String mode) {
        // "overall" sums the best score for each ranked mode, for example solo 1000 plus dragon
        // 500 with the rest 0 gives 1500.
        if (mode.equals("overall")) { int sum = 0; for (String m : RANK_MODES) sum += (data == null ? 0 : data.getInt("best." + m + "." + id, 0)); return sum; }
        return data == null ? 0 : data.getInt("best." + mode + "." + id, 0);
    }

    /** プレイヤー名取得(オフラインでも保存済み名を返す)。 */
    public String playerName(UUID id) {
        // The name saved at the last recorded score comes first, then the live name, then "???"
        // for an unknown offline player.
        String n = data != null ? data.getString("name." + id, null) : null;
        if (n != null) return n;
        Player pl = Bukkit.getPlayer(id);
        return pl != null ? pl.getName() : "???";
    }

    /** 指定モードのランキングを降順で取得 [uuid, score]。スコア0は除外。mode="overall"=全モード合計。 */
    public java.util.List<java.util.Map.Entry<UUID, Integer>> getRanking(String mode) {
        java.util.List<java.util.Map.Entry<UUID, Integer>> list = new java.util.ArrayList<>();
        if (data == null) return list;
        for (String s : data.getStringList("players")) {
            UUID id;
            // Malformed entries in the players list are skipped instead of ending the ranking.
            try { id = UUID.fromString(s); } catch (IllegalArgumentException e) { continue; }
            int best = getModeScore(id, mode);
            // Only players with a score above 0 appear.
            if (best > 0) list.add(java.util.Map.entry(id, best));
        }
        // Highest first; players with equal scores keep no set order.
        list.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
        return list;
    }

    /** 指定モードでの順位(1始まり)。ランキングに居なければ-1。 */
    public int getRank(UUID id, String mode) {
        java.util.List<java.util.Map.Entry<UUID, Integer>> list = getRanking(mode);
        // Rebuilds the whole ranking on every call, so showRanking builds it twice.
        for (int i = 0; i < list.size(); i++) if (list.get(i).getKey().equals(id)) return i + 1;
        return -1;
    }

    /** ランキングの見出し名。 */
    private String rankingTitle(String mode, boolean en) {
        switch (mode) {
            case "solo": return en ? "Solo ranking" : "ソロ ランキング";
            case "chanitas": return en ? "CHANITAS ranking" : "CHANITAS ランキング";
            case "basement": return en ? "Basement ranking" : "地下 ランキング";
            case "dragon": return en ? "Ender Dragon ranking" : "エンダードラゴン ランキング";
            case "creeper": return en ? "Creeper ranking" : "クリーパー ランキング";
            default: return en ? "Overall ranking (all modes)" : "全体ランキング (全モード合計)";
        }
    }

    /** ランキング表示(/privatix ranking <モード>)。未指定・未知は全モード(overall)合計で表示。 */
    public void showRanking(Player p, String mode) {
        // Unknown names, and null, become "overall", since a null mode would fail the equals calls
        // below.
        if (!java.util.Arrays.asList("solo","chanitas","basement","dragon","creeper","overall").contains(mode)) mode = "overall"; // 未知モードはoverallに倒す
        java.util.List<java.util.Map.Entry<UUID, Integer>> list = getRanking(mode);
        p.sendMessage("§b§l═══ " + rankingTitle(mode, isEnglish(p)) + " ═══");
        if (list.isEmpty()) { p.sendMessage(Lang.t(isEnglish(p), "§7まだ記録がありません。プレイして1位を狙おう!", "§7No records yet. Play and aim for #1!")); }
        // At most ten rows; first place gold and bold, second white, third yellow, the rest gray.
        int max = Math.min(10, list.size());
        for (int i = 0; i < max; i++) {
            UUID id = list.get(i).getKey(); int sc = list.get(i).getValue();
            String color = (i == 0) ? "§6§l" : (i == 1) ? "§f" : (i == 2) ? "§e" : "§7";
            // For basement the row adds the stored best depth next to the ranked score.
            String extra = mode.equals("basement") ? (isEnglish(p) ? " §8(depth " : " §8(深さ") + getBasementBest(id) + ")" : "";
            p.sendMessage((id.equals(p.getUniqueId()) ? "§a▶ " : "§8  ") + color + (i + 1) + ". §f" + playerName(id) + " §7- §6" + sc + extra);
        }
        // A rank past 10 is shown below the list after an ellipsis, and -1 means the player has no
        // score above 0 in this mode.
        int myRank = getRank(p.getUniqueId(), mode);
        if (myRank > 10) { p.sendMessage("§7  …"); p.sendMessage("§a▶ #" + myRank + ". " + playerName(p.getUniqueId()) + " §7- §6" + getModeScore(p.getUniqueId(), mode)); }
        else if (myRank < 0) p.sendMessage(Lang.t(isEnglish(p), "§8(あなたはこのモードの記録がまだありません)", "§8(You have no record in this mode yet)"));
        if (mode.equals("overall")) p.sendMessage(Lang.t(isEnglish(p), "§8個別: /privatix ranking <solo|chanitas|basement|dragon|creeper>", "§8Per-mode: /privatix ranking <solo|chanitas|basement|dragon|creeper>"));
        else p.sendMessage(Lang.t(isEnglish(p), "§8全体: /privatix ranking", "§8Overall: /privatix ranking"));
    }

    /** スコア記録。自己ベスト更新ならtrueを返す。 */
    public boolean recordScore(UUID id, int score) {
        // Stored separately from the per-mode bests, and only raised on a strictly higher score.
        if (data == null) return false;
        int best = getHighScore(id);
        if (score > best) {
            data.set("highscore." + id, score);
            saveData();
            return true;
        }
        return false;
    }

    // ── プレイヤー称号・制覇記録 ──
    /** モードの制覇を記録する。 */
    public void markModeClear(UUID id, String mode) {
        if (data == null) return;
        // Clears are stored under "cleared.<uuid>.<mode>" and never cleared again by this class.
        data.set("cleared." + id + "." + mode, true);
        saveData();
    }
    public boolean hasClearedMode(UUID id, String mode) {
        if (data == null) return false;
        return data.getBoolean("cleared." + id + "." + mode, false);
    }
    /** CPU・ストーリー・CHANITASを制覇済みか(マスター達成の条件)。 */
    public boolean allModesCleared(UUID id) {
        // The three clears that unlock master; offerMasterNyonsu checks them.
        return hasClearedMode(id, "cpu") && hasClearedMode(id, "story") && hasClearedMode(id, "chanitas");
    }

    /** 全モード(dragon・br・masterを含む)を制覇済みか。 */
    public boolean hasConqueredAll(UUID id) {
        // Every clear counts here, master and br included, so this gives the top title.
        return hasClearedMode(id, "cpu") && hasClearedMode(id, "story")
            && hasClearedMode(id, "chanitas") && hasClearedMode(id, "dragon") && hasClearedMode(id, "br")
            && hasClearedMode(id, "master");
    }

    /** プレイヤー称号を計算(高いものから順に判定)。 */
    public String computeTitle(UUID id, boolean en) {
        // Checked from the highest title down, and the first match wins: a player with both br and
        // cpu clears gets the Royale title.
        if (hasConqueredAll(id)) return en ? "§6§lAll-Conqueror" : "§6§l全制覇者";
        if (hasClearedMode(id, "master")) return en ? "§dSurpassed the Tea-God" : "§d茶神を超えし者";
        if (hasClearedMode(id, "br")) return en ? "§eRoyale Champion" : "§eバトロワ王者";
        if (hasClearedMode(id, "dragon")) return en ? "§5Dragonslayer" : "§5竜殺し";
        if (hasClearedMode(id, "story")) return en ? "§bStory Hero" : "§b物語の勇者";
        if (hasClearedMode(id, "chanitas")) return en ? "§aCHANITAS Slayer" : "§aCHANITAS討伐者";
        if (hasClearedMode(id, "cpu")) return en ? "§fChallenger" : "§f挑戦者";
        return en ? "§7Rookie" : "§7新人";
    }

    /** CPU・ストーリー・CHANITAS制覇者にマスター達成を告げる(一度だけ)。 */
    public void offerMasterNyonsu(Player p) {
        // Requires the three base clears and no master clear yet.
        if (!allModesCleared(p.getUniqueId())) return;
        if (hasClearedMode(p.getUniqueId(), "master")) return;
        // Master is recorded before any message, so a second call sees it and returns; this is
        // what keeps the announcement to one time.
        markModeClear(p.getUniqueId(), "master"); // 一度だけ通知するため先に記録
        p.sendMessage("");
        p.sendMessage("§5§l═══════════════════");
            p.sendMessage(Lang.t(isEnglish(p), "§d§l★ マスターニョンスへの道 達成! ★", "§d§l★ Path to Master Nyonsu complete! ★"));
            p.sendMessage(Lang.t(isEnglish(p), "§fソロ・CPU・ストーリー・CHANITAS、全ての道を制覇した。", "§fYou have conquered Solo, CPU, Story and CHANITAS — every path."));
            p.sendMessage(Lang.t(isEnglish(p), "§7汝こそ、真の茶ニョンス・マスターである。", "§7You are the true Chanyonsu Master."));
        p.sendMessage("§5§l═══════════════════");
        p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 0.8f);
        p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 0.5f, 1.5f);
    }

    /**
     * Counts runs of the 2-tick logic task and sets the slower schedules: every 15th run
     * retargets, and every 2nd run updates menus.
     */
    private int mapTick = 0;

    /** 定期タスク: 2tickごとのロジック(重力・CPU・バトロワ)と、毎tickの入力処理・描画。 */
    private void startGravityTask() {
        // ロジックは2tickごと(重力・CPU・バトロワ判定)
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            for (GameSession s : sessions.values()) {
                // A finished session gets checkGameOver on every run and no gravity; it stays in
                // the map until something removes it.
                if (s.getGame().isGameOver()) { s.checkGameOver(); continue; }
                s.tickGravity();
                s.tickReplay(); // 鑑賞戦: 記録入力の再生を進める
            }
            for (GameSession c : cpuSessions) {
                // A finished CPU is checked once and then removed; the copy-on-write list allows
                // removal inside this loop.
                if (c.getGame().isGameOver()) { c.checkGameOver(); cpuSessions.remove(c); continue; }
                // 対戦相手が一時停止中ならCPUも止める
                GameSession opp = c.getOpponent();
                // A CPU whose human opponent is paused does not think or fall, so pausing stops
                // both boards.
                if (opp != null && opp.getGame().isPaused()) continue;
                c.aiStep();
                c.tickGravity();
            }
            // Eliminations and the winner are worked out after this run's gravity, so a top-out
            // this run is seen at once.
            tickBattleRoyale(); // Battle Royale のKO/勝者判定
            // 生存数に応じたおじゃまのステージ時間: 10人以下0.5s / 半数以下1.5s / それ以外2.5s
            if (brRunning) {
                // All survivors share one stage time for their incoming-garbage timing, recomputed
                // from the alive count on every run.
                long ms = brStageMs();
                for (GameSession g : brSessions) g.getGame().getGarbageQueue().setStageMs(ms);
            }
            // BRのターゲット見直しは15周期(30tick≒1.5秒)ごと
            mapTick++;
            // 15 runs of 2 ticks is 30 ticks, about 1.5 seconds between retargets.
            if (brRunning && mapTick % 15 == 0) brRetarget();
            for (GameSession s : sessions.values()) {
                s.tickTrick(); // トリック演出を進める
                s.tickBgm();
                s.maintainOffhand();
                // 演出中・おじゃま待機中・終了時・カウントダウン中は再描画
                if (s.getTrickText() != null || s.getFx().isActive() || s.getGame().getPendingGarbage() > 0 || s.getGame().isGameOver() || s.isCountdown()) s.render();
            }
            // メニューのマップ/HUDは4tickごとに更新
            if (mapTick % 2 == 0) for (MenuSession m : new java.util.ArrayList<>(menus.values())) { m.pushMap(); m.refreshHud(); }
        }, 20L, 2L);
        // 入力処理と描画は毎tick(0.05秒)
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            // 異常検知の結果をセッションへ反映
            if (antiCheatBridge != null) antiCheatBridge.reconcile(sessions.values());
            for (GameSession s : sessions.values()) {
                s.tickMoveInput();
                // クライアント側の復元待ちがあれば再描画+マップ送信
                java.util.UUID clid = s.getPlayerId();
                // A pending restore from the client triggers a full redraw and map push.
                if (clientLink != null && clid != null && clientLink.consumePendingRestore(clid)) { s.render(); s.pushMap(); }
                // クライアント描画のプレイヤーにはサーバー描画を止め、状態だけ送る
                if (clientLink != null && clid != null && clientLink.isClientRender(clid)) {
                    clientLink.sendState(s);
                    // 消去待ちがある時だけ再描画+マップ送信
                    if (clientLink.consumePendingClear(clid)) { s.render(); s.pushMap(); }
                    continue;
                }
                // 演出中などは毎tick再描画
                if (s.getTrickText() != null || s.getFx().isActive() || s.getGame().getPendingGarbage() > 0 || s.getGame().isGameOver() || s.isCountdown()) s.render();
                // 盤面の更新があればマップへ反映
                if (s.consumeNeedPush()) s.pushMap();
            }
        }, 20L, 1L);
    }

    /** 既定のCPU対戦(HIGH)を開始する。 */
    public void startVsCpu(Player player) {
        if (!isModeEnabled("cpu")) { sendModeDisabled(player); return; }
        // storyIndex -1 marks a non-story match, which startVsCpu uses to show the plain start
        // banner.
        startVsCpu(player, AiParams.HIGH, -1);
    }

    /** デスモードが有効か(config: deathmode.enabled)。 */
    public boolean isDeathModeEnabled() { return getConfig().getBoolean("deathmode.enabled", true); }

    /** デスモードの開始確認(同じコマンドを一定秒数以内にもう一度)。 */
    private final java.util.Map<UUID, Long> deathConfirm = new java.util.HashMap<>();

    /**
     * Compared against getRevolutionPlays: the fifth Revolution play unlocks the saga.
     */
    public static final int SAGA_UNLOCK_PLAYS = 5; // レボリューションを何回プレイするとサーガが解禁されるか

    public void startDeathMode(Player player) {
        if (!isDeathModeEnabled()) { player.sendMessage(Lang.t(isEnglish(player), "§cデスモードは管理者により無効化されています。", "§cDeath Mode has been disabled by the administrator.")); return; }
        // A player already in a game cannot start, so startSession never replaces a running game
        // here.
        if (getSessions().containsKey(player.getUniqueId())) { player.sendMessage(Lang.t(isEnglish(player), "§7プレイ中はデスモードを開始できません。", "§7You cannot start Death Mode while already playing.")); return; }
        long now = System.currentTimeMillis();
        Long first = deathConfirm.get(player.getUniqueId());
        // The first request, or one after the window, only records the time: with a 15-second
        // window, a repeat at 10 s starts the mode, and a repeat at 20 s counts as a new first
        // request.
        if (first == null || now - first > getConfig().getInt("gameplay.death-confirm-seconds", 15) * 1000L) {
            deathConfirm.put(player.getUniqueId(), now);
            // 1回目は警告のみ
            player.sendMessage(Lang.t(isEnglish(player), "§4§l⚠⚠⚠ デスモード 警告 ⚠⚠⚠", "§4§l⚠⚠⚠ DEATH MODE WARNING ⚠⚠⚠"));
            player.sendMessage(Lang.t(isEnglish(player), "§c盤面とHPが同期します。積もるほどHPが減り、消すと回復。盤面が半分まで来たらHPも半分。", "§cYour board syncs with your HP: stacking lowers it, clearing restores it. Half board = half HP."));
            player.sendMessage(Lang.t(isEnglish(player), "§c防具・エンチャントは一切無視され、プレイヤー保護も無効になります。", "§cArmor and enchantments are ignored entirely, and player protection is disabled."));
            player.sendMessage(Lang.t(isEnglish(player), "§4§l敗北(トップアウト)すると、あなたは現実に死亡します(アイテムロスト)。", "§4§lIf you lose (top out), you physically die in-game (you drop your items)."));
            player.sendMessage(Lang.t(isEnglish(player), "§e本当に挑むなら、15秒以内に §6/privatix death §eをもう一度(GUIなら再度選択)。", "§eTo accept, run §6/privatix death §eagain within 15s (or re-select in the GUI)."));
            try { player.playSound(player.getLocation(), Sound.ENTITY_WITHER_SPAWN, 1f, 0.8f); } catch (Throwable ig) {}
            return;
        }
        // Confirmed, so the stored time is removed and a later request needs two calls again.
        deathConfirm.remove(player.getUniqueId());
            player.sendMessage(Lang.t(isEnglish(player), "§4§l☠ デスモード開始 ☠ §r§c一手の油断が、死を招く……", "§4§l☠ DEATH MODE START ☠ §r§cA single careless move invites death……"));
            try { player.playSound(player.getLocation(), Sound.ENTITY_WITHER_DEATH, 1f, 0.7f); } catch (Throwable t) {}
        broadcast("§4§l[デスモード] §r§f" + player.getName() + " が死の淵へ足を踏み入れた……", "§4§l[Death Mode] §r§f" + player.getName() + " steps to the brink of death……");
        startDeathBattle(player);
    }

    /** デスモードのCPU対戦を開始する。 */
    private void startDeathBattle(Player player) {
        GameSession ps = startSession(player);
        // -1 keeps this out of story handling.
        ps.setStoryIndex(-1);
        ps.setDeathMode(true);
        // The CPU side is never put in the sessions map; cpuSessions is what lets the logic task
        // drive it.
        GameSession cpu = new GameSession(this);
        cpu.startCpu();
        cpu.setAiParams(AiParams.HIGH); // 相手はHIGHのCPU
        // The link goes both ways so each side can find the other for garbage and game-over
        // handling.
        ps.setOpponent(cpu);
        cpu.setOpponent(ps);
        cpuSessions.add(cpu);
    }

    /** デスモード勝利を全員に告げる。 */
    public void broadcastDeathWin(Player p) {
        if (p == null) return;
        String name = p.getName();
        broadcast("§4§l═══════════", "§4§l═══════════");
        broadcast("§c§l☠ " + name + " がデスモードを生き延びた!! ☠", "§c§l☠ " + name + " SURVIVED DEATH MODE!! ☠");
        broadcast("§6§l死の淵から生還した勇者に、最大級の称賛を!", "§6§lAll hail the champion who returned alive from the brink of death!");
        broadcast("§e" + name + " は盤面の重圧に屈せず、HPを削りきってなお勝利した。", "§e" + name + " never buckled under the board's weight and won even as their life drained away.");
        broadcast("§4§l═══════════", "§4§l═══════════");
        for (Player pl : Bukkit.getOnlinePlayers()) {
            try { pl.playSound(pl.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f); pl.playSound(pl.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f); } catch (Throwable t) {}
        }
        // Failures in the victory effect are swallowed after the broadcast has already gone out.
        try { Spectacle.victory(p); } catch (Throwable t) {} // 本人には勝利演出
    }

    public void startVsCpu(Player player, AiParams params, int storyIndex) {
        // startSession has already dropped any CPU that was playing this player, so only the new
        // CPU is linked.
        GameSession playerSession = startSession(player);
        playerSession.setStoryIndex(storyIndex);
        GameSession cpuSession = new GameSession(this);
        cpuSession.startCpu();
        // revolution オプションが有効ならCPUの探索を深くする
        cpuSession.setAiParams(gameOpt(player.getUniqueId(), "revolution") ? params.withDeeperSearch() : params);
        playerSession.setOpponent(cpuSession);
        cpuSession.setOpponent(playerSession);
        cpuSessions.add(cpuSession);
        // Story matches (index 0 or above) skip this banner; their intro was shown earlier.
        if (storyIndex < 0) player.sendMessage(Lang.t(isEnglish(player), "§a§lCPU対戦開始! 先読みAIに挑め。", "§a§lCPU battle start! Take on the look-ahead AI."));
    }

    // === TNTモード ===
    /** TNTモードのCPU対戦を開始する(双方TNTモード)。 */
    public void startVsTnt(Player player) {
        if (!isModeEnabled("tnt")) { sendModeDisabled(player); return; }
        GameSession p = startSession(player);
        p.setStoryIndex(-1);
        // The mode is set after startSession, which starts in NORMAL; the CPU gets TNT too so both
        // sides play the same rules.
        p.getGame().setMode(TetrisGame.Mode.TNT); // startSessionの既定NORMALを上書き
        GameSession c = new GameSession(this);
        c.startCpu();
        c.getGame().setMode(TetrisGame.Mode.TNT);
        // Always HIGH difficulty, deepened by the player's "revolution" option as in startVsCpu.
        c.setAiParams(gameOpt(player.getUniqueId(), "revolution") ? AiParams.HIGH.withDeeperSearch() : AiParams.HIGH);
        p.setOpponent(c);
        c.setOpponent(p);
        cpuSessions.add(c);
        player.sendMessage(Lang.t(isEnglish(player), "§c§lTNTモード開始! お邪魔は爆発的に増幅。撃ち合いで相手を吹き飛ばせ!", "§c§lTNT MODE start! Garbage is explosively amplified — blow your rival away!"));
    }

    // === 限界思考CPUバトル ===
    /** レボリューションのプレイ回数(永続)。5回でサーガ解禁。 */
    public int getRevolutionPlays(UUID id) { return data == null ? 0 : data.getInt("revplays." + id, 0); }
    public boolean isSagaUnlocked(UUID id) { return getRevolutionPlays(id) >= SAGA_UNLOCK_PLAYS; }
    /**
     * Adds one play and saves; with no data loaded it returns 1 each time and stores nothing.
     */
    private int addRevolutionPlay(UUID id) {
        int n = getRevolutionPlays(id) + 1;
        if (data != null) { data.set("revplays." + id, n); saveData(); }
        return n;
    }

    /** MASTERNYONSUのCPUに思考制限パラメータを渡して対戦を開始する。 */
    private void startLimitThinkingBattle(Player player, int budgetMs, int depthCap, int beamCap) {
        GameSession p = startSession(player);
        p.setStoryIndex(-1);
        GameSession c = new GameSession(this);
        c.startCpu();
        c.setAiParams(AiParams.MASTERNYONSU);
        c.setLimitThinking(budgetMs, depthCap, beamCap);
        p.setOpponent(c);
        c.setOpponent(p);
        cpuSessions.add(c);
    }

    public void startRevolution(Player player) {
        if (!isModeEnabled("revolution")) { sendModeDisabled(player); return; }
        // The play is counted after the battle starts; the second and third arguments are the same
        // for Revolution and the saga, and the first and fourth are larger for the saga.
        startLimitThinkingBattle(player, 12, 6, 16);
        int n = addRevolutionPlay(player.getUniqueId());
        player.sendMessage(Lang.t(isEnglish(player), "§4§l🧠 茶ニョンスレボリューションモード", "§4§l🧠 Chanyonsu Revolution mode"));
        player.sendMessage(Lang.t(isEnglish(player), "§7限界思考のCPUが立ちはだかる。読める限りを読み切る相手だ。", "§7A CPU thinking at its limit stands in your way — it reads everything it can."));
        // The unlock message appears only when the count reaches exactly 5; plays 1 to 4 show how
        // many remain, and later plays show neither.
        if (n == SAGA_UNLOCK_PLAYS) player.sendMessage(Lang.t(isEnglish(player), "§5§l🌌 「未知なるニョンスサーガ」が解禁された! §f/privatix saga", "§5§l🌌 The Unknown Nyonsu Saga is unlocked! §f/privatix saga"));
        else if (n < SAGA_UNLOCK_PLAYS) player.sendMessage(isEnglish(player) ? "§8(Revolution play " + n + " / " + (SAGA_UNLOCK_PLAYS - n) + " more to unlock the Saga)"
                : "§8(レボリューション " + n + " 回目 / サーガ解禁まであと " + (SAGA_UNLOCK_PLAYS - n) + " 回)");
    }

    /** サーガ(レボリューションを規定回数プレイ後のみ)。 */
    public void startSaga(Player player) {
        if (!isSagaUnlocked(player.getUniqueId())) {
            // need is the number of Revolution plays still missing, for example 5 minus 3 gives 2.
            int need = SAGA_UNLOCK_PLAYS - getRevolutionPlays(player.getUniqueId());
            player.sendMessage(Lang.t(isEnglish(player), "§c未知なるニョンスサーガは未解禁です。", "§cThe Unknown Nyonsu Saga is not unlocked yet."));
            player.sendMessage(isEnglish(player) ? "§7Sip Chanyonsu Revolution " + need + " more time(s). §f/privatix revolution" : "§7茶ニョンスレボリューションをあと " + need + " 回啜れ。 §f/privatix revolution");
            return;
        }
        startLimitThinkingBattle(player, 24, 6, 30);
        player.sendMessage(Lang.t(isEnglish(player), "§5§l🌌 未知なるニョンスサーガ", "§5§l🌌 The Unknown Nyonsu Saga"));
        player.sendMessage(Lang.t(isEnglish(player), "§7深淵より来たる最強の思考。汝の全てを以て挑め。", "§7The strongest mind from the abyss. Face it with all you have."));
    }

    // === ストーリーモード ===
    private final Map<UUID, Integer> storyProgress = new java.util.concurrent.ConcurrentHashMap<>();
    /** マスターニョンス戦の受諾待ち(プレイヤー → CPUセッション) */
    private final Map<UUID, GameSession> masterPending = new java.util.concurrent.ConcurrentHashMap<>();

    /** マスターニョンス戦を提示し、受諾を待つ。 */
    public void offerMasterNyonsuBattle(Player p, GameSession master) {
        // Only stores the offer; the battle starts in acceptMasterNyonsu.
        masterPending.put(p.getUniqueId(), master);
        p.sendMessage("");
        p.sendMessage("§5§l═══════════════════");
        p.sendMessage(Lang.t(isEnglish(p), "§4§l― マスターニョンス 顕現 ―", "§4§l― Master Nyonsu appears ―"));
        p.sendMessage(Lang.t(isEnglish(p), "§d茶神を超えし者が、汝に最後の一戦を望んでいる。", "§dThe one who surpassed the tea-god seeks one final match with you."));
        p.sendMessage(Lang.t(isEnglish(p), "§7挑むか、ここで退くか――", "§7Will you fight, or withdraw here――"));
        p.sendMessage(Lang.t(isEnglish(p), "§f挑む → §a/privatix accept    §f退く → §c/privatix decline", "§fFight → §a/privatix accept    §fWithdraw → §c/privatix decline"));
        p.sendMessage("§5§l═══════════════════");
        p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1f, 0.7f);
        p.playSound(p.getLocation(), Sound.ENTITY_WITHER_SPAWN, 0.5f, 1.2f);
    }
    public boolean hasMasterPending(UUID id) { return masterPending.containsKey(id); }
    public void clearMasterPending(UUID id) { if (id != null) masterPending.remove(id); }

    /** 挑戦受諾: 双方の状態をリセットし、マスターニョンス戦を開始する。 */
    public void acceptMasterNyonsu(Player p) {
        // The offer is consumed first, so a second accept finds nothing and returns.
        GameSession master = masterPending.remove(p.getUniqueId());
        if (master == null) return;
        GameSession mine = sessions.get(p.getUniqueId());
        // If the player's session is gone, a new one is started, and that start does not touch the
        // CPU, which was already taken from the map.
        if (mine == null) mine = startSession(p);
        // プレイヤー側をマスター戦用にリセット
        mine.getGame().resetForMaster();
        mine.resetResultFlag();                      // 終局処理済みフラグ解除
        mine.setMasterBattle(true);
        mine.setBgmMasterMode(true);
        mine.resetReplayState();                     // 旧セッションのリプレイ状態を破棄
        mine.getFx().clear();
        mine.setLastLevel(mine.getGame().getLevel());
        // CPU側もリセット
        master.getGame().resetForMaster();
        master.resetResultFlag();
        master.resetAiState();
        master.setAiParams(AiParams.MASTERNYONSU);
        master.setMasterBattle(true);
        mine.setOpponent(master);
        master.setOpponent(mine);
        // Removing before adding leaves the CPU in the list exactly once, whether or not it was
        // still there.
        cpuSessions.remove(master);
        cpuSessions.add(master);
        // Puts the player's session back in the map, which covers a session that was reused but no
        // longer registered.
        sessions.put(p.getUniqueId(), mine);
        p.sendMessage(Lang.t(isEnglish(p), "§5§l⊳ マスターニョンス戦 開始! ⊲", "§5§l⊳ Master Nyonsu battle — start! ⊲"));
        p.sendMessage(Lang.t(isEnglish(p), "§d茶神を超えし最強の杯。打ち砕け――!", "§dThe strongest cup beyond the tea-god. Shatter it――!"));
        p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1f, 1f);
    }
    public void declineMasterNyonsu(Player p) {
        // Each side that still exists is marked handled before it is stopped, so stopping produces
        // no win or loss.
        GameSession master = masterPending.remove(p.getUniqueId());
        p.sendMessage(Lang.t(isEnglish(p), "§7汝は茶ニョンスの海へ沈んだ…", "§7You sank into the sea of Chanyonsu…"));
        GameSession mine = sessions.get(p.getUniqueId());
        if (mine != null) { mine.markResultHandled(); mine.forceStop(); }
        if (master != null) { master.markResultHandled(); master.forceStop(); }
    }

    public void startStory(Player player) {
        if (!isModeEnabled("story")) { sendModeDisabled(player); return; }
        // Progress restarts at stage 0 each time, and the match itself starts after the intro's
        // 3-second delay.
        storyProgress.put(player.getUniqueId(), 0);
        showStoryIntro(player, 0);
    }

    public void startChanitas(Player player) {
        if (!isModeEnabled("chanitas")) { sendModeDisabled(player); return; }
        // Chanitas is a NORMAL session with the toggle forced on, whatever the player's own
        // "chanitas" option says.
        startSession(player).getGame().setChanitasToggle(true);
    }

    /** 地下モード開始(開始Lv1)。 */
    public void startBasement(Player player) {
        if (!isModeEnabled("basement")) { sendModeDisabled(player); return; }
        // Starts at level 1, and the mode's timer is reset after the session exists.
        GameSession s = startSession(player, TetrisGame.Mode.BASEMENT, 1);
        s.getGame().resetBasementTimer();
        player.sendMessage(Lang.t(isEnglish(player), "§2§l地下モード開始! 下から茶ニョンスがせり上がってくる…", "§2§lBasement mode start! Chanyonsu rises from below…"));
        player.sendMessage(Lang.t(isEnglish(player), "§7耐えて深く潜れ。深度が記録になる。", "§7Endure and dive deep. Your depth is your record."));
    }

    /** クリーパーモード開始(開始Lv1)。 */
    public void startCreeper(Player player) {
        if (!isModeEnabled("creeper")) { sendModeDisabled(player); return; }
        GameSession s = startSession(player, TetrisGame.Mode.CREEPER, 1);
        s.getGame().resetCreeperTimer();
        player.sendMessage(Lang.t(isEnglish(player), "§a§lクリーパーモード開始! 山の上にクリーパーが湧く…", "§a§lCreeper mode start! Creepers spawn on the hill…"));
        player.sendMessage(Lang.t(isEnglish(player), "§7導火線が尽きる前にラインを消して信管解除しろ。爆発は周囲を吹き飛ばす!", "§7Clear lines to defuse before the fuse runs out. The blast throws everything around!"));
    }

    /** エンダードラゴン戦開始 */
    public void startDragon(Player player) {
        if (!isModeEnabled("dragon")) { sendModeDisabled(player); return; }
        // The dragon fight is the only mode here that starts at level 3.
        GameSession s = startSession(player, TetrisGame.Mode.ENDER_DRAGON, 3); // 開始Lv3
        s.getGame().resetDragonTimer();
        player.sendMessage(Lang.t(isEnglish(player), "§5§l⊳ エンダードラゴン戦 ⊲", "§5§l⊳ Ender Dragon battle ⊲"));
        player.sendMessage(Lang.t(isEnglish(player), "§dライン消去の攻撃でドラゴンのHPを削れ! ドラゴンも反撃しておじゃまを送ってくる。", "§dClear lines to damage the dragon! It strikes back with garbage."));
        player.sendMessage(Lang.t(isEnglish(player), "§7HP100を削り切れば勝利だ。", "§7Deal 100 damage to win."));
        player.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1f, 1f);
    }

    /** ストーリー各段の導入を表示し、3秒後に対戦を開始する。 */
    public void showStoryIntro(Player player, int index) {
        // An index past the last stage shows nothing and starts nothing.
        if (index >= StoryMode.STAGES.length) return;
        StoryMode.Stage st = StoryMode.STAGES[index];
        player.sendMessage("");
        // Stage numbers are shown from 1, so index 0 reads as 1 of the total.
        player.sendMessage("§b§l" + st.chapter(isEnglish(player)) + "  §7[" + (index + 1) + "/" + StoryMode.STAGES.length + "]");
        player.sendMessage((st.boss ? "§c§lVS " : "§e§lVS ") + st.foe(isEnglish(player)) + " §7― " + st.foeTitle(isEnglish(player)) + " ―");
        player.sendMessage("§8─────────────");
        for (String line : st.intro(isEnglish(player))) player.sendMessage(line);
        player.sendMessage("§8─────────────");
        player.sendMessage(Lang.t(isEnglish(player), "§a3秒後に対戦開始…", "§aMatch starts in 3 seconds…"));
        // 60 ticks is 3 seconds. The player is looked up again by UUID, so a player who went
        // offline, or started a game in the meantime (another story intro included), starts nothing.
        Bukkit.getScheduler().runTaskLater(this, () -> {
            Player pl = Bukkit.getPlayer(player.getUniqueId());
            if (pl != null && !sessions.containsKey(pl.getUniqueId())) startVsCpu(pl, storyAiParams(index), index);
        }, 60L);
    }

    /** ストーリー各段のAI強度(4段目以降は STORY_NYONSU)。 */
    private AiParams storyAiParams(int index) {
        switch (index) {
            case 0: return AiParams.STORY_TANAKA;
            case 1: return AiParams.STORY_RISA;
            case 2: return AiParams.STORY_CLEANER;
            case 3: return AiParams.STORY_MASTER;
            default: return AiParams.STORY_NYONSU;
        }
    }

    /** 勝利セリフを表示し、次の段へ進むか全クリアを処理する。 */
    public void onStoryWin(Player player, int index) {
        // index must be a valid stage; it comes from the finished match's story index.
        StoryMode.Stage st = StoryMode.STAGES[index];
        player.sendMessage("");
        player.sendMessage(Lang.t(isEnglish(player), "§a§l━━━ 勝利! ━━━", "§a§l━━━ VICTORY! ━━━"));
        for (String line : st.win(isEnglish(player))) player.sendMessage(line);
        player.sendMessage("§8─────────────");
        int next = index + 1;
        // After the last stage the story clear is recorded before offerMasterNyonsu runs, so that
        // call can see it.
        if (next >= StoryMode.STAGES.length) {
            player.sendMessage(Lang.t(isEnglish(player), "§6§l★ ストーリー全クリア! おめでとう! ★", "§6§l★ Story complete! Congratulations! ★"));
            markModeClear(player.getUniqueId(), "story"); // 制覇実績
            offerMasterNyonsu(player); // 条件を満たしていればマスター達成
            storyProgress.remove(player.getUniqueId());
        } else {
            // Progress moves to the next stage at once; the intro follows after 100 ticks, 5
            // seconds, only if the player is still online.
            storyProgress.put(player.getUniqueId(), next);
            player.sendMessage(Lang.t(isEnglish(player), "§e5秒後、次の相手へ…", "§eNext opponent in 5 seconds…"));
            Bukkit.getScheduler().runTaskLater(this, () -> {
                Player pl = Bukkit.getPlayer(player.getUniqueId());
                if (pl != null) showStoryIntro(pl, next);
            }, 100L);
        }
    }

    public Map<UUID, Integer> getStoryProgress() { return storyProgress; }

    // === 対戦申し込み ===
    /** プレイヤー同士の対戦申し込み(30秒以内に /privatix accept で開始)。 */
    private final java.util.Map<UUID, UUID> pendingChallenges = new java.util.concurrent.ConcurrentHashMap<>(); // target→challenger
    private final java.util.Map<UUID, Long> challengeTime = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Checked only on accept; an expired challenge stays stored until the target accepts, declines
     * or is challenged again.
     */
    private static final long CHALLENGE_TIMEOUT_MS = 30000; // 30秒

    public void sendChallenge(Player challenger, Player target) {
        // Refuses when either side is playing, so beginVersus is not reached from here with
        // someone mid-game.
        if (sessions.containsKey(challenger.getUniqueId()) || sessions.containsKey(target.getUniqueId())) {
            challenger.sendMessage(Lang.t(isEnglish(challenger), "§cどちらかがすでにプレイ中です。", "§cOne of you is already in a game.")); return; }
        pendingChallenges.put(target.getUniqueId(), challenger.getUniqueId());
        challengeTime.put(target.getUniqueId(), System.currentTimeMillis());
        challenger.sendMessage(isEnglish(challenger) ? "§eChallenge sent to " + target.getName() + ". Waiting for a reply… (30s)" : "§e" + target.getName() + " に対戦を申し込みました。返事を待っています…(30秒)");
        // 誘われた側を目立たせる
        target.sendMessage("");
        target.sendMessage(isEnglish(target) ? "§a§lChallenge from " + challenger.getName() + "!" : "§a§l" + challenger.getName() + " から対戦の申し込み!");
        target.sendMessage(Lang.t(isEnglish(target), "§f受ける → §a/privatix accept   §f断る → §c/privatix decline", "§fAccept → §a/privatix accept   §fDecline → §c/privatix decline"));
        target.playSound(target.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1.5f);
    }

    public void acceptChallenge(Player target) {
        // Both entries are removed before any check, so an expired or offline challenge is used up
        // after one try.
        UUID cid = pendingChallenges.remove(target.getUniqueId());
        Long ts = challengeTime.remove(target.getUniqueId());
        if (cid == null || ts == null) { target.sendMessage(Lang.t(isEnglish(target), "§7対戦の申し込みはありません。", "§7You have no pending challenge.")); return; }
        // 30 seconds exactly is still valid; 30.001 seconds is expired.
        if (System.currentTimeMillis() - ts > CHALLENGE_TIMEOUT_MS) {
            target.sendMessage(Lang.t(isEnglish(target), "§7申し込みは期限切れです。", "§7The challenge has expired.")); return; }
        Player challenger = Bukkit.getPlayer(cid);
        if (challenger == null) { target.sendMessage(Lang.t(isEnglish(target), "§c相手がオフラインです。", "§cThat player is offline.")); return; }
        // beginVersus checks again whether either player is in a game, since either could have
        // started one after the challenge.
        beginVersus(challenger, target);
    }

    public void declineChallenge(Player target) {
        UUID cid = pendingChallenges.remove(target.getUniqueId());
        challengeTime.remove(target.getUniqueId());
        if (cid == null) { target.sendMessage(Lang.t(isEnglish(target), "§7対戦の申し込みはありません。", "§7You have no pending challenge.")); return; }
        target.sendMessage(Lang.t(isEnglish(target), "§7対戦を断りました。", "§7You declined the challenge."));
        Player challenger = Bukkit.getPlayer(cid);
        if (challenger != null) challenger.sendMessage(isEnglish(challenger) ? "§c" + target.getName() + " declined the challenge." : "§c" + target.getName() + " は対戦を断りました。");
    }

    /**
     * 対人戦では重力・速度の設定を標準(レベル加速ON・時間加速OFF・CHANITAS OFF)に揃える。
     * 標準外の設定をしていたプレイヤーにはその旨を案内する。
     */
    private void forceFairGravity(GameSession s) {
        UUID id = s.getPlayerId();
        // The notice goes only to players whose settings differ from the standard: speedup on,
        // accel99 off, chanitas off.
        if (id != null && (!gameOpt(id, "speedup") || gameOpt(id, "accel99") || gameOpt(id, "chanitas"))) {
            Player pl = Bukkit.getPlayer(id);
            if (pl != null) pl.sendMessage(Lang.t(isEnglish(pl), "§8(マルチプレイのため重力・速度の設定は標準に統一されます。予告線・BGMは有効)", "§8(For multiplayer, gravity/speed are standardized. Target line & BGM still apply)"));
        }
        // The settings are forced directly on the game, while the player's saved options stay as
        // they were.
        s.getGame().setLineSpeedup(true);
        s.getGame().setGravityAccel99(false);
        s.getGame().setChanitasToggle(false);
    }

    /** 1対1の対局を開始する。 */
    public void beginVersus(Player a, Player b) {
        // Both players are checked before either session is created, so a refusal never leaves one
        // player in a game alone.
        if (sessions.containsKey(a.getUniqueId()) || sessions.containsKey(b.getUniqueId())) {
            a.sendMessage(Lang.t(isEnglish(a), "§cどちらかがすでにプレイ中です。", "§cOne of you is already in a game.")); return; }
        GameSession sa = startSession(a);
        GameSession sb = startSession(b);
        forceFairGravity(sa);
        forceFairGravity(sb);
        // The link goes both ways, so garbage and results flow in both directions.
        sa.setOpponent(sb);
        sb.setOpponent(sa);
        // Each side sees the opponent's title in the viewer's own language.
        a.sendMessage((isEnglish(a) ? "§a§lMatch start! Opponent: " : "§a§l対戦開始! 相手: ") + b.getName() + " §r§7[" + computeTitle(b.getUniqueId(), isEnglish(a)) + "§7]");
        b.sendMessage((isEnglish(b) ? "§a§lMatch start! Opponent: " : "§a§l対戦開始! 相手: ") + a.getName() + " §r§7[" + computeTitle(a.getUniqueId(), isEnglish(b)) + "§7]");
        a.sendMessage(Lang.t(isEnglish(a), "§7ライン消去で相手におじゃまを送れます!", "§7Clear lines to send garbage to your opponent!"));
        b.sendMessage(Lang.t(isEnglish(b), "§7ライン消去で相手におじゃまを送れます!", "§7Clear lines to send garbage to your opponent!"));
    }

    // === Battle Royale — 最後の一人まで ===
    private final java.util.Set<UUID> brLobby = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** 実プレイ中のセッション群 */
    private final java.util.List<GameSession> brSessions = new java.util.concurrent.CopyOnWriteArrayList<>();
    /**
     * Set once per round and used by brStageMs for the half-field threshold.
     */
    private int brTotal = 0; // 開始時の人数(段階の基準)
    private boolean brRunning = false;
    public boolean isBrRunning() { return brRunning; }

    public void joinBattleRoyale(Player p) {
        if (!isModeEnabled("battle")) { sendModeDisabled(p); return; }
        // Joining during a round is refused rather than queued for the next one.
        if (brRunning) { p.sendMessage(Lang.t(isEnglish(p), "§cバトロワは進行中です。次の回をお待ちください。", "§cBattle Royale is in progress. Please wait for the next round.")); return; }
        if (sessions.containsKey(p.getUniqueId())) { p.sendMessage(Lang.t(isEnglish(p), "§7プレイ中は参加できません。", "§7You cannot join while in a game.")); return; }
        brLobby.add(p.getUniqueId());
        broadcastLobby(p.getName() + " が参加! 現在 " + brLobby.size() + " 人", p.getName() + " joined! Now " + brLobby.size());
        p.sendMessage(Lang.t(isEnglish(p), "§aバトロワのロビーに参加しました。開始は §e/privatix br start §a(2人以上で可能)", "§aJoined the Battle Royale lobby. Start with §e/privatix br start §a(2+ players)"));
    }

    public void leaveBattleRoyale(Player p) {
        // Announces only when the player was actually in the lobby.
        if (brLobby.remove(p.getUniqueId())) broadcastLobby(p.getName() + " が退出. 現在 " + brLobby.size() + " 人", p.getName() + " left. Now " + brLobby.size());
    }

    private void broadcastLobby(String ja, String en) {
        for (UUID id : brLobby) {
            Player lp = Bukkit.getPlayer(id);
            if (lp != null) lp.sendMessage((isEnglish(lp) ? "§6[BR] §f" : "§6[バトロワ] §f") + (isEnglish(lp) ? en : ja));
        }
    }

    public void startBattleRoyale(Player p) {
        if (!isModeEnabled("battle")) { sendModeDisabled(p); return; }
        if (brRunning) { p.sendMessage(Lang.t(isEnglish(p), "§c既に進行中です。", "§cAlready in progress.")); return; }
        // The count is of lobby entries, even offline ones; players skipped below can leave fewer
        // actually playing.
        if (brLobby.size() < 2) { p.sendMessage(isEnglish(p) ? "§cNeed 2+ players (currently " + brLobby.size() + ")." : "§c2人以上必要です(現在 " + brLobby.size() + " 人)。"); return; }
        // The round is marked running before the sessions are created.
        brRunning = true; brSessions.clear();
        for (UUID id : brLobby) {
            Player lp = Bukkit.getPlayer(id);
            // Offline players, and players who started another game after joining, are skipped.
            if (lp == null || sessions.containsKey(id)) continue; // 開始時にプレイ中へ入った人はスキップ
            GameSession s = startSession(lp, TetrisGame.Mode.NORMAL, 1);
            s.setBattleRoyale(true);
            s.resetBrState();
            // Battle royale always uses standard gravity, like 1v1.
            forceFairGravity(s);
            brSessions.add(s);
            lp.sendMessage(Lang.t(isEnglish(lp), "§c§l★ バトルロイヤル開始! 最後まで生き残れ! ★", "§c§l★ Battle Royale start! Survive to the end! ★"));
            lp.sendMessage(Lang.t(isEnglish(lp), "§7ライン消去で誰かにおじゃまが飛ぶ。KOでバッジが上がり攻撃倍率UP。狙いは §e/privatix target §7で変更(ランダム/反撃/バッジ/とどめ)。", "§7Clearing lines sends garbage. KOs raise badges (higher attack multiplier). Change your lock-on with §e/privatix target §7(random/counter/badge/finish)."));
        }
        brLobby.clear();
        // Counts only the sessions actually started, not the lobby size.
        brTotal = brSessions.size();
    }

    // === おじゃまのステージ時間 ===
    /** 生存数に応じたステージms: 生存10人以下=500 / 開始人数の半数以下=1500 / それ以外=2500。 */
    private long brStageMs() {
        int alive = brAliveCount();
        // Ten or fewer survivors always get the shortest stage.
        if (alive <= 10) return 500;
        // Stage time follows the alive count. With 30 starters, 25 alive gives 2500 ms, 15 alive
        // is at most ceil(30 / 2.0) = 15 and gives 1500 ms, and 10 alive gives 500 ms. With ten or fewer
        // starters the first test always holds, so the result is always 500 ms.
        if (alive <= (int) Math.ceil(brTotal / 2.0)) return 1500;
        return 2500;
    }

    // === 攻撃ターゲット ===
    /** おじゃま送信: (ライン数+自分を狙う人数)×バッジ倍率(最大20)を、攻撃者のターゲットへ送る。 */
    public void brSendGarbage(GameSession from, int lines) {
        // No round running, or nothing cleared, sends nothing.
        if (!brRunning || lines <= 0) return;
        java.util.List<GameSession> cand = new java.util.ArrayList<>();
        // Candidates are the other survivors; with none left, nothing is sent.
        for (GameSession g : brSessions) if (g != from && !g.getGame().isGameOver()) cand.add(g);
        if (cand.isEmpty()) return;
        // Lines plus the number of players targeting the sender, times the badge multiplier,
        // rounded down and capped at 20: 4 lines, 2 targeters and 2 badges give floor(6 × 1.5) =
        // 9.
        int amount = Math.min(20, (int) Math.floor((lines + brCountTargeters(from)) * brBadgeMultiplier(from.getBrBadges())));
        if (amount <= 0) return;
        GameSession target = brResolveTarget(from, cand);
        if (target == null) return;
        // Records the last attacker so the KO is credited if this target is eliminated.
        target.setBrLastAttacker(from);
        target.getGame().receiveGarbage(amount);
        // The shake grows with the amount but stops at 5.0: 9 garbage gives 2.0 + 5.4 = 7.4, so
        // 5.0.
        target.getFx().shake(Math.min(5.0, 2.0 + amount * 0.6));
        target.render();
    }

    /** ターゲット決定: 現ターゲットが健在ならそのまま、脱落/未設定なら戦略で選び直す。 */
    private GameSession brResolveTarget(GameSession from, java.util.List<GameSession> cand) {
        GameSession t = from.getBrTarget();
        // A surviving current target is kept; only a missing or eliminated one is picked again.
        if (t != null && t != from && !t.getGame().isGameOver()) return t;
        // 再抽選
        GameSession pick = brPickTargetByStrategy(from, getBrStrategy(from.getPlayerId()), cand);
        // The pick is stored, so later sends reuse it until it is eliminated or brRetarget changes
        // it.
        from.setBrTarget(pick);
        return pick;
    }

    /**
     * ターゲットの選択戦略:
     *  "attackers" — 自分を狙う者が居ればその中からランダム / 無ければランダム
     *  "badges"   — バッジ(KOも加味)が最大の相手 / 誰も持っていなければスタックの高さで重み付け
     *  "kos"      — スタックが最も高い相手(とどめ狙い)
     *  それ以外  — ランダム
     */
    private GameSession brPickTargetByStrategy(GameSession from, String strategy, java.util.List<GameSession> cand) {
        if (cand.isEmpty()) return null;
        // "attackers" counts only candidates whose current target is from.
        if ("attackers".equals(strategy)) {
            java.util.List<GameSession> threat = new java.util.ArrayList<>();
            for (GameSession g : cand) if (g.getBrTarget() == from) threat.add(g);
            if (!threat.isEmpty()) return threat.get((int) (Math.random() * threat.size()));
            return cand.get((int) (Math.random() * cand.size()));
        }
        if ("badges".equals(strategy)) { // 最大バッジ(KOも加味)へ集中
            GameSession best = null; int bestScore = -1;
            // Badges outweigh KOs through the ×100 weighting: 1 badge and 3 KOs (103) beats 0
            // badges and 5 KOs (5); on equal scores the earlier candidate wins.
            for (GameSession g : cand) { int sc = g.getBrBadges() * 100 + g.getBrKos(); if (sc > bestScore) { bestScore = sc; best = g; } }
            // A best score of 0 means no candidate has a badge or KO, so the pick falls back to
            // height-weighted random.
            if (bestScore <= 0) return brWeightedByHeight(cand); // 誰もバッジ・KO無し→スタックの高い相手を優先
            return best;
        }
        if ("kos".equals(strategy)) { // とどめ: スタックが最も高い相手へ
            GameSession best = cand.get(0); int bestHeight = -1;
            // The tallest stack wins, and the first candidate wins ties.
            for (GameSession g : cand) { int h = brStackHeight(g); if (h > bestHeight) { bestHeight = h; best = g; } }
            return best;
        }
        return cand.get((int) (Math.random() * cand.size()));
    }

    /** スタックの高さで重み付けしたランダム選択(高いほど選ばれやすい)。 */
    private GameSession brWeightedByHeight(java.util.List<GameSession> cand) {
        int[] h = new int[cand.size()];
        int total = 0;
        // Each weight is 1 plus the stack height, so an empty board can still be picked: heights 0
        // and 4 give weights 1 and 5, and the second is picked 5 out of 6 times.
        for (int i = 0; i < cand.size(); i++) { h[i] = 1 + brStackHeight(cand.get(i)); total += h[i]; }
        double r = Math.random() * total;
        // Walks the weights, subtracting until r reaches zero or below; the final return only
        // covers floating-point leftovers.
        for (int i = 0; i < cand.size(); i++) { r -= h[i]; if (r <= 0) return cand.get(i); }
        return cand.get(cand.size() - 1);
    }

    /** 盤面のスタックの高さ(最上段のブロックから数える)。 */
    private int brStackHeight(GameSession g) {
        int[][] board = g.getGame().renderBoard();
        // Row 0 is the top; the first row with a filled cell gives the height, so 20 rows with the
        // first block in row 15 gives 5.
        for (int r = 0; r < board.length; r++) for (int c = 0; c < board[r].length; c++) { if (board[r][c] != 0) return board.length - r; }
        return 0;
    }

    /** 自分をターゲットにしている生存者の数。 */
    private int brCountTargeters(GameSession from) {
        int n = 0;
        // Only survivors count, so an eliminated player's old target choice does not raise
        // anyone's garbage.
        for (GameSession g : brSessions) if (g != from && !g.getGame().isGameOver() && g.getBrTarget() == from) n++;
        return n;
    }

    /** ターゲット見直し: 現ターゲットが健在なら30%の確率で維持し、それ以外は戦略で選び直す。 */
    public void brRetarget() {
        // Retargeting is skipped during a vote and when no round is running.
        if (!brRunning || brStandoff) return;
        java.util.List<GameSession> alive = new java.util.ArrayList<>();
        for (GameSession g : brSessions) if (!g.getGame().isGameOver()) alive.add(g);
        // With one or no survivor there is no one to target.
        if (alive.size() <= 1) return;
        for (GameSession g : alive) {
            GameSession cur = g.getBrTarget();
            // A surviving target is kept 30% of the time; otherwise the player's strategy picks
            // again, and it may pick the same target.
            if (cur != null && !cur.getGame().isGameOver() && Math.random() < 0.3) continue; // 30%は現ターゲットを維持
            java.util.List<GameSession> cand = new java.util.ArrayList<>();
            for (GameSession o : alive) if (o != g) cand.add(o);
            // Candidates are all other survivors, and the pick uses each player's own saved
            // strategy.
            g.setBrTarget(brPickTargetByStrategy(g, getBrStrategy(g.getPlayerId()), cand));
        }
    }

    /** BR生存数 */
    public int brAliveCount() {
        // Counts sessions in the round whose game has not ended.
        int n = 0; for (GameSession g : brSessions) if (!g.getGame().isGameOver()) n++; return n;
    }

    /** BR判定: 脱落者の処理(KO・順位表示) + 残り一人なら優勝。 */
    public void tickBattleRoyale() {
        if (!brRunning) return;
        // During a vote no eliminations or wins are processed, so nothing changes until the vote
        // ends.
        if (brStandoff) return; // 全体中断中はKO/勝敗判定を止める
        // 脱落した人の処理
        for (GameSession g : brSessions) {
            if (g.getGame().isGameOver() && !g.isBrFinished()) {
                // Marking finished first makes each elimination handled once, on the first run
                // that sees the game over.
                g.setBrFinished(true);
                g.markLose();
                GameSession killer = g.getBrLastAttacker();
                // 最後に攻撃した生存者にKOとバッジビット(1+脱落者のビット)を加算
                if (killer != null && killer != g && !killer.getGame().isGameOver()) {
                    killer.addBrKo();
                    int prev = killer.getBrBadges();
                    // The killer gains 1 bit plus all the victim's bits: killing a player with 5
                    // bits adds 6, and a killer going from 0 to 6 bits rises from stage 0 to stage
                    // 2.
                    killer.addBrBadgeBits(1 + g.getBrBadgeBits());
                    killer.setBrBadges(brBadgeCount(killer.getBrBadgeBits()));
                    Player kp = killer.getPlayerId() != null ? Bukkit.getPlayer(killer.getPlayerId()) : null;
                    if (kp != null) {
                        boolean up = killer.getBrBadges() > prev;
                        String bonus = up ? " §e(バッジUP!)" : "";
                        kp.sendMessage(isEnglish(kp) ? "§a§lK.O.! §r§f" + playerName(g.getPlayerId()) + " §7→ KO " + killer.getBrKos() + " / badge " + killer.getBrBadges() + " §6(×" + brBadgeMultiplier(killer.getBrBadges()) + ")" +(up ? " §e(badge up!)":"")
                        : "§a§lK.O.! §r§f" + playerName(g.getPlayerId()) + " §7を撃墜 → KO " + killer.getBrKos() + " / バッジ " + killer.getBrBadges() + " §6(攻撃×" + brBadgeMultiplier(killer.getBrBadges()) + ")"+ bonus);
                        kp.playSound(kp.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.7f, up ? 1.6f : 1.2f);
                    }
                }
                Player pl = g.getPlayerId() != null ? Bukkit.getPlayer(g.getPlayerId()) : null;
                // The player ranks one below the survivors: with 5 still alive, this player is
                // 6th.
                int place = brAliveCount() + 1; // g除く生存=n → g はn+1位
                if (pl != null) pl.sendMessage(isEnglish(pl) ? "§7You were eliminated in §e" + place + (place==1?"st":place==2?"nd":place==3?"rd":"th") + " §7place…"
                    : "§7あなたは §e" + place + "位 §7で脱落…");
                Spectacle.brEliminated(this, playerName(g.getPlayerId()), brAliveCount());
            }
        }
        // 勝利判定
        if (brAliveCount() <= 1) {
            for (GameSession g : brSessions) {
                Player pl = g.getPlayerId() != null ? Bukkit.getPlayer(g.getPlayerId()) : null;
                if (pl == null || g.getGame().isGameOver()) continue;
                g.markWin();
                pl.sendMessage(Lang.t(isEnglish(pl), "§6§l★ バトルロイヤル優勝! ★", "§6§l★ Battle Royale winner! ★"));
                pl.playSound(pl.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
                Spectacle.victory(pl);
                broadcast("§6§l[バトロワ] §r§e" + pl.getName() + " §6が優勝しました!", "§6§l[BR] §r§e" + pl.getName() + " §6is the winner!");
                markModeClear(g.getPlayerId(), "br"); // バトロワ制覇実績
                // 終了処理へ流す
                g.getGame().forceEnd(); g.checkGameOver();
            }
            // The round ends and its sessions are dropped, so a new lobby can start the next
            // round.
            brRunning = false; brSessions.clear();
        }
    }

    /** NORMALモード・開始Lv1でセッションを開始する。 */
    public GameSession startSession(Player player) {
        // The plain entry point used by 1v1, CPU, story, spectating and cross-server starts.
        return startSession(player, TetrisGame.Mode.NORMAL, 1);
    }

    /** モードと開始レベルを指定してセッションを開始する。 */
    public GameSession startSession(Player player, TetrisGame.Mode mode, int startLevel) {
        // 既に対戦相手CPUがいれば削除(重複防止)
        GameSession existing = sessions.get(player.getUniqueId());
        if (existing != null) {
            GameSession old = existing.getOpponent();
            // The old CPU opponent is removed from the list so the logic task stops driving it.
            if (old != null && old.isCpu()) cpuSessions.remove(old);
            existing.stopAndRestore(); // the replaced game gives the hotbar back before the new one saves it
        }
        // An open menu or tutorial closes first and gives the hotbar back, as the menu's own start does.
        MenuSession menu = menus.get(player.getUniqueId());
        if (menu != null) menu.close();
        TutorialSession tut = tutorials.get(player.getUniqueId());
        if (tut != null) tut.close(player);
        // このプレイヤーを相手にしていたCPUを破棄(古いCPUが残り続けるのを防ぐ)
        cpuSessions.removeIf(c -> c.getOpponent() != null && player.getUniqueId().equals(c.getOpponent().getPlayerId()));
        // Starting any game cancels a pending master battle offer.
        masterPending.remove(player.getUniqueId()); // マスター戦の受諾待ちを破棄
        GameSession gs = new GameSession(this, player);
        gs.getGame().setMode(mode);
        gs.getGame().setStartLevel(startLevel);
        // Mode and start level are set before the timer is reset, and both before the session
        // starts.
        gs.getGame().resetTimer();
        // プレイヤーのオプション設定を反映
        UUID id = player.getUniqueId();
        // The player's saved options are copied into the new game; callers such as
        // forceFairGravity or startChanitas override them afterwards.
        gs.getGame().setLineSpeedup(gameOpt(id, "speedup"));
        gs.getGame().setGravityAccel99(gameOpt(id, "accel99"));
        gs.getGame().setChanitasToggle(gameOpt(id, "chanitas"));
        // Registered before start, so anything start triggers can already find this session by
        // UUID.
        sessions.put(player.getUniqueId(), gs);
        gs.start(player);
        return gs;
    }
}
