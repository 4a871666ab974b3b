package com.privatix.tetris;
// SKELETON: compiles only; the real class replaces this file.
public class GarbageQueue {
    public static int MAX_PENDING = 12;
    public void add(int lines) { throw new UnsupportedOperationException(); }
    public int cancel(int attack) { throw new UnsupportedOperationException(); }
    public int takeReady() { throw new UnsupportedOperationException(); }
    public int total() { throw new UnsupportedOperationException(); }
    public boolean isEmpty() { throw new UnsupportedOperationException(); }
    public void setStageMs(long ms) { throw new UnsupportedOperationException(); }
}
