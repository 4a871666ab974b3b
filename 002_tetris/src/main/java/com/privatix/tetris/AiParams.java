package com.privatix.tetris;
// SKELETON: compiles only; the real class replaces this file.
public final class AiParams {
    public static final AiParams HIGH = new AiParams(), MASTERNYONSU = new AiParams(), STORY_TANAKA = new AiParams(), STORY_RISA = new AiParams(), STORY_CLEANER = new AiParams(), STORY_MASTER = new AiParams(), STORY_NYONSU = new AiParams();
    public final int depth = 1, beam = 1, thinkIntervalTicks = 2;
    public final double errorRate = 0, wComplete = 0, wAgg = 0, wHoles = 0, wBump = 0, wMax = 0, wHoleDepth = 0, attackBias = 0, tspinBias = 0;
    public AiParams withDeeperSearch() { throw new UnsupportedOperationException(); }
}
