/*
 * Holds the CPU's strength settings as an immutable bundle that the AI thread reads without
 * locking. Every preset is built through of(), which fixes the six evaluation weights at one
 * shared set. So presets differ only in lookahead, beam width, error rate, attack and twist
 * bonuses, and operation interval. withDeeperSearch derives a stronger copy from any preset and
 * leaves the original untouched.
 */
package com.privatix.tetris;

/**
 * CPUの強さ(不変): 先読みの深さ・ビーム幅・悪手率・盤面評価の重み・操作間隔。
 * 非同期のAIスレッドから読むので全て final。
 * 重みは TetrisAI.evaluatePlaced の固定ペナルティ(井戸1つ超過ごと-6、高さ15超で-4×超過²、
 * 危険列-1.5×列数²)と釣り合う大きさにしてある。
 */
public final class AiParams {
    /** 先読みするミノ数(現ミノ+NEXT5なので6を超えても効かない)。 */
    public final int depth;
    /** 1手ごとに残す候補数。 */
    public final int beam;
    /** 最善手の代わりに2〜4位の手を選ぶ確率(0..1)。 */
    public final double errorRate;
    /** 評価の重み: 消去ライン(+)、高さ合計・穴・凸凹・最大高さ・穴の深さ(−)。 */
    public final double wComplete, wAgg, wHoles, wBump, wMax, wHoleDepth;
    /** 4ライン/複数ライン消しへの加点係数(0以下で無効)。 */
    public final double attackBias;
    /** T-Twist消しへの加点係数(0以下で無効)。 */
    public final double tspinBias;
    /** 操作(回転・移動・ドロップ各1回)の間に空ける処理サイクル数。0で毎サイクル操作。 */
    public final int thinkIntervalTicks;

    /**
     * The constructor is private, so the only instances are the presets built by of() and copies
     * made by withDeeperSearch.
     */
    private AiParams(int depth, int beam, double errorRate,
                     double wComplete, double wAgg, double wHoles, double wBump, double wMax, double wHoleDepth,
                     double attackBias, double tspinBias, int thinkIntervalTicks) {
        this.depth = depth; this.beam = beam; this.errorRate = errorRate;
        this.wComplete = wComplete; this.wAgg = wAgg; this.wHoles = wHoles; this.wBump = wBump;
        this.wMax = wMax; this.wHoleDepth = wHoleDepth;
        this.attackBias = attackBias; this.tspinBias = tspinBias; this.thinkIntervalTicks = thinkIntervalTicks;
    }

    /** 重みは共通で、先読み・悪手率・間隔・攻撃性で強さを分ける。 */
    private static AiParams of(int depth, int beam, double errorRate, double attackBias, double tspinBias, int interval) {
        // The weights are passed in the order wComplete, wAgg, wHoles, wBump, wMax, wHoleDepth.
        // HIGH therefore ends up with depth 3, beam 8, errorRate 0.05, holes weighted 8.0 (the
        // heaviest), line clears +3.0 and bumpiness 0.6.
        return new AiParams(depth, beam, errorRate, 3.0, 0.5, 8.0, 0.6, 0.3, 1.0, attackBias, tspinBias, interval);
    }

    /** 通常のCPU。 */
    public static final AiParams HIGH = of(3, 8, 0.05, 1.0, 0.5, 2);
    /** マスターニョンス(最強): 読み切り・悪手なし・最速。 */
    public static final AiParams MASTERNYONSU = of(6, 24, 0.0, 2.0, 1.0, 0);
    /** ストーリーの相手(この順に強くなる)。 */
    public static final AiParams STORY_TANAKA  = of(1, 1, 0.35, 0.0, 0.0, 5);
    public static final AiParams STORY_RISA    = of(2, 4, 0.20, 0.5, 0.5, 4);
    public static final AiParams STORY_CLEANER = of(2, 8, 0.10, 1.0, 0.5, 3);
    public static final AiParams STORY_MASTER  = of(3, 12, 0.04, 1.5, 1.0, 2);
    public static final AiParams STORY_NYONSU  = of(4, 16, 0.02, 2.0, 1.0, 1);

    /** 先読み強化版: 深さ+2(最大6)・ビーム幅2倍(最大48)。悪手率・重み・操作間隔はそのまま。 */
    public AiParams withDeeperSearch() {
        // Worked values: HIGH (3, 8) becomes (5, 16), STORY_NYONSU (4, 16) becomes (6, 32), and
        // MASTERNYONSU (6, 24) becomes (6, 48), with depth clamped by the min. It returns a new
        // object, so the shared static preset is never altered.
        return new AiParams(Math.min(6, depth + 2), Math.min(48, beam * 2), errorRate,
                wComplete, wAgg, wHoles, wBump, wMax, wHoleDepth, attackBias, tspinBias, thinkIntervalTicks);
    }
}
