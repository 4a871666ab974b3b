package com.privatix.tetris.net;

/**
 * What both net managers keep for a running match: players alive and in total, and when an opponent
 * was last knocked out or made a big clear. Set from a network hop, read by the renderer every frame.
 */
public abstract class CrossPlayBase implements CrossPlay {
    /** oppKo / oppClear stay true this long after the event, so a frame drawn meanwhile shows it. */
    private static final long FLAG_MS = 2000;
    private volatile int alive, total;
    private volatile long koAt, clearAt;

    protected void setCounts(int alive, int total) { this.alive = alive; this.total = total; }
    protected void markOppKo() { koAt = System.currentTimeMillis(); }
    protected void markOppClear() { clearAt = System.currentTimeMillis(); }

    @Override public int crossAlive() { return alive; }
    @Override public int crossTotal() { return total; }
    @Override public boolean oppKo() { return koAt != 0 && System.currentTimeMillis() - koAt < FLAG_MS; }
    @Override public boolean oppClear() { return clearAt != 0 && System.currentTimeMillis() - clearAt < FLAG_MS; }
}
