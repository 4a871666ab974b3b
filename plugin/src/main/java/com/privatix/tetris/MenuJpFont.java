/*
 * Holds a fixed table of small one-colour bitmaps for a set of hiragana, katakana and kanji
 * characters, and hands them out one character at a time. A static initializer fills a private
 * HashMap once, when the class is first initialized. The map pairs each character with a G
 * instance that carries a pixel width, a pixel height and one long bit mask per pixel row. Callers
 * reach the table only through get, which returns the shared G for a character or null when the
 * character has no entry. Nothing here draws anything; turning the row masks into pixels is left
 * to whatever reads the returned G.
 */
package com.privatix.tetris;

import java.util.HashMap;
import java.util.Map;

/**
 * The class has only static members and no instances. The table it owns is written only inside the
 * static block, and the only other code that touches it is a read, so its contents stay fixed once
 * class initialization ends. Glyph widths differ between entries (く is 6 pixels wide, most kanji
 * are 11) while every entry is 12 pixels tall. Code that places these glyphs side by side
 * therefore has to take each glyph's own w for the horizontal step instead of a fixed cell width.
 */
public final class MenuJpFont {
    /**
     * The constructor is private and empty. Together with the final modifier on the class, this
     * means no instance can be created and no subclass can be declared, so the table is reached
     * only through the static get.
     */
    private MenuJpFont() {
    }

    /**
     * Pairs one character's pixel size with its row masks. A single G is built per character in
     * the static block, and get returns that same object on every call for that character, so all
     * callers share it. The three fields are final, so neither the sizes nor the array reference
     * can be reassigned after construction. The long values inside rows are not covered by final,
     * however.
     */
    public static final class G {
        /**
         * Pixel width of the glyph. Across the entries below it runs from 6 (く, り, ョ) to 11 (most
         * kanji). It is the only size that varies from one character to the next, which makes it
         * the value that decides how much horizontal room each character takes.
         */
        public final int w; // glyph width in pixels
        /**
         * Pixel height of the glyph. Every entry below passes 12, the same as H, and each pairs it
         * with twelve row masks. The constructor does not compare h with rows.length, so the two
         * agree only because each call in the static block is written that way.
         */
        public final int h; // glyph height in pixels
        /**
         * A long has 64 bits, which leaves room for rows far wider than the 11 pixels that are the
         * widest used here. The array is the literal passed in the static block, kept as is.
         * Because final fixes only the reference, a write into this array would change the glyph
         * that every later get call for that character returns.
         */
        public final long[] rows; // one bit mask per pixel row

        /**
         * Stores its three arguments exactly as given, with no checks between them. Keeping h
         * equal to rows.length, and keeping the bits set in each mask inside w columns, is left to
         * the caller. Each call in the static block keeps the first of these by pairing h = 12
         * with a twelve-value literal array.
         */
        public G(int w, int h, long[] rows) {
            this.w = w;
            this.h = h;
            // The reference is stored without copying the array. For the life of the class, the
            // array built in the static block and the one reachable through this field are the
            // same object.
            this.rows = rows;
        }
    }

    // Glyph height in pixels.
    public static final int H = 12;

    /**
     * Keys are boxed Character values, and lookups match by value through Character's equals and
     * hashCode, not by identity. The map is filled only by the put calls in the static block and
     * read only by get. Java runs a class's static initializer to completion before any caller can
     * use get, so a lookup never sees a partly filled table. HashMap keeps one value per key, so
     * if the same character were put twice, the later glyph would replace the earlier one.
     */
    private static final Map<Character, G> glyphs = new HashMap<>();

    static {
        // NOTE: This menu-only font is a compact pixel set.

        // い : 10x12
        glyphs.put('\u3044', new G(10, 12, new long[] {0L, 0L, 0L, 2L, 130L, 257L, 257L, 513L, 545L, 18L, 12L, 0L}));

        // ね : 11x12
        glyphs.put('\u306d', new G(11, 12, new long[] {0L, 8L, 8L, 8L, 462L, 552L, 1048L, 1032L, 1420L, 1610L, 584L, 1416L}));

        // ま : 10x12
        glyphs.put('\u307e', new G(10, 12, new long[] {0L, 64L, 64L, 1022L, 64L, 1020L, 64L, 64L, 120L, 452L, 580L, 56L}));

        // 弱 : 11x12
        glyphs.put('\u5f31', new G(11, 12, new long[] {0L, 2015L, 1040L, 1040L, 2015L, 65L, 2015L, 1105L, 1170L, 1300L, 1170L, 845L}));

        // 手 : 11x12
        glyphs.put('\u624b', new G(11, 12, new long[] {0L, 960L, 62L, 32L, 32L, 1022L, 32L, 32L, 2047L, 32L, 32L, 56L}));

        // 点 : 11x12
        glyphs.put('\u70b9', new G(11, 12, new long[] {32L, 32L, 992L, 32L, 32L, 508L, 260L, 260L, 508L, 0L, 586L, 1169L}));

        // き : 10x12
        glyphs.put('\u304d', new G(10, 12, new long[] {0L, 32L, 416L, 126L, 960L, 126L, 128L, 376L, 388L, 4L, 8L, 240L}));

        // ぶ : 11x12
        glyphs.put('\u3076', new G(11, 12, new long[] {0L, 512L, 1272L, 384L, 576L, 32L, 36L, 548L, 580L, 1090L, 1090L, 48L}));

        // を : 10x12
        glyphs.put('\u3092', new G(10, 12, new long[] {0L, 16L, 16L, 510L, 8L, 56L, 836L, 226L, 82L, 72L, 8L, 496L}));

        // 学 : 11x12
        glyphs.put('\u5b66', new G(11, 12, new long[] {528L, 290L, 132L, 2047L, 1025L, 1277L, 64L, 32L, 2047L, 32L, 32L, 56L}));

        // 置 : 11x12
        glyphs.put('\u7f6e', new G(11, 12, new long[] {0L, 2046L, 1170L, 2046L, 64L, 2047L, 272L, 498L, 274L, 498L, 2L, 2046L}));

        // 習 : 11x12
        glyphs.put('\u7fd2', new G(11, 12, new long[] {0L, 2015L, 1170L, 1300L, 1170L, 1625L, 32L, 1020L, 516L, 1020L, 516L, 1020L}));

        // ァ : 9x12
        glyphs.put('\u30a1', new G(9, 12, new long[] {0L, 0L, 0L, 0L, 0L, 508L, 256L, 288L, 160L, 32L, 16L, 8L}));

        // 現 : 11x12
        glyphs.put('\u73fe', new G(11, 12, new long[] {0L, 2016L, 1071L, 2020L, 1060L, 2020L, 1071L, 1060L, 2020L, 332L, 1315L, 1816L}));

        // 顕 : 11x12
        glyphs.put('\u9855', new G(11, 12, new long[] {0L, 2015L, 273L, 2015L, 1105L, 2015L, 1098L, 1994L, 1115L, 1994L, 586L, 1087L}));

        // っ : 9x12
        glyphs.put('\u3063', new G(9, 12, new long[] {0L, 0L, 0L, 0L, 0L, 0L, 112L, 140L, 256L, 256L, 128L, 112L}));

        // て : 10x12
        glyphs.put('\u3066', new G(10, 12, new long[] {0L, 0L, 0L, 1008L, 79L, 32L, 16L, 16L, 16L, 16L, 32L, 448L}));

        // ペ : 11x12
        glyphs.put('\u30da', new G(11, 12, new long[] {0L, 768L, 1152L, 1152L, 768L, 56L, 68L, 130L, 257L, 512L, 1024L, 0L}));

        // フ : 10x12
        glyphs.put('\u30d5', new G(10, 12, new long[] {0L, 0L, 1022L, 512L, 512L, 512L, 512L, 256L, 256L, 128L, 96L, 28L}));

        // そ : 11x12
        glyphs.put('\u305d', new G(11, 12, new long[] {0L, 0L, 504L, 128L, 64L, 32L, 2046L, 32L, 16L, 16L, 16L, 480L}));

        // う : 9x12
        glyphs.put('\u3046', new G(9, 12, new long[] {0L, 56L, 192L, 0L, 112L, 140L, 256L, 256L, 256L, 128L, 96L, 24L}));

        // さ : 10x12
        glyphs.put('\u3055', new G(10, 12, new long[] {0L, 64L, 64L, 832L, 254L, 128L, 128L, 376L, 388L, 4L, 8L, 240L}));

        // ジ : 10x12
        glyphs.put('\u30b8', new G(10, 12, new long[] {256L, 576L, 134L, 24L, 512L, 515L, 268L, 256L, 128L, 64L, 48L, 14L}));

        // ノ : 7x12
        glyphs.put('\u30ce', new G(7, 12, new long[] {0L, 0L, 64L, 64L, 64L, 64L, 64L, 32L, 32L, 16L, 12L, 3L}));

        // ハ : 10x12
        glyphs.put('\u30cf', new G(10, 12, new long[] {0L, 0L, 4L, 132L, 132L, 260L, 258L, 258L, 514L, 513L, 513L, 513L}));

        // タ : 8x12
        glyphs.put('\u30bf', new G(8, 12, new long[] {0L, 8L, 8L, 248L, 132L, 130L, 153L, 96L, 64L, 32L, 24L, 7L}));

        // 初 : 11x12
        glyphs.put('\u521d', new G(11, 12, new long[] {0L, 2034L, 1090L, 1103L, 1096L, 1096L, 1092L, 1058L, 1063L, 1042L, 530L, 386L}));

        // 中 : 11x12
        glyphs.put('\u4e2d', new G(11, 12, new long[] {32L, 32L, 32L, 2047L, 1057L, 1057L, 1057L, 2047L, 32L, 32L, 32L, 32L}));

        // 級 : 11x12
        glyphs.put('\u7d1a', new G(11, 12, new long[] {0L, 1012L, 546L, 297L, 175L, 932L, 530L, 599L, 652L, 261L, 709L, 1076L}));

        // サ : 10x12
        glyphs.put('\u30b5', new G(10, 12, new long[] {0L, 132L, 132L, 132L, 1023L, 132L, 132L, 132L, 64L, 64L, 48L, 12L}));

        // ガ : 10x12
        glyphs.put('\u30ac', new G(10, 12, new long[] {256L, 584L, 136L, 8L, 511L, 264L, 264L, 264L, 260L, 260L, 258L, 225L}));

        // 深 : 10x12
        glyphs.put('\u6df1', new G(10, 12, new long[] {0L, 1020L, 676L, 165L, 144L, 780L, 65L, 1020L, 97L, 337L, 588L, 64L}));

        // 淵 : 10x12
        glyphs.put('\u6df5', new G(10, 12, new long[] {0L, 680L, 680L, 681L, 952L, 520L, 1017L, 520L, 953L, 681L, 676L, 676L}));

        // 達 : 11x12
        glyphs.put('\u9054', new G(11, 12, new long[] {128L, 128L, 2034L, 132L, 2032L, 576L, 583L, 2036L, 132L, 2036L, 138L, 2033L}));

        // が : 10x12
        glyphs.put('\u304c', new G(10, 12, new long[] {0L, 260L, 580L, 132L, 31L, 292L, 292L, 546L, 546L, 33L, 33L, 28L}));

        // く : 6x12
        glyphs.put('\u304f', new G(6, 12, new long[] {0L, 0L, 16L, 8L, 4L, 2L, 1L, 1L, 6L, 8L, 16L, 32L}));

        // じ : 8x12
        glyphs.put('\u3058', new G(8, 12, new long[] {0L, 0L, 66L, 146L, 34L, 1L, 1L, 1L, 65L, 65L, 34L, 28L}));

        // せ : 10x12
        glyphs.put('\u305b', new G(10, 12, new long[] {0L, 128L, 132L, 132L, 996L, 159L, 132L, 132L, 228L, 4L, 4L, 504L}));

        // た : 10x12
        glyphs.put('\u305f', new G(10, 12, new long[] {0L, 4L, 4L, 255L, 4L, 484L, 4L, 34L, 18L, 18L, 993L, 1L}));

        // と : 7x12
        glyphs.put('\u3068', new G(7, 12, new long[] {0L, 4L, 4L, 4L, 8L, 120L, 12L, 2L, 1L, 1L, 2L, 124L}));

        // の : 10x12
        glyphs.put('\u306e', new G(10, 12, new long[] {0L, 0L, 0L, 248L, 276L, 530L, 529L, 521L, 521L, 262L, 192L, 0L}));

        // び : 10x12
        glyphs.put('\u3073', new G(10, 12, new long[] {0L, 256L, 591L, 136L, 4L, 130L, 386L, 641L, 65L, 65L, 34L, 28L}));

        // へ : 11x12
        glyphs.put('\u3078', new G(11, 12, new long[] {0L, 0L, 0L, 0L, 0L, 28L, 34L, 65L, 384L, 1536L, 0L, 0L}));

        // り : 6x12
        glyphs.put('\u308a', new G(6, 12, new long[] {0L, 0L, 33L, 33L, 33L, 33L, 33L, 37L, 34L, 32L, 16L, 12L}));

        // る : 8x12
        glyphs.put('\u308b', new G(8, 12, new long[] {0L, 0L, 126L, 32L, 16L, 56L, 70L, 129L, 140L, 146L, 82L, 60L}));

        // ア : 10x12
        glyphs.put('\u30a2', new G(10, 12, new long[] {0L, 0L, 1023L, 512L, 256L, 144L, 16L, 16L, 16L, 16L, 8L, 6L}));

        // イ : 9x12
        glyphs.put('\u30a4', new G(9, 12, new long[] {0L, 0L, 256L, 128L, 64L, 48L, 44L, 35L, 32L, 32L, 32L, 32L}));

        // オ : 10x12
        glyphs.put('\u30aa', new G(10, 12, new long[] {0L, 64L, 64L, 64L, 1023L, 64L, 96L, 80L, 76L, 67L, 64L, 112L}));

        // キ : 10x12
        glyphs.put('\u30ad', new G(10, 12, new long[] {0L, 16L, 16L, 16L, 511L, 16L, 16L, 16L, 1023L, 32L, 32L, 32L}));

        // ク : 8x12
        glyphs.put('\u30af', new G(8, 12, new long[] {0L, 8L, 8L, 248L, 132L, 130L, 129L, 64L, 64L, 32L, 24L, 7L}));

        // グ : 10x12
        glyphs.put('\u30b0', new G(10, 12, new long[] {256L, 584L, 136L, 248L, 132L, 130L, 129L, 64L, 64L, 32L, 24L, 7L}));

        // ゲ : 11x12
        glyphs.put('\u30b2', new G(11, 12, new long[] {512L, 1156L, 260L, 4L, 1020L, 66L, 65L, 64L, 32L, 32L, 24L, 6L}));

        // ゴ : 10x12
        glyphs.put('\u30b4', new G(10, 12, new long[] {256L, 544L, 64L, 511L, 256L, 256L, 256L, 256L, 256L, 256L, 511L, 256L}));

        // シ : 10x12
        glyphs.put('\u30b7', new G(10, 12, new long[] {0L, 0L, 6L, 24L, 512L, 515L, 268L, 256L, 128L, 64L, 48L, 14L}));

        // ス : 10x12
        glyphs.put('\u30b9', new G(10, 12, new long[] {0L, 0L, 254L, 128L, 128L, 128L, 64L, 64L, 96L, 144L, 268L, 515L}));

        // ソ : 9x12
        glyphs.put('\u30bd', new G(9, 12, new long[] {0L, 0L, 257L, 257L, 258L, 258L, 256L, 128L, 128L, 64L, 48L, 12L}));

        // ダ : 10x12
        glyphs.put('\u30c0', new G(10, 12, new long[] {256L, 584L, 136L, 248L, 132L, 130L, 153L, 96L, 64L, 32L, 24L, 7L}));

        // チ : 11x12
        glyphs.put('\u30c1', new G(11, 12, new long[] {0L, 0L, 960L, 62L, 32L, 32L, 2047L, 32L, 32L, 32L, 16L, 12L}));

        // ッ : 7x12
        glyphs.put('\u30c3', new G(7, 12, new long[] {0L, 0L, 0L, 0L, 0L, 73L, 73L, 73L, 32L, 32L, 24L, 6L}));

        // テ : 10x12
        glyphs.put('\u30c6', new G(10, 12, new long[] {0L, 0L, 510L, 0L, 0L, 1023L, 32L, 32L, 32L, 32L, 16L, 12L}));

        // デ : 11x12
        glyphs.put('\u30c7', new G(11, 12, new long[] {512L, 1152L, 382L, 0L, 0L, 1023L, 32L, 32L, 32L, 32L, 16L, 12L}));

        // ト : 7x12
        glyphs.put('\u30c8', new G(7, 12, new long[] {0L, 1L, 1L, 1L, 1L, 7L, 25L, 97L, 1L, 1L, 1L, 1L}));

        // ド : 8x12
        glyphs.put('\u30c9', new G(8, 12, new long[] {0L, 65L, 145L, 33L, 1L, 7L, 25L, 97L, 1L, 1L, 1L, 1L}));

        // ニ : 10x12
        glyphs.put('\u30cb', new G(10, 12, new long[] {0L, 0L, 0L, 510L, 0L, 0L, 0L, 0L, 0L, 0L, 1023L, 0L}));

        // バ : 10x12
        glyphs.put('\u30d0', new G(10, 12, new long[] {0L, 256L, 576L, 132L, 4L, 4L, 132L, 130L, 258L, 258L, 513L, 513L}));

        // パ : 10x12
        glyphs.put('\u30d1', new G(10, 12, new long[] {0L, 384L, 576L, 580L, 388L, 4L, 132L, 130L, 258L, 258L, 513L, 513L}));

        // ブ : 11x12
        glyphs.put('\u30d6', new G(11, 12, new long[] {512L, 1088L, 128L, 511L, 256L, 256L, 256L, 128L, 128L, 64L, 48L, 12L}));

        // プ : 11x12
        glyphs.put('\u30d7', new G(11, 12, new long[] {768L, 1152L, 1279L, 768L, 256L, 256L, 256L, 128L, 128L, 64L, 48L, 12L}));

        // ヘ : 11x12
        glyphs.put('\u30d8', new G(11, 12, new long[] {0L, 0L, 0L, 0L, 56L, 68L, 130L, 257L, 512L, 1024L, 0L, 0L}));

        // ベ : 11x12
        glyphs.put('\u30d9', new G(11, 12, new long[] {0L, 512L, 1152L, 256L, 0L, 56L, 68L, 130L, 257L, 512L, 1024L, 0L}));

        // ボ : 11x12
        glyphs.put('\u30dc', new G(11, 12, new long[] {512L, 1184L, 288L, 32L, 2047L, 32L, 32L, 292L, 546L, 1057L, 32L, 48L}));

        // マ : 10x12
        glyphs.put('\u30de', new G(10, 12, new long[] {0L, 0L, 0L, 1023L, 512L, 256L, 128L, 68L, 40L, 16L, 32L, 64L}));

        // ム : 10x12
        glyphs.put('\u30e0', new G(10, 12, new long[] {0L, 16L, 16L, 16L, 16L, 8L, 264L, 264L, 260L, 740L, 543L, 512L}));

        // メ : 10x12
        glyphs.put('\u30e1', new G(10, 12, new long[] {0L, 64L, 64L, 64L, 64L, 70L, 56L, 224L, 800L, 16L, 12L, 3L}));

        // モ : 11x12
        glyphs.put('\u30e2', new G(11, 12, new long[] {0L, 0L, 510L, 16L, 16L, 16L, 2047L, 16L, 16L, 16L, 16L, 480L}));

        // ュ : 8x12
        glyphs.put('\u30e5', new G(8, 12, new long[] {0L, 0L, 0L, 0L, 0L, 62L, 32L, 32L, 32L, 32L, 255L, 0L}));

        // ョ : 6x12
        glyphs.put('\u30e7', new G(6, 12, new long[] {0L, 0L, 0L, 0L, 0L, 63L, 32L, 32L, 63L, 32L, 32L, 63L}));

        // ラ : 9x12
        glyphs.put('\u30e9', new G(9, 12, new long[] {0L, 0L, 254L, 0L, 0L, 511L, 256L, 256L, 128L, 64L, 48L, 12L}));

        // リ : 7x12
        glyphs.put('\u30ea', new G(7, 12, new long[] {0L, 65L, 65L, 65L, 65L, 65L, 65L, 64L, 32L, 32L, 16L, 12L}));

        // ル : 10x12
        glyphs.put('\u30eb', new G(10, 12, new long[] {0L, 32L, 36L, 36L, 36L, 36L, 548L, 548L, 290L, 290L, 161L, 97L}));

        // レ : 8x12
        glyphs.put('\u30ec', new G(8, 12, new long[] {0L, 0L, 1L, 1L, 1L, 1L, 1L, 129L, 65L, 33L, 25L, 7L}));

        // ロ : 9x12
        glyphs.put('\u30ed', new G(9, 12, new long[] {0L, 0L, 0L, 511L, 257L, 257L, 257L, 257L, 257L, 257L, 511L, 257L}));

        // ワ : 9x12
        glyphs.put('\u30ef', new G(9, 12, new long[] {0L, 0L, 511L, 257L, 257L, 257L, 256L, 128L, 128L, 64L, 48L, 12L}));

        // ン : 9x12
        glyphs.put('\u30f3', new G(9, 12, new long[] {0L, 0L, 3L, 12L, 256L, 256L, 128L, 128L, 64L, 32L, 24L, 7L}));

        // ー : 9x12
        glyphs.put('\u30fc', new G(9, 12, new long[] {0L, 0L, 0L, 0L, 0L, 1L, 510L, 0L, 0L, 0L, 0L, 0L}));

        // 一 : 11x12
        glyphs.put('\u4e00', new G(11, 12, new long[] {0L, 0L, 0L, 0L, 0L, 1024L, 2047L, 0L, 0L, 0L, 0L, 0L}));

        // 上 : 11x12
        glyphs.put('\u4e0a', new G(11, 12, new long[] {32L, 32L, 32L, 32L, 992L, 32L, 32L, 32L, 32L, 32L, 32L, 2047L}));

        // 下 : 11x12
        glyphs.put('\u4e0b', new G(11, 12, new long[] {0L, 2047L, 32L, 32L, 32L, 224L, 800L, 32L, 32L, 32L, 32L, 32L}));

        // 並 : 10x12
        glyphs.put('\u4e26', new G(10, 12, new long[] {132L, 136L, 64L, 1023L, 72L, 72L, 585L, 330L, 72L, 72L, 72L, 1023L}));

        // 乱 : 11x12
        glyphs.put('\u4e71', new G(11, 12, new long[] {0L, 176L, 143L, 132L, 132L, 191L, 132L, 132L, 191L, 1185L, 1185L, 1855L}));

        // 予 : 11x12
        glyphs.put('\u4e88', new G(11, 12, new long[] {0L, 510L, 128L, 64L, 32L, 2047L, 544L, 288L, 32L, 32L, 32L, 56L}));

        // 人 : 11x12
        glyphs.put('\u4eba', new G(11, 12, new long[] {0L, 32L, 32L, 32L, 32L, 80L, 80L, 136L, 136L, 260L, 514L, 1025L}));

        // 位 : 11x12
        glyphs.put('\u4f4d', new G(11, 12, new long[] {128L, 132L, 132L, 2042L, 2L, 547L, 546L, 546L, 546L, 290L, 258L, 2042L}));

        // 低 : 11x12
        glyphs.put('\u4f4e', new G(11, 12, new long[] {0L, 1540L, 500L, 274L, 274L, 2035L, 530L, 530L, 1042L, 1138L, 2L, 2042L}));

        // 作 : 11x12
        glyphs.put('\u4f5c', new G(11, 12, new long[] {32L, 36L, 2020L, 162L, 146L, 1939L, 130L, 130L, 1922L, 130L, 130L, 130L}));

        // 保 : 11x12
        glyphs.put('\u4fdd', new G(11, 12, new long[] {0L, 2036L, 1044L, 1042L, 2034L, 131L, 2034L, 130L, 450L, 674L, 1178L, 130L}));

        // 元 : 11x12
        glyphs.put('\u5143', new G(11, 12, new long[] {0L, 1022L, 0L, 0L, 0L, 2047L, 72L, 72L, 72L, 1096L, 1092L, 1987L}));

        // 全 : 11x12
        glyphs.put('\u5168', new G(11, 12, new long[] {0L, 112L, 136L, 260L, 514L, 1533L, 32L, 32L, 508L, 32L, 32L, 2047L}));

        // 共 : 11x12
        glyphs.put('\u5171', new G(11, 12, new long[] {136L, 136L, 136L, 1022L, 136L, 136L, 136L, 2047L, 0L, 136L, 260L, 514L}));

        // 再 : 11x12
        glyphs.put('\u518d', new G(11, 12, new long[] {0L, 2047L, 32L, 1022L, 546L, 1022L, 546L, 546L, 2047L, 514L, 514L, 770L}));

        // 出 : 11x12
        glyphs.put('\u51fa', new G(11, 12, new long[] {32L, 32L, 546L, 546L, 546L, 1022L, 32L, 32L, 1057L, 1057L, 1057L, 2047L}));

        // 切 : 11x12
        glyphs.put('\u5207', new G(11, 12, new long[] {0L, 2034L, 1090L, 1090L, 1103L, 1090L, 1090L, 1058L, 1058L, 1052L, 528L, 384L}));

        // 前 : 11x12
        glyphs.put('\u524d', new G(11, 12, new long[] {264L, 136L, 2047L, 0L, 1214L, 1186L, 1214L, 1186L, 1214L, 1186L, 1058L, 1586L}));

        // 力 : 11x12
        glyphs.put('\u529b', new G(11, 12, new long[] {16L, 16L, 16L, 2047L, 1040L, 1040L, 1040L, 1040L, 1032L, 1032L, 516L, 451L}));

        // 加 : 11x12
        glyphs.put('\u52a0', new G(11, 12, new long[] {4L, 4L, 1924L, 1215L, 1188L, 1188L, 1188L, 1186L, 1186L, 1185L, 1169L, 1932L}));

        // 動 : 11x12
        glyphs.put('\u52d5', new G(11, 12, new long[] {128L, 159L, 132L, 2047L, 1173L, 1183L, 1173L, 1183L, 1092L, 1119L, 516L, 415L}));

        // 化 : 11x12
        glyphs.put('\u5316', new G(11, 12, new long[] {64L, 72L, 72L, 1092L, 580L, 326L, 197L, 68L, 68L, 1092L, 1092L, 1988L}));

        // 即 : 11x12
        glyphs.put('\u5373', new G(11, 12, new long[] {0L, 1951L, 1169L, 1169L, 1183L, 1169L, 1169L, 1183L, 1153L, 1161L, 1681L, 175L}));

        // 参 : 11x12
        glyphs.put('\u53c2', new G(11, 12, new long[] {16L, 144L, 264L, 1022L, 32L, 2047L, 272L, 652L, 1123L, 280L, 192L, 60L}));

        // 告 : 11x12
        glyphs.put('\u544a', new G(11, 12, new long[] {64L, 68L, 68L, 1020L, 66L, 65L, 2047L, 0L, 1020L, 516L, 516L, 1020L}));

        // 回 : 11x12
        glyphs.put('\u56de', new G(11, 12, new long[] {0L, 2047L, 1025L, 1025L, 1273L, 1161L, 1161L, 1161L, 1273L, 1025L, 1025L, 2047L}));

        // 地 : 11x12
        glyphs.put('\u5730', new G(11, 12, new long[] {128L, 132L, 1700L, 1444L, 1263L, 1204L, 1188L, 1700L, 164L, 44L, 1059L, 2016L}));

        // 報 : 11x12
        glyphs.put('\u5831', new G(11, 12, new long[] {4L, 1988L, 1119L, 68L, 2047L, 1106L, 1362L, 1407L, 580L, 543L, 1412L, 1124L}));

        // 変 : 11x12
        glyphs.put('\u5909', new G(11, 12, new long[] {32L, 32L, 2047L, 144L, 658L, 1169L, 8L, 504L, 262L, 144L, 112L, 1935L}));

        // 大 : 11x12
        glyphs.put('\u5927', new G(11, 12, new long[] {32L, 32L, 32L, 2047L, 32L, 32L, 32L, 80L, 80L, 136L, 260L, 1539L}));

        // 始 : 11x12
        glyphs.put('\u59cb', new G(11, 12, new long[] {128L, 130L, 1090L, 1071L, 2026L, 10L, 10L, 2025L, 1063L, 1068L, 1058L, 2018L}));

        // 定 : 11x12
        glyphs.put('\u5b9a', new G(11, 12, new long[] {32L, 32L, 2047L, 1025L, 1L, 1020L, 32L, 32L, 996L, 36L, 60L, 1987L}));

        // 対 : 11x12
        glyphs.put('\u5bfe', new G(11, 12, new long[] {516L, 516L, 516L, 2031L, 520L, 520L, 553L, 586L, 516L, 524L, 530L, 769L}));

        // 屋 : 11x12
        glyphs.put('\u5c4b', new G(11, 12, new long[] {0L, 2046L, 1026L, 2046L, 2L, 2046L, 274L, 1018L, 1090L, 1017L, 65L, 2044L}));

        // 幕 : 11x12
        glyphs.put('\u5e55', new G(11, 12, new long[] {136L, 136L, 2047L, 136L, 508L, 260L, 2047L, 292L, 1022L, 1317L, 292L, 420L}));

        // 強 : 11x12
        glyphs.put('\u5f37', new G(11, 12, new long[] {64L, 39L, 1044L, 2036L, 135L, 2033L, 1169L, 1175L, 2036L, 132L, 1156L, 2035L}));

        // 弾 : 11x12
        glyphs.put('\u5f3e', new G(11, 12, new long[] {1088L, 663L, 292L, 2036L, 1175L, 2033L, 1169L, 1175L, 2036L, 132L, 2036L, 131L}));

        // 情 : 11x12
        glyphs.put('\u60c5', new G(11, 12, new long[] {128L, 132L, 2036L, 132L, 2021L, 133L, 2037L, 1061L, 2021L, 1060L, 2020L, 1060L}));

        // 成 : 11x12
        glyphs.put('\u6210', new G(11, 12, new long[] {128L, 1152L, 2046L, 130L, 1154L, 1182L, 658L, 658L, 274L, 1306L, 1729L, 1073L}));

        // 戦 : 11x12
        glyphs.put('\u6226', new G(11, 12, new long[] {132L, 1193L, 1170L, 159L, 2037L, 159L, 661L, 661L, 287L, 260L, 671L, 1124L}));

        // 戻 : 11x12
        glyphs.put('\u623b', new G(11, 12, new long[] {0L, 2047L, 0L, 1022L, 514L, 1022L, 66L, 2046L, 65L, 161L, 280L, 1542L}));

        // 操 : 11x12
        glyphs.put('\u64cd', new G(11, 12, new long[] {0L, 994L, 546L, 2039L, 1362L, 1362L, 1906L, 134L, 2035L, 194L, 674L, 1179L}));

        // 断 : 11x12
        glyphs.put('\u65ad', new G(11, 12, new long[] {0L, 1577L, 475L, 77L, 73L, 2047L, 585L, 605L, 619L, 585L, 575L, 544L}));

        // 方 : 11x12
        glyphs.put('\u65b9', new G(11, 12, new long[] {32L, 32L, 2047L, 16L, 16L, 1008L, 528L, 520L, 520L, 516L, 260L, 224L}));

        // 明 : 11x12
        glyphs.put('\u660e', new G(11, 12, new long[] {0L, 2016L, 1071L, 1065L, 2025L, 1071L, 1065L, 2025L, 1071L, 1056L, 1040L, 1804L}));

        // 時 : 11x12
        glyphs.put('\u6642', new G(11, 12, new long[] {128L, 128L, 2031L, 137L, 137L, 2041L, 527L, 2041L, 521L, 553L, 591L, 768L}));

        // 更 : 11x12
        glyphs.put('\u66f4', new G(11, 12, new long[] {0L, 2047L, 32L, 1020L, 548L, 1020L, 548L, 1020L, 16L, 24L, 100L, 1923L}));

        // 替 : 11x12
        glyphs.put('\u66ff', new G(11, 12, new long[] {260L, 260L, 2015L, 260L, 2047L, 324L, 546L, 1533L, 260L, 508L, 260L, 508L}));

        // 有 : 11x12
        glyphs.put('\u6709', new G(11, 12, new long[] {32L, 32L, 2047L, 16L, 16L, 1016L, 524L, 1019L, 520L, 1016L, 520L, 776L}));

        // 楽 : 11x12
        glyphs.put('\u697d', new G(11, 12, new long[] {32L, 16L, 1273L, 650L, 248L, 650L, 1273L, 32L, 2047L, 176L, 300L, 1571L}));

        // 次 : 11x12
        glyphs.put('\u6b21', new G(11, 12, new long[] {32L, 32L, 2017L, 1186L, 1168L, 656L, 128L, 128L, 322L, 322L, 545L, 1049L}));

        // 死 : 11x12
        glyphs.put('\u6b7b', new G(11, 12, new long[] {0L, 2047L, 68L, 68L, 92L, 1618L, 466L, 85L, 72L, 1096L, 1092L, 1987L}));

        // 決 : 11x12
        glyphs.put('\u6c7a', new G(11, 12, new long[] {128L, 128L, 2033L, 1154L, 1152L, 1153L, 2034L, 128L, 128L, 324L, 546L, 1049L}));

        // 法 : 11x12
        glyphs.put('\u6cd5', new G(11, 12, new long[] {128L, 128L, 2033L, 130L, 128L, 129L, 2034L, 64L, 544L, 548L, 1426L, 1137L}));

        // 火 : 11x12
        glyphs.put('\u706b', new G(11, 12, new long[] {32L, 32L, 32L, 548L, 548L, 290L, 290L, 80L, 80L, 136L, 260L, 1539L}));

        // 爆 : 11x12
        glyphs.put('\u7206', new G(11, 12, new long[] {0L, 2036L, 1044L, 2037L, 293L, 2045L, 293L, 2044L, 554L, 1170L, 673L, 1233L}));

        // 狙 : 11x12
        glyphs.put('\u72d9', new G(11, 12, new long[] {0L, 2020L, 1061L, 1058L, 2018L, 1061L, 1060L, 2022L, 1061L, 1060L, 1060L, 2035L}));

        // 独 : 11x12
        glyphs.put('\u72ec', new G(11, 12, new long[] {128L, 132L, 133L, 2034L, 1170L, 1173L, 1172L, 2038L, 133L, 1156L, 1156L, 2035L}));

        // 生 : 11x12
        glyphs.put('\u751f', new G(11, 12, new long[] {32L, 34L, 34L, 1022L, 34L, 33L, 33L, 1020L, 32L, 32L, 32L, 2047L}));

        // 用 : 11x12
        glyphs.put('\u7528', new G(11, 12, new long[] {0L, 2046L, 1058L, 1058L, 2046L, 1058L, 1058L, 2046L, 1058L, 1058L, 1057L, 1825L}));

        // 画 : 11x12
        glyphs.put('\u753b', new G(11, 12, new long[] {0L, 2047L, 32L, 508L, 292L, 1317L, 1533L, 1317L, 1317L, 1533L, 1025L, 2047L}));

        // 界 : 11x12
        glyphs.put('\u754c', new G(11, 12, new long[] {0L, 1022L, 546L, 1022L, 546L, 546L, 1022L, 136L, 396L, 651L, 1160L, 134L}));

        // 目 : 8x12
        glyphs.put('\u76ee', new G(8, 12, new long[] {0L, 255L, 129L, 129L, 255L, 129L, 129L, 255L, 129L, 129L, 129L, 255L}));

        // 直 : 11x12
        glyphs.put('\u76f4', new G(11, 12, new long[] {64L, 64L, 2047L, 64L, 1008L, 530L, 1010L, 530L, 530L, 1010L, 2L, 2046L}));

        // 着 : 11x12
        glyphs.put('\u7740', new G(11, 12, new long[] {264L, 136L, 2047L, 32L, 1022L, 32L, 2047L, 264L, 508L, 267L, 264L, 504L}));

        // 破 : 11x12
        glyphs.put('\u7834', new G(11, 12, new long[] {256L, 256L, 2031L, 1316L, 292L, 2020L, 1070L, 1195L, 682L, 794L, 1162L, 1134L}));

        // 示 : 11x12
        glyphs.put('\u793a', new G(11, 12, new long[] {0L, 1022L, 0L, 0L, 0L, 2047L, 32L, 32L, 292L, 546L, 1057L, 48L}));

        // 称 : 11x12
        glyphs.put('\u79f0', new G(11, 12, new long[] {64L, 88L, 1991L, 292L, 292L, 271L, 836L, 1318L, 1302L, 261L, 261L, 452L}));

        // 結 : 11x12
        glyphs.put('\u7d50', new G(11, 12, new long[] {256L, 260L, 2018L, 265L, 271L, 2020L, 2L, 31L, 1988L, 1109L, 1109L, 1988L}));

        // 線 : 11x12
        glyphs.put('\u7dda', new G(11, 12, new long[] {256L, 132L, 2018L, 1065L, 2031L, 1060L, 2018L, 271L, 1380L, 837L, 1317L, 1428L}));

        // 者 : 11x12
        glyphs.put('\u8005', new G(11, 12, new long[] {32L, 32L, 2046L, 544L, 288L, 2047L, 16L, 1016L, 524L, 1019L, 520L, 1016L}));

        // 自 : 8x12
        glyphs.put('\u81ea', new G(8, 12, new long[] {16L, 8L, 255L, 129L, 129L, 255L, 129L, 129L, 255L, 129L, 129L, 255L}));

        // 茶 : 11x12
        glyphs.put('\u8336', new G(11, 12, new long[] {136L, 136L, 2047L, 136L, 0L, 112L, 396L, 1571L, 508L, 32L, 292L, 546L}));

        // 表 : 11x12
        glyphs.put('\u8868', new G(11, 12, new long[] {32L, 32L, 2047L, 32L, 1022L, 32L, 2047L, 80L, 1100L, 651L, 264L, 1598L}));

        // 見 : 11x12
        glyphs.put('\u898b', new G(11, 12, new long[] {0L, 508L, 260L, 508L, 260L, 508L, 260L, 260L, 508L, 1096L, 1092L, 1987L}));

        // 覧 : 11x12
        glyphs.put('\u89a7', new G(11, 12, new long[] {64L, 95L, 1989L, 63L, 1937L, 383L, 261L, 511L, 260L, 508L, 1096L, 1991L}));

        // 観 : 11x12
        glyphs.put('\u89b3', new G(11, 12, new long[] {2L, 1986L, 1150L, 1989L, 1151L, 1994L, 1150L, 1995L, 670L, 650L, 586L, 1598L}));

        // 言 : 11x12
        glyphs.put('\u8a00', new G(11, 12, new long[] {0L, 508L, 0L, 2047L, 0L, 508L, 0L, 0L, 508L, 260L, 260L, 508L}));

        // 記 : 11x12
        glyphs.put('\u8a18', new G(11, 12, new long[] {0L, 2031L, 1024L, 1039L, 1024L, 2031L, 32L, 32L, 47L, 1065L, 1065L, 2031L}));

        // 設 : 11x12
        glyphs.put('\u8a2d', new G(11, 12, new long[] {0L, 487L, 288L, 295L, 1312L, 1815L, 0L, 1008L, 551L, 293L, 453L, 1591L}));

        // 語 : 11x12
        glyphs.put('\u8a9e', new G(11, 12, new long[] {0L, 2031L, 128L, 2031L, 1088L, 1103L, 2016L, 0L, 2031L, 1065L, 1065L, 2031L}));

        // 説 : 11x12
        glyphs.put('\u8aac', new G(11, 12, new long[] {544L, 591L, 256L, 2031L, 1056L, 1071L, 2016L, 320L, 335L, 329L, 1321L, 1823L}));

        // 護 : 11x12
        glyphs.put('\u8b77', new G(11, 12, new long[] {288L, 295L, 2032L, 327L, 2016L, 311L, 2016L, 288L, 2039L, 549L, 453L, 1591L}));

        // 賞 : 11x12
        glyphs.put('\u8cde', new G(11, 12, new long[] {32L, 292L, 2047L, 1161L, 1273L, 0L, 508L, 260L, 508L, 260L, 508L, 1539L}));

        // 走 : 11x12
        glyphs.put('\u8d70', new G(11, 12, new long[] {32L, 32L, 1022L, 32L, 32L, 2047L, 32L, 36L, 996L, 36L, 60L, 1987L}));

        // 超 : 11x12
        glyphs.put('\u8d85', new G(11, 12, new long[] {4L, 1988L, 1311L, 1156L, 1604L, 31L, 1988L, 1116L, 1093L, 1989L, 15L, 2033L}));

        // 退 : 11x12
        glyphs.put('\u9000', new G(11, 12, new long[] {0L, 992L, 546L, 996L, 544L, 992L, 1191L, 1316L, 548L, 1252L, 10L, 2033L}));

        // 速 : 11x12
        glyphs.put('\u901f', new G(11, 12, new long[] {128L, 128L, 2034L, 132L, 2032L, 1168L, 2039L, 196L, 676L, 1172L, 10L, 2033L}));

        // 遊 : 11x12
        glyphs.put('\u904a', new G(11, 12, new long[] {144L, 144L, 2041L, 146L, 2032L, 1104L, 599L, 1996L, 580L, 820L, 10L, 2033L}));

        // 適 : 11x12
        glyphs.put('\u9069', new G(11, 12, new long[] {128L, 128L, 2041L, 290L, 288L, 2032L, 1175L, 2036L, 1364L, 1492L, 10L, 2033L}));

        // 避 : 11x12
        glyphs.put('\u907f', new G(11, 12, new long[] {256L, 312L, 2025L, 682L, 696L, 1992L, 315L, 2026L, 298L, 314L, 5L, 2041L}));

        // 部 : 11x12
        glyphs.put('\u90e8', new G(11, 12, new long[] {4L, 1924L, 1215L, 1170L, 658L, 447L, 640L, 1152L, 1215L, 1185L, 929L, 191L}));

        // 重 : 11x12
        glyphs.put('\u91cd', new G(11, 12, new long[] {0L, 1022L, 32L, 2047L, 292L, 508L, 292L, 508L, 32L, 1020L, 32L, 2047L}));

        // 鑑 : 11x12
        glyphs.put('\u9451', new G(11, 12, new long[] {256L, 508L, 338L, 2033L, 159L, 244L, 1887L, 68L, 2037L, 1365L, 1364L, 2047L}));

        // 閉 : 11x12
        glyphs.put('\u9589', new G(11, 12, new long[] {0L, 2015L, 1105L, 2015L, 1105L, 2015L, 1089L, 1533L, 1121L, 1105L, 1101L, 1633L}));

        // 開 : 11x12
        glyphs.put('\u958b', new G(11, 12, new long[] {0L, 2015L, 1105L, 2015L, 1105L, 2015L, 1025L, 1533L, 1105L, 1533L, 1105L, 1609L}));

        // 間 : 11x12
        glyphs.put('\u9593', new G(11, 12, new long[] {0L, 2015L, 1105L, 2015L, 1105L, 2015L, 1025L, 1273L, 1161L, 1273L, 1161L, 1785L}));

        // 闘 : 11x12
        glyphs.put('\u95d8', new G(11, 12, new long[] {0L, 2015L, 1105L, 2015L, 1105L, 2015L, 1025L, 1341L, 1509L, 1341L, 1353L, 1469L}));

        // 限 : 11x12
        glyphs.put('\u9650', new G(11, 12, new long[] {0L, 2031L, 1065L, 2021L, 1059L, 1061L, 2025L, 169L, 1193L, 1319L, 545L, 1249L}));

        // 非 : 11x12
        glyphs.put('\u975e', new G(11, 12, new long[] {128L, 144L, 1951L, 144L, 144L, 1950L, 144L, 144L, 159L, 1936L, 136L, 134L}));

        // 面 : 11x12
        glyphs.put('\u9762', new G(11, 12, new long[] {0L, 2047L, 32L, 16L, 2047L, 1161L, 1273L, 1161L, 1273L, 1161L, 1161L, 2047L}));

        // 音 : 11x12
        glyphs.put('\u97f3', new G(11, 12, new long[] {32L, 32L, 1022L, 136L, 136L, 2047L, 0L, 508L, 260L, 508L, 260L, 508L}));

        // 順 : 11x12
        glyphs.put('\u9806', new G(11, 12, new long[] {0L, 2018L, 138L, 2026L, 1066L, 2026L, 1066L, 2026L, 1066L, 2026L, 577L, 1073L}));

        // 高 : 11x12
        glyphs.put('\u9ad8', new G(11, 12, new long[] {32L, 32L, 2047L, 136L, 248L, 0L, 2047L, 1025L, 1273L, 1161L, 1273L, 1537L}));

        // 鯖 : 11x12
        glyphs.put('\u9bd6', new G(11, 12, new long[] {256L, 270L, 2025L, 260L, 2015L, 277L, 2047L, 1109L, 2015L, 1088L, 2005L, 1109L}));
    }

    public static G get(char c) {
        // Returns the stored G itself rather than a copy, so the width, height and row array are
        // shared by every caller. A null result here means only that the character is not in the
        // table; since every put in the static block passes a new G, no key maps to a null value.
        return glyphs.get(c);
    }
}
