package com.privatix.tetris.net;

/**
 * The game's side of a networked match (online or cross-server). GameSession calls it on the main
 * thread, so no call may block.
 */
public interface CrossPlay {
    /** Every logic cycle after the countdown: this player's board (20x10, renderBoard codes) and score. */
    void tick(int[][] board, int score);
    /** Garbage this player sends. */
    void outgoingGarbage(int lines);
    /** A big clear: bits 0-2 lines, 8 T-spin, 16 perfect clear, 32 B2B. */
    void notableClear(int flags);
    /** This player topped out. */
    void topout();
    int crossAlive();
    int crossTotal();
    /** An opponent was knocked out a moment ago. */
    boolean oppKo();
    /** An opponent made a big clear a moment ago. */
    boolean oppClear();
}
