package com.privatix.tetris;
// SKELETON: compiles only; the real class replaces this file.
import java.util.Map;
public final class Tetromino {
    public enum Type { I, O, T, S, Z, J, L }
    public static final Map<Type, int[][]> SHAPES = new java.util.EnumMap<>(Type.class);
    public static int[][] rotateCW(int[][] s) { throw new UnsupportedOperationException(); }
    public static int[][] rotateCCW(int[][] s) { throw new UnsupportedOperationException(); }
    public static int[][] kicksFor(Type t, int from, int to) { throw new UnsupportedOperationException(); }
    public static int computeGarbage(int lines, boolean tSpin, boolean perfect, boolean b2b, boolean tSpinMini) { throw new UnsupportedOperationException(); }
    public static int comboGarbage(int combo) { throw new UnsupportedOperationException(); }
}
