/*
 * Defines the seven piece types with their spawn shapes, rotates shape matrices, picks the SRS
 * wall-kick list for a rotation, and computes the garbage that a clear sends. Shapes are stored as
 * boxes, so rotating the whole box with rotateCW or rotateCCW gives the next orientation; kicksFor
 * then supplies the offsets to try for that turn. computeGarbage and comboGarbage are pure
 * functions whose results the caller adds together.
 */
package com.privatix.tetris;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 7種のミノ: 形(SRSの回転箱)・回転・SRSキック表・おじゃま送信量。
 * 盤面のIDは Type.ordinal()+1 (I=1 … L=7)。
 */
public final class Tetromino {
    private Tetromino() {}

    /** この順番が盤面ID 1..7 と色の順になる。 */
    public enum Type { I, O, T, S, Z, J, L }

    /**
     * 出現向き(回転0)の形。I は4×4、O は2×2、残りは3×3の箱で、箱ごと回すとSRSの回転になる。
     * T は上向き、中心は (1,1)。
     */
    public static final Map<Type, int[][]> SHAPES;
    static {
        Map<Type, int[][]> m = new EnumMap<>(Type.class);
        m.put(Type.I, new int[][]{{0,0,0,0},{1,1,1,1},{0,0,0,0},{0,0,0,0}});
        m.put(Type.O, new int[][]{{1,1},{1,1}});
        m.put(Type.T, new int[][]{{0,1,0},{1,1,1},{0,0,0}});
        m.put(Type.S, new int[][]{{0,1,1},{1,1,0},{0,0,0}});
        m.put(Type.Z, new int[][]{{1,1,0},{0,1,1},{0,0,0}});
        m.put(Type.J, new int[][]{{1,0,0},{1,1,1},{0,0,0}});
        m.put(Type.L, new int[][]{{0,0,1},{1,1,1},{0,0,0}});
        // The map itself is read-only; rotation builds new arrays instead of changing the ones
        // stored here.
        SHAPES = Collections.unmodifiableMap(m);
    }

    /** 時計回りに90°回した新しい配列(元は変えない。AIの非同期スレッドからも呼ばれる)。 */
    public static int[][] rotateCW(int[][] s) {
        int h = s.length, w = s[0].length;
        int[][] r = new int[w][h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) r[x][h - 1 - y] = s[y][x];
        return r;
    }

    /** 反時計回りに90°回した新しい配列(rotateCWを3回と同じ)。 */
    public static int[][] rotateCCW(int[][] s) {
        int h = s.length, w = s[0].length;
        int[][] r = new int[w][h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) r[w - 1 - x][y] = s[y][x];
        return r;
    }

    // SRSキック表 {dx, dy}: +x=右, +y=上。行は 0→R, R→0, R→2, 2→R, 2→L, L→2, L→0, 0→L。
    private static final int[][][] JLSTZ_KICKS = {
        {{0,0},{-1,0},{-1, 1},{0,-2},{-1,-2}},
        {{0,0},{ 1,0},{ 1,-1},{0, 2},{ 1, 2}},
        {{0,0},{ 1,0},{ 1,-1},{0, 2},{ 1, 2}},
        {{0,0},{-1,0},{-1, 1},{0,-2},{-1,-2}},
        {{0,0},{ 1,0},{ 1, 1},{0,-2},{ 1,-2}},
        {{0,0},{-1,0},{-1,-1},{0, 2},{-1, 2}},
        {{0,0},{-1,0},{-1,-1},{0, 2},{-1, 2}},
        {{0,0},{ 1,0},{ 1, 1},{0,-2},{ 1,-2}},
    };
    private static final int[][][] I_KICKS = {
        {{0,0},{-2,0},{ 1,0},{-2,-1},{ 1, 2}},
        {{0,0},{ 2,0},{-1,0},{ 2, 1},{-1,-2}},
        {{0,0},{-1,0},{ 2,0},{-1, 2},{ 2,-1}},
        {{0,0},{ 1,0},{-2,0},{ 1,-2},{-2, 1}},
        {{0,0},{ 2,0},{-1,0},{ 2, 1},{-1,-2}},
        {{0,0},{-2,0},{ 1,0},{-2,-1},{ 1, 2}},
        {{0,0},{ 1,0},{-2,0},{ 1,-2},{-2, 1}},
        {{0,0},{-1,0},{ 2,0},{-1, 2},{ 2,-1}},
    };
    /** 180°回転: その場 → 左右 → 上 → 下。 */
    private static final int[][] HALF_TURN_KICKS = {{0,0},{1,0},{-1,0},{0,1},{0,-1}};
    private static final int[][] NO_KICK = {{0,0}};

    /** from→to の回転で試すキック。先頭は必ず {0,0}(妨げが無ければ位置は変わらない)。 */
    public static int[][] kicksFor(Type t, int from, int to) {
        // Orientations are reduced to 0..3, so negative or large counts work; e.g. -1 becomes 3
        // (L).
        from = ((from % 4) + 4) % 4; to = ((to % 4) + 4) % 4;
        if (t == Type.O || from == to) return NO_KICK;
        // A difference of two is a half turn, which uses one shared list for every piece except O.
        if ((from + 2) % 4 == to) return HALF_TURN_KICKS;
        int row;
        if (to == (from + 1) % 4) row = from * 2;              // 時計回り: 0→R=0, R→2=2, 2→L=4, L→0=6
        else row = (from * 2 + 7) % 8;                           // 反時計回り: R→0=1, 2→R=3, L→2=5, 0→L=7
        return (t == Type.I ? I_KICKS : JLSTZ_KICKS)[row];
    }

    /**
     * 1回のライン消去で送るおじゃま段数(REN分は comboGarbage)。
     * 通常 0/1/2/4、T-Twist 2/4/6、Mini 0/1、B2B +1、パーフェクトクリア +10。
     */
    public static int computeGarbage(int lines, boolean tSpin, boolean perfect, boolean b2b, boolean tSpinMini) {
        if (lines <= 0) return 0;
        int n;
        // A mini sends 1 only for two or more lines. A full T-spin sends twice the lines, counting
        // at most 3 lines, so a T-spin triple or more sends 6.
        if (tSpin && tSpinMini) n = lines >= 2 ? 1 : 0;
        else if (tSpin) n = 2 * Math.min(lines, 3);
        else n = new int[]{0, 0, 1, 2, 4}[Math.min(lines, 4)];
        if (b2b) n += 1;
        if (perfect) n += 10;
        return n;
    }

    /**
     * The table is indexed by combo count, and its last entry covers every count from 10 up; e.g.
     * combo 3 sends 2.
     */
    private static final int[] COMBO_TABLE = {0, 1, 1, 2, 2, 3, 3, 4, 4, 4, 5};

    /** REN加算。combo は今回の消去で加算済み(1回目の消去=0)。10REN以上は5段。 */
    public static int comboGarbage(int combo) {
        if (combo <= 0) return 0;
        return COMBO_TABLE[Math.min(combo, COMBO_TABLE.length - 1)];
    }
}
