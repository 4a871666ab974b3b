/*
 * Runs an asymmetric match between players on the falling-block puzzle side (bosses) and players
 * in the normal world (survivors). The match moves from IDLE to RECRUITING to ACTIVE, and reset
 * returns it to IDLE. Commands call openRecruit, join, joinBoss, start and stop, and Bukkit events
 * drive the match itself. Monster kills and clean rows built by survivors push garbage and a
 * shared nova gauge into the boss sessions, and boss line clears reported through onBossClear
 * strike survivors with effects, mobs and lightning. The match ends when every boss is defeated by
 * top-out, death or leaving, when every survivor leaves, or when the once-a-second HUD task sees
 * the time limit pass; all state sits in this instance's fields.
 */
package com.privatix.tetris;

import com.privatix.tetris.api.PrivatixGameEndEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

/**
 * チャニョリス次元非対称対戦 (Dimension Battle)
 *
 *  - /privatix dim で募集を開き、開始者が最初のボスになる。
 *  - /privatix dim join でサバイバル陣営、/privatix dim boss でボス陣営(複数人OK)に参加。
 *  - サバイバル陣営が敵Mobを倒すとボスの盤面におじゃま。討伐と横一列建築でノヴァを溜め、満タンで全ボスへ大量おじゃま。
 *  - ボスのライン消し(大技)でサバイバル陣営に神罰。
 *  - 全ボスのトップアウト/離脱でサバイバル陣営、生存者全員の離脱か制限時間切れでボス陣営の勝利。
 */
public class DimensionBattle implements Listener {

    /**
     * IDLE means nothing is running, RECRUITING accepts join and joinBoss, and ACTIVE makes the
     * event handlers act; every ending path goes through reset back to IDLE.
     */
    private enum State { IDLE, RECRUITING, ACTIVE }

    private final TetrisPlugin plugin;
    /**
     * Picks which alive boss receives each per-kill garbage line.
     */
    private final Random rng = new Random();

    // 募集セットアップ (/privatix dim → join → join boss / /privatix dim start)
    private State state = State.IDLE;
    /**
     * Only this player may start or stop; it is null while IDLE and is handed on when the host
     * changes side or leaves.
     */
    private UUID hostId = null;
    /**
     * Join order matters because reassignHost takes the first eligible boss; during a match,
     * defeated bosses stay in this set, so the HUD total keeps counting them.
     */
    private final Set<UUID> bosses = new LinkedHashSet<>();        // ボス陣営
    /**
     * Holds membership only, whether or not the player is online; onlineSurvivors does that
     * filtering.
     */
    private final Set<UUID> survivors = new LinkedHashSet<>();     // 生存者陣営 (-dim join)
    /**
     * Always a subset of bosses; a boss is added at most once, so bossDefeated and onLeave never
     * announce the same defeat twice.
     */
    private final Set<UUID> defeated = new HashSet<>();
    /**
     * One streak is shared by all survivors: any survivor's kill within the window of the previous
     * kill extends it.
     */
    private long lastKillMs = 0L;
    private int streak = 0;
    /**
     * Stays below NOVA_MAX between calls, because reaching the maximum fires the nova and resets
     * this to 0.
     */
    private int nova = 0;
    // 開戦時刻(ms)
    private long startMs = 0L;
    /**
     * This repeating task is also the only place the time limit is checked.
     */
    private BukkitTask hudTask = null;
    /**
     * Bosses whose board is paused right now; stops a second pause from stacking while the first
     * is pending.
     */
    private final Set<UUID> protecting = new HashSet<>();

    // ---- チューナブル ----
    private static final int GARBAGE_PER_KILL = 1;             // Mob1体 = おじゃま 1段 (弱め)
    private static final boolean LIGHTNING_REAL = true;
    /**
     * Milliseconds allowed between two kills for the streak to continue.
     */
    private static final int STREAK_WINDOW_MS = 5000;
    /**
     * Every 5th consecutive kill adds a bonus wave of garbage to all bosses.
     */
    private static final int STREAK_BONUS_EVERY = 5;
    private final int NOVA_MAX;                                 // サバイバルノヴァゲージ上限 (最小1, 既定100)
    private static final int NOVA_PER_KILL = 6;                // 討伐1体ごとのノヴァ増加
    private static final int NOVA_PER_ROW = 12;                // 横一列達成で一気にゲージ
    private static final int NOVA_GARBAGE = 4;                 // ノヴァ発動でボスへ大量おじゃま
    private static final int PROTECT_SECONDS = 8;              // 危機時の保護(盤面停止)時間
    /**
     * Run length, along x or z, that completesLine requires.
     */
    private static final int CLEAN_ROW_LEN = 10;
    // 自動決着。プレイヤーが全滅しなくてもこの秒数経ったら決着(0=無制限)
    private final int MATCH_SECONDS;
    /**
     * When false no HUD task is scheduled, and since hudTick is where the time limit is checked,
     * MATCH_SECONDS would then never end a match.
     */
    private static final boolean HUD_ENABLED = true;           // 対戦中ActionBarでゲージ/残りボス表示

    public DimensionBattle(TetrisPlugin plugin) {
        this.plugin = plugin;
        // The floor of 1 keeps the nova percentage division in hudTick from dividing by zero; a
        // configured 0 becomes 1.
        this.NOVA_MAX = Math.max(1, plugin.getConfig().getInt("dimension-tuning.nova-max", 100));
        // Negative values become 0, which disables the time limit.
        this.MATCH_SECONDS = Math.max(0, plugin.getConfig().getInt("dimension-tuning.match-seconds", 0));
    }

    // ---- 外部問い合わせ ----
    public boolean isActive() { return state == State.ACTIVE; }
    /**
     * False outside a match and for bosses already defeated, so startStandoff ignores them.
     */
    public boolean isBoss(UUID u) { return state == State.ACTIVE && u != null && bosses.contains(u) && !defeated.contains(u); }
    /**
     * True for any rostered survivor, during recruiting too, and regardless of online status.
     */
    public boolean isParticipant(UUID u) { return u != null && survivors.contains(u); }
    public boolean isStandoffMember(UUID u) { return false; }

    public void vote(Player p, boolean v) { /* 次元対戦では何もしない */ }

    /** 死亡(毎回呼ばれる): 生存者は離脱扱い、ボスはそのボスの撃破扱い */
    public void onSurvivorDeath(Player p) {
        // Deaths outside a match are ignored, so dying while recruiting does not change the
        // roster.
        if (state != State.ACTIVE || p == null) return;
        // A boss goes through bossDefeated, which unlike onLeave does not force-stop that boss's
        // session.
        if (bosses.contains(p.getUniqueId())) bossDefeated(p, "倒れた", "fell");
        else onLeave(p, "倒れた", "died");
    }

    /**
     * Undefeated and online; an offline boss is left out of garbage and HUD but is not marked
     * defeated here.
     */
    private List<Player> aliveBosses() {
        List<Player> out = new ArrayList<>();
        for (UUID u : bosses) {
            if (defeated.contains(u)) continue;
            Player pl = Bukkit.getPlayer(u);
            if (pl != null) out.add(pl);
        }
        return out;
    }
    /**
     * Same filter as aliveBosses without building a list; its reaching zero is what ends the match
     * for the survivors.
     */
    private int aliveBossCount() {
        int n = 0;
        for (UUID u : bosses) if (!defeated.contains(u) && Bukkit.getPlayer(u) != null) n++;
        return n;
    }
    private List<Player> onlineSurvivors() {
        List<Player> out = new ArrayList<>();
        for (UUID u : survivors) {
            Player pl = Bukkit.getPlayer(u);
            if (pl != null) out.add(pl);
        }
        return out;
    }
    /**
     * Looks the player up in the plugin's session map, which is keyed by UUID.
     */
    private GameSession sessionOf(UUID uuid) { return uuid == null ? null : plugin.getSessions().get(uuid); }

    // =======================================================================
    // 募集 (/privatix dim → /privatix dim join → /privatix dim start)
    // =======================================================================

    public void openRecruit(Player host) {
        // The administrator toggle is checked here, when recruiting opens.
        if (!plugin.isDimensionEnabled()) {
            host.sendMessage(Lang.t(plugin.isEnglish(host),
                "§c次元対戦は管理者により無効化されています。",
                "§cDimension Battle has been disabled by the administrator."));
            return;
        }
        // Only one battle can exist at a time, whether recruiting or running.
        if (state != State.IDLE) {
            host.sendMessage(Lang.t(plugin.isEnglish(host),
                "§c既に次元対戦が進行中です(中止は /privatix dim stop)。",
                "§cA Dimension Battle is already in progress (stop with /privatix dim stop)."));
            return;
        }
        state = State.RECRUITING;
        hostId = host.getUniqueId();
        // Clears any roster left from a previous round before seeding the host as the first boss,
        // so start's boss-side check already passes.
        bosses.clear(); survivors.clear(); defeated.clear();
        bosses.add(host.getUniqueId()); // 開始者=初期ボス
        plugin.broadcast(
            "§d§l[次元非対称対戦] §r§f" + host.getName() + " が異次元から果たし状を叩きつけた!",
            "§d§l[Dimension Battle] §r§f" + host.getName() + " hurls a challenge from another dimension!");
        plugin.broadcast(
            "§7サバイバル側で挑む人は §e/privatix dim join §7で参加(敵Mob討伐でボスを妨害)",
            "§7Join the survival side with §e/privatix dim join §7(kill mobs to disrupt the bosses)");
        plugin.broadcast(
            "§7ブロックパズル側(ボス陣営)で戦う人は §e/privatix dim boss §7で参加(複数人OK)",
            "§7Fight on the Privatix side with §e/privatix dim boss §7(multiple players OK)");
        plugin.broadcast(
            "§7開始者は、人数が集まったら §e/privatix dim start §7で開戦",
            "§7Host: once players gather, begin with §e/privatix dim start");
    }

    /** プレイヤー勢(サバイバル側)に参加 (= 敵Mob討伐でボスを妨害) */
    public void join(Player p) {
        if (state != State.RECRUITING) {
            p.sendMessage(Lang.t(plugin.isEnglish(p), "§7今は募集していません。", "§7Not recruiting right now.")); return;
        }
        // A player already in a puzzle session cannot join either side, because start creates
        // sessions for the bosses.
        if (plugin.getSessions().containsKey(p.getUniqueId())) {
            p.sendMessage(Lang.t(plugin.isEnglish(p), "§7ブロックパズルをプレイ中は参加できません。", "§7You cannot join while playing Privatix.")); return;
        }
        // Switching side removes the player from the other set first, so nobody is ever in both.
        bosses.remove(p.getUniqueId());
        if (!survivors.add(p.getUniqueId())) {
            p.sendMessage(Lang.t(plugin.isEnglish(p), "§7すでにサバイバル側で参加しています。", "§7You have already joined the survival side.")); return;
        }
        // If the host moves to survival, hosting passes to the first online, undefeated boss in
        // join order; with no boss left the host keeps it.
        if (hostId != null && hostId.equals(p.getUniqueId()) && !bosses.isEmpty()) reassignHost();
        p.sendMessage(Lang.t(plugin.isEnglish(p),
            "§a次元対戦にサバイバル陣営で参戦! 敵Mobを倒し、横一列建築でノヴァを溜めてボスを潰せ。",
            "§aJoined the survival side! Kill mobs and build clean rows to charge the Nova and crush the bosses."));
        // Broadcasts the new head counts to everyone.
        announceRoster();
    }

    /** ブロックパズル側(ボス陣営)に参加 (= 複数人でもOK) */
    public void joinBoss(Player p) {
        if (state != State.RECRUITING) {
            p.sendMessage(Lang.t(plugin.isEnglish(p), "§7今は募集していません。", "§7Not recruiting right now.")); return;
        }
        if (plugin.getSessions().containsKey(p.getUniqueId())) {
            p.sendMessage(Lang.t(plugin.isEnglish(p), "§7ブロックパズルをプレイ中は参加できません。", "§7You cannot join while playing Privatix.")); return;
        }
        // Mirrors join; a host moving to the boss side keeps hosting.
        survivors.remove(p.getUniqueId());
        if (!bosses.add(p.getUniqueId())) {
            p.sendMessage(Lang.t(plugin.isEnglish(p), "§7すでにボス陣営で参加しています。", "§7You have already joined the boss side.")); return;
        }
        p.sendMessage(Lang.t(plugin.isEnglish(p),
            "§dブロックパズル陣営(ボス)として参戦! サバイバルの妨害に耐えつつ、大技で神罰を放て。",
            "§dJoined the Privatix side (boss)! Survive the disruption and rain divine wrath with big clears."));
        announceRoster();
    }

    /** 開始者だけが開戦できる。両陣営に1人以上必要 */
    public void start(Player host) {
        // Start works only from RECRUITING, only for the current host, and only with at least one
        // entry on each side.
        if (state != State.RECRUITING) {
            host.sendMessage(Lang.t(plugin.isEnglish(host), "§7先に /privatix dim で募集してください。", "§7Open recruiting first with /privatix dim.")); return;
        }
        if (hostId == null || !host.getUniqueId().equals(hostId)) {
            host.sendMessage(Lang.t(plugin.isEnglish(host), "§7開戦できるのは募集した本人だけです。", "§7Only the host who opened recruiting can begin.")); return;
        }
        // Counts rostered survivors, not online ones.
        if (survivors.isEmpty()) {
            host.sendMessage(Lang.t(plugin.isEnglish(host), "§cサバイバル側の挑戦者がいません。/privatix dim join を待ってください。", "§cNo survival-side challengers. Wait for /privatix dim join.")); return;
        }
        if (bosses.isEmpty()) {
            host.sendMessage(Lang.t(plugin.isEnglish(host), "§cボス側がいません。", "§cNo boss-side players.")); return;
        }

        state = State.ACTIVE;
        defeated.clear(); protecting.clear();
        // Zeroing lastKillMs makes the first kill start the streak at 1, since now minus 0 is far
        // beyond the window.
        streak = 0; nova = 0; lastKillMs = 0L;
        startMs = System.currentTimeMillis();

        // Loops over a copy; offline bosses are skipped but stay rostered, and nBosses counts only
        // the sessions started.
        int nBosses = 0;
        for (UUID u : new ArrayList<>(bosses)) {
            Player b = Bukkit.getPlayer(u);
            if (b == null) continue;
            // The boss's current location is given to the plugin before that boss's session is
            // started.
            plugin.setPendingAnchor(u, b.getLocation());
            plugin.startSession(b);
            nBosses++;
        }

        plugin.broadcast(
            "§d§l[次元非対称対戦] 開戦! §r§fボス陣営 " + nBosses + " 人 vs サバイバル " + survivors.size() + " 人",
            "§d§l[Dimension Battle] Begin! §r§f" + nBosses + " bosses vs " + survivors.size() + " survivors");
        for (Player b : aliveBosses())
            b.sendMessage(Lang.t(plugin.isEnglish(b),
                "§e討伐おじゃまに耐えろ。QUAD/T-Twist/PCで神罰、連続技で激化。",
                "§eEndure the kill-garbage. QUAD/T-Twist/PC = divine wrath; chains escalate."));
        for (Player s : onlineSurvivors())
            s.sendMessage(Lang.t(plugin.isEnglish(s),
                "§c開戦! Mob討伐と横一列建築でボスを攻めろ。ただし大技の神罰には備えよ……",
                "§cBegin! Attack with mob kills and clean rows — but brace for divine wrath……"));
        // Starting the HUD also starts the time-limit check.
        startHud();
    }

    /**
     * A null caller skips the host check, so internal or console calls can always cancel.
     */
    public void stop(Player who) {
        if (state == State.IDLE) {
            if (who != null) who.sendMessage(Lang.t(plugin.isEnglish(who), "§7次元対戦は行われていません。", "§7No Dimension Battle is running."));
            return;
        }
        if (who != null && (hostId == null || !who.getUniqueId().equals(hostId))) {
            who.sendMessage(Lang.t(plugin.isEnglish(who), "§7中止できるのは開始者だけです。", "§7Only the host can cancel.")); return;
        }
        plugin.broadcast("§7[次元非対称対戦] 対戦を中止しました。",
            "§7[Dimension Battle] The battle was cancelled.");
        reset();
    }

    // =======================================================================
    // ボス側トップアウト / 生存者ゼロで陣営ごと敗北
    // =======================================================================

    @EventHandler
    public void onGameEnd(PrivatixGameEndEvent e) {
        // Fires for any player's game end; bossDefeated ignores players who are not undefeated
        // bosses.
        if (state != State.ACTIVE || e.getPlayer() == null) return;
        bossDefeated(e.getPlayer(), "トップアウト", "topped out");
    }

    private void bossDefeated(Player p, String reasonJa, String reasonEn) {
        UUID u = p.getUniqueId();
        // Only bosses count (top-out or death), and each boss only once.
        if (!bosses.contains(u) || defeated.contains(u)) return;
        defeated.add(u);

        // Counted after marking, so with three bosses the first top-out reports 2 remaining.
        int aliveB = aliveBossCount();
        plugin.broadcast(
            "§d[次元非対称対戦] ボス " + p.getName() + " が" + reasonJa + "! 残りボス " + aliveB + " 人",
            "§d[Dimension Battle] Boss " + p.getName() + " " + reasonEn + "! " + aliveB + " bosses remain");
        // Offline bosses are not counted, so if every remaining undefeated boss is offline the
        // survivors win here.
        if (aliveB <= 0) {
            plugin.broadcast(
                "§d§l[次元非対称対戦] 全ボス撃破! §r§a§lサバイバル陣営の勝利!",
                "§d§l[Dimension Battle] All bosses defeated! §r§a§lThe survivors win!");
            reset();
        }
    }

    /**
     * The single exit path: clears rosters, counters and pauses and cancels the HUD task; only
     * this class's state is touched.
     */
    private void reset() {
        state = State.IDLE;
        hostId = null;
        bosses.clear(); survivors.clear(); defeated.clear(); protecting.clear();
        streak = 0; nova = 0; lastKillMs = 0L; startMs = 0L;
        stopHud();
    }

    /**
     * Takes the first undefeated, online boss in join order, or sets null when none qualifies,
     * which onLeave treats as a cancelled recruitment.
     */
    private void reassignHost() {
        for (UUID u : bosses) {
            if (defeated.contains(u)) continue;
            if (Bukkit.getPlayer(u) != null) { hostId = u; return; }
        }
        hostId = null;
    }

    /**
     * Speaks only while recruiting; during a match, leaves are announced by onLeave's own
     * messages.
     */
    private void announceRoster() {
        if (state != State.RECRUITING) return;
        plugin.broadcast(
            "§7[次元] 現在の編成 — §dボス陣営 " + bosses.size() + " 人 §7/ §aサバイバル " + survivors.size() + " 人",
            "§7[Dimension] Roster — §d" + bosses.size() + " boss-side §7/ §a" + survivors.size() + " survival-side");
    }

    /** ワールド退出/ログアウトで参加者を脱落扱いにして勝敗を詰まらせない */
    private void onLeave(Player p, String reasonJa, String reasonEn) {
        // Handles leaves during recruiting as well as during a match.
        if (state == State.IDLE || p == null) return;
        UUID u = p.getUniqueId();
        if (bosses.contains(u)) {
            boolean wasHost = u.equals(hostId);
            // An undefeated boss leaving mid-match is marked defeated and its session
            // force-stopped, but stays in the boss roster.
            if (state == State.ACTIVE && !defeated.contains(u)) {
                // 試合中のボスが抜けた = その盤面は負け扱い
                defeated.add(u);
                GameSession gs = sessionOf(u);
                // Any failure while stopping the session is swallowed, so the leave still
                // resolves.
                if (gs != null) { try { gs.forceStop(); } catch (Throwable ignored) {} }
                plugin.broadcast("§d[次元非対称対戦] ボス " + p.getName() + " が" + reasonJa + "(撃破扱い)。残りボス " + aliveBossCount() + " 人",
                    "§d[Dimension Battle] Boss " + p.getName() + " " + reasonEn + " (counts as defeated). " + aliveBossCount() + " bosses remain");
                // Hosting passes on so someone can still stop the match.
                if (wasHost) reassignHost();
                if (aliveBossCount() <= 0) {
                    plugin.broadcast("§d§l[次元非対称対戦] 全ボス離脱! §r§a§lサバイバル陣営の勝利!",
                        "§d§l[Dimension Battle] All bosses gone! §r§a§lThe survivors win!");
                    reset();
                }
            } else {
                // 募集中の離脱、または撃破済みボスの離脱
                bosses.remove(u);
                if (wasHost) {
                    // If the leaving host was the last boss, recruiting is cancelled even when
                    // survivors remain.
                    if (bosses.isEmpty()) {
                        plugin.broadcast("§7[次元非対称対戦] 開始者が" + reasonJa + "ため募集を中止しました。",
                            "§7[Dimension Battle] Host " + reasonEn + ", recruiting cancelled.");
                        reset();
                    } else { reassignHost(); announceRoster(); }
                } else announceRoster();
            }
        } else if (survivors.remove(u)) {
            // The player was removed just before this check, so a survivor still shown online
            // while quitting does not keep the match alive.
            if (state == State.ACTIVE && onlineSurvivors().isEmpty()) {
                plugin.broadcast("§5§l[次元非対称対戦] 生存者が全滅(離脱)! §r§d§lボス陣営の勝利!",
                    "§5§l[Dimension Battle] All survivors gone! §r§d§lThe bosses win!");
                reset();
            }
            // A host on the survival side hands hosting on as a leaving boss host does.
            if (u.equals(hostId)) reassignHost();
            // Fires when reassignHost found no eligible boss for a leaving survivor host.
            if (state == State.RECRUITING && hostId == null) {
                plugin.broadcast("§7[次元非対称対戦] 開始者が" + reasonJa + "ため募集を中止しました。",
                    "§7[Dimension Battle] Host " + reasonEn + ", recruiting cancelled.");
                reset();
            }
        }
    }
    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent e) {
        // Any world change counts as leaving, so a survivor who switches worlds mid-match is
        // dropped from the roster for good.
        onLeave(e.getPlayer(), "ワールドを離れた", "left the world");
    }
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        // Logging out takes the same path as a world change.
        onLeave(e.getPlayer(), "退出した", "left the game");
    }

    // =======================================================================
    // ボス保護(盤面停止)
    // =======================================================================

    /** 危機のボスの盤面を PROTECT_SECONDS 秒停止し、その後再開する。 */
    public void startStandoff(Player p) {
        if (!isActive() || p == null) return;
        UUID u = p.getUniqueId();
        // Only undefeated bosses in a running match qualify, and one pause per boss at a time.
        if (!isBoss(u) || protecting.contains(u)) return;
        protecting.add(u);
        GameSession gs = sessionOf(u);
        // Pausing goes through the boss's own session; errors are swallowed so the timer is still
        // scheduled.
        if (gs != null) { try { gs.enterStandoffAttacked(p); } catch (Throwable ignored) {} } // 盤面停止

        p.sendMessage(Lang.t(plugin.isEnglish(p),
            "§c§l⚠ 危機! " + PROTECT_SECONDS + "秒間あなたの盤面を停止して保護します(その間は無防備に注意)。",
            "§c§l⚠ Danger! Your board is paused for " + PROTECT_SECONDS + "s to protect you."));

        // Runs PROTECT_SECONDS * 20 ticks later (8 s = 160 ticks at 20 ticks per second);
        // protecting is cleared first so a later crisis can pause again even if the match ended
        // meanwhile.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            protecting.remove(u);
            if (!isActive()) return; // 保護中に対戦が終わっていたら何もしない
            GameSession gs2 = sessionOf(u);
            Player bp = Bukkit.getPlayer(u);
            // If the boss went offline or the session is gone, nothing is resumed.
            if (gs2 != null && bp != null) {
                try { gs2.resumeFromStandoff(bp); } catch (Throwable ignored) {}
                bp.sendMessage(Lang.t(plugin.isEnglish(bp),
                    "§a▶ 保護終了。盤面を再開します。",
                    "§a▶ Protection ended. Resuming your board."));
            }
        }, PROTECT_SECONDS * 20L);
    }

    // =======================================================================
    // 討伐おじゃま (Mob→おじゃま), ノヴァ, 横一列建築
    // =======================================================================

    /** サバイバル陣営が倒した敵Mobだけが連撃・おじゃまをボスへ送る */
    @EventHandler
    public void onEntityDeath(EntityDeathEvent e) {
        if (state != State.ACTIVE) return;
        // Any Monster counts, including the zombies, skeletons and spiders that onBossClear
        // summons.
        if (!(e.getEntity() instanceof Monster)) return; // 敵Mobのみ
        Player killer = e.getEntity().getKiller();
        if (killer == null || !survivors.contains(killer.getUniqueId())) return; // 参加者の討伐のみ
        // With no alive boss, a kill changes neither the streak nor the nova.
        if (aliveBosses().isEmpty()) return;
        long now = System.currentTimeMillis();
        // Kills at 0 s, 3 s and 7 s give streak 1, 2, 3; a kill 6 s after the previous one
        // restarts at 1.
        if (now - lastKillMs <= STREAK_WINDOW_MS) streak++; else streak = 1;
        lastKillMs = now;

        garbageToRandomBoss(GARBAGE_PER_KILL, killer);
        if (streak % STREAK_BONUS_EVERY == 0) {
            // Streak 5 gives bonus 2, streak 10 gives 3, streak 15 gives 4.
            int bonus = 1 + (streak / STREAK_BONUS_EVERY);
            garbageToAllBosses(bonus);
            plugin.broadcast("§e§l[次元] " + killer.getName() + " の " + streak + " 連続討伐! §r§c全ボスへ追撃おじゃま +" + bonus,
                "§e§l[Dimension] " + killer.getName() + "'s " + streak + "-kill streak! §r§c+" + bonus + " garbage to all bosses");
            for (Player b : aliveBosses()) b.playSound(b.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.8f, 0.7f);
        }
        // Every counted kill adds nova, whether or not it earned a streak bonus.
        addNova(NOVA_PER_KILL);
    }

    /**
     * One uniformly chosen alive boss; if that boss's game is already over the line is dropped,
     * not redirected.
     */
    private void garbageToRandomBoss(int lines, Player source) {
        List<Player> alive = aliveBosses();
        if (alive.isEmpty()) return;
        Player target = alive.get(rng.nextInt(alive.size()));
        GameSession gs = sessionOf(target.getUniqueId());
        if (gs == null || gs.getGame().isGameOver()) return;
        gs.getGame().receiveGarbage(lines);
        gs.render();
        target.playSound(target.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.6f, 0.6f);
        if (source != null) {
            target.sendMessage(plugin.isEnglish(target)
                ? "§c[Dimension] " + source.getName() + " killed a mob → garbage +" + lines
                : "§c[次元連動] " + source.getName() + " の討伐 → おじゃま +" + lines);
        }
    }

    /**
     * Each alive boss whose game is still running receives the same number of lines and is redrawn
     * at once.
     */
    private void garbageToAllBosses(int lines) {
        for (Player b : aliveBosses()) {
            GameSession gs = sessionOf(b.getUniqueId());
            if (gs == null || gs.getGame().isGameOver()) continue;
            gs.getGame().receiveGarbage(lines);
            gs.render();
        }
    }

    private void addNova(int amount) {
        // With the default maximum of 100, nova 96 plus a kill's 6 caps at 100, fires, and resets
        // to 0; the extra 2 is lost.
        if (nova >= NOVA_MAX) return;
        nova = Math.min(NOVA_MAX, nova + amount);
        if (nova >= NOVA_MAX) {
            nova = 0;
            garbageToAllBosses(NOVA_GARBAGE);
            plugin.broadcast("§b§l[次元] サバイバル・ノヴァ発動! §r§c全ボスへ大量おじゃま +" + NOVA_GARBAGE + " 段!",
                "§b§l[Dimension] SURVIVOR NOVA! §r§c+" + NOVA_GARBAGE + " garbage to all bosses!");
            for (Player s : onlineSurvivors()) s.playSound(s.getLocation(), Sound.BLOCK_NOTE_BLOCK_BELL, 0.9f, 1.8f);
            for (Player b : aliveBosses()) b.playSound(b.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 0.5f);
        }
    }

    /** 横一列建築(隙間なく横一列に設置) → ノヴァ大量 */
    @EventHandler(ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent e) {
        if (state != State.ACTIVE) return;
        Player p = e.getPlayer();
        if (p == null || !survivors.contains(p.getUniqueId())) return;
        Block b = e.getBlockPlaced();
        // Non-solid placements such as torches are ignored.
        if (b == null || !b.getType().isSolid()) return;
        // Either axis qualifies, and one placement adds NOVA_PER_ROW once even when it completes
        // both axes.
        if (completesLine(b, 1, 0) || completesLine(b, 0, 1)) {
            addNova(NOVA_PER_ROW);
            p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BELL, 0.7f, 1.4f);
            // Shows nova after addNova, so a placement that fired the nova shows 0.
            p.sendMessage(Lang.t(plugin.isEnglish(p),
                "§b▶ 横一列完成! ノヴァ +" + NOVA_PER_ROW + " (" + nova + "/" + NOVA_MAX + ")",
                "§b▶ Clean row! Nova +" + NOVA_PER_ROW + " (" + nova + "/" + NOVA_MAX + ")"));
        }
    }

    /**
     * True only when this block makes a run of at least CLEAN_ROW_LEN along the axis and
     * neither side alone already had that many. With a length of 10, placing the 10th block after
     * 9 in a row gives 9+1+0 = 10 and counts. Placing an 11th onto a finished 10-run gives before
     * = 10 and does not count. Filling the gap between runs of 5 and 4 counts (5+1+4). Each side
     * is scanned up to CLEAN_ROW_LEN + 1 blocks, which is enough to tell whether that side had
     * already reached the length.
     */
    private boolean completesLine(Block placed, int dx, int dz) {
        int before = countSolid(placed, -dx, -dz, CLEAN_ROW_LEN + 1);
        int after = countSolid(placed, dx, dz, CLEAN_ROW_LEN + 1);
        return before + 1 + after >= CLEAN_ROW_LEN
            && before < CLEAN_ROW_LEN && after < CLEAN_ROW_LEN;
    }
    /**
     * Steps horizontally from the block, counting contiguous solid blocks, and stops at the first
     * empty or non-solid block or after max steps.
     */
    private int countSolid(Block origin, int dx, int dz, int max) {
        int count = 0; Block cur = origin;
        for (int i = 0; i < max; i++) {
            cur = cur.getRelative(dx, 0, dz);
            if (cur.isEmpty() || !cur.getType().isSolid()) break;
            count++;
        }
        return count;
    }

    // =======================================================================
    // 大技で神罰 (ボスのライン消し → 生存者へ雷・Mob召喚・デバフ)
    // =======================================================================

    /**
     * ボスがライン消しに成功したときに呼ばれる。
     * 神罰の段階は TetrisGame.LockResult から決まる:
     *   パーフェクトクリア = large、4ライン以上または2ライン以上のT-Spin = mid、
     *   3ラインまたはT-Spin = moderate、それ以外 = disc。
     *   B2B なら効果時間や召喚数が少し増える。
     */
    public void onBossClear(Player boss, TetrisGame.LockResult lr) {
        // Only called for a line clear in a running match; clears of zero lines are ignored.
        if (state != State.ACTIVE || lr == null || lr.linesCleared <= 0) return;
        List<Player> surv = onlineSurvivors();
        // With no survivor online there is no one to punish, so the clear does nothing.
        if (surv.isEmpty()) return;

        // Constant locals so they can serve as case labels.
        final int disc = 1;
        final int moderate = 2;
        final int mid = 3;
        final int large = 4;

        int lines = lr.linesCleared;
        boolean tSpin = lr.tSpin;
        boolean perfect = lr.perfectClear;
        boolean b2b = lr.b2b;

        int tier;
        // A T-Spin double falls in mid, a T-Spin single in moderate, and a plain double in disc.
        if (perfect) tier = large;
        else if (lines >= 4 || (tSpin && lines >= 2)) tier = mid;
        else if (lines == 3 || tSpin) tier = moderate;
        else tier = disc;

        // Back-to-back adds one second to some effects and one mob to the mid spawn; for example a
        // moderate clear lasts 5 s instead of 4.
        int b2bBonus = b2b ? 1 : 0;
        for (Player s : surv) {
            Location loc = s.getLocation();
            World w = s.getWorld();
            // Survivors without a location or world are skipped.
            if (loc == null || w == null) continue;

            switch (tier) {
                case disc:
                    curse(s, 2, 0, "SLOWNESS", "SLOW");
                    break;
                case moderate:
                    curse(s, 4 + b2bBonus, 0, "NAUSEA", "CONFUSION");
                    curse(s, 4 + b2bBonus, 0, "WEAKNESS");
                    spawn(w, loc, tSpin ? EntityType.SKELETON : EntityType.ZOMBIE, 1);
                    break;
                case mid:
                    w.strikeLightning(loc);
                    spawn(w, loc, tSpin ? EntityType.SKELETON : EntityType.ZOMBIE, 2 + b2bBonus);
                    if (tSpin) {
                        curse(s, 5 + b2bBonus, 0, "POISON");
                        curse(s, 4, 0, "NAUSEA", "CONFUSION");
                    } else {
                        curse(s, 3 + b2bBonus, 0, "BLINDNESS");
                        curse(s, 4 + b2bBonus, 0, "MINING_FATIGUE", "SLOW_DIGGING");
                    }
                    s.sendMessage(Lang.t(plugin.isEnglish(s),
                        "§5§l神罰! §r§fボスの大技があなたを撃つ!",
                        "§5§lDivine wrath! §r§fThe boss's big move strikes you!"));
                    break;
                case large:
                    // Three lightning bolts hit the same spot.
                    for (int i = 0; i < 3; i++) w.strikeLightning(loc);
                    spawn(w, loc, EntityType.ZOMBIE, 2);
                    spawn(w, loc, EntityType.SKELETON, 2);
                    spawn(w, loc, EntityType.SPIDER, 1);
                    curse(s, 6, 0, "BLINDNESS");
                    curse(s, 6, 0, "NAUSEA", "CONFUSION");
                    curse(s, 4, 0, "WITHER");
                    curse(s, 8, 0, "DARKNESS");
                    s.sendMessage(Lang.t(plugin.isEnglish(s),
                        "§4§l█ 究極神罰(パーフェクトクリア)! §r§c逃げ場はない!",
                        "§4§l█ ULTIMATE WRATH (Perfect Clear)! §r§cNowhere to hide!"));
                    break;
                default:
                    break;
            }
            // Mid and large tiers use the deeper pitch.
            s.playSound(loc, Sound.BLOCK_NOTE_BLOCK_BASS, 1f, tier >= mid ? 0.4f : 0.8f);
        }

        // Only mid and large tiers are broadcast server-wide.
        if (tier >= large && boss != null) {
            plugin.broadcast(
                "§4§l[次元非対称対戦] " + boss.getName() + " のパーフェクトクリア究極神罰が全生存者を飲み込んだ!",
                "§4§l[Dimension Battle] " + boss.getName() + "'s Perfect-Clear ultimate wrath engulfed all survivors!");
        } else if (tier == mid && boss != null) {
            plugin.broadcast(
                "§5§l[次元非対称対戦] " + boss.getName() + " の神罰が全生存者を撃った!",
                "§5§l[Dimension Battle] " + boss.getName() + "'s divine wrath struck all survivors!");
        }
    }

    /**
     * Each spawn failure is swallowed, so fewer than n mobs may appear; every spawned mob gets the
     * scoreboard tag.
     */
    private void spawn(World w, Location loc, EntityType type, int n) {
        for (int i = 0; i < n; i++) {
            try { w.spawnEntity(loc, type).addScoreboardTag("privatix_dimbattle_mob"); } catch (Throwable ignored) {}
        }
    }
    // 名前の候補を順に試し、最初に見つかった効果を付与する
    private void curse(Player p, int seconds, int amp, String... names) {
        // With no matching name the effect is silently skipped; seconds become ticks at 20 per
        // second, and amp 0 is level I.
        PotionEffectType pt = null;
        for (String n : names) {
            try { PotionEffectType got = PotionEffectType.getByName(n); if (got != null) { pt = got; break; } }
            catch (Throwable ignored) {}
        }
        if (pt == null) return;
        try { p.addPotionEffect(new PotionEffect(pt, seconds * 20, amp)); } catch (Throwable ignored) {}
    }

    // =======================================================================
    // 対戦中HUD(ActionBar) ─ ノヴァゲージ / 残りボス / 残り時間
    // =======================================================================

    private void startHud() {
        // Cancelling first keeps a restart from leaving two timers running.
        stopHud();
        if (!HUD_ENABLED) return;
        // First tick after 20 ticks, then every 20 ticks.
        hudTask = Bukkit.getScheduler().runTaskTimer(plugin, this::hudTick, 20L, 20L); // 毎秒
    }
    private void stopHud() {
        if (hudTask != null) { try { hudTask.cancel(); } catch (Throwable ignored) {} hudTask = null; }
    }
    private void hudTick() {
        // A tick that finds the match over cancels its own task.
        if (state != State.ACTIVE) { stopHud(); return; }
        // 制限時間到達でボス陣営の耐久勝ち。
        if (MATCH_SECONDS > 0 && (System.currentTimeMillis() - startMs) / 1000L >= MATCH_SECONDS) {
            plugin.broadcast(
                "§5§l[次元非対称対戦] 時間切れ! ボスは耐え切った。§r§d§lボス陣営の勝利!",
                "§5§l[Dimension Battle] Time! The bosses endured. §r§d§lThe bosses win!");
            reset();
            return;
        }
        // Nova 45 with the default maximum of 100 gives 45%.
        int pct = nova * 100 / NOVA_MAX;
        String timeTxt = null;
        if (MATCH_SECONDS > 0) {
            // A 300-second limit with 125 s elapsed leaves 175 s, shown as 2:55.
            long left = Math.max(0L, MATCH_SECONDS - (System.currentTimeMillis() - startMs) / 1000L);
            timeTxt = (left / 60L) + ":" + String.format("%02d", left % 60L);
        }
        String ja = "§d次元 §7| §fボス §e" + aliveBossCount() + "§7/" + bosses.size()
            + " §7| §f生存者 §a" + onlineSurvivors().size()
            + " §7| §bノヴァ " + bar(pct) + " §b" + pct + "%"
            + (timeTxt != null ? " §7| §c残り " + timeTxt : "");
        String en = "§dDim §7| §fBoss §e" + aliveBossCount() + "§7/" + bosses.size()
            + " §7| §fSurvivors §a" + onlineSurvivors().size()
            + " §7| §bNova " + bar(pct) + " §b" + pct + "%"
            + (timeTxt != null ? " §7| §cTime " + timeTxt : "");
        // Both language versions are built once per tick, and each player gets the one matching
        // their setting.
        TextComponent cj = Component.text(ja);
        TextComponent ce = Component.text(en);
        for (Player b : aliveBosses()) b.sendActionBar(plugin.isEnglish(b) ? ce : cj);
        for (Player s : onlineSurvivors()) s.sendActionBar(plugin.isEnglish(s) ? ce : cj);
    }
    private String bar(int pct) {
        // 45% gives 4 bright and 6 dark cells; the clamp keeps the count between 0 and 10.
        int cells = Math.max(0, Math.min(10, pct / 10));
        StringBuilder sb = new StringBuilder("§b");
        for (int i = 0; i < cells; i++) sb.append('|');
        sb.append("§8");
        for (int i = cells; i < 10; i++) sb.append('|');
        return sb.toString();
    }
}
