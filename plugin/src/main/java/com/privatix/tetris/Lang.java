package com.privatix.tetris;

/** Picks the Japanese or the English text. The language itself is decided by TetrisPlugin.isEnglish. */
public final class Lang {
    private Lang() {}

    /** Returns the text as given, leading spaces included. */
    public static String t(boolean en, String ja, String enText) { return en ? enText : ja; }
}
