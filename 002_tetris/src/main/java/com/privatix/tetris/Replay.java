package com.privatix.tetris;
// SKELETON: compiles only; the real class replaces this file.
import java.io.File;
import java.io.IOException;
public class Replay {
    public String mode, playerName; public int score, lines; public File file;
    public void capture(int[][] board) { throw new UnsupportedOperationException(); }
    public boolean isEmpty() { throw new UnsupportedOperationException(); }
    public int size() { throw new UnsupportedOperationException(); }
    public int[] frameAt(int i) { throw new UnsupportedOperationException(); }
    public static int[] boardToFrame(int[][] board) { throw new UnsupportedOperationException(); }
    public static Replay load(File f) { throw new UnsupportedOperationException(); }
    public static Replay loadInfo(File f) { throw new UnsupportedOperationException(); }
    public void save(File f) throws IOException { throw new UnsupportedOperationException(); }
}
