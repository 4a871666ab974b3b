/*
 * Runs one falling-block game for a player or a CPU. It owns a TetrisGame, draws it through
 * BoardRenderer onto map items that fill the hotbar (and, when wanted, the offhand), and turns
 * movement input into piece moves. Outside tick loops call tickGravity, tickMoveInput, aiStep,
 * tickReplay and tickBgm. After each lock, afterLock plays effects, routes garbage to the linked
 * opponent, the CrossPlay link or the battle-royale distributor, then calls checkGameOver. That
 * settles the result once and schedules stopAndRestore, which puts the saved hotbar back. start
 * must run first, because it sets up the map item and savedHotbar that the pause, standoff and
 * restore paths swap back and forth.
 */
package com.privatix.tetris;

import com.privatix.tetris.api.PrivatixGameEndEvent;
import com.privatix.tetris.net.CrossPlay;

import java.awt.Color;
import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Input;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.map.MapView;

/** 1プレイヤーのゲームセッション: 画面(地図)・ループ・入力・勝敗判定（CPUは内部で自動操作） */
public class GameSession {
    /**
     * Shared plugin: it supplies per-player options, the session registry, score and clear
     * records, the client link and the scheduler owner.
     */
    private final TetrisPlugin plugin;
    /**
     * A null playerId is what makes a session a CPU here: sfx, syncDeathHp, messages and BGM all
     * return early on null, so a CPU makes no sound and changes no health.
     */
    private final UUID playerId;          // CPU側はnull
    private final TetrisGame game;
    /**
     * The link is set from outside through setOpponent. checkGameOver, quit and endByDeath cut it
     * from the other side with setOpponent(null), so a finished partner stops seeing this session.
     */
    private GameSession opponent;         // 対戦相手(nullならソロ)
    // チャニョンス表示モード(ゲーム名/トリック名/憑依の発生条件に影響)
    private boolean chanyonsuMode = false;
    // 怨念憑依中は操作が勝手にもつれる(横ズレ+左回転が時おり暴走)
    private boolean haunted = false; private int hauntLockCount = 0;
    /**
     * ghostShiftPending is set on every third lock while haunted and turns into one forced right
     * move in tickMoveInput. nextGhostRotDelay is redrawn in the range 1800 to 4399 ms after each
     * forced counter-clockwise rotation, so the rotations come at irregular times.
     */
    private boolean ghostShiftPending = false; private long lastGhostRotMs = 0; private long nextGhostRotDelay = 2500;
    private final java.util.Random ghostRng = new java.util.Random();
    /**
     * Created by tickReplay on its first running tick, and only when isTrackable holds.
     * finalizeReplay writes the final score into it and then drops it.
     */
    private Replay recording = null;   // 自己ベスト判定用に記録中のリプレイ
    private Replay ghost = null;       // ゴースト走(オプトイン)で並走する自己ベストの軌跡
    /**
     * Advanced once per tickReplay and held at the last frame, so a shorter best run freezes on
     * its final board.
     */
    private int ghostIdx = 0;
    /**
     * Cleared by start and resetReplayState so that the next tickReplay repeats the one-time
     * recording and ghost setup.
     */
    private boolean replaySetup = false;
    // 観戦モード: 保存リプレイを再生する専用画面(入力なし)
    private Replay spectate = null;
    /**
     * When set, tickGravity only mirrors this other session's board. It ends the spectating once
     * that game is over or the session is gone from the plugin's registry.
     */
    private GameSession liveTarget = null; // 生観戦: 実戦中プレイヤーの盤面をライブでミラー
    /**
     * Frame position in the stored replay, advanced one frame per tick by tickSpectate.
     */
    private int spectateIdx = 0;
    // 救済: 体力低下時にゲームを一時停止し装備を戻している状態
    private boolean protectSuspended = false;
    // スタンドオフ: PvPで攻撃した側/された側を凍結して選択を待つ
    private boolean standoff = false, standoffAttacked = false;
    /**
     * standoffChoice 0 means no choice yet. Entering or leaving a standoff resets it to 0.
     * standoffToken is only stored and returned here.
     */
    private int standoffChoice = 0, standoffToken = 0; // 0=未選択
    /**
     * Both are read from the player's options in the player constructor. bgmOn is applied to the
     * Bgm on every start.
     */
    private boolean showTargetLine = true, bgmOn = true; // 表示設定: 着地目標線/BGM
    /**
     * Board display position. start uses a pending anchor from the plugin, or else the player's
     * location. Resuming from protect or standoff re-anchors to where the player stands at that
     * moment.
     */
    private Location anchor;
    /**
     * Kept so render can mark it dirty. It stays null until start, which makes render a no-op for
     * drawing before then.
     */
    private BoardRenderer renderer;
    /**
     * Template for the nine hotbar copies. Restore and removeOffhand recognise copies only through
     * isGameMap's display-name check, not through identity.
     */
    private ItemStack mapItem;
    /**
     * Held so pushMap can resend this map to the player without going through the item.
     */
    private org.bukkit.map.MapView mainMapView;
    /**
     * Set from savedHotbar at the held slot during start.
     */
    private ItemStack savedHandItem;       // 退避: 開始時のメインハンド
    private int savedHeldSlot = -1;        // 退避: 開始時ホットバー選択スロット
    /**
     * Index i holds what hotbar slot i held before the maps went in. The protect and standoff
     * resume paths rewrite it with whatever the player holds at that moment.
     */
    private ItemStack[] savedHotbar;       // 退避: 開始時のホットバー全スロット
    /** 開始時に退避したホットバー */
    public ItemStack[] getSavedHotbar() { return savedHotbar; }
    // 左手(オフハンド)表示: 対戦中のみ盤面地図を左手に持たせ、外すときは元の装備に戻す
    private ItemStack offhandMapItem; private org.bukkit.map.MapView offhandMapView; private ItemStack savedOffhand; private boolean offhandGiven = false;
    /**
     * True only through the CPU constructor. It gates AI play, the CPU-only gravity path and most
     * player-facing effects.
     */
    private boolean cpu = false;
    /**
     * prevJump starts true, so a jump already held when the session begins does not hard-drop
     * until it is released and pressed again.
     */
    private boolean prevBackward = false, prevJump = true, prevSneak = false; // 後退/ジャンプ/スニークの押下エッジ検出用
    // Input API: プレイヤーの移動入力(前後左右)を直接読み、長押しで連続横移動/前進でソフトドロップにする
    private boolean inputApi = false;
    /** Input APIが有効か */
    public boolean isInputApi() { return inputApi; }
    /**
     * Set once any input read has been tried. isApiUnavailable needs both this and a failed read,
     * so a session that has not polled yet does not count as unavailable.
     */
    private boolean apiChecked = false;
    /** Input APIが使えないと判明したか */
    public boolean isApiUnavailable() { return apiChecked && !inputApi; }
    // 地図の再送要求フラグ(render時に立つ)
    private volatile boolean needPush = false;
    /**
     * Read-and-clear: each render sets the flag and the caller pushes the map at most once per
     * batch of renders. The field is volatile so a write is seen by a reader on another thread.
     */
    public boolean consumeNeedPush() { if (needPush) { needPush = false; return true; } return false; }
    /**
     * With the 120 ms interval and lastMoveMs starting at 0, holding right for 500 ms shifts the
     * piece at about 0, 120, 240, 360 and 480 ms. Soft drop shares the same timer, so shifting and
     * soft-dropping never both fire within one interval.
     */
    private long lastMoveMs = 0; private static final long MOVE_INTERVAL_MS = 120; // 長押しオートレピート間隔(~8.3/秒)
    /**
     * Starts true for the same reason as prevJump: a held jump must be released before jumpEdge
     * reports a press.
     */
    private boolean jumpLatched = true; // ジャンプ押下エッジ同定用(前回jumpInput)
    /** ジャンプ押下の瞬間だけtrue(長押しで連打しない) */
    public boolean jumpEdge(boolean now) { boolean e = now && !jumpLatched; jumpLatched = now; return e; }
    // 試合結果(終了イベント/デスモード判定に使用)
    public enum Outcome { NONE, WIN, LOSE }
    /**
     * Stays NONE for a plain solo game over. Only checkGameOver's result paths, or outside callers
     * through markWin and markLose, set WIN or LOSE.
     */
    private Outcome outcome = Outcome.NONE;
    /**
     * stopAndRestore sets this before firing PrivatixGameEndEvent, so a second restore call does
     * not fire the event again.
     */
    private boolean endEventFired = false; // 終了イベント発火済みフラグ(二重発火防止)
    public Outcome getOutcome() { return outcome; }
    public void markWin() { this.outcome = Outcome.WIN; }
    public void markLose() { this.outcome = Outcome.LOSE; }
    // デスモード: 盤面が高く積み上がるほどHPが減り、敗北で死亡する
    private boolean deathMode = false, deathResultDone = false;
    /**
     * The player constructor leaves this null. setAiParams or aiStep creates it when needed.
     */
    private TetrisAI ai;         // CPU時のみ生成
    /**
     * The move being carried out one step per aiStep. It is nulled after a drop, a hold or a
     * failed step so a new plan is computed.
     */
    private TetrisAI.Move aiPlan;
    // 非同期思考: 着手計算をメインスレッド外で行う
    private volatile boolean aiComputing = false; private volatile TetrisAI.Move aiPlanReady = null;
    /**
     * Death mode turns render into an HP sync and turns a loss into a possible real death in
     * checkGameOver.
     */
    public boolean isDeathMode() { return deathMode; }
    public void setDeathMode(boolean d) { this.deathMode = d; }
    /** 盤面の危険度% = 積み上がりの高さに連動(盤面が高いほどHPが削れて死に近い) */
    public int deathDangerPct() {
        // Treats a session with no game as zero danger.
        if (game == null) return 0;
        // Scans rows from index 0 downward and stops at the first row holding any non-zero cell.
        // top stays ROWS when the board is empty, which gives depth 0.
        int[][] b = game.getBoard(); int top = TetrisGame.ROWS;
        for (int y = 0; y < TetrisGame.ROWS; y++) { boolean filled = false; for (int x = 0; x < TetrisGame.COLS; x++) if (b[y][x] != 0) { filled = true; break; } if (filled) { top = y; break; } }
        // Example on a 20-row board: the first filled row is 15, so depth is 5 and 5*100/20 = 25%.
        // A full stack gives 100, and the clamp keeps the result within 0 to 100.
        int depth = TetrisGame.ROWS - top; return Math.max(0, Math.min(100, depth * 100 / TetrisGame.ROWS));
    }
    /** 結果コード: 1=勝/2=負/0=まだ */
    public int deathOutcomeCode() { return outcome == Outcome.WIN ? 1 : outcome == Outcome.LOSE ? 2 : 0; }
    /** デスモード中、盤面の危険度に応じてHPを下げる */
    private void syncDeathHp() {
        // Skipped for CPU, offline or finished games, so the final HP on a loss comes from
        // checkGameOver, not from here.
        if (!deathMode || cpu || playerId == null || game == null || game.isGameOver()) return;
        Player p = Bukkit.getPlayer(playerId); if (p == null) return;
        // Falls back to 20 when reading max health throws or returns a non-positive value.
        double max; try { max = p.getMaxHealth(); } catch (Throwable t) { max = 20; } if (max <= 0) max = 20;
        // Example: max 20 at 25% danger gives 15 HP. At 100% the result is 0, which the clamp
        // below raises to 0.5, so this sync alone never kills the player.
        double hp = max * (1 - deathDangerPct() / 100.0); // 危険度が高いほど体力を下げる(最低0.5)
        if (hp < 0.5) hp = 0.5; if (hp > max) hp = max;
        // Any failure to set health is swallowed so rendering goes on.
        try { p.setHealth(hp); } catch (Throwable ignore) {}
    }
    /**
     * Counts down one per aiStep. A step only runs at 0, which spaces the CPU's inputs aiSpeed
     * ticks apart.
     */
    private int aiActionDelay = 0; // AIの1手ぶんの操作を段階的に打つための遅延
    private int aiSpeed = 2;      // AI操作の段階間隔(tick)
    /**
     * Used when aiStep has to create a missing engine.
     */
    private AiParams aiParams = AiParams.HIGH; // AIの強さパラメータ
    /** AI強度を設定(思考間隔も合わせる) */
    public void setAiParams(AiParams p) { this.aiParams = p; this.ai = new TetrisAI(p); this.aiSpeed = p.thinkIntervalTicks; }
    // 思考時間制限モード: 時間予算内で探索する
    private int aiBudgetMs = 0, aiDepthCap = 6, aiBeamCap = 16; // 0=通常モード
    /** 思考時間制限モードを設定(予算ms/深さ上限/ビーム幅上限)。0予算=通常モード */
    public void setLimitThinking(int budgetMs, int depthCap, int beamCap) { this.aiBudgetMs = Math.max(0, budgetMs); this.aiDepthCap = Math.max(1, depthCap); this.aiBeamCap = Math.max(1, beamCap); }
    /**
     * A positive time budget switches both planMove and launchAsyncPlan to bestMoveTimed.
     */
    public boolean isLimitThinking() { return aiBudgetMs > 0; }
    /** 着手計画を立てる(制限モードなら時間予算内、通常はフル) */
    private TetrisAI.Move planMove(boolean canHold) {
        // Timed search, capped by depth, beam width and milliseconds, over an occupancy-only copy
        // of the board.
        if (aiBudgetMs > 0) return ai.bestMoveTimed(boardCopyForAI(), game.getCurrent(), game.getNextQueue(), game.getHold(), canHold, aiDepthCap, aiBeamCap, aiBudgetMs);
        return ai.bestMove(boardCopyForAI(), game.getCurrent(), game.getNextQueue(), game.getHold(), canHold);
    }
    // トリック名表示(TSPIN/テトリス等)
    private String trickText = null; private int trickTicks = 0;
    /**
     * One Bgm per session. start resets it and sets whether it is enabled.
     */
    private final Bgm bgm = new Bgm();
    public Bgm getBgm() { return bgm; }
    private final Fx fx = new Fx();
    /**
     * afterLock compares the level against this to fire the level-up flash once per rise. start
     * and setLastLevel reset it.
     */
    private int lastLevel = 1; // レベルアップ演出の基準レベル
    /**
     * Number of ticks a trick label stays visible after it is set in afterLock. tickTrick counts
     * it down.
     */
    public static final int TRICK_TICKS_MAX = 12;
    public Fx getFx() { return fx; }
    /** BGMを1ステップ進める(プレイ中のみ) */
    public void tickBgm() {
        // CPU sessions have no listener, so they never advance music.
        if (playerId == null) return;
        if (game.isGameOver()) return;
        if (game.isPaused()) return;
        Player p = Bukkit.getPlayer(playerId); if (p != null) bgm.step(p);
    }
    /**
     * start always turns master mode off, so callers must set it again after start if they want
     * it.
     */
    public void setBgmMasterMode(boolean on) { bgm.setMasterMode(on); }
    /** 移動入力を読む(左右=移動/前=ソフトドロップ/後=回転/スニーク=左回転/ジャンプ=ハードドロップ)。外部入力時は読まない。憑依中は操作が勝手に狂う */
    public void tickMoveInput() {
        // CPU play comes only from aiStep. A finished game ignores input.
        if (cpu || game.isGameOver()) return;
        if (isCountdown()) return;
        // An offline player gives no input this tick.
        Player p = playerId != null ? Bukkit.getPlayer(playerId) : null; if (p == null) return;
        long now = System.currentTimeMillis();
        ClientLink link = plugin.getClientLink();
        // When the client link reports external input for this player, movement keys are not read
        // here. The haunt tampering below still applies.
        if (link != null && playerId != null && link.isExternalInput(playerId)) { inputApi = true; apiChecked = true; }
        else {
            boolean back, jump, left, right, fwd, sneak;
            // Reads all six movement flags at once. If the Input API is missing on this server,
            // the call throws and the catch marks it unavailable.
            try { Input in = p.getCurrentInput(); back = in.isBackward(); jump = in.isJump(); left = in.isLeft(); right = in.isRight(); fwd = in.isForward(); sneak = in.isSneak(); }
            catch (Throwable t) { inputApi = false; apiChecked = true; return; }
            inputApi = true; apiChecked = true;
            // Pressing left and right together cancels out to no shift.
            int dir = right && !left ? 1 : left && !right ? -1 : 0;
            // A sideways key has priority over forward: while a shift key is held, soft drop does
            // not fire.
            if (dir != 0) { if (now - lastMoveMs >= MOVE_INTERVAL_MS) { if (dir > 0) onRight(); else onLeft(); lastMoveMs = now; } }
            else if (fwd && now - lastMoveMs >= MOVE_INTERVAL_MS) { onSoft(); lastMoveMs = now; }
            // Backward, sneak and jump act only on the press edge. Each prev flag is stored right
            // after it is compared, so holding a key never repeats the action.
            if (back && !prevBackward) onRotate();
            prevBackward = back;
            if (sneak && !prevSneak) onRotateCCW();
            prevSneak = sneak;
            if (jump && !prevJump) onHardDrop();
            prevJump = jump;
        }
        // Haunting runs after real input, so the forced moves stack on top of whatever the player
        // did this tick.
        if (haunted) {
            if (ghostShiftPending) { ghostShiftPending = false; onRight(); }
            // Rotates counter-clockwise once the random delay has passed, then draws the next
            // delay in the range 1800 to 4399 ms.
            if (now - lastGhostRotMs >= nextGhostRotDelay) { lastGhostRotMs = now; nextGhostRotDelay = 1800 + ghostRng.nextInt(2600); onRotateCCW(); }
        }
    }
    /**
     * Returns null once the countdown has expired, so callers only need the null check.
     */
    public String getTrickText() { return trickTicks > 0 ? trickText : null; }
    public int getTrickTicks() { return trickTicks; }
    /**
     * Counts down to 0 and stops there.
     */
    public void tickTrick() { if (trickTicks > 0) trickTicks--; }
    /** AI操作の段階間隔(tick)を設定(最小1) */
    public void setAiSpeed(int ticks) { this.aiSpeed = Math.max(1, ticks); }

    /**
     * The value -1 keeps a session out of the story paths. isTrackable and the CPU-opponent branch
     * in checkGameOver both test for a negative value.
     */
    private int storyIndex = -1; // ストーリー面の番号。-1=非ストーリー
    public void setStoryIndex(int i) { this.storyIndex = i; }
    public int getStoryIndex() { return storyIndex; }
    // プレイヤー用: チャニョンス表示/表示設定を読み込む
    public GameSession(TetrisPlugin plugin, Player player) {
        // Player session: all display options are read once, at construction.
        this.plugin = plugin; this.playerId = player.getUniqueId();
        this.game = new TetrisGame(); this.chanyonsuMode = plugin.isChanyonsuMode(player.getUniqueId());
        // The target-line and BGM flags come from the player's saved options. A later change to an
        // option does not reach an existing session.
        this.showTargetLine = plugin.gameOpt(player.getUniqueId(), "targetline"); this.bgmOn = plugin.gameOpt(player.getUniqueId(), "bgm");
    }
    public boolean isShowTargetLine() { return showTargetLine; }

    /** CPU用のコンストラクタ(AIで自動操作) */
    public GameSession(TetrisPlugin plugin) {
        // CPU session: no player id and a default-strength AI. setAiParams can replace the AI
        // later.
        this.plugin = plugin; this.playerId = null; this.game = new TetrisGame(); this.cpu = true; this.ai = new TetrisAI();
    }
    public boolean isCpu() { return cpu; }
    public String displayName() {
        // An online player's current name comes first.
        if (!cpu && playerId != null) { Player p = Bukkit.getPlayer(playerId); if (p != null) return p.getName(); }
        // An offline player that is not in a master battle shows "?".
        if (masterBattle) return "マスターニョンス"; return cpu ? "CPU" : "?";
    }
    public UUID getPlayerId() { return playerId; }
    public TetrisGame getGame() { return game; }
    /**
     * One-sided setter. Callers link both sessions themselves.
     */
    public void setOpponent(GameSession o) { this.opponent = o; }
    public GameSession getOpponent() { return opponent; }

    // クロスサーバー対戦: 相手盤面/スコア/名前の表示用
    private CrossPlay cross; private int[][] crossOppBoard; private int crossOppScore; private String crossOppName="";
    /**
     * A non-null CrossPlay makes this a cross-server match. Garbage and game over then go through
     * it instead of opponent.
     */
    public void setCrossPlay(CrossPlay c) { this.cross = c; }
    public boolean isCrossMatch() { return cross != null; }
    /**
     * A null name is stored as an empty string so renderers can use it directly.
     */
    public void setCrossOpponentView(int[][] b, int s, String name) { this.crossOppBoard = b; this.crossOppScore = s; this.crossOppName = name == null ? "" : name; }
    public int[][] getCrossOppBoard() { return crossOppBoard; }
    public int getCrossOppScore() { return crossOppScore; }
    public String getCrossOppName() { return crossOppName; }
    /**
     * Without a cross link, the alive and total counts read as 0.
     */
    public int getCrossAlive() { return cross != null ? cross.crossAlive() : 0; }
    public int getCrossTotal() { return cross != null ? cross.crossTotal() : 0; }
    public boolean isCrossOppKo() { return cross != null && cross.oppKo(); }
    /**
     * Both flags read false when there is no cross link.
     */
    public boolean isCrossOppClear() { return cross != null && cross.oppClear(); }

    /** 見開き(duel)表示か: 視点設定がduelのとき(バトルロイヤル以外) */
    public boolean isDuelView() { if (playerId == null || battleRoyale) return false; try { return "duel".equals(plugin.getViewMode(playerId)); } catch (Throwable t) { return false; } }
    /** 対戦中かつ視点設定がoffhandのとき、左手に盤面地図を出すか */
    public boolean wantsOffhandView() { if (playerId == null || battleRoyale) return false; if (opponent == null && cross == null) return false; try { return "offhand".equals(plugin.getViewMode(playerId)); } catch (Throwable t) { return false; } }
    /**
     * Null before start.
     */
    public Location getAnchor() { return anchor; }

    /** CPUを開始 */
    public void startCpu() { startCountdown(); } // CPUも3,2,1 GO!を待ってAI入力を始める
    /**
     * Runs one CPU step per call. The order matters: adopt a finished plan, wait while computing,
     * wait through spawn delay and tempo, start a plan, then hold or carry out one step.
     */
    public void aiStep() {
        // A finished game or a non-CPU session drops any plan, so none is replayed later.
        if (!cpu || game.isGameOver()) { aiPlan = null; aiPlanReady = null; return; }
        // Only the current plan is dropped. A plan already being computed still lands in
        // aiPlanReady.
        if (isCountdown()) { aiPlan = null; return; } // 3,2,1 GO!待機中はCPUも思考・操作しない
        // The engine is created from aiParams if none exists yet.
        if (ai == null) ai = new TetrisAI(aiParams); // 安全網: AI未生成なら作る
        // 非同期計算の結果を受け取る
        if (aiPlanReady != null) { aiPlan = aiPlanReady; aiPlanReady = null; }
        // While a search is running no input is made, so the piece holds still until the plan
        // arrives.
        if (aiComputing) return; // 計算中は操作しない
        // During the spawn delay the piece is not in play, so any plan would be for the wrong
        // piece.
        if (game.inSpawnDelay()) { aiPlan = null; return; } // 出現待機中
        // Each tick waited here is one tick of the aiSpeed spacing between steps.
        if (aiActionDelay > 0) { aiActionDelay--; return; } // テンポ制御(瞬殺させない)
        // 着手プラン無しなら非同期で計算開始し今tickは待機
        if (aiPlan == null) { launchAsyncPlan(game.canHold()); return; }
        // A hold changes the current piece, so the plan is thrown away. A new plan is started with
        // canHold false, because a second hold is not possible before the next lock.
        if (aiPlan.useHold && game.canHold()) { game.holdPiece(); aiPlan = null; launchAsyncPlan(false); aiActionDelay = aiSpeed; return; }
        // The engine derives the next single step by comparing the current rotation and column
        // with the plan.
        TetrisAI.Step s = ai.nextStep(game.getCurRot(), game.getCurX(), aiPlan);
        boolean ok = true;
        switch (s) {
            case ROTATE -> ok = game.rotate(true);
            case LEFT -> ok = game.moveLeft();
            case RIGHT -> ok = game.moveRight();
            // A hard drop ends the piece, so the plan is cleared for the next one.
            case HARD_DROP -> { game.hardDrop(); afterLock(); aiPlan = null; }
            default -> {}
        }
        // A step the game rejects (blocked rotation or shift) is not retried. The piece is dropped
        // where it stands instead.
        if (!ok) { game.hardDrop(); afterLock(); aiPlan = null; } // 入力失敗→即ハードドロップ
        // Spaces the next step aiSpeed ticks after this one.
        aiActionDelay = aiSpeed; // 次の操作まで待つ
    }

    /** 盤面のスナップショットから着手を非同期で計算(スケジューラが使えなければその場で計算) */
    private void launchAsyncPlan(boolean canHold) { final int[][] b = boardCopyForAI(); final Tetromino.Type cur = game.getCurrent(); final java.util.List<Tetromino.Type> next = new java.util.ArrayList<>(game.getNextQueue()); final Tetromino.Type hold = game.getHold();
        // Budget, caps and engine are copied into finals so the worker uses the settings in force
        // at launch. aiComputing is raised before scheduling so aiStep waits.
        final int budget = aiBudgetMs, dc = aiDepthCap, bc = aiBeamCap; final TetrisAI engine = ai; aiComputing = true;
        // The worker writes the result to the volatile aiPlanReady before clearing aiComputing, so
        // aiStep never sees the flag cleared without the plan set.
        Runnable r = () -> { TetrisAI.Move m; if (budget > 0) m = engine.bestMoveTimed(b, cur, next, hold, canHold, dc, bc, budget); else m = engine.bestMove(b, cur, next, hold, canHold); aiPlanReady = m; aiComputing = false; };
        // If the async scheduler throws, the search runs at once on the calling thread. Its result
        // is then adopted on the next aiStep.
        try { org.bukkit.Bukkit.getScheduler().runTaskAsynchronously(plugin, r); } catch (Throwable t) { r.run(); } }
    /**
     * Copies the board as 0 or 1, so the search sees only occupancy and not cell colours. The copy
     * also keeps the worker off the live array.
     */
    private int[][] boardCopyForAI() { int[][] b = game.getBoard(); int[][] c = new int[TetrisGame.ROWS][TetrisGame.COLS]; for (int y = 0; y < TetrisGame.ROWS; y++) for (int x = 0; x < TetrisGame.COLS; x++) c[y][x] = b[y][x] != 0 ? 1 : 0; return c; }

    /**
     * Begins or restarts play for this player. It resets per-game state, creates the map and fills
     * the hotbar.
     */
    public void start(Player p) {
        // A pending anchor is consumed, so it is used only for this one start.
        Location pend = plugin.consumePendingAnchor(p.getUniqueId()); // 保留中のアンカーがあればそれを表示位置に使う
        this.anchor = pend != null ? pend.clone() : p.getLocation().clone();
        // Input latches start as "held", so keys already down at start fire nothing.
        jumpLatched = true; prevJump = true; inputApi = false; apiChecked = false; lastMoveMs = 0; outcome = Outcome.NONE;
        // Recording and ghost are cleared here and rebuilt by the next tickReplay, once
        // isTrackable can see the final opponent and mode settings.
        endEventFired = false; haunted = false; hauntLockCount = 0; ghostShiftPending = false; protectSuspended = false; standoff = false; standoffAttacked = false; standoffChoice = 0; replaySetup = false; ghost = null; ghostIdx = 0; recording = null; // 記録/ゴーストは次tickのtickReplayでセットアップ
        bgm.setMasterMode(false); bgm.reset(); bgm.setEnabled(bgmOn); fx.clear(); lastLevel = game.getLevel(); // BGM/演出/レベル追従を初期化
        // Gravity, input and AI stay blocked for 3.7 s after this call.
        startCountdown(); // GO!までは操作/落下を止める(3,2,1)
        var mv = Bukkit.createMap(p.getWorld());
        // Removes every renderer the new map comes with, so only the BoardRenderer draws on it.
        // The list is copied first because removing from it while iterating would change it.
        new ArrayList<>(mv.getRenderers()).forEach(mv::removeRenderer);
        this.renderer = new BoardRenderer(this);
        mv.addRenderer(renderer);
        // Closest scale with position tracking off keeps the map a plain canvas with no player
        // markers.
        mv.setScale(MapView.Scale.CLOSEST);
        mv.setTrackingPosition(false);
        mv.setUnlimitedTracking(false);
        // Kept for pushMap.
        this.mainMapView = mv;

        mapItem = new ItemStack(Material.FILLED_MAP);
        MapMeta meta = (MapMeta) mapItem.getItemMeta();
        meta.setMapView(mv);
        // isGameMap later finds these items only through this display name. The restore paths
        // depend on Theme.gameName producing a name it accepts.
        meta.setDisplayName("§b" + Theme.gameName(chanyonsuMode));
        mapItem.setItemMeta(meta);

        // ホットバー全9スロットを地図で埋める(退避→終了時に復元)
        savedHeldSlot = p.getInventory().getHeldItemSlot();
        // Saves all nine hotbar slots, then puts a separate map copy in each, so the board shows
        // whichever slot is selected.
        savedHotbar = new ItemStack[9];
        for (int i = 0; i < 9; i++) { savedHotbar[i] = p.getInventory().getItem(i); p.getInventory().setItem(i, mapItem.clone()); }
        // The item that was in the selected slot when the game began.
        savedHandItem = savedHotbar[savedHeldSlot];

        p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.8f, 1.2f);
        p.sendMessage("§b" + Theme.gameName(chanyonsuMode) + Lang.t(plugin.isEnglish(p), "操作 §7| §f移動=左右 / W=ソフトドロップ / ジャンプ=ハードドロップ", " controls §7| §fMove=Left/Right / W=Soft drop / Jump=Hard drop"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§7回転: §fShift=左 / S=右 / 右クリック=180", "§7Rotate: §fShift=Left / S=Right / Right-click=180"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§7ホールド: §f左クリック または F §8(統合版はタップ/攻撃)", "§7Hold: §fLeft-click or F §8(Bedrock: tap/attack)"));
        // Sets the weather by game mode. stopAndRestore resets it with Spectacle.resetWeather.
        Spectacle.setWeather(p, game.getMode()); // モード別の天候
        // Marks the first frame for drawing and pushing.
        render();
    }

    /**
     * Each call marks the renderer dirty and asks for one push. In death mode it also syncs HP, so
     * health follows every board change.
     */
    public void render() { if (renderer != null) renderer.markDirty(); needPush = true; if (deathMode) syncDeathHp(); } // 再描画要求。デスモードなら体力も同期

    /** 本体の盤面地図を送信 */
    public void pushMap() { if (playerId == null || mapItem == null) return; Player p = Bukkit.getPlayer(playerId); if (p == null) return; if (mainMapView != null) p.sendMap(mainMapView); }
    /**
     * True only when the client link exists and reports client-side rendering for this player.
     */
    public boolean isClientRenderActive() { ClientLink link = plugin.getClientLink(); return link != null && playerId != null && link.isClientRender(playerId); }

    /** 左手用の対戦表示地図を作る */
    private void buildOffhandMap(Player p) {
        // A second map used only by the offhand, built the same way as the main map.
        var mv = Bukkit.createMap(p.getWorld());
        new ArrayList<>(mv.getRenderers()).forEach(mv::removeRenderer);
        // The extra true argument creates the offhand variant of the renderer.
        mv.addRenderer(new BoardRenderer(this, true)); // 左手表示用レンダラ
        mv.setScale(MapView.Scale.CLOSEST); mv.setTrackingPosition(false); mv.setUnlimitedTracking(false);
        offhandMapView = mv; offhandMapItem = new ItemStack(Material.FILLED_MAP);
        // The name ends in " VS" and still carries the game name, so isGameMap accepts it.
        MapMeta meta = (MapMeta) offhandMapItem.getItemMeta(); meta.setMapView(mv); meta.setDisplayName("§c" + Theme.gameName(chanyonsuMode) + " VS");
        offhandMapItem.setItemMeta(meta);
    }
    /** オフハンド表示の維持: 対象時だけ付与し、外れたら撤去。付与中は地図を送信 */
    public void maintainOffhand() {
        // Called every tick. It hands out or takes back the offhand map as the view setting and
        // match state change.
        if (playerId == null) return; Player p = Bukkit.getPlayer(playerId); if (p == null) return;
        // The offhand view is wanted only for an unfinished game in a duel or cross match with the
        // offhand setting.
        boolean want = wantsOffhandView() && !game.isGameOver();
        // The offhand map is built once and cloned into the hand. The item the player held there
        // is saved first.
        if (want && !offhandGiven) { if (offhandMapItem == null) buildOffhandMap(p); savedOffhand = p.getInventory().getItemInOffHand(); p.getInventory().setItemInOffHand(offhandMapItem.clone()); offhandGiven = true; }
        else if (!want && offhandGiven) { removeOffhand(p); return; }
        // Sends the offhand map every call while it is given.
        if (offhandGiven && offhandMapItem != null && offhandMapView != null) p.sendMap(offhandMapView); // 付与中だけ地図送信
    }
    /** オフハンドの地図を撤去して元装備を復元(地図以外を持っていれば触らない) */
    public void removeOffhand(Player p) {
        // Clears the flag first, so a second call returns at once.
        if (!offhandGiven) return; offhandGiven = false;
        // Restores the saved item only if the offhand still holds a game map, so an item the
        // player swapped in is left alone.
        if (p != null) { ItemStack off = p.getInventory().getItemInOffHand(); if (off != null && off.getType() == Material.FILLED_MAP && isGameMap(off)) p.getInventory().setItemInOffHand(savedOffhand); }
        // The saved item is dropped either way, so it cannot come back on a later removal.
        savedOffhand = null;
    }

    // 操作(左右移動/回転/ソフト・ハードドロップ/ホールド)
    public void onLeft() { if (act()) { if (game.moveLeft()) sfx(Sound.UI_BUTTON_CLICK, 0.6f, 1.4f); game.snapTo20G(); render(); } }
    /**
     * Every move calls snapTo20G afterwards whether or not the shift succeeded. The click sound
     * plays only on success.
     */
    public void onRight() { if (act()) { if (game.moveRight()) sfx(Sound.UI_BUTTON_CLICK, 0.6f, 1.4f); game.snapTo20G(); render(); } }
    /**
     * During the spawn delay the rotation is buffered as an initial rotation (1 = clockwise)
     * instead of being applied.
     */
    public void onRotate() { if (isCountdown()) return; if (game.inSpawnDelay()) { game.bufferIRS(1); sfx(Sound.BLOCK_LEVER_CLICK, 0.5f, 1.8f); return; } if (act()) { if (game.rotate(true)) sfx(Sound.BLOCK_LEVER_CLICK, 0.7f, 1.6f); game.snapTo20G(); render(); } }
    /**
     * Buffers -1 for counter-clockwise during the spawn delay.
     */
    public void onRotateCCW() { if (isCountdown()) return; if (game.inSpawnDelay()) { game.bufferIRS(-1); sfx(Sound.BLOCK_LEVER_CLICK, 0.5f, 1.4f); return; } if (act()) { if (game.rotate(false)) sfx(Sound.BLOCK_LEVER_CLICK, 0.7f, 1.5f); game.snapTo20G(); render(); } }
    /**
     * Buffers 2 for a half turn during the spawn delay. No sound plays on the buffered path.
     */
    public void onRotate180() { if (isCountdown()) return; if (game.inSpawnDelay()) { game.bufferIRS(2); return; } if (act()) { if (game.rotate180()) sfx(Sound.BLOCK_LEVER_CLICK, 0.7f, 1.3f); game.snapTo20G(); render(); } }
    /**
     * Soft drop is not followed by snapTo20G.
     */
    public void onSoft() { if (act()) { if (game.softDrop()) sfx(Sound.BLOCK_WOODEN_BUTTON_CLICK_ON, 0.4f, 2.0f); render(); } }
    /**
     * Returns true when a hold was buffered during the spawn delay or carried out, and false when
     * input is blocked.
     */
    public boolean onHold() { if (isCountdown()) return false; if (game.inSpawnDelay()) { game.bufferIHS(); sfx(Sound.ITEM_ARMOR_EQUIP_LEATHER, 0.5f, 1.8f); return true; } if (act()) { game.holdPiece(); game.snapTo20G(); sfx(Sound.ITEM_ARMOR_EQUIP_LEATHER, 0.7f, 1.5f); render(); return true; } return false; }
    /** 今ホールドできるか */
    public boolean canHoldNow() { return !game.isGameOver() && game.canHold(); }
    /**
     * The trail is captured before hardDrop because it needs the piece's position and landing row
     * before the drop moves it. CPU sessions skip the effect.
     */
    public void onHardDrop() { if (act()) { if (playerId != null) captureHardDropTrail(); game.hardDrop(); sfx(Sound.BLOCK_ANVIL_LAND, 0.5f, 1.6f); afterLock(); render(); } }

    /** ハードドロップの残像: 落下前後の位置から軌跡と着地の衝撃演出を出す */
    private void captureHardDropTrail() {
        // Normalises the rotation into 0..3 (for example -1 becomes 3) and rotates the base shape
        // clockwise that many times to match the piece on the board.
        Tetromino.Type t = game.getCurrent(); if (t == null) return; int rot = ((game.getCurRot() % 4) + 4) % 4; int[][] sh = Tetromino.SHAPES.get(t); for (int i = 0; i < rot; i++) sh = Tetromino.rotateCW(sh);
        // Bounding box of the filled cells: c0..c1 are columns and r0..r1 are rows within the
        // shape.
        int c0 = Integer.MAX_VALUE, c1 = Integer.MIN_VALUE, r0 = Integer.MAX_VALUE, r1 = Integer.MIN_VALUE;
        for (int y = 0; y < sh.length; y++) for (int x = 0; x < sh[y].length; x++) if (sh[y][x] != 0) { if (x < c0) c0 = x; if (x > c1) c1 = x; if (y < r0) r0 = y; if (y > r1) r1 = y; }
        // A shape with no filled cells leaves c0 above c1, and the trail is skipped.
        if (c0 > c1) return;
        // newY is the landing row from ghostY. A piece already resting there has nothing to trail.
        int oldY = game.getCurY(); int newY = game.ghostY(); if (newY <= oldY) return; // 動いていない場合は演出不要
        double left = game.getCurX() + c0; double w = c1 - c0 + 1; int startRow = oldY + r0; int endRow = newY + r0; int h = r1 - r0 + 1;
        Color c = cellColorFor(t);
        // The streak runs from the start row down to the bottom edge of the landed piece.
        fx.hardDropTrail(left, w, startRow, endRow + h, c);
        // The impact point is the horizontal centre of the piece at its landed bottom edge.
        double cx = left + w / 2.0; double cy = endRow + h;
        fx.spawnParticles(cx, cy, c, 8, "burst");
        // The shockwave radius grows with piece width: a width of 4 gives 6.8.
        fx.spawnShockwave(cx, cy, c, w * 1.7);
        // The shake grows by 0.12 per row fallen and is capped at 4. A 10-row drop gives 2.7.
        // Drops of 21 or more rows all give 4.
        fx.shake(Math.min(4.0, 1.5 + (newY - oldY) * 0.12));
    }
    /** ミノ種類ごとの演出色 */
    private Color cellColorFor(Tetromino.Type t) {
        // The switch expression covers all seven piece types with no default.
        return switch (t) {
            case I -> new Color(0, 229, 255); case O -> new Color(255, 234, 0);
            case T -> new Color(213, 0, 249); case S -> new Color(0, 230, 118);
            case Z -> new Color(255, 23, 68);  case J -> new Color(68, 102, 255);
            case L -> new Color(255, 170, 0);
        };
    }

    // ===== ライン消去演出 =====
    /** ロック結果から消去演出を出す(テトリス/TSPIN/PCは強め) */
    private void triggerClearFx(TetrisGame.LockResult r) {
        // Locks that clear no rows produce no clear effect.
        if (r.clearedRows.isEmpty()) return;
        boolean huge = r.linesCleared >= 4 || r.tSpin || r.perfectClear; // テトリス/TSPIN/PCは強発光
        // The tint is chosen in priority order: perfect clear, then four or more lines, then
        // T-spin, then white. A T-spin that also clears four lines gets the four-line tint.
        java.awt.Color tint = r.perfectClear ? new Color(0, 255, 200) : r.linesCleared >= 4 ? new Color(120, 230, 255) : r.tSpin ? new Color(230, 120, 255) : new Color(255, 255, 255);
        // Each cleared row flashes and gets particles at random x positions in 0 to 10, drawn
        // along the middle of the row.
        for (int row : r.clearedRows) { fx.lineFlash(row, tint); // 消えた行を点灯
            int n = huge ? 9 : 5; for (int i = 0; i < n; i++) fx.spawnParticles(Math.random() * 10.0, row + 0.5, tint, 1, huge ? "spark" : "line"); // 行に沿ってパーティクル
        }
        // A perfect clear gets two shockwaves, a screen flash, the strongest shake and 36 sparks
        // spread over the board.
        if (r.perfectClear) { fx.spawnShockwave(5.0, 10.0, new Color(0, 255, 200), 18); fx.spawnShockwave(5.0, 10.0, Color.WHITE, 12); fx.flashScreen(new Color(0, 255, 200), 0.85); fx.shake(4.5); for (int i = 0; i < 36; i++) fx.spawnParticles(Math.random() * 10.0, Math.random() * 20.0, new Color(0, 255, 200), 1, "spark"); }
        else if (r.linesCleared >= 4 || r.tSpin) { fx.spawnShockwave(5.0, avg(r.clearedRows) + 0.5, tint, 12); fx.flashScreen(tint, 0.5); fx.shake(3.0); } // テトリス/TSPIN=衝撃波
        // Combo sparkle count is combo*3, capped at 18: combo 4 gives 12, and combo 6 or more
        // gives 18.
        if (r.combo >= 2) { // コンボ=下端にきらめき
            int n = Math.min(18, r.combo * 3); for (int i = 0; i < n; i++) fx.spawnParticles(Math.random() * 10.0, 19.0, new Color(255, 220, 80), 1, "spark");
        }
    }
    /**
     * Returns 0 for an empty list instead of dividing by zero.
     */
    private static double avg(java.util.List<Integer> l) { if (l.isEmpty()) return 0; double s = 0; for (int v : l) s += v; return s / l.size(); }
    /** プレイヤーにサウンドを再生(CPUは無音) */
    private void sfx(Sound s, float v, float p) { if (playerId == null) return; Player pl = Bukkit.getPlayer(playerId); if (pl != null) pl.playSound(pl.getLocation(), s, v, p); }

    /** 入力が効く状態か(カウントダウン/観戦中は無効) */
    private boolean act() { if (isCountdown()) return false; if (isSpectating()) return false; return game.canControl(); }

    // 開始時カウントダウン: 開始から3.7秒は操作/重力を止める(3,2,1,GO!)
    private long countdownStartMs = 0;
    /**
     * Resetting lastCdSfxPhase to -1 lets the first phase sound again on every restart.
     */
    public void startCountdown() { countdownStartMs = System.currentTimeMillis(); lastCdSfxPhase = -1; }
    /**
     * A start time of 0 means the countdown never started. Spectators never count down.
     */
    public boolean isCountdown() { return countdownStartMs != 0 && !isSpectating() && System.currentTimeMillis() - countdownStartMs < 3700; } // 観戦中はカウントダウンしない
    /** カウントダウン段階(0=無/1=3/2=2/3=1/4=GO!) */
    public int countdownPhase() { if (countdownStartMs == 0) return 0; long dt = System.currentTimeMillis() - countdownStartMs;
        // Phase timeline from start: 0 to 999 ms shows "3", 1000 to 1999 ms "2", 2000 to 2999 ms
        // "1", 3000 to 3699 ms "GO!", and 0 after that.
        if (dt < 1000) return 1; if (dt < 2000) return 2; if (dt < 3000) return 3; if (dt < 3700) return 4; return 0; }
    /** GO!までのカウント表示文字列(3,2,1,GO!) */
    public String countdownLabel() { return switch (countdownPhase()) { case 1 -> "3"; case 2 -> "2"; case 3 -> "1"; case 4 -> "GO!"; default -> null; }; }
    /**
     * Last phase that played a sound, so each phase sounds only once.
     */
    private int lastCdSfxPhase = -1;
    /** カウントダウン段階の変化で3,2,1/GO! SEを1回ずつ再生 */
    private void tickCountdownSfx() { int ph = countdownPhase(); if (ph == lastCdSfxPhase) return; lastCdSfxPhase = ph;
        // Pitch rises through the three numbers: 1.0, then 1.26, then 1.5.
        if (ph >= 1 && ph <= 3) { float pitch = ph == 1 ? 1.0f : ph == 2 ? 1.26f : 1.5f; sfx(Sound.BLOCK_NOTE_BLOCK_PLING, 0.9f, pitch); sfx(Sound.BLOCK_NOTE_BLOCK_HAT, 0.5f, 1.5f); } // 3,2,1刻みで音高上昇
        else if (ph == 4) { sfx(Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 2.0f); sfx(Sound.BLOCK_NOTE_BLOCK_BELL, 0.8f, 1.6f); } } // GO!
    /** 1tick進行(観戦/重力/ARE/モード別ギミック) */
    private int gravityCounter = 0;
    /**
     * Each tick runs these stages in order, and each stage can end the tick: replay spectating,
     * live spectating, game over, pause, countdown, the cross-server report, CPU spawn delay, mode
     * gimmicks, spawn delay, 20G, grounded lock check and timed gravity.
     */
    public void tickGravity() {
        // Replay spectating only advances the replay and redraws. It never touches this session's
        // own game.
        if (spectate != null) { tickSpectate(); render(); return; } // 観戦モードは再生進行と描画のみ
        if (liveTarget != null) { // 生観戦: 実戦中プレイヤーの盤面をミラー。対局終了で観戦を終える
            // Live spectating ends when the target's game is over or its session is no longer in
            // the registry. stopAndRestore then hands back the hotbar.
            if (liveTarget.getGame().isGameOver() || !plugin.getSessions().containsValue(liveTarget)) {
                // Tells the spectator why viewing stopped.
                Player po = playerId != null ? Bukkit.getPlayer(playerId) : null; if (po != null) po.sendMessage(Lang.t(plugin.isEnglish(po), "§7観戦を終了しました(対局が終了しました)。", "§7Spectating ended (the match is over).")); liveTarget = null; stopAndRestore(); return; }
            // While the target runs, only redraw; the mirror frame is read from the target in
            // getSpectateFrame.
            render(); return; }
        // A finished game only retries checkGameOver, which returns at once after the first run.
        if (game.isGameOver()) { checkGameOver(); return; }
        // Pause (including protect and standoff) freezes gravity and gimmicks entirely.
        if (game.isPaused()) return; // 一時停止中
        // While the countdown runs, only the countdown sounds play.
        if (isCountdown()) { tickCountdownSfx(); return; } // カウントダウン中はSEだけ鳴らす
        // Sends this board and score to the cross-server link on each running tick.
        if (cross != null) cross.tick(game.renderBoard(), game.getScore()); // クロス対戦: 自盤面/スコアを渡す
        if (cpu) { // CPUはARE待機のみ進める(操作はaiStep)
            // CPU games only advance the spawn delay here. Gravity and gimmicks are never applied
            // to them.
            if (game.inSpawnDelay()) game.tickAre();
            return;
        }
        // モード別ギミック(地下/ドラゴン/クリーパー)
        game.tickBasement();
        // Gimmicks tick before the spawn-delay check, so they keep running between pieces.
        game.tickDragon();
        game.tickCreeper();
        // Turns creeper spawn and explosion events from the game into sound and effects.
        handleCreeperEffects();
        // During the spawn delay gravity does not count, so the gravity rhythm restarts for the
        // new piece.
        if (game.inSpawnDelay()) { game.tickAre(); render(); return; } // ARE中は待機を進める
        // In 20G the piece is snapped down and a gravity step runs every tick, so afterLock can
        // see a lock on any tick.
        if (game.is20G()) { // 20G: 毎tick接地位置へ寄せて重力処理
            game.snapTo20G(); game.gravityStep(); afterLock(); render(); return;
        }
        // A grounded piece gets a gravity step on every tick so its lock timing is judged every
        // tick. The counter resets, so after a slide off an edge the piece starts a fresh fall
        // interval.
        if (game.isGrounded()) { // 接地中は毎tick重力処理(ロック判定)
            game.gravityStep(); afterLock(); render(); gravityCounter = 0; return;
        } gravityCounter++;
        // At least 1, so a gravityTicks of 0 or less still means one step per tick.
        int need = Math.max(1, game.gravityTicks());
        // Example: with gravityTicks 5 the piece falls one row on every fifth airborne tick.
        if (gravityCounter >= need) { gravityCounter = 0; game.gravityStep(); afterLock(); render(); }
    }

    /** クリーパーモードの演出(出現音/爆発) */
    private void handleCreeperEffects() {
        // The spawn flag is consumed, so the sound plays once per spawn.
        if (game.consumeCreeperSpawned()) sfx(Sound.ENTITY_CREEPER_PRIMED, 0.7f, 1.0f); // 出現音
        // Explosions are taken from the game and cleared there, so each one is handled once.
        java.util.List<int[]> booms = game.consumeExplosions();
        if (booms.isEmpty()) return;
        for (int[] b : booms) {
            // Each entry is read as {row, column}, and 0.5 is added to aim at the cell centre.
            double cx = b[1] + 0.5, cy = b[0] + 0.5;
            sfx(Sound.ENTITY_GENERIC_EXPLODE, 0.8f, 1.0f);
            // CPU sessions get the sound call, which sfx drops, but no visual effects.
            if (playerId != null) { // 爆心に演出
                fx.spawnShockwave(cx, cy, new Color(120, 240, 120), 5);
                fx.spawnParticles(cx, cy, new Color(150, 255, 150), 14, "spark");
                fx.spawnParticles(cx, cy, new Color(90, 70, 45), 8, "burst");
                fx.flashScreen(new Color(120, 230, 120), 0.35);
                fx.shake(4.5);
            }
        }
        // One redraw after all explosions are handled.
        render();
    }

    /** ロック後の演出/おじゃま送信/勝敗判定 */
    public void afterLock() {
        // The locked flag is consumed, so this body runs once per lock however many tick paths
        // call afterLock.
        if (!game.consumeLockedFlag()) return;
        // Result of the lock just consumed. It is null when the game keeps none, and every use
        // below checks for that.
        TetrisGame.LockResult lr = game.getLastLock();
        // 憑依中は3回ロックごとに横ズレを予約
        if (haunted) { hauntLockCount++; if (hauntLockCount % 3 == 0) ghostShiftPending = true; }
        else if (!cpu && playerId != null && masterBattle && chanyonsuMode && game.getLines() >= 8 && ghostRng.nextInt(40) == 0) startHaunt(); // マスター戦のチャニョンスで8ライン以降、稀に憑依
        // トリック名を表示
        if (lr != null) { String tn = Theme.trickName(chanyonsuMode, lr); if (tn != null) { trickText = (lr.b2b ? "B2B " : "") + tn; trickTicks = TRICK_TICKS_MAX; } }
        // 消去演出/獲得スコア表示/レベルアップ
        if (playerId != null && lr != null) { triggerClearFx(lr);
            // The floating score uses the same priority as the clear tint, but with its own
            // colours. A plain clear shows in gold.
            if (lr.linesCleared > 0 && lr.scoreGained > 0) { java.awt.Color sc = lr.perfectClear ? new Color(120, 255, 170) : lr.linesCleared >= 4 ? new Color(120, 230, 255) : lr.tSpin ? new Color(230, 120, 255) : new Color(255, 215, 90); fx.spawnFloatingText(5.0, 10.0, "+" + lr.scoreGained, sc); }
            // The flash fires only when the level rises above the last one seen. lastLevel then
            // follows the current level, including a drop.
            int lvNow = game.getLevel(); if (lvNow > lastLevel) fx.flashLevelUp(); lastLevel = lvNow; }
        // 消去の種類に応じたSE
        if (lr != null) { if (lr.linesCleared <= 0) sfx(Sound.BLOCK_STONE_PLACE, 0.5f, 1.2f); // 未消し=着地音
            else if (lr.perfectClear) { sfx(Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f); sfx(Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.2f); } // PC
            else if (lr.tSpin || lr.linesCleared >= 4) { sfx(Sound.ENTITY_PLAYER_LEVELUP, 0.8f, 1.4f); sfx(Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.8f); } // TSPIN/テトリス
            else if (lr.linesCleared >= 2) sfx(Sound.BLOCK_NOTE_BLOCK_PLING, 0.9f, 1.5f);
            else sfx(Sound.BLOCK_NOTE_BLOCK_HAT, 0.9f, 1.6f);
            // The bell plays for any clear during a combo. Its pitch rises 0.1 per combo and is
            // capped at 2.0: combo 5 plays at 1.5.
            if (lr.linesCleared > 0 && game.getCombo() >= 1) sfx(Sound.BLOCK_NOTE_BLOCK_BELL, 0.7f, Math.min(2.0f, 1.0f + game.getCombo() * 0.1f)); } // コンボで音高上昇
        // おじゃま: 消しに応じた送信量
        int att = lr != null ? lr.garbageSent : 0;
        // マスターニョンス(CPU): ライン消しなら最低1段は送る
        if (cpu && masterBattle && lr != null && lr.linesCleared > 0 && att < 1) att = 1;
        // Example: a TNT-mode clear that would send 2 sends 2*2+1 = 5, and a clear that sends 0
        // still sends 1.
        if (game.getMode() == TetrisGame.Mode.TNT && lr != null && lr.linesCleared > 0) att = att * 2 + 1; // TNT: 攻撃力2倍＋1
        // Any line clear in battle royale resets the recorded last attacker to null.
        if (battleRoyale && lr != null && lr.linesCleared > 0) brLastAttacker = null; // BR: ライン消しで最後の攻撃者を消去
        // クロス対戦: おじゃまはCrossPlayへ送る
        if (cross != null && lr != null && att > 0) cross.outgoingGarbage(att);
        // クロス対戦: 大技(テトリス/TSPIN/PC/B2B)をフラグで通知
        if (cross != null && lr != null && (lr.perfectClear || lr.tSpin || lr.linesCleared >= 4)) {
            // Flag bits: 0 to 2 hold the line count clamped to 0..4, 8 marks a T-spin, 16 a
            // perfect clear, 32 back-to-back. Example: a back-to-back four-line clear sends 4|32 =
            // 36, and a T-spin double with back-to-back sends 2|8|32 = 42.
            int flags = Math.max(0, Math.min(4, lr.linesCleared)) | (lr.tSpin ? 8 : 0) | (lr.perfectClear ? 16 : 0); int b2b = lr.b2b ? 32 : 0; cross.notableClear(flags | b2b); }
        // Local garbage goes to the linked opponent only when there is no cross link, so a cross
        // match never sends garbage twice.
        if (lr != null && att > 0 && opponent != null && cross == null) {
            opponent.getGame().receiveGarbage(att);
            // The shake grows by 0.6 per row sent and is capped at 5: 3 rows give 3.8.
            opponent.getFx().shake(Math.min(5.0, 2.0 + att * 0.6)); // 相手の盤面を揺らす
            Player attacker = playerId != null ? Bukkit.getPlayer(playerId) : null;
            Player victim = opponent.getPlayerId() != null ? Bukkit.getPlayer(opponent.getPlayerId()) : null;
            // Draws the garbage trail from attacker to victim; either side may be null (CPU or
            // offline).
            Spectacle.garbageTrail(attacker, victim, att);
            // Warns the victim with the sender's name, or with the CPU or master label when there
            // is no attacking player.
            if (victim != null) { String srcName = attacker != null ? attacker.getName() : masterBattle ? "マスターニョンス" : "CPU"; victim.sendMessage(plugin.isEnglish(victim) ? "§cIncoming " + att + " garbage from " + srcName + "!" : "§c" + srcName + " から おじゃま " + att + "段!"); victim.playSound(victim.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.8f, 0.6f); }
            // The opponent's board has changed, so it is redrawn too.
            opponent.render();
        }
        // BR: おじゃまはプラグイン側で配分
        if (lr != null && lr.garbageSent > 0 && battleRoyale && cross == null) plugin.brSendGarbage(this, lr.garbageSent);

        // ボス戦のライン消し処理
        if (playerId != null && lr != null && plugin.getDimensionBattle() != null && plugin.getDimensionBattle().isBoss(playerId)) { Player self = Bukkit.getPlayer(playerId); if (self != null) plugin.getDimensionBattle().onBossClear(self, lr); }
        // Game over is checked after each lock, so a lock that tops out ends the match on the same
        // tick.
        checkGameOver();
        // CHANITAS 40ライン到達でクリア記録
        if (playerId != null && game.isChanitasToggle() && game.getLines() >= 40 && !plugin.hasClearedMode(playerId, "chanitas")) {
            // hasClearedMode in the condition above makes this mark and its message happen once
            // per player.
            plugin.markModeClear(playerId, "chanitas");
            Player cp = Bukkit.getPlayer(playerId);
            // A player who goes offline still gets the clear recorded, but no message or offer.
            if (cp != null) { cp.sendMessage(Lang.t(plugin.isEnglish(cp), "§c§l★ CHANITAS 40ライン到達! 制覇記録! ★", "§c§l★ CHANITAS 40 lines reached! Cleared! ★")); plugin.offerMasterNyonsu(cp); }
        }
    }

    /**
     * Set on the first run of checkGameOver and by the other session's result paths.
     * resetResultFlag clears it for a rematch.
     */
    private boolean resultHandled = false; // 勝敗通知を1回だけ出す
    /**
     * Changes names, garbage rules, replay tags, haunting and what the game-over messages say.
     */
    private boolean masterBattle = false; // マスターニョンス戦か
    public void setMasterBattle(boolean v) { this.masterBattle = v; }
    public boolean isMasterBattle() { return masterBattle; }
    public boolean isHaunted() { return haunted; }
    /** 怨念憑依を開始(以後 操作が時々狂う) */
    public void startHaunt() {
        // Only human player sessions can be haunted, and only once until the session's per-game
        // state is reset.
        if (haunted || cpu || playerId == null) return;
        // The first forced rotation waits a random 1800 to 4399 ms from now.
        haunted = true; hauntLockCount = 0; ghostShiftPending = false; lastGhostRotMs = System.currentTimeMillis(); nextGhostRotDelay = 1800 + ghostRng.nextInt(2600);
        Player p = Bukkit.getPlayer(playerId);
        if (p != null) { p.playSound(p.getLocation(), Sound.ENTITY_WITHER_SPAWN, 1.0f, 0.6f); p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1.0f, 0.5f);
            p.sendMessage(Lang.t(plugin.isEnglish(p), "§8§l█▓▒░ §4§l何かが盤面に侵入した…… §8§l░▒▓█", "§8§l█▓▒░ §4§lSomething invaded the board…… §8§l░▒▓█"));
            p.sendMessage(Lang.t(plugin.isEnglish(p), "§7§o(操作が、時々言うことを聞かなくなる……)", "§7§o(Your controls will sometimes disobey……)")); }
        // Redraws so the haunted state shows at once.
        render();
    }
    /** リプレイ録画対象か(自己ベスト記録/ゴーストはこのモードだけ対象) */
    private boolean isTrackable() { return playerId != null && !cpu && spectate == null && liveTarget == null && !battleRoyale && getStoryIndex() < 0 && (plugin.getDimensionBattle() == null || !plugin.getDimensionBattle().isBoss(playerId)) && (masterBattle || (opponent != null ? opponent.isCpu() : game.getMode() == TetrisGame.Mode.NORMAL)); }
    /** 録画/ゴーストのモードタグ(ソロ=SOLO/CPU対戦=CPU/マスター戦=MASTER) */
    private String trackTag() { return masterBattle ? "MASTER" : (opponent != null && opponent.isCpu()) ? "CPU" : "SOLO"; }
    /** メインtickで進行: セットアップ→録画→ゴースト並走 */
    public void tickReplay() {
        // Setup and capture run only while a live game is active, so recorded frames cover only
        // time the player could act.
        if (spectate != null || liveTarget != null || game.isGameOver() || game.isPaused()) return; // 観戦中/終了局/停止中は記録しない
        // One-time setup. The flag is raised before the checks, so an untrackable game is never
        // checked again.
        if (!replaySetup) { replaySetup = true;
            // The mode tag chooses which stored best replay the ghost and the save compare
            // against.
            if (isTrackable()) { String tag = trackTag(); recording = new Replay(); recording.mode = tag;
                Player pl = Bukkit.getPlayer(playerId); recording.playerName = pl != null ? pl.getName() : "?";
                // With the ghost option on, a ghost handed over by the plugin comes first. The
                // player's stored best for this tag is the fallback.
                if (plugin.gameOpt(playerId, "ghost")) { Replay pend = plugin.consumePendingGhost(playerId); if (pend == null) pend = plugin.loadBestReplay(playerId, tag);
                    // Empty replays are ignored, so there is no ghost with no frames.
                    if (pend != null && !pend.isEmpty()) { ghost = pend; ghostIdx = 0; } } }
        }
        // One frame of the rendered board per running tick.
        if (recording != null) recording.capture(game.renderBoard());
        // Ghost and recording advance together, one frame per tick, so the ghost keeps pace with
        // the live game.
        if (ghost != null && ghostIdx < ghost.size() - 1) ghostIdx++; // ゴーストは尽きたら最終盤面で待機
    }
    /** ゴースト走の現在のミニ盤面フレーム(無い=null) */
    public int[] getGhostFrame() { return ghost == null ? null : ghost.frameAt(ghostIdx); }
    /**
     * -1 means there is no ghost.
     */
    public int getGhostScore() { return ghost == null ? -1 : ghost.score; }
    /**
     * An empty name means there is no ghost.
     */
    public String getGhostName() { return ghost == null ? "" : ghost.playerName; }
    /** ゴースト走を設定(空ならなし) */
    public void setGhost(Replay g) { this.ghost = (g != null && !g.isEmpty()) ? g : null; this.ghostIdx = 0; }
    /** 対局終了時: 録画を確定し、自己ベストなら保存 */
    private void finalizeReplay() { if (recording == null) return; recording.score = game.getScore(); recording.lines = game.getLines(); plugin.saveReplayIfBest(playerId, recording); recording = null; }
    /** 観戦を開始: 保存リプレイを再生(入力なし) */
    public void startSpectate(Replay r) { this.spectate = r; this.liveTarget = null; this.spectateIdx = 0; render(); }
    /** 生観戦: 実戦中プレイヤーの盤面のライブミラーを開始 */
    public void startLiveSpectate(GameSession target) { this.liveTarget = target; this.spectate = null; this.spectateIdx = 0; render(); }
    /**
     * True for either replay or live spectating. act and isCountdown both check it.
     */
    public boolean isSpectating() { return spectate != null || liveTarget != null; }
    /** 観戦中の現在フレーム */
    public int[] getSpectateFrame() { if (liveTarget != null) return Replay.boardToFrame(liveTarget.getGame().renderBoard()); return spectate == null ? null : spectate.frameAt(spectateIdx); }
    /**
     * The live name is looked up from the target's player id on every call.
     */
    public String getSpectateName() { if (liveTarget != null) return plugin.playerName(liveTarget.getPlayerId()); return spectate == null ? "" : spectate.playerName; }
    /**
     * Live viewing shows a fixed LIVE tag. A replay shows its recorded mode tag.
     */
    public String getSpectateTag() { if (liveTarget != null) return "● LIVE"; return spectate == null ? "" : spectate.mode; }
    /**
     * The live score is read from the target game on every call.
     */
    public int getSpectateScore() { if (liveTarget != null) return liveTarget.getGame().getScore(); return spectate == null ? 0 : spectate.score; }
    /**
     * Live viewing reports 0 for both position and length, since it has no timeline.
     */
    public int getSpectatePos() { return liveTarget != null ? 0 : spectateIdx; }
    /**
     * Length is 0 when there is no replay.
     */
    public int getSpectateLen() { return liveTarget != null ? 0 : spectate == null ? 0 : spectate.size(); }
    /**
     * Stops on the last frame, so the final board stays shown.
     */
    private void tickSpectate() { if (spectate != null && spectateIdx < spectate.size() - 1) spectateIdx++; }
    /** 勝敗処理済みフラグを戻す */
    public void resetResultFlag() { this.resultHandled = false; }
    /** リプレイ記録/ゴーストを次tickで再セットアップさせる */
    public void resetReplayState() { this.replaySetup = false; this.ghost = null; this.ghostIdx = 0; this.recording = null; }
    /** レベルアップ演出の基準レベルを設定 */
    public void setLastLevel(int lv) { this.lastLevel = lv; }

    /** 救済による一時停止中か */
    public boolean isProtectSuspended() { return protectSuspended; }

    /** 救済(体力低下時の一時停止)を適用できるか: ソロ/CPU戦のプレイヤーのみ(デスモード/観戦/対人/BR/ボスは不可) */
    public boolean isProtectable() { if (deathMode) return false; if (cpu || playerId == null || spectate != null || liveTarget != null) return false; if (battleRoyale) return false; if (opponent != null && !opponent.isCpu()) return false; if (plugin.getDimensionBattle() != null && plugin.getDimensionBattle().isBoss(playerId)) return false; return true; }
    /** 救済: ゲームを一時停止し、ホットバーを元の装備に戻す */
    public void protectSuspend(Player p) { if (protectSuspended || game.isGameOver() || game.isPaused()) return; game.setPaused(true); protectSuspended = true;
        // Puts the saved items back into all nine slots. This replaces the maps, so the player can
        // fight while the game is paused.
        if (p != null && savedHotbar != null) for (int i = 0; i < 9; i++) p.getInventory().setItem(i, savedHotbar[i]);
        // Redraws and tells the player how to resume with the pause command.
        render(); if (p != null) { p.sendMessage(Lang.t(plugin.isEnglish(p), "§c§l⚠ 危険! §r§e体力が半分以下になりました。ゲームを一時停止し、装備を戻しました。", "§c§l⚠ DANGER! §r§eYour health dropped below half. The game is paused and your gear restored.")); p.sendMessage(Lang.t(plugin.isEnglish(p), "§7敵を倒して安全になったら §a/privatix pause §7で再開できます。", "§7Once you are safe, resume with §a/privatix pause§7.")); p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 0.6f); } }
    /** 救済から復帰: 表示位置を張り直し、ホットバーを地図に戻して再開 */
    public void resumeFromProtect(Player p) { if (!protectSuspended) return; if (p != null) anchor = p.getLocation().clone(); // 表示位置を現在地へ張り直す
        // Re-saves the current hotbar before refilling it with maps, so items gained while paused
        // come back at the end of the game.
        if (p != null && savedHotbar != null && mapItem != null) for (int i = 0; i < 9; i++) { savedHotbar[i] = p.getInventory().getItem(i); p.getInventory().setItem(i, mapItem.clone()); } // 持ち物を退避し直して地図に戻す
        // Unpauses last, after the maps are back in place.
        protectSuspended = false; game.setPaused(false); render(); }

    /** 対人戦でスタンドオフを使えるか */
    public boolean isPvpProtectable() { if (cpu || playerId == null || spectate != null || liveTarget != null || battleRoyale) return false; return opponent != null && !opponent.isCpu() && opponent.getPlayerId() != null; }
    /**
     * A standoff freezes both players in a player-versus-player match while a choice is made.
     * standoffAttacked marks the side that was attacked.
     */
    public boolean isStandoff() { return standoff; } public boolean isStandoffAttacked() { return standoffAttacked; }
    /**
     * 0 means no choice yet.
     */
    public int getStandoffChoice() { return standoffChoice; } public void setStandoffChoice(int c) { standoffChoice = c; }
    /**
     * The token is only stored and returned here.
     */
    public int getStandoffToken() { return standoffToken; } public void setStandoffToken(int t) { standoffToken = t; }
    /** 攻撃された側: 凍結してホットバーを元の装備に戻す */
    public void enterStandoffAttacked(Player p) { if (standoff) return; standoff = true; standoffAttacked = true; standoffChoice = 0; game.setPaused(true); if (p != null && savedHotbar != null) for (int i = 0; i < 9; i++) p.getInventory().setItem(i, savedHotbar[i]); render(); }
    /** 攻撃した側: 凍結して待機(装備はそのまま) */
    public void enterStandoffWaiting() { if (standoff) return; standoff = true; standoffAttacked = false; standoffChoice = 0; game.setPaused(true); render(); }
    /** スタンドオフ解除: 表示位置を張り直して再開し、攻撃された側はホットバーを地図に戻す */
    public void resumeFromStandoff(Player p) { if (!standoff) return; if (p != null) anchor = p.getLocation().clone(); if (standoffAttacked && p != null && savedHotbar != null && mapItem != null) for (int i = 0; i < 9; i++) { savedHotbar[i] = p.getInventory().getItem(i); p.getInventory().setItem(i, mapItem.clone()); } standoff = false; standoffAttacked = false; standoffChoice = 0; game.setPaused(false); render(); }
    /** スタンドオフ状態だけ解く(装備は戻さない) */
    public void clearStandoff() { standoff = false; standoffAttacked = false; standoffChoice = 0; game.setPaused(false); }
    /** AIの計画をリセット */
    public void resetAiState() { aiPlan = null; aiActionDelay = 0; }

    // ===== バトル・ロイヤル =====
    private boolean battleRoyale = false; private boolean brFinished = false;
    /**
     * Battle royale sessions send garbage through the plugin and are never recorded, ranked,
     * protected or given a standoff.
     */
    public void setBattleRoyale(boolean v) { this.battleRoyale = v; }
    public boolean isBattleRoyale() { return battleRoyale; }
    public void setBrFinished(boolean v) { this.brFinished = v; } public boolean isBrFinished() { return brFinished; }
    /**
     * Battle royale counters and targets. resetBrState clears them together.
     */
    private int brKos = 0; private int brBadgeBits = 0; private int brBadges = 0; private GameSession brTarget = null; private GameSession brLastAttacker = null;
    /**
     * KO count and badge bits only grow here. resetBrState sets them back to 0.
     */
    public int getBrKos() { return brKos; } public void addBrKo() { brKos++; } public int getBrBadgeBits() { return brBadgeBits; } public void addBrBadgeBits(int n) { brBadgeBits += n; }
    public int getBrBadges() { return brBadges; } public void setBrBadges(int b) { brBadges = b; } public GameSession getBrTarget() { return brTarget; } public void setBrTarget(GameSession t) { brTarget = t; }
    /**
     * Cleared to null on any line clear in afterLock.
     */
    public GameSession getBrLastAttacker() { return brLastAttacker; } public void setBrLastAttacker(GameSession a) { brLastAttacker = a; }
    /** BR状態をクリア */
    public void resetBrState() { brKos = 0; brBadgeBits = 0; brBadges = 0; brTarget = null; brLastAttacker = null; }

    /** ソロの終局スコアをモード別ランキングに記録(対戦/CPU/マスター戦は対象外) */
    private void recordRankingResult() { if (playerId == null || opponent != null || cross != null || battleRoyale || cpu || isMasterBattle()) return; String mode = rankingModeKey(); if (mode != null) plugin.recordModeScore(playerId, mode, game.getScore()); }
    /**
     * TNT mode gives null, so TNT games are never ranked. NORMAL mode splits into "chanitas" or
     * "solo" by the game's toggle.
     */
    private String rankingModeKey() { return switch (game.getMode()) {
        case CREEPER -> "creeper";   case ENDER_DRAGON -> "dragon";
        case BASEMENT -> "basement";   case TNT -> null;
        case NORMAL -> game.isChanitasToggle() ? "chanitas" : "solo";        };    }
    /**
     * Settles the end of a game once. It closes the replay, records rankings, then takes the first
     * matching branch: cross topout, dragon win, quick end against a CPU, or the general
     * loss-and-notify path. scheduleRestore closes the cross, dragon and general paths.
     */
    public void checkGameOver() {
        // Returns at once while the game is still running or once the result is handled.
        if (!game.isGameOver() || resultHandled) return;
        // Set before any notification, so the calls back into the opponent below cannot run this
        // body twice.
        resultHandled = true;
        finalizeReplay(); // 録画を終局スコア付きで確定→自己ベストなら保存
        Player p = playerId != null ? Bukkit.getPlayer(playerId) : null;
        // The opponent is captured first, because the branches below unlink it.
        GameSession opp = this.opponent;
        recordRankingResult();
        // クロス対戦: トップアウトを通知して脱落
        if (cross != null) { cross.topout(); markLose(); if (p != null) { p.sendMessage(Lang.t(plugin.isEnglish(p), "§c§lトップアウト… クロスサーバー対戦から脱落しました。", "§c§lTop out… you were eliminated from the cross-server match.")); try { p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.8f, 0.5f); } catch (Throwable ig) {} } scheduleRestore(); return; }
        // ドラゴン討伐でクリア
        if (game.getMode() == TetrisGame.Mode.ENDER_DRAGON && game.isDragonDefeated()) { markWin(); if (p != null) { p.sendMessage(""); p.sendMessage(Lang.t(plugin.isEnglish(p), "§5§l★ エンダードラゴン討伐! ★", "§5§l★ Ender Dragon defeated! ★")); p.sendMessage((plugin.isEnglish(p)?"§dScore: ":"§dスコア: ") + game.getScore()); p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_DEATH, 1.0f, 1.0f); p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f); plugin.recordScore(playerId, game.getScore()); plugin.markModeClear(playerId, "dragon"); plugin.offerMasterNyonsu(p); } scheduleRestore(); return; }
        // 通常の対CPU戦は即終了→マスター戦の提案
        if (p != null && opp != null && opp.isCpu() && getStoryIndex() < 0 && !masterBattle && !deathMode) { opp.markResultHandled(); opp.getGame().forceEnd(); plugin.offerMasterNyonsuBattle(p, opp); return; }
        // The general path. Messages need the player online, but the opponent handling below runs
        // either way.
        if (p != null) {
            // Parsed as (human opponent) or (master battle), so only those games record a LOSE. A
            // solo game over keeps NONE.
            if (opp != null && opp.getPlayerId() != null || masterBattle) markLose();
            p.sendMessage((plugin.isEnglish(p)?"§4§lGAME OVER! Score: ":"§4§lゲームオーバー! スコア: ") + game.getScore());
            // recordScore returning true is treated as a new personal best.
            if (plugin.recordScore(playerId, game.getScore())) { p.sendMessage(Lang.t(plugin.isEnglish(p), "§6§l★ 自己ベスト更新! ★", "§6§l★ New personal best! ★")); p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.5f); }
            else p.sendMessage((plugin.isEnglish(p)?"§7Personal best: ":"§7自己ベスト: ") + plugin.getHighScore(playerId));
            p.playSound(p.getLocation(), Sound.ENTITY_WITHER_DEATH, 0.6f, 1.2f);
            // Two defeat sounds play together.
            p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 0.5f);
            // デスモード敗北: 設定が有効なら実際に死亡
            if (deathMode && p != null) { p.sendMessage(Lang.t(plugin.isEnglish(p), "§4§l☠ デスモード敗北 ☠ §r§c盤面に飲み込まれ、あなたは死亡した……", "§4§l☠ DEATH MODE DEFEAT ☠ §r§cConsumed by the board, you have died……")); if (plugin.getConfig().getBoolean("gameplay.death-real-consequences", true)) try { p.setHealth(0); } catch (Throwable ig) {} }
            // Basement mode also reports the depth reached and whether it beat the stored best.
            if (game.getMode() == TetrisGame.Mode.BASEMENT) {
                int d = game.getBasementDepth(); boolean newRec = plugin.recordBasementDepth(playerId, d);
                // Shows either a new-record note or the stored best depth.
                p.sendMessage((plugin.isEnglish(p)?"§2Depth: ":"§2地下深度: ") + d + (newRec ? (plugin.isEnglish(p) ? " §6§l(new record!)" : " §6§l(最高記録更新!)") : (plugin.isEnglish(p)?" §7(best: ":" §7(最高: ") + plugin.getBasementBest(playerId) + ")"));
            }
            // The closing hint depends on the match: a master loss, a rematch command against a
            // human, or a plain replay command.
            if (masterBattle) p.sendMessage(Lang.t(plugin.isEnglish(p), "§4マスターニョンスに敗れた… 茶ニョンスの海へ沈んだ。", "§4Defeated by Master Nyonsu… you sank into the sea of Chanyonsu."));
            else if (opp != null && opp.getPlayerId() != null) p.sendMessage(plugin.isEnglish(p)?"§7Defeated… challenge again with §e/privatix vs "+nameOf(opp.getPlayerId()):"§7敗北… §e/privatix vs "+nameOf(opp.getPlayerId())+" §7で再戦を申し込めます");
            else p.sendMessage(Lang.t(plugin.isEnglish(p), "§7もう一度遊ぶには §e/privatix", "§7Play again with §e/privatix"));
        }
        // Opponent handling runs even when this player is offline.
        if (opp != null) {
            // Only an online human opponent gets a win and messages.
            Player po = (opp.getPlayerId() != null) ? Bukkit.getPlayer(opp.getPlayerId()) : null;
            if (po != null) {
                opp.markWin();
                // A story-mode opponent is stopped and the win goes to the story handler instead
                // of the messages.
                if (opp.getStoryIndex() >= 0) { opp.markResultHandled(); opp.forceStop(); plugin.onStoryWin(po, opp.getStoryIndex()); }
                else {
                    // This session is the CPU master that topped out, so the human opponent gets
                    // the master-victory sequence and both clear marks.
                    if (isCpu() && isMasterBattle()) {
                        po.sendMessage(""); po.sendMessage("§6§l═══════════════════");
                        po.sendMessage(Lang.t(plugin.isEnglish(po), "§d§l★ マスターニョンス 撃破!! ★", "§d§l★ Master Nyonsu DEFEATED!! ★"));
                        po.sendMessage(Lang.t(plugin.isEnglish(po), "§f茶神を超えし者の杯は、粉々に砕け散った。", "§fThe cup of the one who surpassed the tea-god shattered to pieces."));
                        po.sendMessage(Lang.t(plugin.isEnglish(po), "§e汝こそ、真の頂きに立つ者\u2015\u2015!", "§eYou stand at the true summit\u2015\u2015!"));
                        po.sendMessage("§6§l═══════════════════");
                        po.playSound(po.getLocation(), Sound.ENTITY_ENDER_DRAGON_DEATH, 1.0f, 1.0f);
                        po.playSound(po.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f); Spectacle.victory(po);
                        // Clearing the master also counts as a CPU clear.
                        plugin.markModeClear(po.getUniqueId(), "cpu"); plugin.markModeClear(po.getUniqueId(), "master"); plugin.offerMasterNyonsu(po);
                    } else {
                        po.sendMessage(Lang.t(plugin.isEnglish(po), "§a§l勝利! 相手がトップアウトしました。", "§a§lVICTORY! Your opponent topped out.")); po.playSound(po.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f); po.playSound(po.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
                        // Beating a plain CPU records the CPU clear. Beating a human broadcasts
                        // the KO and offers a rematch.
                        if (isCpu()) { plugin.markModeClear(po.getUniqueId(), "cpu"); plugin.offerMasterNyonsu(po); } // CPU撃破を記録
                        else { Spectacle.killBroadcast(plugin, po.getName(), nameOf(playerId)); Spectacle.victory(po); po.sendMessage(plugin.isEnglish(po)?"§e/privatix vs "+nameOf(playerId)+" §7to request a rematch":"§e/privatix vs "+nameOf(playerId)+" §7で「もう一戦」を申し込めます"); }
                    }
                    // The winner is marked handled before forceStop, so its own game end does not
                    // report a second result.
                    opp.markResultHandled(); opp.forceStop();
                }
            } else { opp.markResultHandled(); opp.forceStop(); }
            // Unlinks this session from the opponent's side so it no longer points back here.
            opp.setOpponent(null);
        }
        // Reached by both the offline-player and the online-player paths.
        scheduleRestore();
    }

    /**
     * Shows "??" for a null or offline id.
     */
    private String nameOf(UUID id) { Player p = id != null ? Bukkit.getPlayer(id) : null; return p != null ? p.getName() : "??"; }

    /** 勝敗処理済みにする(二重通知防止) */
    public void markResultHandled() { this.resultHandled = true; }
    /** ゲームを強制終了し、後片付けを予約 */
    public void forceStop() { game.forceEnd(); this.resultHandled = true; scheduleRestore(); }

    /**
     * The check runs 100 scheduler ticks later. A CPU session has no player id and is always
     * restored.
     */
    private void scheduleRestore() { Bukkit.getScheduler().runTaskLater(plugin, () -> { if (playerId == null || plugin.getSessions().get(playerId) == this) stopAndRestore(); }, 100L); } // a replaced session has given the hotbar back already

    /**
     * Hands everything back to the player and unregisters the session. Each step is guarded, so
     * the method can run more than once.
     */
    public void stopAndRestore() {
        // Most steps below are skipped for an offline player, but unregistering still happens.
        Player p = playerId != null ? Bukkit.getPlayer(playerId) : null;
        // デスモード結果: 勝利時は1回だけ告知と回復
        if (deathMode && !deathResultDone) { deathResultDone = true;
            // A death-mode win is announced and heals the player to full once. deathResultDone is
            // set even when the player is offline.
            if (p != null && outcome == Outcome.WIN) { try { plugin.broadcastDeathWin(p); } catch (Throwable ig) {} try { p.setHealth(p.getMaxHealth()); } catch (Throwable ig) {} } }
        // 終了イベント(1試合1回、CPU以外)
        if (!endEventFired && !cpu && p != null && game.isGameOver()) { endEventFired = true; try { Bukkit.getPluginManager().callEvent(new PrivatixGameEndEvent(p, game.getScore(), game.getLines(), game.getLevel(), game.getMode().name(), outcome.name())); } catch (Throwable ig) {} }
        // 地図アイテムをホットバー全スロットから除去して元アイテムへ戻す
        if (p != null && savedHotbar != null) {
            // Only slots still holding a game map get their saved item back, so an item the player
            // moved into a slot during play is kept.
            for (int i = 0; i < 9; i++) {
                ItemStack cur = p.getInventory().getItem(i);
                if (cur != null && cur.getType() == Material.FILLED_MAP && isGameMap(cur))
                    p.getInventory().setItem(i, savedHotbar[i]);
            }
        }
        // Handles its own null player and does nothing if no offhand map was given.
        removeOffhand(p); // 左手の地図を撤去(元装備を復元)
        Spectacle.resetWeather(p); // モード別天候を解除
        // Tells a client-rendering client to stop, then removes the registry entry only if it
        // still maps to this session, so a newer session for the same player is untouched.
        if (playerId != null) { if (plugin.getClientLink()!=null && plugin.getClientLink().isClientRender(playerId)) plugin.getClientLink().sendStop(p); plugin.getSessions().remove(playerId, this); }
    }

    /** 本ゲームの地図か(表示名で判別) */
    private boolean isGameMap(ItemStack it) {
        // Recognition goes by display name only, so any filled map carrying one of these
        // substrings is treated as a game map and replaced on restore.
        if (it == null || it.getType() != Material.FILLED_MAP) return false;
        if (!it.hasItemMeta()) return false;
        String disp = it.getItemMeta().getDisplayName();
        return disp != null && (disp.contains("茶ニョリス") || disp.contains("Privatix") || disp.contains("ブロックパズル"));
    }

    /**
     * A voluntary leave. A CPU opponent is unregistered, a frozen opponent is thawed and unlinked,
     * and any pending master offer is cleared. Only a battle royale game is force-ended before
     * stopAndRestore.
     */
    public void quit() { if (opponent != null) { if (opponent.isCpu()) plugin.getCpuSessions().remove(opponent); if (opponent.isStandoff()) opponent.resumeFromStandoff(opponent.getPlayerId()!=null?Bukkit.getPlayer(opponent.getPlayerId()):null); opponent.setOpponent(null); } standoff=false; plugin.clearMasterPending(playerId); if (battleRoyale) game.forceEnd(); stopAndRestore(); } // 退出: CPU相手は止め、相手の凍結を解いて切り離し、BRなら試合を終了して後片付け
    /**
     * Ending by death ends the game and stops client rendering, but does not call stopAndRestore
     * itself. The CPU unregistering, thaw and unlink steps match quit.
     */
    public void endByDeath() { if (opponent != null) { if (opponent.isCpu()) plugin.getCpuSessions().remove(opponent); if (opponent.isStandoff()) opponent.resumeFromStandoff(opponent.getPlayerId()!=null?Bukkit.getPlayer(opponent.getPlayerId()):null); opponent.setOpponent(null); } standoff=false; game.forceEnd(); if (playerId!=null&&plugin.getClientLink()!=null&&plugin.getClientLink().isClientRender(playerId)) plugin.getClientLink().sendStop(Bukkit.getPlayer(playerId)); } // 死亡による終了: CPU相手は止め、相手を切り離してゲームを終了
}
