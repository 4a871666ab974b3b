package com.privatix.tetris;

/** The game's name and trick labels, in the chanyonsu wording or the standard one. */
public final class Theme {
    private Theme() {}

    /** The map names carry this name; TetrisListener and GameSession recognise the game's maps by it. */
    public static String gameName(boolean chanyonsu) { return chanyonsu ? "茶ニョリス" : "Privatix"; }

    /** The label for a lock, or null when it cleared nothing and was no T-spin. */
    public static String trickName(boolean chanyonsu, TetrisGame.LockResult lr) {
        if (lr == null || (lr.linesCleared <= 0 && !lr.tSpin)) return null;
        if (chanyonsu) return lr.trickName();
        if (lr.perfectClear) return "PERFECT CLEAR";
        String lines = switch (lr.linesCleared) { case 0 -> ""; case 1 -> "SINGLE"; case 2 -> "DOUBLE"; case 3 -> "TRIPLE"; default -> "QUAD"; };
        if (lr.tSpin) return lr.tSpinMini ? "T-TWIST MINI" : lines.isEmpty() ? "T-TWIST" : "T-TWIST " + lines;
        return lines;
    }
}
