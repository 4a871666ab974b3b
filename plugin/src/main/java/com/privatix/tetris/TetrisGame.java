/*
 * Keeps the whole state and rules of one falling-block game on a 10 by 20 grid: board, active
 * piece, hold slot, a shuffled bag feeding a five-piece preview, level and score, lock delay, and
 * incoming garbage. Callers drive it with input methods (move, rotate, drop, hold) and periodic
 * ticks (gravityStep, tickAre, and tickBasement, tickDragon and tickCreeper for their modes). A
 * lock, from gravityStep or hardDrop, detects T-spins, writes the piece, clears rows, fills a
 * LockResult with garbage and score, then starts a spawn delay. tickAre ends that delay by
 * spawning the next piece and applying any buffered rotation or hold. Display code reads state
 * through getters, renderBoard and the one-shot consume methods.
 */
package com.privatix.tetris;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Random;

/**
 * ゲーム本体ロジック（状態側）。盤面・ホールド・7バッグ・NEXT5・スコア・
 * T-Spin判定・Back-to-Back・コンボ・パーフェクトクリア・おじゃま(garbage)キュー。
 */
public class TetrisGame {

    /**
     * Spawn centering, bounds checks and every board loop derive from these two sizes.
     */
    public static final int COLS = 10;
    public static final int ROWS = 20;
    /** おじゃまブロックの board 値。 */
    public static final int GARBAGE = 8;

    /** 盤面: 0=空, 1..7=固定ブロック(色はテトロミノID), 8=おじゃま, 9=クリーパー, (描画時ゴースト=-1) */
    private final int[][] board = new int[ROWS][COLS];

    // --- 現在操作中ミノ ---
    private Tetromino.Type current;
    /**
     * The active piece's cell matrix in its current rotation; curX and curY place its top-left
     * cell on the board, and collides lets rows above 0 stay free.
     */
    private int[][] currentShape;
    private int curRot = 0;
    private int curX, curY;
    // --- ホールド ---
    private Tetromino.Type hold = null;
    /**
     * Allows one hold per piece: holdPiece sets it and each spawn clears it.
     */
    private boolean holdUsed = false;
    // --- 7バッグ + NEXT 5個 ---
    private final Deque<Tetromino.Type> bag = new ArrayDeque<>();
    /**
     * refillNext tops this up to five after every removal; supplyIPiece can briefly make it six.
     */
    private final List<Tetromino.Type> nextQueue = new ArrayList<>();
    // --- スコア/状態 ---
    private int score = 0;
    private int lines = 0;
    /**
     * The first clearing lock raises -1 to 0, so a lone clear earns no combo score or combo
     * garbage; a later clear in the chain reaches 1.
     */
    private int combo = -1;      // -1=コンボ無し
    /** クリーパーの board 値。 */
    public static final int CREEPER = 9;

    // ===== 妨害モード =====
    public enum Mode { NORMAL, BASEMENT, ENDER_DRAGON, CREEPER, TNT }
    private Mode mode = Mode.NORMAL;
    // BASEMENT：一定間隔で底からおじゃま行を追加
    private long basementTimer = 0;
    /**
     * Counts rows pushed up in BASEMENT mode and shortens the push interval as it grows.
     */
    private int  basementDepth = 0;
    // ENDER_DRAGON：ドラゴンHP（0で勝利）+ 定期攻撃
    private int dragonHp = 100;
    private int dragonMaxHp = 100;
    private long dragonAttackTimer = 0;
    private boolean dragonDefeated = false;
    // CREEPER：出現したクリーパーが導火時間後に周囲3x3を破壊
    private static final long CREEPER_FUSE_MS = 3500;
    private long creeperTimer = 0;
    /**
     * One pending explosion: the board cell holding the creeper value and the absolute millisecond
     * time it goes off.
     */
    private static final class Creeper { int row, col; long explodeAt; }
    private final List<Creeper> creepers = new ArrayList<>();
    private final List<int[]> lastExplosions = new ArrayList<>(); // 描画用一時リスト
    private boolean creeperSpawnedFlag = false;                   // 音演出用
    // 開始レベル + 経過時間計測
    private int startLevel = 1;
    /**
     * Set at construction and by resetTimer; elapsedSec, and through it the time-based levels and
     * the creeper interval, read from it.
     */
    private long startTimeMs = System.currentTimeMillis();
    public void setMode(Mode m) { this.mode = m; }
    public Mode getMode() { return mode; }
    /** 開始レベル（1〜15に制限）。 */
    public void setStartLevel(int lv) { this.startLevel = Math.max(1, Math.min(15, lv)); }
    public void resetTimer() { this.startTimeMs = System.currentTimeMillis(); }
    /** 開始からの経過秒（切り捨て）。 */
    public long elapsedSec() { return (System.currentTimeMillis() - startTimeMs) / 1000; }

    // ロックディレイ/手動操作上限
    public static final long LOCK_DELAY_MS = 500;
    public static final int MAX_MANIPULATIONS = 15;
    /**
     * -1 means the lock-delay clock is not running; the first grounded gravityStep starts it.
     */
    private long groundedSince = -1;
    private int manipulations = 0;

    /** 手動の左右移動・回転のたびに呼び、ロックタイマーをリセット（上限で猶予切れ）。
     *  接地中、または20G（常時接地とみなす）中に動かしたときだけ加算する。 */
    private void onManipulate() {
        // Each move or rotation while grounded restarts the 500 ms clock, but only 15 times; once
        // the count hits the cap, the next grounded gravityStep locks at once. Moves in mid-air do
        // not count.
        if ((isGrounded() || is20G()) && manipulations < MAX_MANIPULATIONS) {
            groundedSince = System.currentTimeMillis();
            manipulations++;
        }
    }

    public boolean isGrounded() {
        return collides(currentShape, curX, curY + 1);
    }

    // ===== レベル =====
    /** 何ライン消すごとに1レベル上がるか。 */
    public static int SPEEDUP_LINES = 10;
    /**
     * getLevel checks these in the order chanitas, accel99, then lineSpeedup, so an earlier true
     * flag hides the later ones.
     */
    private boolean lineSpeedup = true;   // (1) 消した数でスピードアップ
    private boolean gravityAccel99 = false; // (2) 20秒ごとにレベル+1（最大11）
    private boolean chanitasToggle = false; // (3) チャニトリ式 7から時間で上昇、11で20G
    public void setLineSpeedup(boolean v) { this.lineSpeedup = v; }
    public void setGravityAccel99(boolean v) { this.gravityAccel99 = v; }
    public void setChanitasToggle(boolean v) { this.chanitasToggle = v; }
    public boolean isLineSpeedup() { return lineSpeedup; }
    public boolean isGravityAccel99() { return gravityAccel99; }
    public boolean isChanitasToggle() { return chanitasToggle; }

    /** チャニトリ式レベルカーブ: 7から開始、30秒で+1、以後20秒ごとに+1、
     *  最高11。時間(秒)のみで決まる。 */
    private int chanitasLevel() {
        long s = elapsedSec();
        int lv = 7;
        // Example: 29 s gives 7, 30 s gives 8, 50 s gives 9, 70 s gives 10, and 90 s or later
        // gives 11.
        if (s >= 30) lv += (int) ((s - 30) / 20) + 1;
        return Math.min(11, lv);
    }
    /** (2) 20秒ごとに+1、最大11。 */
    private int accel99Level() {
        // Example: 45 s gives 1 + 2 = 3; from 200 s on it stays 11.
        return Math.min(11, 1 + (int) (elapsedSec() / 20));
    }

    /** 現在のゲームレベル。NORMAL以外は startLevel+lines/SPEEDUP_LINES、
     *  NORMALでは設定に応じて時間依存・固定・ライン依存。 */
    public int getLevel() {
        // Non-NORMAL modes ignore all three toggles; for example startLevel 3 with 25 lines gives
        // 3 + 25/10 = 5.
        if (mode != Mode.NORMAL) return startLevel + lines / SPEEDUP_LINES;
        if (chanitasToggle)     return chanitasLevel();
        if (gravityAccel99)     return accel99Level();
        if (!lineSpeedup)       return startLevel;             // 消しても上がらない
        return startLevel + lines / SPEEDUP_LINES;
    }
    /** チャニトリ式でレベル11以上のとき20G。 */
    public boolean is20G() { return mode == Mode.NORMAL && chanitasToggle && getLevel() >= 11; }

    /** レベル別の重力間隔(tick数)。0=瞬間落下(20G)。 */
    public int gravityTicks() {
        int lv = getLevel();
        if (is20G()) return 0;
        // Indexed by level: level 1 waits 12 ticks, level 11 waits 1, and any higher level also
        // gets 1. Every level path yields at least 1, so index 0 is not read here.
        int[] t = {0, 12, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1};
        return lv < t.length ? t[lv] : 1;
    }

    /** 20G中は現ミノを即座に接地位置まで落とす。 */
    public void snapTo20G() {
        // This only moves the piece down; locking still waits for gravityStep's lock delay.
        if (!is20G() || gameOver) return;
        while (!collides(currentShape, curX, curY + 1)) curY++;
    }

    // ===== コンボ/B2B/打ち切り =====
    private boolean b2b = false;     // 直前がTetris/T-Spinを含む難消しか
    /**
     * Set by a blocked spawn or hold, a failed BASEMENT push, dragon defeat or forceEnd; each
     * input method returns early once it is true.
     */
    private boolean gameOver = false;
    /** 外部から強制的にゲームオーバーにする。 */
    public void forceEnd() { gameOver = true; }

    // ===== 入力キュー（ARE遅延中の先行操作=IRS/IHS） =====
    /** ロック後のスポーン遅延の残りtick数。 */
    private int areTicks = 0;
    private static final int ARE_TICKS = 3;  // ロック後のスポーン遅延(tick)
    /** スポーン時に初期回転を適用: 0=なし, 1=CW, -1=CCW, 2=180°（IRS）。 */
    private int irsBuffer = 0;
    /** スポーン時にホールド(IHS)する予約。 */
    private boolean ihsBuffer = false;

    public boolean inSpawnDelay() { return areTicks > 0; }
    /** 遅延中の回転を次のスポーンへ予約（1=CW,-1=CCW,2=180°）。 */
    public void bufferIRS(int dir) { if (inSpawnDelay()) irsBuffer = dir; }
    /** 遅延中のホールド予約を切り替える（IHS）。 */
    public void bufferIHS() { if (inSpawnDelay()) ihsBuffer = !ihsBuffer; }
    /** 遅延を1tick進め、0到達でスポーン実行。 */
    public void tickAre() {
        // Only the call that takes the count from 1 to 0 spawns, so each lock leads to exactly one
        // spawn; calls while the count is 0 do nothing.
        if (areTicks > 0 && --areTicks == 0) doSpawn();
    }

    /**
     * Set by a successful rotation and cleared by any successful move, soft drop or gravity fall;
     * lockPiece only checks for a T-spin when it is still true.
     */
    private boolean lastMoveWasRotation = false;

    private final GarbageQueue garbageQueue = new GarbageQueue();

    private final Random rng = new Random();

    /**
     * The first piece appears at once, without the spawn delay that later locks use.
     */
    public TetrisGame() {
        refillNext();
        doSpawn();
    }

    /** 盤面・スコア・キュー・受信待ちおじゃま等を初期化して新しいゲームを始める。 */
    public void resetForMaster() {
        for (int y = 0; y < ROWS; y++)
            for (int x = 0; x < COLS; x++) board[y][x] = 0;
        // Mode timers, dragon HP, basement depth, the lock counter and the elapsed-time clock are
        // left as they are; the reset*Timer methods restart the mode clocks.
        score = 0; lines = 0; combo = -1; b2b = false;
        hold = null; holdUsed = false;
        gameOver = false;
        bag.clear(); nextQueue.clear();
        while (!garbageQueue.isEmpty()) garbageQueue.cancel(99);   // キューを空に
        areTicks = 0; irsBuffer = 0; ihsBuffer = false;
        paused = false;
        creepers.clear(); lastExplosions.clear(); creeperSpawnedFlag = false;
        refillNext();
        doSpawn();
    }

    // ===== 7バッグ =====
    private void refillBag() {
        // Each refill appends one of every Tetromino.Type in random order, so the pieces between
        // two refills contain each type exactly once.
        List<Tetromino.Type> l = new ArrayList<>(List.of(Tetromino.Type.values()));
        Collections.shuffle(l, rng);
        bag.addAll(l);
    }
    private Tetromino.Type drawFromBag() {
        if (bag.isEmpty()) refillBag();
        return bag.poll();
    }

    private void refillNext() {
        while (nextQueue.size() < 5) nextQueue.add(drawFromBag());
    }

    // ===== 出現 (ARE遅延) =====
    /** ARE遅延を開始する。実際のスポーンは tickAre で行う。 */
    private void startSpawnDelay() {
        areTicks = ARE_TICKS;
    }

    /** 実際のスポーン処理。 */
    private void doSpawn() {
        current = nextQueue.remove(0);
        refillNext();
        currentShape = Tetromino.SHAPES.get(current);
        curRot = 0;
        // Centers by width: a 4-wide matrix gives (10 - 4) / 2 = 3, and a 3-wide one also gives 3.
        curX = (COLS - currentShape[0].length) / 2;
        curY = 0;
        holdUsed = false;
        lastMoveWasRotation = false;
        groundedSince = -1; manipulations = 0;
        // 遅延中に予約されたIHS(ホールド)/IRS(回転)を適用
        if (ihsBuffer)       { ihsBuffer = false; doHoldImmediate(); }
        if (irsBuffer != 0)  {
            if (irsBuffer == 2) rotate180();
            else rotate(irsBuffer > 0);
            irsBuffer = 0;
        }
        // If the new piece overlaps blocks at its spawn position, the game ends.
        if (collides(currentShape, curX, curY)) gameOver = true;
    }

    /** 操作受付可か（ゲームオーバー/ARE遅延中/ポーズ中はfalse）。 */
    public boolean canControl() { return !gameOver && areTicks == 0 && !paused; }

    // ===== 一時停止 =====
    private boolean paused = false;
    public boolean isPaused() { return paused; }
    public void setPaused(boolean p) { this.paused = p; }
    public void togglePause() { paused = !paused; }

    // ===== 衝突判定 =====
    private boolean collides(int[][] shape, int x, int y) {
        // Walls and the floor always collide, but cells above row 0 count as free, so a piece may
        // stick out over the top.
        for (int ry = 0; ry < shape.length; ry++) {
            for (int rx = 0; rx < shape[ry].length; rx++) {
                if (shape[ry][rx] == 0) continue;
                int bx = x + rx, by = y + ry;
                if (bx < 0 || bx >= COLS || by >= ROWS) return true;
                if (by >= 0 && board[by][bx] != 0) return true;
            }
        }
        return false;
    }

    // ===== 移動 =====
    public boolean moveLeft() {
        if (gameOver) return false;
        if (!collides(currentShape, curX - 1, curY)) { curX--; lastMoveWasRotation = false; onManipulate(); return true; }
        return false;
    }
    public boolean moveRight() {
        if (gameOver) return false;
        if (!collides(currentShape, curX + 1, curY)) { curX++; lastMoveWasRotation = false; onManipulate(); return true; }
        return false;
    }
    /** ソフトドロップ: 1段下へ(接地中は false、ロックはしない)。 */
    public boolean softDrop() {
        if (gameOver) return false;
        if (!collides(currentShape, curX, curY + 1)) {
            // Earns 1 point per row and never locks, even when it fails because the piece is
            // grounded.
            curY++; score++; lastMoveWasRotation = false; return true;
        }
        return false;
    }
    /** 重力1段: 接地中はロックディレイ経過または操作上限でロック。 */
    public void gravityStep() {
        if (gameOver) return;
        if (!collides(currentShape, curX, curY + 1)) {
            // Falling stops the lock-delay clock, so landing again later starts a fresh 500 ms.
            curY++; lastMoveWasRotation = false; groundedSince = -1;
        } else {
            if (groundedSince < 0) { groundedSince = System.currentTimeMillis(); manipulations = 0; }
            // Example: first grounded at time t, the piece locks on the first gravityStep at t +
            // 500 ms or later, or sooner once 15 grounded manipulations are used.
            if (System.currentTimeMillis() - groundedSince >= LOCK_DELAY_MS
                    || manipulations >= MAX_MANIPULATIONS) lockPiece();
        }
    }

    public void hardDrop() {
        if (gameOver) return;
        int dropped = 0;
        // Earns 2 points per row fallen, so 12 rows give 24, and locks at once without any lock
        // delay.
        while (!collides(currentShape, curX, curY + 1)) { curY++; dropped++; }
        score += dropped * 2;
        lockPiece();
    }

    public boolean rotate(boolean clockwise) {
        if (gameOver) return false;
        int from = curRot;
        // Adding 3 rather than subtracting 1 keeps the modulo non-negative: counter-clockwise from
        // 0 goes to 3.
        int to = clockwise ? (curRot + 1) % 4 : (curRot + 3) % 4;
        int[][] rotated = clockwise ? Tetromino.rotateCW(currentShape) : Tetromino.rotateCCW(currentShape);
        return applyRotation(from, to, rotated);
    }

    /** 180°回転。 */
    public boolean rotate180() {
        if (gameOver) return false;
        int from = curRot;
        int to = (curRot + 2) % 4;
        // Two clockwise turns make a 180° turn; kicksFor is asked for the from and to pair two
        // states apart.
        int[][] rotated = Tetromino.rotateCW(Tetromino.rotateCW(currentShape));
        return applyRotation(from, to, rotated);
    }

    private boolean applyRotation(int from, int to, int[][] rotated) {
        // キック表を順に試し、最初に衝突しない位置を採用
        for (int[] k : Tetromino.kicksFor(current, from, to)) {
            int nx = curX + k[0];
            int ny = curY - k[1];
            if (!collides(rotated, nx, ny)) {
                currentShape = rotated; curX = nx; curY = ny; curRot = to;
                lastMoveWasRotation = true; onManipulate();
                return true;
            }
        }
        return false;
    }

    // ===== ホールド =====
    public void holdPiece() {
        // canControl already returns false during the spawn delay, so a hold pressed then must go
        // through bufferIHS instead.
        if (gameOver || holdUsed || !canControl()) return;
        doHoldImmediate();
        holdUsed = true;
    }

    /** ホールド/IHSの即時実行部（使用済みフラグを変えず、ピースを切り替えて再配置）。 */
    private void doHoldImmediate() {
        // With an empty hold slot, the next preview piece becomes active instead of a swap.
        if (hold == null) {
            hold = current;
            current = nextQueue.remove(0);
            refillNext();
        } else {
            Tetromino.Type tmp = hold;
            hold = current;
            current = tmp;
        }
        currentShape = Tetromino.SHAPES.get(current);
        curRot = 0;
        curX = (COLS - currentShape[0].length) / 2;
        curY = 0;
        groundedSince = -1; manipulations = 0; lastMoveWasRotation = false;
        // A swapped-in piece that is blocked at the spawn position ends the game.
        if (collides(currentShape, curX, curY)) gameOver = true;
    }

    // ===== ロック & 各種判定 =====
    private LockResult lastLock = new LockResult();
    /** このステップでロックが起きたか */
    private boolean lockedThisStep = false;
    private int lockCounter = 0;

    public boolean consumeLockedFlag() {
        // One-shot read: it returns true once per lock, then false until the next lock.
        boolean v = lockedThisStep; lockedThisStep = false; return v;
    }
    public static class LockResult {
        public int linesCleared = 0;
        public boolean tSpin = false;
        public boolean tSpinMini = false;
        public boolean perfectClear = false;
        public boolean b2b = false;       // このロックでB2Bが発動したか
        public int combo = 0;            // ロック後のコンボ数
        public int garbageSent = 0;         // 実際に送出したおじゃま総数
        public int scoreGained = 0;
        public List<Integer> clearedRows = new ArrayList<>();
        /** 技名文字列（該当なしは null） */
        public String trickName() {
            // Checks in this order: perfect clear, full T-spin by line count, mini, then plain
            // clears by count. A lock that clears nothing and is no spin returns null, while a
            // full spin with 0 lines still returns "T-TWIST".
            if (perfectClear) return "CYANYORIS";
            if (tSpin && !tSpinMini) {
                if (linesCleared == 1) return "T-TWIST S";
                if (linesCleared == 2) return "T-TWIST D";
                if (linesCleared == 3) return "T-TWIST T";
                return "T-TWIST";
            }
            if (tSpinMini) return "T-TWIST MINI";
            if (linesCleared == 4) return "極・神聖雫";
            if (linesCleared == 3) return "聖域";
            if (linesCleared == 2) return "錬成";
            if (linesCleared == 1) return "抽出";
            return null;
        }
    }

    private void lockPiece() {
        // --- T-Spin (Mini/Normal) 判定 ---
        boolean tspin = false;
        boolean tspinMini = false;
        // Only a T piece whose last successful action was a rotation can count as a spin.
        if (current == Tetromino.Type.T && lastMoveWasRotation) {
            int[] cornerInfo = tSpinCorners();
            int cornersFilled = cornerInfo[0];
            int frontFilled = cornerInfo[1];
            // Three or more of the four diagonal cells filled makes a spin; fewer than two of the
            // front pair makes it a mini. For example, 3 corners with only 1 front gives a mini.
            if (cornersFilled >= 3) {
                tspin = true;
                if (frontFilled >= 2) { /* Full T-spin */ }
                else tspinMini = true;
            }
        }

        // --- 盤面に書き込み (id = TYPE+1 :1..7) ---
        int pieceId = current.ordinal() + 1;
        for (int ry = 0; ry < currentShape.length; ry++) {
            for (int rx = 0; rx < currentShape[ry].length; rx++) {
                if (currentShape[ry][rx] == 0) continue;
                int bx = curX + rx, by = curY + ry;
                // Cells above the top row are dropped, not written.
                if (by < 0 || by >= ROWS || bx < 0 || bx >= COLS) continue;
                board[by][bx] = pieceId;
            }
        }

        // --- ライン消し ---
        int cleared = clearLines();
        // Checked after clearing, so the perfect-clear test sees the board with full rows already
        // removed.
        boolean perfect = isBoardEmpty();

        LockResult r = new LockResult();
        r.linesCleared = cleared;
        // Copied because clearLines reuses lastClearedRows on the next lock.
        r.clearedRows = new ArrayList<>(lastClearedRows);
        r.tSpin = tspin;
        r.tSpinMini = tspinMini;
        r.perfectClear = perfect;

        if (cleared > 0) {
            combo++;
            // tspin is also true for a mini, so a mini counts as difficult; B2B only triggers when
            // the previous clearing lock was difficult too.
            boolean difficult = (cleared == 4) || tspin;
            boolean b2bActive = b2b && difficult;
            int value = Tetromino.computeGarbage(cleared, tspin, perfect, b2bActive, tspinMini);
            // combo boost
            value += Tetromino.comboGarbage(combo);
            // 受信待ちのおじゃまと相殺し、残りを送出分とする
            int sent = garbageQueue.cancel(value);
            // ドラゴン戦では送出分をドラゴンへのダメージにする
            if (mode == Mode.ENDER_DRAGON) {
                // In ENDER_DRAGON mode, lines left after cancelling hit the dragon and nothing
                // goes out.
                damageDragon(sent);
                sent = 0;
            }
            r.garbageSent = sent;
            r.b2b = b2bActive;
            r.combo = combo;
            // b2b更新（Tetris or Spin系で発動）
            b2b = difficult;
            lines += cleared;
            int base = clearScore(cleared, tspin, tspinMini);
            if (b2bActive) base = base * 3 / 2;  // B2Bボーナスx1.5
            // Example: a four-line clear with B2B gives 800 * 3 / 2 = 1200; at level 2 with combo
            // 1 that is 1200 * 2 + 1 * 50 * 2 = 2500, and a perfect clear adds 2000 * 2 more.
            int scored = base * getLevel() + combo * 50 * getLevel();
            if (perfect) scored += (new int[]{0,800,1200,1800,2000}[Math.min(cleared,4)]) * getLevel();  // PCボーナス
            score += scored;
            r.scoreGained = scored;
        } else {
            // コンボ途切れ + 受信準備済みのおじゃまをせり上げる
            combo = -1;
            // Garbage only rises on locks that clear nothing, with takeReady deciding how many
            // lines.
            int n = garbageQueue.takeReady();
            if (n > 0) applyGarbageLines(n);
        }

        lastLock = r;
        lockedThisStep = true;
        lockCounter++;
        // The next piece appears after three tickAre calls; until then canControl is false and
        // renderBoard hides the piece.
        startSpawnDelay();
    }

    /** Tミノ中心の4隅の埋まり数と、向き側2隅の埋まり数 [corners, frontCorners] を返す */
    private int[] tSpinCorners() {
        // Treats (curX + 1, curY + 1) as the center of the T's box and tests its four diagonal
        // neighbours.
        int cx = curX + 1, cy = curY + 1;
        int[][] corners = {
            {cy - 1, cx - 1}, {cy - 1, cx + 1},
            {cy + 1, cx - 1}, {cy + 1, cx + 1}
        };
        int cornersFilled = 0;
        for (int[] c : corners) if (cornerFilled(c[0], c[1])) cornersFilled++;
        int frontFilled = 0;
        int[][] front;
        // The front pair by rotation: 0 uses the top two corners, 1 the right two, 2 the bottom
        // two, and 3 the left two.
        switch ((curRot % 4 + 4) % 4) {
            case 0: front = new int[][]{corners[0], corners[1]}; break;
            case 1: front = new int[][]{corners[1], corners[3]}; break;
            case 2: front = new int[][]{corners[2], corners[3]}; break;
            default: front = new int[][]{corners[0], corners[2]}; break;
        }
        for (int[] c : front) if (cornerFilled(c[0], c[1])) frontFilled++;
        return new int[]{cornersFilled, frontFilled};
    }
    private boolean cornerFilled(int r, int c) {
        // Cells off the board count as filled, so walls and the floor can make up the spin
        // corners.
        if (r < 0 || c < 0 || r >= ROWS || c >= COLS) return true;
        return board[r][c] != 0;
    }

    /** ライン消去の基本点。 */
    private int clearScore(int lines, boolean tspin, boolean tspinMini) {
        // Examples: a full T-spin double scores 1200, a mini single 200, and a mini clearing 3
        // lines is clamped to index 2 for 400.
        if (tspin && !tspinMini) {
            int[] t = {0, 800, 1200, 1600};
            return t[Math.min(lines, 3)];
        }
        if (tspinMini) {
            int[] m = {0, 200, 400};
            return m[Math.min(lines, 2)];
        }
        int[] vanilla = {0, 100, 300, 500, 800};
        return vanilla[Math.min(lines, 4)];
    }

    private final List<Integer> lastClearedRows = new ArrayList<>();
    /**
     * A row is full when all 10 cells are non-zero, so garbage and creeper cells count toward a
     * clear.
     */
    private int clearLines() {
        lastClearedRows.clear();
        List<Integer> full = new ArrayList<>();
        for (int y = 0; y < ROWS; y++) {
            boolean all = true;
            for (int x = 0; x < COLS; x++) if (board[y][x] == 0) { all = false; break; }
            if (all) full.add(y);
        }
        if (full.isEmpty()) return 0;
        lastClearedRows.addAll(full);
        // 消えた行を除いて下に詰める
        int[][] nb = new int[ROWS][COLS];
        int ny = ROWS - 1;
        for (int y = ROWS - 1; y >= 0; y--) {
            // Copies surviving rows from the bottom up into the new grid; the top rows left over
            // stay zero, one for each cleared row. Row arrays are moved by reference, not copied.
            if (!full.contains(y)) nb[ny--] = board[y];
        }
        for (int y = 0; y < ROWS; y++) board[y] = nb[y];
        // クリーパーの行座標も消した分だけ落として追従
        if (!creepers.isEmpty()) {
            List<Creeper> kept = new ArrayList<>();
            for (Creeper c : creepers) {
                if (full.contains(c.row)) continue;          // 消えた行のクリーパーは除去
                // Each creeper drops by the number of cleared rows below it: a creeper at row 10
                // with rows 12 and 15 cleared moves to row 12.
                int below = 0; for (int fr : full) if (fr > c.row) below++;
                c.row += below;
                kept.add(c);
            }
            creepers.clear(); creepers.addAll(kept);
        }
        return full.size();
    }

    private boolean isBoardEmpty() {
        for (int[] row : board) for (int v : row) if (v != 0) return false;
        return true;
    }

    /** おじゃま行を受信キューに追加する。 */
    public void receiveGarbage(int count) {
        garbageQueue.add(count);
    }

    /** おじゃま N 行を底に追加する（穴はランダムな1列で共通）。 */
    private void applyGarbageLines(int count) {
        if (count <= 0) return;
        // Capped at ROWS - 1 lines, and every line in one call shares the same hole column.
        int n = Math.min(count, ROWS - 1);
        int hole = rng.nextInt(COLS);
        for (int i = 0; i < n; i++) {
            // 全体を1行上にシフト
            for (int y = 0; y < ROWS - 1; y++) board[y] = board[y + 1].clone();
            int[] row = new int[COLS];
            for (int x = 0; x < COLS; x++) row[x] = (x == hole) ? 0 : GARBAGE;
            board[ROWS - 1] = row;
        }
    }

    // ===== BASEMENT =====
    /** 底からせり上がった回数。 */
    public int getBasementDepth() { return basementDepth; }
    public GarbageQueue getGarbageQueue() { return garbageQueue; }

    /** おじゃま(8)と空白のみで構成された行のうち最下段を1行消し、上を詰める。
     *  戻り値=消せたか。 */
    public boolean clearOneGarbageRow() {
        int target = -1;
        // Scans from the bottom for the first row that has at least one garbage cell and nothing
        // but garbage and empty cells; a piece or creeper cell rules the row out.
        for (int y = ROWS - 1; y >= 0; y--) {
            boolean hasG = false, hasNonG = false;
            for (int x = 0; x < COLS; x++) {
                if (board[y][x] == GARBAGE) hasG = true;
                else if (board[y][x] != 0) { hasNonG = true; break; }
            }
            if (hasG && !hasNonG) { target = y; break; }
        }
        if (target < 0) return false;
        // Rows above the target shift down by one and a new empty row fills the top.
        for (int y = target; y > 0; y--) board[y] = board[y - 1].clone();
        board[0] = new int[COLS];
        return true;
    }

    /** 次に出るミノをIにする（NEXT先頭に挿入）。 */
    public void supplyIPiece() {
        // Inserts ahead of the rest instead of replacing; refillNext adds nothing while the list
        // holds six.
        nextQueue.add(0, Tetromino.Type.I);
    }

    /** 一定間隔で底におじゃま1行を追加する。間隔は深さに応じて短くなる。 */
    public void tickBasement() {
        if (mode != Mode.BASEMENT || gameOver) return;
        long now = System.currentTimeMillis();
        // The first call only starts the clock.
        if (basementTimer == 0) basementTimer = now;
        // Example: depth 0 waits 7000 ms, depth 10 waits 5800 ms, and from depth 38 on it stays at
        // the 2500 ms floor.
        long interval = Math.max(2500, 7000 - basementDepth * 120);  // だんだん速く
        if (now - basementTimer >= interval) {
            basementTimer = now;
            basementDepth++;
            // 最上段(y=0)が埋まっていればせり上げられないのでゲームオーバー
            boolean topWouldBeOccupied = false;
            for (int x = 0; x < COLS; x++) if (board[0][x] != 0) { topWouldBeOccupied = true; break; }
            if (topWouldBeOccupied) { gameOver = true; return; }
            // おじゃま行を底に1行追加
            applyGarbageLines(1);
            // During the spawn delay there is no active piece to check. Otherwise an overlapping
            // piece is lifted one row, or the game ends if that row is blocked too.
            if (!inSpawnDelay() && collides(currentShape, curX, curY)) {
                // 上に逃げ場があれば1段押し上げ、無ければ詰み
                if (!collides(currentShape, curX, curY - 1)) curY--;
                else gameOver = true;
            }
        }
    }
    public void resetBasementTimer() { basementTimer = System.currentTimeMillis(); }

    // ===== ENDER_DRAGON (ドラゴンHP + 定期攻撃) =====
    public int getDragonHp() { return dragonHp; }
    public int getDragonMaxHp() { return dragonMaxHp; }
    public boolean isDragonDefeated() { return dragonDefeated; }
    public void resetDragonTimer() { dragonAttackTimer = System.currentTimeMillis(); }

    /** ドラゴンへダメージ。HP0で撃破しゲーム終了。 */
    public void damageDragon(int dmg) {
        // Zero or negative damage, and damage outside ENDER_DRAGON mode, is ignored.
        if (mode != Mode.ENDER_DRAGON || dmg <= 0) return;
        dragonHp -= dmg;
        if (dragonHp <= 0) { dragonHp = 0; dragonDefeated = true; gameOver = true; }
    }

    /** ドラゴンの定期攻撃(一定間隔でおじゃま送り)。HPが減るほど速く。 */
    public void tickDragon() {
        if (mode != Mode.ENDER_DRAGON || gameOver) return;
        long now = System.currentTimeMillis();
        if (dragonAttackTimer == 0) dragonAttackTimer = now;
        // Speeds up by 30 ms per point of HP lost: at full HP it waits 6000 ms, and after 50
        // damage 4500 ms.
        long interval = Math.max(2500, 6000 - (dragonMaxHp - dragonHp) * 30); // だんだん速く
        if (now - dragonAttackTimer >= interval) {
            dragonAttackTimer = now;
            // 自分の受信キューにおじゃま2行を追加
            garbageQueue.add(2);
        }
    }

    // ===== CREEPER (クリーパー爆発) =====
    public void resetCreeperTimer() { creeperTimer = System.currentTimeMillis(); }
    public int getCreeperCount() { return creepers.size(); }

    /** 一定間隔でクリーパーを出現させ、導火時間を過ぎたものを爆発させる。 */
    public void tickCreeper() {
        if (mode != Mode.CREEPER || gameOver) return;
        long now = System.currentTimeMillis();
        if (creeperTimer == 0) creeperTimer = now;
        // Example: at 60 s the interval is 6500 - 2700 = 3800 ms; from 83 s on it stays at the
        // 2800 ms floor.
        long interval = Math.max(2800, 6500 - elapsedSec() * 45);  // 経過時間に応じて間隔短縮
        if (now - creeperTimer >= interval) { creeperTimer = now; spawnCreeper(); }
        // Restarts at index 0 after each explosion, because removeIf may drop several creepers,
        // including ones already passed.
        for (int i = 0; i < creepers.size(); ) {
            Creeper c = creepers.get(i);
            if (now >= c.explodeAt) {
                explodeCreeper(c.row, c.col);
                // リスト変更済み→先頭から再チェック
                i = 0;
            } else i++;
        }
    }

    private void spawnCreeper() {
        int col = rng.nextInt(COLS);
        // 列の最上段ブロックの1つ上に置く
        int topOcc = ROWS;
        // The creeper sits one row above the highest block in a random column, or on row 19 if the
        // column is empty; a column filled to row 0 gets no creeper.
        for (int y = 0; y < ROWS; y++) if (board[y][col] != 0) { topOcc = y; break; }
        int r = topOcc - 1;
        if (r < 0) return;
        // The creeper value is non-zero, so it blocks pieces and counts toward line clears like
        // any block.
        board[r][col] = CREEPER;
        Creeper c = new Creeper(); c.row = r; c.col = col;
        c.explodeAt = System.currentTimeMillis() + CREEPER_FUSE_MS;
        creepers.add(c);
        creeperSpawnedFlag = true;
    }

    private void explodeCreeper(int r, int c) {
        lastExplosions.add(new int[]{r, c});
        // 周囲3x3を消す
        for (int dr = -1; dr <= 1; dr++)
            for (int dc = -1; dc <= 1; dc++) {
                int rr = r + dr, cc = c + dc;
                if (rr < 0 || rr >= ROWS || cc < 0 || cc >= COLS) continue;
                // Empties every cell in the 3x3, including other creepers' cells; the removeIf
                // below drops those creepers from the list too.
                board[rr][cc] = 0;
            }
        creepers.removeIf(x -> Math.abs(x.row - r) <= 1 && Math.abs(x.col - c) <= 1);
    }

    /** 爆発位置リストを取り出してクリアする。 */
    public List<int[]> consumeExplosions() {
        // Returns a copy and empties the list, so each explosion is reported once.
        List<int[]> tmp = new ArrayList<>(lastExplosions);
        lastExplosions.clear();
        return tmp;
    }

    /** クリーパーが出現したかを取り出してクリアする。 */
    public boolean consumeCreeperSpawned() {
        boolean tmp = creeperSpawnedFlag;
        creeperSpawnedFlag = false;
        return tmp;
    }

    // ===== Getter 群 =====
    public int[][] getBoard() { return board; }
    public int[][] getCurrentShape() { return currentShape; }
    public int getCurX() { return curX; }
    public int getCurY() { return curY; }
    public int getCurRot() { return curRot; }
    public Tetromino.Type getCurrent() { return current; }
    public Tetromino.Type getHold() { return hold; }
    public boolean canHold() { return !holdUsed; }
    /**
     * Returns the live preview list, not a copy.
     */
    public List<Tetromino.Type> getNextQueue() { return nextQueue; }
    public int getScore() { return score; }
    public int getLines() { return lines; }
    public int getCombo() { return combo; }
    public boolean isB2b() { return b2b; }
    public boolean isGameOver() { return gameOver; }
    public LockResult getLastLock() { return lastLock; }
    public int getLockCount() { return lockCounter; }
    public int getPendingGarbage() { return garbageQueue.total(); }

    /** ゴーストY */
    public int ghostY() {
        int gy = curY;
        while (!collides(currentShape, curX, gy + 1)) gy++;
        return gy;
    }

    /** 描画用盤面（現ミノとゴーストを重ねたコピーを返す） */
    public int[][] renderBoard() {
        int[][] b = new int[ROWS][COLS];
        // Clones each row so the overlay never writes into the real board.
        for (int y = 0; y < ROWS; y++) b[y] = board[y].clone();
        // スポーン遅延中は現ミノ/ゴーストを描かない
        if (inSpawnDelay()) return b;
        int gy = ghostY();
        for (int ry = 0; ry < currentShape.length; ry++)
            for (int rx = 0; rx < currentShape[ry].length; rx++) {
                if (currentShape[ry][rx] == 0) continue;
                int by = gy + ry, bx = curX + rx;
                // The ghost value -1 only goes into empty cells; the piece is drawn afterwards, so
                // it covers the ghost wherever the two overlap.
                if (by >= 0 && by < ROWS && bx >= 0 && bx < COLS && b[by][bx] == 0)
                    b[by][bx] = -1;
            }
        int pid = current.ordinal() + 1;
        for (int ry = 0; ry < currentShape.length; ry++)
            for (int rx = 0; rx < currentShape[ry].length; rx++) {
                if (currentShape[ry][rx] == 0) continue;
                int by = curY + ry, bx = curX + rx;
                if (by >= 0 && by < ROWS && bx >= 0 && bx < COLS) b[by][bx] = pid;
            }
        return b;
    }
}
