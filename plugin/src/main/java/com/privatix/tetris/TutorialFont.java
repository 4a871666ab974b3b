/*
 * Builds a fixed, read-only lookup table of glyphs for Japanese kana, some kanji and several CJK
 * and fullwidth punctuation marks, keyed by Java char. Each glyph is a width plus an array of long
 * row values. The static initializer fills a private HashMap once, while the class is being
 * initialized. It calls put for every character, and put wraps each width and row array in a G
 * object. Callers read the table only through get, which returns the stored G or null when a
 * character has no entry. The class has no instance state and cannot be constructed, so the map
 * and the two int constants are the only shared state.
 */
package com.privatix.tetris;

import java.util.HashMap;
import java.util.Map;

/**
 * Declared final, and its only constructor is private, so this type is used purely through its
 * static members. A caller needs just get, G's three public fields, and the constants H and BASE.
 */
public final class TutorialFont {

    /**
     * Fourteen, the row count written for the glyph arrays in this file's table. G does not read
     * this constant; it computes its own h from the array length. H and a glyph's h therefore
     * match only because each array here is written with fourteen rows. If you add a glyph, give
     * it fourteen rows as well, or any caller that sizes by H will disagree with that glyph's h.
     */
    public static final int H = 14;
    public static final int BASE = 11;

    /**
     * An immutable-reference holder for one glyph: a declared width, a height derived from the row
     * array, and the row array itself. Instances are created only through put during class
     * initialization and are handed out by get. The same G object is returned on every lookup of
     * its character, so every caller shares one instance per character.
     */
    public static final class G {
        /**
         * The declared width, passed in by put and stored as given. It is not derived from the row
         * values and nothing checks it against them. In this table most entries pass 12, but
         * several code points pass 4, for example U+301C, U+3095, U+3096 and U+30F7 to U+30FA.
         * Code that lays out text must read w per glyph rather than assume one fixed advance.
         */
        public final int w;
        /**
         * Height in rows, taken from rows.length in the constructor, so it can never disagree with
         * the array it describes. For example, a fourteen-element array gives h = 14 and an empty
         * array gives h = 0. It is not compared with H.
         */
        public final int h;
        /**
         * One long per row, in the order the array was written. The field is final, so the
         * reference cannot be swapped, but Java still lets anyone holding the G write to the
         * array's elements. The constructor stores the caller's array itself, not a copy, so the G
         * object and the literal passed to put share the same storage. Treat it as read-only,
         * because a change made through one lookup would be seen by every later get of the same
         * character.
         */
        public final long[] rows;
        /**
         * Performs no validation. Any w, including zero or a negative value, is accepted as given.
         * A null rows array makes the rows.length read throw NullPointerException, so no G is
         * created. An empty array yields a glyph with h = 0. Field assignment follows parameter
         * order, and h depends only on the array, so the order of the three assignments does not
         * change the result.
         */
        public G(int w, long[] rows) {
            this.w = w;
            // Deriving the height here, instead of taking it as a separate parameter, means a G
            // can never report a height that differs from its row count. A maintainer adding
            // glyphs only has to get the array length right.
            this.h = rows.length;
            // Stores the reference unchanged. The put literals in the static block are not
            // reachable from anywhere else, so in practice each G is the only holder of its array.
            this.rows = rows;
        }
    }

    /**
     * The glyph table, keyed by char. It is private and is written only through put, which the
     * static initializer alone calls. Every call to get is a static access to this class, so it
     * first triggers class initialization. By the language's class-initialization rules, get
     * therefore always sees the map after the static block has finished filling it. HashMap allows
     * no more than one value per key, so each character maps to exactly one G.
     */
    private static final Map<Character, G> M = new HashMap<>();
    /**
     * A plain HashMap lookup: it returns the G registered for c, or null when c has no entry.
     * Callers must handle null. For example, get('A') returns null, because every key registered
     * here lies in the U+2026, U+3000 to U+30FF, CJK ideograph or U+FFxx ranges. The parameter is
     * a single char, and no key here is a surrogate, so characters outside the Basic Multilingual
     * Plane can never be found.
     */
    public static G get(char c) { return M.get(c); }

    /**
     * The only writer of M, and private, so the table cannot change once class initialization
     * ends. It pairs the given width with the row array inside a new G and files that G under c.
     * Because HashMap.put replaces an existing mapping, registering the same character twice keeps
     * only the later call's glyph. The order of calls in the static block therefore decides which
     * entry wins.
     */
    private static void put(char c, int w, long[] rows) {
        // Creates a fresh G on every call and does not check the map first. A repeated key
        // silently overwrites the earlier glyph, and the replaced G is discarded rather than
        // reported.
        M.put(c, new G(w, rows));
    }

    static {
        // The static initializer is one long run of put calls. It runs once, the first time the
        // class is initialized, and must finish before get can be reached. Each call gives a code
        // point, a width and a fourteen-element long array written one row per line. Widths are 12
        // for most entries and 4 for a few, so the width argument, not the array, sets how wide a
        // glyph is reported. New glyphs are added by appending another put call here. An exception
        // thrown anywhere in this block would make the class fail to initialize, and get would
        // then be unusable.
        put('\u2026', 12, new long[]{
                0L,
                0L,
                0L,
                0L,
                0L,
                0L,
                1638L,
                1638L,
                0L,
                0L,
                0L,
                0L,
                0L,
                0L
        });
        // U+3001 '、'
        put('\u3001', 12, new long[]{
                0L,
                0L,
                0L,
                0L,
                0L,
                0L,
                0L,
                0L,
                0L,
                0L,
                2L,
                4L,
                0L,
                0L
        });
        // U+3002 '。'
        put('\u3002', 12, new long[]{
                0L,
                0L,
                0L,
                0L,
                0L,
                0L,
                0L,
                0L,
                12L,
                18L,
                18L,
                12L,
                0L,
                0L
        });
        // U+300C '「'
        put('\u300C', 12, new long[]{
                960L,
                64L,
                64L,
                64L,
                64L,
                64L,
                64L,
                64L,
                0L,
                0L,
                0L,
                0L,
                0L,
                0L
        });
        // U+300D '」'
        put('\u300D', 12, new long[]{
                0L,
                0L,
                0L,
                0L,
                0L,
                16L,
                16L,
                16L,
                16L,
                16L,
                16L,
                16L,
                30L,
                0L
        });
        // U+301C '〜'
        put('\u301C', 4, new long[]{
                0L,
                0L,
                0L,
                15L,
                9L,
                9L,
                9L,
                9L,
                9L,
                9L,
                15L,
                0L,
                0L,
                0L
        });
        // U+3041 'ぁ'
        put('\u3041', 12, new long[]{
                0L,
                0L,
                0L,
                0L,
                32L,
                508L,
                16L,
                240L,
                344L,
                340L,
                308L,
                152L,
                0L,
                0L
        });
        // U+3042 'あ'
        put('\u3042', 12, new long[]{
                0L,
                32L,
                800L,
                254L,
                16L,
                496L,
                664L,
                1172L,
                1106L,
                1074L,
                556L,
                384L,
                0L,
                0L
        });
        // U+3043 'ぃ'
        put('\u3043', 12, new long[]{
                0L,
                0L,
                0L,
                0L,
                0L,
                132L,
                132L,
                260L,
                260L,
                292L,
                24L,
                0L,
                0L,
                0L
        });
        // U+3044 'い'
        put('\u3044', 12, new long[]{
                0L,
                0L,
                0L,
                4L,
                260L,
                514L,
                514L,
                1026L,
                1090L,
                36L,
                24L,
                0L,
                0L,
                0L
        });
        // U+3045 'ぅ'
        put('\u3045', 12, new long[]{
                0L,
                0L,
                0L,
                0L,
                48L,
                192L,
                0L,
                224L,
                280L,
                256L,
                128L,
                96L,
                0L,
                0L
        });
        // U+3046 'う'
        put('\u3046', 12, new long[]{
                0L,
                56L,
                192L,
                0L,
                112L,
                140L,
                256L,
                256L,
                256L,
                128L,
                96L,
                24L,
                0L,
                0L
        });
        // U+3047 'ぇ'
        put('\u3047', 12, new long[]{
                0L,
                0L,
                0L,
                0L,
                48L,
                192L,
                0L,
                248L,
                64L,
                32L,
                80L,
                392L,
                0L,
                0L
        });
        // U+3048 'え'
        put('\u3048', 12, new long[]{
                0L,
                48L,
                192L,
                0L,
                252L,
                128L,
                64L,
                32L,
                48L,
                72L,
                68L,
                898L,
                0L,
                0L
        });
        // U+3049 'ぉ'
        put('\u3049', 12, new long[]{
                0L,
                0L,
                0L,
                0L,
                16L,
                272L,
                636L,
                16L,
                248L,
                276L,
                276L,
                204L,
                0L,
                0L
        });
        // U+304A 'お'
        put('\u304A', 12, new long[]{
                0L,
                16L,
                784L,
                1150L,
                16L,
                16L,
                496L,
                536L,
                1044L,
                1042L,
                530L,
                396L,
                0L,
                0L
        });
        // U+304B 'か'
        put('\u304B', 12, new long[]{
                0L,
                8L,
                264L,
                264L,
                574L,
                584L,
                1096L,
                1092L,
                68L,
                66L,
                66L,
                56L,
                0L,
                0L
        });
        // U+304C 'が'
        put('\u304C', 12, new long[]{
                0L,
                520L,
                1160L,
                264L,
                62L,
                584L,
                584L,
                1092L,
                1092L,
                66L,
                66L,
                56L,
                0L,
                0L
        });
        // U+304D 'き'
        put('\u304D', 12, new long[]{
                0L,
                32L,
                416L,
                126L,
                960L,
                126L,
                128L,
                376L,
                388L,
                4L,
                8L,
                240L,
                0L,
                0L
        });
        // U+304E 'ぎ'
        put('\u304E', 12, new long[]{
                512L,
                1184L,
                288L,
                126L,
                960L,
                126L,
                128L,
                376L,
                388L,
                4L,
                8L,
                240L,
                0L,
                0L
        });
        // U+304F 'く'
        put('\u304F', 12, new long[]{
                0L,
                0L,
                128L,
                64L,
                32L,
                16L,
                8L,
                8L,
                48L,
                64L,
                128L,
                256L,
                0L,
                0L
        });
        // U+3050 'ぐ'
        put('\u3050', 12, new long[]{
                0L,
                0L,
                64L,
                544L,
                1168L,
                264L,
                4L,
                4L,
                24L,
                32L,
                64L,
                128L,
                0L,
                0L
        });
        // U+3051 'け'
        put('\u3051', 12, new long[]{
                0L,
                256L,
                260L,
                260L,
                2034L,
                258L,
                258L,
                258L,
                258L,
                258L,
                132L,
                100L,
                0L,
                0L
        });
        // U+3052 'げ'
        put('\u3052', 12, new long[]{
                0L,
                640L,
                1154L,
                386L,
                761L,
                129L,
                129L,
                129L,
                129L,
                129L,
                66L,
                50L,
                0L,
                0L
        });
        // U+3053 'こ'
        put('\u3053', 12, new long[]{
                0L,
                0L,
                504L,
                0L,
                0L,
                0L,
                0L,
                8L,
                4L,
                516L,
                504L,
                0L,
                0L,
                0L
        });
        // U+3054 'ご'
        put('\u3054', 12, new long[]{
                0L,
                0L,
                764L,
                1024L,
                256L,
                512L,
                0L,
                4L,
                2L,
                258L,
                252L,
                0L,
                0L,
                0L
        });
        // U+3055 'さ'
        put('\u3055', 12, new long[]{
                0L,
                64L,
                64L,
                832L,
                254L,
                128L,
                128L,
                376L,
                388L,
                4L,
                8L,
                240L,
                0L,
                0L
        });
        // U+3056 'ざ'
        put('\u3056', 12, new long[]{
                0L,
                528L,
                1168L,
                368L,
                31L,
                32L,
                64L,
                188L,
                194L,
                2L,
                4L,
                120L,
                0L,
                0L
        });
        // U+3057 'し'
        put('\u3057', 12, new long[]{
                0L,
                0L,
                16L,
                16L,
                16L,
                8L,
                8L,
                8L,
                520L,
                520L,
                272L,
                224L,
                0L,
                0L
        });
        // U+3058 'じ'
        put('\u3058', 12, new long[]{
                0L,
                0L,
                264L,
                584L,
                136L,
                4L,
                4L,
                4L,
                260L,
                260L,
                136L,
                112L,
                0L,
                0L
        });
        // U+3059 'す'
        put('\u3059', 12, new long[]{
                0L,
                64L,
                64L,
                2047L,
                64L,
                112L,
                72L,
                72L,
                112L,
                64L,
                32L,
                24L,
                0L,
                0L
        });
        // U+305A 'ず'
        put('\u305A', 12, new long[]{
                0L,
                64L,
                64L,
                2047L,
                64L,
                624L,
                1096L,
                328L,
                624L,
                64L,
                32L,
                24L,
                0L,
                0L
        });
        // U+305B 'せ'
        put('\u305B', 12, new long[]{
                0L,
                256L,
                264L,
                264L,
                1992L,
                318L,
                264L,
                264L,
                456L,
                8L,
                8L,
                1008L,
                0L,
                0L
        });
        // U+305C 'ぜ'
        put('\u305C', 12, new long[]{
                0L,
                128L,
                644L,
                1156L,
                484L,
                671L,
                132L,
                132L,
                228L,
                4L,
                4L,
                504L,
                0L,
                0L
        });
        // U+305D 'そ'
        put('\u305D', 12, new long[]{
                0L,
                0L,
                504L,
                128L,
                64L,
                32L,
                2046L,
                32L,
                16L,
                16L,
                16L,
                480L,
                0L,
                0L
        });
        // U+305E 'ぞ'
        put('\u305E', 12, new long[]{
                0L,
                0L,
                636L,
                1216L,
                288L,
                16L,
                1023L,
                16L,
                8L,
                8L,
                8L,
                240L,
                0L,
                0L
        });
        // U+305F 'た'
        put('\u305F', 12, new long[]{
                0L,
                8L,
                8L,
                510L,
                8L,
                968L,
                8L,
                68L,
                36L,
                36L,
                1986L,
                2L,
                0L,
                0L
        });
        // U+3060 'だ'
        put('\u3060', 12, new long[]{
                512L,
                1160L,
                264L,
                254L,
                8L,
                968L,
                8L,
                68L,
                36L,
                36L,
                1986L,
                2L,
                0L,
                0L
        });
        // U+3061 'ち'
        put('\u3061', 12, new long[]{
                0L,
                32L,
                32L,
                2046L,
                16L,
                16L,
                232L,
                280L,
                512L,
                512L,
                256L,
                240L,
                0L,
                0L
        });
        // U+3062 'ぢ'
        put('\u3062', 12, new long[]{
                512L,
                1168L,
                272L,
                255L,
                8L,
                8L,
                116L,
                140L,
                256L,
                256L,
                128L,
                120L,
                0L,
                0L
        });
        // U+3063 'っ'
        put('\u3063', 12, new long[]{
                0L,
                0L,
                0L,
                0L,
                0L,
                0L,
                112L,
                140L,
                256L,
                256L,
                128L,
                112L,
                0L,
                0L
        });
        // U+3064 'つ'
        put('\u3064', 12, new long[]{
                0L,
                0L,
                0L,
                240L,
                270L,
                512L,
                512L,
                512L,
                256L,
                192L,
                56L,
                0L,
                0L,
                0L
        });
        // U+3065 'づ'
        put('\u3065', 12, new long[]{
                512L,
                1152L,
                256L,
                240L,
                270L,
                512L,
                512L,
                512L,
                256L,
                192L,
                56L,
                0L,
                0L,
                0L
        });
        // U+3066 'て'
        put('\u3066', 12, new long[]{
                0L,
                0L,
                0L,
                1008L,
                79L,
                32L,
                16L,
                16L,
                16L,
                16L,
                32L,
                448L,
                0L,
                0L
        });
        // U+3067 'で'
        put('\u3067', 12, new long[]{
                0L,
                0L,
                0L,
                1008L,
                79L,
                544L,
                1168L,
                272L,
                16L,
                16L,
                32L,
                448L,
                0L,
                0L
        });
        // U+3068 'と'
        put('\u3068', 12, new long[]{
                0L,
                16L,
                16L,
                16L,
                32L,
                480L,
                48L,
                8L,
                4L,
                4L,
                8L,
                496L,
                0L,
                0L
        });
        // U+3069 'ど'
        put('\u3069', 12, new long[]{
                256L,
                584L,
                136L,
                8L,
                16L,
                240L,
                24L,
                4L,
                2L,
                2L,
                4L,
                248L,
                0L,
                0L
        });
        // U+306A 'な'
        put('\u306A', 12, new long[]{
                0L,
                16L,
                784L,
                1151L,
                8L,
                264L,
                260L,
                260L,
                482L,
                786L,
                1296L,
                224L,
                0L,
                0L
        });
        // U+306B 'に'
        put('\u306B', 12, new long[]{
                0L,
                0L,
                4L,
                964L,
                2L,
                2L,
                2L,
                66L,
                34L,
                34L,
                1988L,
                4L,
                0L,
                0L
        });
        // U+306C 'ぬ'
        put('\u306C', 12, new long[]{
                0L,
                64L,
                64L,
                68L,
                500L,
                588L,
                1092L,
                1066L,
                1450L,
                1618L,
                588L,
                1408L,
                0L,
                0L
        });
        // U+306D 'ね'
        put('\u306D', 12, new long[]{
                0L,
                8L,
                8L,
                8L,
                462L,
                552L,
                1048L,
                1032L,
                1420L,
                1610L,
                584L,
                1416L,
                0L,
                0L
        });
        // U+306E 'の'
        put('\u306E', 12, new long[]{
                0L,
                0L,
                0L,
                496L,
                552L,
                1060L,
                1058L,
                1042L,
                1042L,
                524L,
                384L,
                0L,
                0L,
                0L
        });
        // U+306F 'は'
        put('\u306F', 12, new long[]{
                0L,
                256L,
                260L,
                260L,
                2034L,
                258L,
                258L,
                258L,
                482L,
                786L,
                1300L,
                228L,
                0L,
                0L
        });
        // U+3070 'ば'
        put('\u3070', 12, new long[]{
                0L,
                640L,
                1154L,
                386L,
                761L,
                129L,
                129L,
                129L,
                241L,
                393L,
                650L,
                114L,
                0L,
                0L
        });
        // U+3071 'ぱ'
        put('\u3071', 12, new long[]{
                0L,
                768L,
                1154L,
                1154L,
                1017L,
                129L,
                129L,
                129L,
                241L,
                393L,
                650L,
                114L,
                0L,
                0L
        });
        // U+3072 'ひ'
        put('\u3072', 12, new long[]{
                0L,
                0L,
                158L,
                144L,
                264L,
                772L,
                1284L,
                258L,
                130L,
                130L,
                68L,
                56L,
                0L,
                0L
        });
        // U+3073 'び'
        put('\u3073', 12, new long[]{
                0L,
                512L,
                1182L,
                272L,
                8L,
                260L,
                772L,
                1282L,
                130L,
                130L,
                68L,
                56L,
                0L,
                0L
        });
        // U+3074 'ぴ'
        put('\u3074', 12, new long[]{
                0L,
                768L,
                1182L,
                1168L,
                776L,
                1284L,
                260L,
                258L,
                130L,
                130L,
                68L,
                56L,
                0L,
                0L
        });
        // U+3075 'ふ'
        put('\u3075', 12, new long[]{
                0L,
                0L,
                248L,
                128L,
                64L,
                32L,
                548L,
                548L,
                1092L,
                1090L,
                1090L,
                48L,
                0L,
                0L
        });
        // U+3076 'ぶ'
        put('\u3076', 12, new long[]{
                0L,
                512L,
                1272L,
                384L,
                576L,
                32L,
                36L,
                548L,
                580L,
                1090L,
                1090L,
                48L,
                0L,
                0L
        });
        // U+3077 'ぷ'
        put('\u3077', 12, new long[]{
                0L,
                768L,
                1272L,
                1152L,
                832L,
                32L,
                36L,
                548L,
                580L,
                1090L,
                1090L,
                48L,
                0L,
                0L
        });
        // U+3078 'へ'
        put('\u3078', 12, new long[]{
                0L,
                0L,
                0L,
                0L,
                0L,
                28L,
                34L,
                65L,
                384L,
                1536L,
                0L,
                0L,
                0L,
                0L
        });
        // U+3079 'べ'
        put('\u3079', 12, new long[]{
                0L,
                0L,
                256L,
                576L,
                128L,
                28L,
                34L,
                65L,
                384L,
                1536L,
                0L,
                0L,
                0L,
                0L
        });
        // U+307A 'ぺ'
        put('\u307A', 12, new long[]{
                0L,
                0L,
                384L,
                576L,
                576L,
                412L,
                34L,
                65L,
                384L,
                1536L,
                0L,
                0L,
                0L,
                0L
        });
        // U+307B 'ほ'
        put('\u307B', 12, new long[]{
                0L,
                0L,
                2036L,
                260L,
                258L,
                2034L,
                258L,
                258L,
                482L,
                786L,
                1300L,
                228L,
                0L,
                0L
        });
        // U+307C 'ぼ'
        put('\u307C', 12, new long[]{
                0L,
                512L,
                1274L,
                386L,
                129L,
                1017L,
                129L,
                129L,
                241L,
                393L,
                650L,
                114L,
                0L,
                0L
        });
        // U+307D 'ぽ'
        put('\u307D', 12, new long[]{
                0L,
                768L,
                1274L,
                1154L,
                897L,
                249L,
                129L,
                129L,
                241L,
                393L,
                650L,
                114L,
                0L,
                0L
        });
        // U+307E 'ま'
        put('\u307E', 12, new long[]{
                0L,
                64L,
                64L,
                1022L,
                64L,
                1020L,
                64L,
                64L,
                120L,
                452L,
                580L,
                56L,
                0L,
                0L
        });
        // U+307F 'み'
        put('\u307F', 12, new long[]{
                0L,
                0L,
                62L,
                288L,
                288L,
                288L,
                508L,
                786L,
                1297L,
                265L,
                134L,
                96L,
                0L,
                0L
        });
        // U+3080 'む'
        put('\u3080', 12, new long[]{
                0L,
                16L,
                16L,
                894L,
                1040L,
                16L,
                28L,
                18L,
                530L,
                540L,
                528L,
                480L,
                0L,
                0L
        });
        // U+3081 'め'
        put('\u3081', 12, new long[]{
                0L,
                64L,
                64L,
                68L,
                500L,
                584L,
                1100L,
                1066L,
                1074L,
                1042L,
                524L,
                384L,
                0L,
                0L
        });
        // U+3082 'も'
        put('\u3082', 12, new long[]{
                0L,
                16L,
                16L,
                510L,
                16L,
                16L,
                510L,
                8L,
                520L,
                520L,
                272L,
                224L,
                0L,
                0L
        });
        // U+3083 'ゃ'
        put('\u3083', 12, new long[]{
                0L,
                0L,
                0L,
                0L,
                64L,
                72L,
                232L,
                348L,
                272L,
                144L,
                32L,
                32L,
                0L,
                0L
        });
        // U+3084 'や'
        put('\u3084', 12, new long[]{
                0L,
                128L,
                136L,
                904L,
                1256L,
                1176L,
                1046L,
                800L,
                32L,
                32L,
                64L,
                64L,
                0L,
                0L
        });
        // U+3085 'ゅ'
        put('\u3085', 12, new long[]{
                0L,
                0L,
                0L,
                0L,
                64L,
                68L,
                484L,
                660L,
                652L,
                488L,
                136L,
                64L,
                0L,
                0L
        });
        // U+3086 'ゆ'
        put('\u3086', 12, new long[]{
                0L,
                128L,
                128L,
                994L,
                1170L,
                1162L,
                1162L,
                1156L,
                996L,
                132L,
                128L,
                96L,
                0L,
                0L
        });
        // U+3087 'ょ'
        put('\u3087', 12, new long[]{
                0L,
                0L,
                0L,
                0L,
                64L,
                64L,
                448L,
                64L,
                112L,
                200L,
                328L,
                48L,
                0L,
                0L
        });
        // U+3088 'よ'
        put('\u3088', 12, new long[]{
                0L,
                32L,
                32L,
                32L,
                480L,
                32L,
                32L,
                32L,
                60L,
                226L,
                290L,
                28L,
                0L,
                0L
        });
        // U+3089 'ら'
        put('\u3089', 12, new long[]{
                0L,
                48L,
                192L,
                0L,
                4L,
                4L,
                228L,
                284L,
                512L,
                512L,
                384L,
                112L,
                0L,
                0L
        });
        // U+308A 'り'
        put('\u308A', 12, new long[]{
                0L,
                0L,
                264L,
                264L,
                264L,
                264L,
                264L,
                296L,
                272L,
                256L,
                128L,
                96L,
                0L,
                0L
        });
        // U+308B 'る'
        put('\u308B', 12, new long[]{
                0L,
                0L,
                504L,
                128L,
                64L,
                224L,
                280L,
                516L,
                560L,
                584L,
                328L,
                240L,
                0L,
                0L
        });
        // U+308C 'れ'
        put('\u308C', 12, new long[]{
                0L,
                8L,
                8L,
                8L,
                462L,
                552L,
                536L,
                520L,
                268L,
                266L,
                264L,
                1544L,
                0L,
                0L
        });
        // U+308D 'ろ'
        put('\u308D', 12, new long[]{
                0L,
                0L,
                504L,
                128L,
                64L,
                224L,
                280L,
                516L,
                512L,
                512L,
                384L,
                112L,
                0L,
                0L
        });
        // U+308E 'ゎ'
        put('\u308E', 12, new long[]{
                0L,
                0L,
                0L,
                0L,
                16L,
                16L,
                220L,
                304L,
                272L,
                280L,
                276L,
                208L,
                0L,
                0L
        });
        // U+308F 'わ'
        put('\u308F', 12, new long[]{
                0L,
                8L,
                8L,
                8L,
                462L,
                552L,
                1048L,
                1032L,
                1036L,
                1034L,
                520L,
                392L,
                0L,
                0L
        });
        // U+3090 'ゐ'
        put('\u3090', 12, new long[]{
                0L,
                0L,
                124L,
                64L,
                448L,
                568L,
                1060L,
                1058L,
                1810L,
                1170L,
                1164L,
                768L,
                0L,
                0L
        });
        // U+3091 'ゑ'
        put('\u3091', 12, new long[]{
                0L,
                1020L,
                128L,
                64L,
                496L,
                524L,
                624L,
                392L,
                248L,
                16L,
                924L,
                1122L,
                0L,
                0L
        });
        // U+3092 'を'
        put('\u3092', 12, new long[]{
                0L,
                16L,
                16L,
                510L,
                8L,
                56L,
                836L,
                226L,
                82L,
                72L,
                8L,
                496L,
                0L,
                0L
        });
        // U+3093 'ん'
        put('\u3093', 12, new long[]{
                0L,
                0L,
                32L,
                32L,
                16L,
                16L,
                104L,
                152L,
                132L,
                1156L,
                1154L,
                770L,
                0L,
                0L
        });
        // U+3094 'ゔ'
        put('\u3094', 12, new long[]{
                256L,
                524L,
                176L,
                256L,
                56L,
                70L,
                128L,
                128L,
                128L,
                64L,
                48L,
                12L,
                0L,
                0L
        });
        // U+3095 'ゕ'
        put('\u3095', 4, new long[]{
                0L,
                0L,
                0L,
                15L,
                9L,
                9L,
                9L,
                9L,
                9L,
                9L,
                15L,
                0L,
                0L,
                0L
        });
        // U+3096 'ゖ'
        put('\u3096', 4, new long[]{
                0L,
                0L,
                0L,
                15L,
                9L,
                9L,
                9L,
                9L,
                9L,
                9L,
                15L,
                0L,
                0L,
                0L
        });
        // U+30A1 'ァ'
        put('\u30A1', 12, new long[]{
                0L,
                0L,
                0L,
                0L,
                0L,
                508L,
                256L,
                288L,
                160L,
                32L,
                16L,
                8L,
                0L,
                0L
        });
        // U+30A2 'ア'
        put('\u30A2', 12, new long[]{
                0L,
                0L,
                2046L,
                1024L,
                512L,
                288L,
                32L,
                32L,
                32L,
                32L,
                16L,
                12L,
                0L,
                0L
        });
        // U+30A3 'ィ'
        put('\u30A3', 12, new long[]{
                0L,
                0L,
                0L,
                0L,
                0L,
                256L,
                128L,
                96L,
                88L,
                64L,
                64L,
                64L,
                0L,
                0L
        });
        // U+30A4 'イ'
        put('\u30A4', 12, new long[]{
                0L,
                0L,
                512L,
                256L,
                128L,
                96L,
                88L,
                70L,
                64L,
                64L,
                64L,
                64L,
                0L,
                0L
        });
        // U+30A5 'ゥ'
        put('\u30A5', 12, new long[]{
                0L,
                0L,
                0L,
                0L,
                32L,
                32L,
                508L,
                260L,
                260L,
                256L,
                128L,
                112L,
                0L,
                0L
        });
        // U+30A6 'ウ'
        put('\u30A6', 12, new long[]{
                0L,
                32L,
                32L,
                1022L,
                514L,
                514L,
                514L,
                256L,
                256L,
                128L,
                96L,
                24L,
                0L,
                0L
        });
        // U+30A7 'ェ'
        put('\u30A7', 12, new long[]{
                0L,
                0L,
                0L,
                0L,
                0L,
                508L,
                32L,
                32L,
                32L,
                32L,
                508L,
                0L,
                0L,
                0L
        });
        // U+30A8 'エ'
        put('\u30A8', 12, new long[]{
                0L,
                0L,
                0L,
                1022L,
                32L,
                32L,
                32L,
                32L,
                32L,
                32L,
                2047L,
                0L,
                0L,
                0L
        });
        // U+30A9 'ォ'
        put('\u30A9', 12, new long[]{
                0L,
                0L,
                0L,
                0L,
                64L,
                64L,
                508L,
                64L,
                96L,
                80L,
                76L,
                96L,
                0L,
                0L
        });
        // U+30AA 'オ'
        put('\u30AA', 12, new long[]{
                0L,
                128L,
                128L,
                128L,
                2046L,
                128L,
                192L,
                160L,
                152L,
                134L,
                128L,
                224L,
                0L,
                0L
        });
        // U+30AB 'カ'
        put('\u30AB', 12, new long[]{
                0L,
                32L,
                32L,
                32L,
                2046L,
                1056L,
                1056L,
                1056L,
                1040L,
                1040L,
                1032L,
                902L,
                0L,
                0L
        });
        // U+30AC 'ガ'
        put('\u30AC', 12, new long[]{
                512L,
                1168L,
                272L,
                16L,
                1023L,
                528L,
                528L,
                528L,
                520L,
                520L,
                516L,
                451L,
                0L,
                0L
        });
        // U+30AD 'キ'
        put('\u30AD', 12, new long[]{
                0L,
                32L,
                32L,
                32L,
                1022L,
                32L,
                32L,
                32L,
                2046L,
                64L,
                64L,
                64L,
                0L,
                0L
        });
        // U+30AE 'ギ'
        put('\u30AE', 12, new long[]{
                0L,
                528L,
                1168L,
                272L,
                255L,
                16L,
                16L,
                16L,
                1023L,
                32L,
                32L,
                32L,
                0L,
                0L
        });
        // U+30AF 'ク'
        put('\u30AF', 12, new long[]{
                0L,
                32L,
                32L,
                992L,
                528L,
                520L,
                516L,
                256L,
                256L,
                128L,
                96L,
                28L,
                0L,
                0L
        });
        // U+30B0 'グ'
        put('\u30B0', 12, new long[]{
                512L,
                1168L,
                272L,
                496L,
                264L,
                260L,
                258L,
                128L,
                128L,
                64L,
                48L,
                14L,
                0L,
                0L
        });
        // U+30B1 'ケ'
        put('\u30B1', 12, new long[]{
                0L,
                8L,
                8L,
                8L,
                2040L,
                132L,
                130L,
                128L,
                64L,
                64L,
                48L,
                12L,
                0L,
                0L
        });
        // U+30B2 'ゲ'
        put('\u30B2', 12, new long[]{
                512L,
                1156L,
                260L,
                4L,
                1020L,
                66L,
                65L,
                64L,
                32L,
                32L,
                24L,
                6L,
                0L,
                0L
        });
        // U+30B3 'コ'
        put('\u30B3', 12, new long[]{
                0L,
                0L,
                0L,
                1022L,
                512L,
                512L,
                512L,
                512L,
                512L,
                512L,
                1022L,
                512L,
                0L,
                0L
        });
        // U+30B4 'ゴ'
        put('\u30B4', 12, new long[]{
                512L,
                1088L,
                128L,
                1022L,
                512L,
                512L,
                512L,
                512L,
                512L,
                512L,
                1022L,
                512L,
                0L,
                0L
        });
        // U+30B5 'サ'
        put('\u30B5', 12, new long[]{
                0L,
                264L,
                264L,
                264L,
                2046L,
                264L,
                264L,
                264L,
                128L,
                128L,
                96L,
                24L,
                0L,
                0L
        });
        // U+30B6 'ザ'
        put('\u30B6', 12, new long[]{
                0L,
                644L,
                1156L,
                388L,
                767L,
                132L,
                132L,
                132L,
                64L,
                64L,
                48L,
                12L,
                0L,
                0L
        });
        // U+30B7 'シ'
        put('\u30B7', 12, new long[]{
                0L,
                0L,
                12L,
                48L,
                1024L,
                1030L,
                536L,
                512L,
                256L,
                128L,
                96L,
                28L,
                0L,
                0L
        });
        // U+30B8 'ジ'
        put('\u30B8', 12, new long[]{
                512L,
                1152L,
                268L,
                48L,
                1024L,
                1030L,
                536L,
                512L,
                256L,
                128L,
                96L,
                28L,
                0L,
                0L
        });
        // U+30B9 'ス'
        put('\u30B9', 12, new long[]{
                0L,
                0L,
                508L,
                256L,
                256L,
                256L,
                128L,
                128L,
                192L,
                288L,
                536L,
                1030L,
                0L,
                0L
        });
        // U+30BA 'ズ'
        put('\u30BA', 12, new long[]{
                576L,
                1152L,
                254L,
                128L,
                128L,
                128L,
                64L,
                64L,
                96L,
                144L,
                268L,
                515L,
                0L,
                0L
        });
        // U+30BB 'セ'
        put('\u30BB', 12, new long[]{
                0L,
                16L,
                16L,
                1808L,
                1232L,
                568L,
                535L,
                272L,
                16L,
                16L,
                16L,
                2016L,
                0L,
                0L
        });
        // U+30BC 'ゼ'
        put('\u30BC', 12, new long[]{
                512L,
                1168L,
                272L,
                1808L,
                1232L,
                568L,
                535L,
                272L,
                16L,
                16L,
                16L,
                2016L,
                0L,
                0L
        });
        // U+30BD 'ソ'
        put('\u30BD', 12, new long[]{
                0L,
                0L,
                514L,
                514L,
                516L,
                516L,
                512L,
                256L,
                256L,
                128L,
                96L,
                24L,
                0L,
                0L
        });
        // U+30BE 'ゾ'
        put('\u30BE', 12, new long[]{
                512L,
                1152L,
                257L,
                1L,
                258L,
                258L,
                256L,
                128L,
                128L,
                64L,
                48L,
                12L,
                0L,
                0L
        });
        // U+30BF 'タ'
        put('\u30BF', 12, new long[]{
                0L,
                32L,
                32L,
                992L,
                528L,
                520L,
                612L,
                384L,
                256L,
                128L,
                96L,
                28L,
                0L,
                0L
        });
        // U+30C0 'ダ'
        put('\u30C0', 12, new long[]{
                512L,
                1168L,
                272L,
                496L,
                264L,
                260L,
                306L,
                192L,
                128L,
                64L,
                48L,
                14L,
                0L,
                0L
        });
        // U+30C1 'チ'
        put('\u30C1', 12, new long[]{
                0L,
                0L,
                960L,
                62L,
                32L,
                32L,
                2047L,
                32L,
                32L,
                32L,
                16L,
                12L,
                0L,
                0L
        });
        // U+30C2 'ヂ'
        put('\u30C2', 12, new long[]{
                0L,
                512L,
                1216L,
                318L,
                32L,
                32L,
                2047L,
                32L,
                32L,
                32L,
                16L,
                12L,
                0L,
                0L
        });
        // U+30C3 'ッ'
        put('\u30C3', 12, new long[]{
                0L,
                0L,
                0L,
                0L,
                0L,
                292L,
                292L,
                292L,
                128L,
                128L,
                96L,
                24L,
                0L,
                0L
        });
        // U+30C4 'ツ'
        put('\u30C4', 12, new long[]{
                0L,
                0L,
                530L,
                530L,
                548L,
                548L,
                512L,
                256L,
                256L,
                128L,
                96L,
                24L,
                0L,
                0L
        });
        // U+30C5 'ヅ'
        put('\u30C5', 12, new long[]{
                512L,
                1152L,
                265L,
                9L,
                274L,
                274L,
                256L,
                128L,
                128L,
                64L,
                48L,
                12L,
                0L,
                0L
        });
        // U+30C6 'テ'
        put('\u30C6', 12, new long[]{
                0L,
                0L,
                1020L,
                0L,
                0L,
                2046L,
                64L,
                64L,
                64L,
                64L,
                32L,
                24L,
                0L,
                0L
        });
        // U+30C7 'デ'
        put('\u30C7', 12, new long[]{
                512L,
                1152L,
                382L,
                0L,
                0L,
                1023L,
                32L,
                32L,
                32L,
                32L,
                16L,
                12L,
                0L,
                0L
        });
        // U+30C8 'ト'
        put('\u30C8', 12, new long[]{
                0L,
                8L,
                8L,
                8L,
                8L,
                56L,
                200L,
                776L,
                8L,
                8L,
                8L,
                8L,
                0L,
                0L
        });
        // U+30C9 'ド'
        put('\u30C9', 12, new long[]{
                0L,
                260L,
                580L,
                132L,
                4L,
                28L,
                100L,
                388L,
                4L,
                4L,
                4L,
                4L,
                0L,
                0L
        });
        // U+30CA 'ナ'
        put('\u30CA', 12, new long[]{
                0L,
                64L,
                64L,
                64L,
                2046L,
                64L,
                64L,
                64L,
                32L,
                32L,
                16L,
                12L,
                0L,
                0L
        });
        // U+30CB 'ニ'
        put('\u30CB', 12, new long[]{
                0L,
                0L,
                0L,
                1020L,
                0L,
                0L,
                0L,
                0L,
                0L,
                0L,
                2046L,
                0L,
                0L,
                0L
        });
        // U+30CC 'ヌ'
        put('\u30CC', 12, new long[]{
                0L,
                0L,
                1020L,
                512L,
                512L,
                272L,
                288L,
                192L,
                128L,
                320L,
                560L,
                14L,
                0L,
                0L
        });
        // U+30CD 'ネ'
        put('\u30CD', 12, new long[]{
                0L,
                32L,
                32L,
                510L,
                256L,
                128L,
                64L,
                96L,
                440L,
                1575L,
                32L,
                32L,
                0L,
                0L
        });
        // U+30CE 'ノ'
        put('\u30CE', 12, new long[]{
                0L,
                0L,
                256L,
                256L,
                256L,
                256L,
                256L,
                128L,
                128L,
                64L,
                48L,
                12L,
                0L,
                0L
        });
        // U+30CF 'ハ'
        put('\u30CF', 12, new long[]{
                0L,
                0L,
                8L,
                264L,
                264L,
                520L,
                516L,
                516L,
                1028L,
                1026L,
                1026L,
                1026L,
                0L,
                0L
        });
        // U+30D0 'バ'
        put('\u30D0', 12, new long[]{
                0L,
                512L,
                1152L,
                264L,
                8L,
                8L,
                264L,
                260L,
                516L,
                516L,
                1026L,
                1026L,
                0L,
                0L
        });
        // U+30D1 'パ'
        put('\u30D1', 12, new long[]{
                0L,
                768L,
                1152L,
                1160L,
                776L,
                8L,
                264L,
                260L,
                516L,
                516L,
                1026L,
                1026L,
                0L,
                0L
        });
        // U+30D2 'ヒ'
        put('\u30D2', 12, new long[]{
                0L,
                4L,
                4L,
                4L,
                900L,
                124L,
                4L,
                4L,
                4L,
                4L,
                4L,
                1016L,
                0L,
                0L
        });
        // U+30D3 'ビ'
        put('\u30D3', 12, new long[]{
                0L,
                512L,
                1156L,
                260L,
                4L,
                900L,
                124L,
                4L,
                4L,
                4L,
                4L,
                1016L,
                0L,
                0L
        });
        // U+30D4 'ピ'
        put('\u30D4', 12, new long[]{
                0L,
                768L,
                1154L,
                1154L,
                770L,
                98L,
                30L,
                2L,
                2L,
                2L,
                2L,
                508L,
                0L,
                0L
        });
        // U+30D5 'フ'
        put('\u30D5', 12, new long[]{
                0L,
                0L,
                1022L,
                512L,
                512L,
                512L,
                512L,
                256L,
                256L,
                128L,
                96L,
                28L,
                0L,
                0L
        });
        // U+30D6 'ブ'
        put('\u30D6', 12, new long[]{
                512L,
                1088L,
                128L,
                511L,
                256L,
                256L,
                256L,
                128L,
                128L,
                64L,
                48L,
                12L,
                0L,
                0L
        });
        // U+30D7 'プ'
        put('\u30D7', 12, new long[]{
                768L,
                1152L,
                1279L,
                768L,
                256L,
                256L,
                256L,
                128L,
                128L,
                64L,
                48L,
                12L,
                0L,
                0L
        });
        // U+30D8 'ヘ'
        put('\u30D8', 12, new long[]{
                0L,
                0L,
                0L,
                0L,
                56L,
                68L,
                130L,
                257L,
                512L,
                1024L,
                0L,
                0L,
                0L,
                0L
        });
        // U+30D9 'ベ'
        put('\u30D9', 12, new long[]{
                0L,
                512L,
                1152L,
                256L,
                0L,
                56L,
                68L,
                130L,
                257L,
                512L,
                1024L,
                0L,
                0L,
                0L
        });
        // U+30DA 'ペ'
        put('\u30DA', 12, new long[]{
                0L,
                768L,
                1152L,
                1152L,
                768L,
                56L,
                68L,
                130L,
                257L,
                512L,
                1024L,
                0L,
                0L,
                0L
        });
        // U+30DB 'ホ'
        put('\u30DB', 12, new long[]{
                0L,
                32L,
                32L,
                32L,
                2047L,
                32L,
                32L,
                292L,
                546L,
                1057L,
                32L,
                48L,
                0L,
                0L
        });
        // U+30DC 'ボ'
        put('\u30DC', 12, new long[]{
                512L,
                1184L,
                288L,
                32L,
                2047L,
                32L,
                32L,
                292L,
                546L,
                1057L,
                32L,
                48L,
                0L,
                0L
        });
        // U+30DD 'ポ'
        put('\u30DD', 12, new long[]{
                0L,
                800L,
                1184L,
                1184L,
                1023L,
                32L,
                32L,
                292L,
                546L,
                1057L,
                32L,
                48L,
                0L,
                0L
        });
        // U+30DE 'マ'
        put('\u30DE', 12, new long[]{
                0L,
                0L,
                0L,
                2046L,
                1024L,
                512L,
                256L,
                136L,
                80L,
                32L,
                64L,
                128L,
                0L,
                0L
        });
        // U+30DF 'ミ'
        put('\u30DF', 12, new long[]{
                0L,
                0L,
                56L,
                448L,
                0L,
                0L,
                56L,
                192L,
                0L,
                0L,
                60L,
                448L,
                0L,
                0L
        });
        // U+30E0 'ム'
        put('\u30E0', 12, new long[]{
                0L,
                16L,
                16L,
                16L,
                16L,
                8L,
                264L,
                264L,
                260L,
                740L,
                543L,
                512L,
                0L,
                0L
        });
        // U+30E1 'メ'
        put('\u30E1', 12, new long[]{
                0L,
                128L,
                128L,
                128L,
                128L,
                140L,
                112L,
                448L,
                1600L,
                32L,
                24L,
                6L,
                0L,
                0L
        });
        // U+30E2 'モ'
        put('\u30E2', 12, new long[]{
                0L,
                0L,
                510L,
                16L,
                16L,
                16L,
                2047L,
                16L,
                16L,
                16L,
                16L,
                480L,
                0L,
                0L
        });
        // U+30E3 'ャ'
        put('\u30E3', 12, new long[]{
                0L,
                0L,
                0L,
                0L,
                16L,
                16L,
                464L,
                316L,
                144L,
                160L,
                32L,
                32L,
                0L,
                0L
        });
        // U+30E4 'ヤ'
        put('\u30E4', 12, new long[]{
                0L,
                8L,
                8L,
                904L,
                632L,
                535L,
                272L,
                272L,
                16L,
                32L,
                32L,
                32L,
                0L,
                0L
        });
        // U+30E5 'ュ'
        put('\u30E5', 12, new long[]{
                0L,
                0L,
                0L,
                0L,
                0L,
                124L,
                64L,
                64L,
                64L,
                64L,
                510L,
                0L,
                0L,
                0L
        });
        // U+30E6 'ユ'
        put('\u30E6', 12, new long[]{
                0L,
                0L,
                0L,
                252L,
                128L,
                128L,
                128L,
                128L,
                128L,
                128L,
                2047L,
                0L,
                0L,
                0L
        });
        // U+30E7 'ョ'
        put('\u30E7', 12, new long[]{
                0L,
                0L,
                0L,
                0L,
                0L,
                504L,
                256L,
                256L,
                504L,
                256L,
                256L,
                504L,
                0L,
                0L
        });
        // U+30E8 'ヨ'
        put('\u30E8', 12, new long[]{
                0L,
                0L,
                1020L,
                512L,
                512L,
                512L,
                1020L,
                512L,
                512L,
                512L,
                1020L,
                512L,
                0L,
                0L
        });
        // U+30E9 'ラ'
        put('\u30E9', 12, new long[]{
                0L,
                0L,
                508L,
                0L,
                0L,
                1022L,
                512L,
                512L,
                256L,
                128L,
                96L,
                24L,
                0L,
                0L
        });
        // U+30EA 'リ'
        put('\u30EA', 12, new long[]{
                0L,
                260L,
                260L,
                260L,
                260L,
                260L,
                260L,
                256L,
                128L,
                128L,
                64L,
                48L,
                0L,
                0L
        });
        // U+30EB 'ル'
        put('\u30EB', 12, new long[]{
                0L,
                64L,
                72L,
                72L,
                72L,
                72L,
                1096L,
                1096L,
                580L,
                580L,
                322L,
                194L,
                0L,
                0L
        });
        // U+30EC 'レ'
        put('\u30EC', 12, new long[]{
                0L,
                0L,
                4L,
                4L,
                4L,
                4L,
                4L,
                516L,
                260L,
                132L,
                100L,
                28L,
                0L,
                0L
        });
        // U+30ED 'ロ'
        put('\u30ED', 12, new long[]{
                0L,
                0L,
                0L,
                1022L,
                514L,
                514L,
                514L,
                514L,
                514L,
                514L,
                1022L,
                514L,
                0L,
                0L
        });
        // U+30EE 'ヮ'
        put('\u30EE', 12, new long[]{
                0L,
                0L,
                0L,
                0L,
                0L,
                508L,
                260L,
                260L,
                256L,
                256L,
                128L,
                112L,
                0L,
                0L
        });
        // U+30EF 'ワ'
        put('\u30EF', 12, new long[]{
                0L,
                0L,
                1022L,
                514L,
                514L,
                514L,
                512L,
                256L,
                256L,
                128L,
                96L,
                24L,
                0L,
                0L
        });
        // U+30F0 'ヰ'
        put('\u30F0', 12, new long[]{
                0L,
                128L,
                128L,
                128L,
                1020L,
                136L,
                136L,
                136L,
                2046L,
                128L,
                128L,
                128L,
                0L,
                0L
        });
        // U+30F1 'ヱ'
        put('\u30F1', 12, new long[]{
                0L,
                0L,
                0L,
                1020L,
                256L,
                128L,
                96L,
                32L,
                32L,
                32L,
                2046L,
                0L,
                0L,
                0L
        });
        // U+30F2 'ヲ'
        put('\u30F2', 12, new long[]{
                0L,
                0L,
                1020L,
                512L,
                512L,
                1020L,
                512L,
                256L,
                256L,
                128L,
                96L,
                24L,
                0L,
                0L
        });
        // U+30F3 'ン'
        put('\u30F3', 12, new long[]{
                0L,
                0L,
                12L,
                48L,
                1024L,
                1024L,
                512L,
                512L,
                256L,
                128L,
                96L,
                28L,
                0L,
                0L
        });
        // U+30F4 'ヴ'
        put('\u30F4', 12, new long[]{
                512L,
                1184L,
                288L,
                1022L,
                514L,
                514L,
                514L,
                256L,
                256L,
                128L,
                96L,
                24L,
                0L,
                0L
        });
        // U+30F5 'ヵ'
        put('\u30F5', 12, new long[]{
                0L,
                0L,
                0L,
                0L,
                16L,
                16L,
                508L,
                272L,
                272L,
                272L,
                264L,
                200L,
                0L,
                0L
        });
        // U+30F6 'ヶ'
        put('\u30F6', 12, new long[]{
                0L,
                0L,
                0L,
                0L,
                8L,
                8L,
                504L,
                68L,
                68L,
                64L,
                32L,
                24L,
                0L,
                0L
        });
        // U+30F7 'ヷ'
        put('\u30F7', 4, new long[]{
                0L,
                0L,
                0L,
                15L,
                9L,
                9L,
                9L,
                9L,
                9L,
                9L,
                15L,
                0L,
                0L,
                0L
        });
        // U+30F8 'ヸ'
        put('\u30F8', 4, new long[]{
                0L,
                0L,
                0L,
                15L,
                9L,
                9L,
                9L,
                9L,
                9L,
                9L,
                15L,
                0L,
                0L,
                0L
        });
        // U+30F9 'ヹ'
        put('\u30F9', 4, new long[]{
                0L,
                0L,
                0L,
                15L,
                9L,
                9L,
                9L,
                9L,
                9L,
                9L,
                15L,
                0L,
                0L,
                0L
        });
        // U+30FA 'ヺ'
        put('\u30FA', 4, new long[]{
                0L,
                0L,
                0L,
                15L,
                9L,
                9L,
                9L,
                9L,
                9L,
                9L,
                15L,
                0L,
                0L,
                0L
        });
        // U+30FB '・'
        put('\u30FB', 12, new long[]{
                0L,
                0L,
                0L,
                0L,
                0L,
                0L,
                48L,
                48L,
                0L,
                0L,
                0L,
                0L,
                0L,
                0L
        });
        // U+30FC 'ー'
        put('\u30FC', 12, new long[]{
                0L,
                0L,
                0L,
                0L,
                0L,
                2L,
                1020L,
                0L,
                0L,
                0L,
                0L,
                0L,
                0L,
                0L
        });
        // U+4E00 '一'
        put('\u4E00', 12, new long[]{
                0L,
                0L,
                0L,
                0L,
                0L,
                1024L,
                2047L,
                0L,
                0L,
                0L,
                0L,
                0L,
                0L,
                0L
        });
        // U+4E0A '上'
        put('\u4E0A', 12, new long[]{
                32L,
                32L,
                32L,
                32L,
                992L,
                32L,
                32L,
                32L,
                32L,
                32L,
                32L,
                2047L,
                0L,
                0L
        });
        // U+4E0B '下'
        put('\u4E0B', 12, new long[]{
                0L,
                2047L,
                32L,
                32L,
                32L,
                224L,
                800L,
                32L,
                32L,
                32L,
                32L,
                32L,
                0L,
                0L
        });
        // U+4E5D '九'
        put('\u4E5D', 12, new long[]{
                16L,
                16L,
                16L,
                255L,
                144L,
                144L,
                144L,
                144L,
                136L,
                1160L,
                1156L,
                1795L,
                0L,
                0L
        });
        // U+4E71 '乱'
        put('\u4E71', 12, new long[]{
                0L,
                176L,
                143L,
                132L,
                132L,
                191L,
                132L,
                132L,
                191L,
                1185L,
                1185L,
                1855L,
                0L,
                0L
        });
        // U+4E86 '了'
        put('\u4E86', 12, new long[]{
                0L,
                1023L,
                256L,
                128L,
                64L,
                32L,
                32L,
                32L,
                32L,
                32L,
                32L,
                56L,
                0L,
                0L
        });
        // U+4E8B '事'
        put('\u4E8B', 12, new long[]{
                32L,
                32L,
                2047L,
                292L,
                292L,
                1022L,
                544L,
                2047L,
                544L,
                1022L,
                32L,
                56L,
                0L,
                0L
        });
        // U+4EBA '人'
        put('\u4EBA', 12, new long[]{
                0L,
                32L,
                32L,
                32L,
                32L,
                80L,
                80L,
                136L,
                136L,
                260L,
                514L,
                1025L,
                0L,
                0L
        });
        // U+4F5C '作'
        put('\u4F5C', 12, new long[]{
                32L,
                36L,
                2020L,
                162L,
                146L,
                1939L,
                130L,
                130L,
                1922L,
                130L,
                130L,
                130L,
                0L,
                0L
        });
        // U+500B '個'
        put('\u500B', 12, new long[]{
                0L,
                2036L,
                1172L,
                1170L,
                2034L,
                1171L,
                1490L,
                1362L,
                1362L,
                1490L,
                1042L,
                2034L,
                0L,
                0L
        });
        // U+5099 '備'
        put('\u5099', 12, new long[]{
                288L,
                292L,
                2044L,
                290L,
                2034L,
                19L,
                2034L,
                1178L,
                2038L,
                1170L,
                2034L,
                1170L,
                0L,
                0L
        });
        // U+5143 '元'
        put('\u5143', 12, new long[]{
                0L,
                1022L,
                0L,
                0L,
                0L,
                2047L,
                72L,
                72L,
                72L,
                1096L,
                1092L,
                1987L,
                0L,
                0L
        });
        // U+5148 '先'
        put('\u5148', 12, new long[]{
                32L,
                36L,
                36L,
                1020L,
                34L,
                33L,
                2047L,
                144L,
                144L,
                144L,
                1160L,
                1927L,
                0L,
                0L
        });
        // U+5165 '入'
        put('\u5165', 12, new long[]{
                0L,
                60L,
                32L,
                32L,
                32L,
                32L,
                80L,
                80L,
                136L,
                132L,
                258L,
                1537L,
                0L,
                0L
        });
        // U+5206 '分'
        put('\u5206', 12, new long[]{
                0L,
                484L,
                260L,
                516L,
                514L,
                1026L,
                1533L,
                273L,
                272L,
                264L,
                264L,
                198L,
                0L,
                0L
        });
        // U+5217 '列'
        put('\u5217', 12, new long[]{
                0L,
                1087L,
                1156L,
                1156L,
                1212L,
                1186L,
                1190L,
                1193L,
                1168L,
                1040L,
                1036L,
                1539L,
                0L,
                0L
        });
        // U+5229 '利'
        put('\u5229', 12, new long[]{
                0L,
                1072L,
                1167L,
                1160L,
                1160L,
                1215L,
                1160L,
                1164L,
                1178L,
                1065L,
                1032L,
                1544L,
                0L,
                0L
        });
        // U+524D '前'
        put('\u524D', 12, new long[]{
                264L,
                136L,
                2047L,
                0L,
                1214L,
                1186L,
                1214L,
                1186L,
                1214L,
                1186L,
                1058L,
                1586L,
                0L,
                0L
        });
        // U+529B '力'
        put('\u529B', 12, new long[]{
                16L,
                16L,
                16L,
                2047L,
                1040L,
                1040L,
                1040L,
                1040L,
                1032L,
                1032L,
                516L,
                451L,
                0L,
                0L
        });
        // U+52D5 '動'
        put('\u52D5', 12, new long[]{
                128L,
                159L,
                132L,
                2047L,
                1173L,
                1183L,
                1173L,
                1183L,
                1092L,
                1119L,
                516L,
                415L,
                0L,
                0L
        });
        // U+52DD '勝'
        put('\u52DD', 12, new long[]{
                128L,
                1191L,
                677L,
                2037L,
                327L,
                2037L,
                549L,
                1175L,
                2029L,
                1157L,
                1093L,
                821L,
                0L,
                0L
        });
        // U+5341 '十'
        put('\u5341', 12, new long[]{
                32L,
                32L,
                32L,
                32L,
                32L,
                2047L,
                32L,
                32L,
                32L,
                32L,
                32L,
                32L,
                0L,
                0L
        });
        // U+53BB '去'
        put('\u53BB', 12, new long[]{
                32L,
                32L,
                1022L,
                32L,
                32L,
                32L,
                2047L,
                16L,
                272L,
                264L,
                708L,
                572L,
                0L,
                0L
        });
        // U+53F3 '右'
        put('\u53F3', 12, new long[]{
                32L,
                32L,
                2047L,
                32L,
                32L,
                16L,
                1016L,
                524L,
                523L,
                520L,
                520L,
                1016L,
                0L,
                0L
        });
        // U+540C '同'
        put('\u540C', 12, new long[]{
                0L,
                2047L,
                1025L,
                1025L,
                1533L,
                1025L,
                1025L,
                1273L,
                1161L,
                1161L,
                1273L,
                1537L,
                0L,
                0L
        });
        // U+5473 '味'
        put('\u5473', 12, new long[]{
                128L,
                128L,
                2039L,
                133L,
                133L,
                2045L,
                133L,
                133L,
                453L,
                679L,
                1176L,
                128L,
                0L,
                0L
        });
        // U+56DB '四'
        put('\u56DB', 12, new long[]{
                0L,
                0L,
                2047L,
                1097L,
                1097L,
                1097L,
                1093L,
                1923L,
                1025L,
                1025L,
                2047L,
                1025L,
                0L,
                0L
        });
        // U+56DE '回'
        put('\u56DE', 12, new long[]{
                0L,
                2047L,
                1025L,
                1025L,
                1273L,
                1161L,
                1161L,
                1161L,
                1273L,
                1025L,
                1025L,
                2047L,
                0L,
                0L
        });
        // U+57FA '基'
        put('\u57FA', 12, new long[]{
                136L,
                136L,
                1022L,
                136L,
                248L,
                136L,
                2047L,
                136L,
                292L,
                1787L,
                32L,
                1022L,
                0L,
                0L
        });
        // U+5927 '大'
        put('\u5927', 12, new long[]{
                32L,
                32L,
                32L,
                2047L,
                32L,
                32L,
                32L,
                80L,
                80L,
                136L,
                260L,
                1539L,
                0L,
                0L
        });
        // U+59A8 '妨'
        put('\u59A8', 12, new long[]{
                128L,
                130L,
                2034L,
                143L,
                138L,
                1930L,
                1098L,
                1097L,
                1063L,
                1068L,
                514L,
                386L,
                0L,
                0L
        });
        // U+59CB '始'
        put('\u59CB', 12, new long[]{
                128L,
                130L,
                1090L,
                1071L,
                2026L,
                10L,
                10L,
                2025L,
                1063L,
                1068L,
                1058L,
                2018L,
                0L,
                0L
        });
        // U+5B58 '存'
        put('\u5B58', 12, new long[]{
                16L,
                16L,
                2047L,
                8L,
                1000L,
                516L,
                258L,
                131L,
                2042L,
                130L,
                130L,
                194L,
                0L,
                0L
        });
        // U+5B8C '完'
        put('\u5B8C', 12, new long[]{
                32L,
                32L,
                2047L,
                1025L,
                1533L,
                0L,
                0L,
                1022L,
                72L,
                72L,
                1092L,
                1987L,
                0L,
                0L
        });
        // U+5B9A '定'
        put('\u5B9A', 12, new long[]{
                32L,
                32L,
                2047L,
                1025L,
                1L,
                1020L,
                32L,
                32L,
                996L,
                36L,
                60L,
                1987L,
                0L,
                0L
        });
        // U+5BB3 '害'
        put('\u5BB3', 12, new long[]{
                32L,
                32L,
                2047L,
                1057L,
                1533L,
                32L,
                508L,
                32L,
                2047L,
                260L,
                260L,
                508L,
                0L,
                0L
        });
        // U+5BFE '対'
        put('\u5BFE', 12, new long[]{
                516L,
                516L,
                516L,
                2031L,
                520L,
                520L,
                553L,
                586L,
                516L,
                524L,
                530L,
                769L,
                0L,
                0L
        });
        // U+5DE6 '左'
        put('\u5DE6', 12, new long[]{
                16L,
                16L,
                2047L,
                8L,
                8L,
                8L,
                2040L,
                132L,
                132L,
                130L,
                130L,
                2040L,
                0L,
                0L
        });
        // U+5EA6 '度'
        put('\u5EA6', 12, new long[]{
                64L,
                64L,
                2046L,
                274L,
                2046L,
                274L,
                498L,
                2L,
                1017L,
                273L,
                240L,
                1806L,
                0L,
                0L
        });
        // U+5F37 '強'
        put('\u5F37', 12, new long[]{
                64L,
                39L,
                1044L,
                2036L,
                135L,
                2033L,
                1169L,
                1175L,
                2036L,
                132L,
                1156L,
                2035L,
                0L,
                0L
        });
        // U+5F8C '後'
        put('\u5F8C', 12, new long[]{
                0L,
                324L,
                290L,
                145L,
                672L,
                580L,
                2034L,
                35L,
                1010L,
                554L,
                450L,
                1594L,
                0L,
                0L
        });
        // U+5F97 '得'
        put('\u5F97', 12, new long[]{
                0L,
                2020L,
                1058L,
                2017L,
                1056L,
                2020L,
                514L,
                2035L,
                514L,
                546L,
                578L,
                770L,
                0L,
                0L
        });
        // U+5FDC '応'
        put('\u5FDC', 12, new long[]{
                64L,
                64L,
                2046L,
                2L,
                66L,
                130L,
                2L,
                546L,
                1058L,
                42L,
                1061L,
                1985L,
                0L,
                0L
        });
        // U+6226 '戦'
        put('\u6226', 12, new long[]{
                132L,
                1193L,
                1170L,
                159L,
                2037L,
                159L,
                661L,
                661L,
                287L,
                260L,
                671L,
                1124L,
                0L,
                0L
        });
        // U+624B '手'
        put('\u624B', 12, new long[]{
                0L,
                960L,
                62L,
                32L,
                32L,
                1022L,
                32L,
                32L,
                2047L,
                32L,
                32L,
                56L,
                0L,
                0L
        });
        // U+6253 '打'
        put('\u6253', 12, new long[]{
                0L,
                2020L,
                516L,
                527L,
                516L,
                516L,
                516L,
                524L,
                519L,
                516L,
                516L,
                902L,
                0L,
                0L
        });
        // U+6280 '技'
        put('\u6280', 12, new long[]{
                128L,
                130L,
                2042L,
                135L,
                130L,
                1010L,
                514L,
                550L,
                547L,
                322L,
                450L,
                1595L,
                0L,
                0L
        });
        // U+629E '択'
        put('\u629E', 12, new long[]{
                0L,
                2018L,
                1058L,
                1071L,
                1058L,
                2018L,
                290L,
                294L,
                547L,
                546L,
                1042L,
                1043L,
                0L,
                0L
        });
        // U+6483 '撃'
        put('\u6483', 12, new long[]{
                8L,
                968L,
                639L,
                1578L,
                1022L,
                586L,
                511L,
                1568L,
                510L,
                32L,
                2047L,
                32L,
                0L,
                0L
        });
        // U+64CD '操'
        put('\u64CD', 12, new long[]{
                0L,
                994L,
                546L,
                2039L,
                1362L,
                1362L,
                1906L,
                134L,
                2035L,
                194L,
                674L,
                1179L,
                0L,
                0L
        });
        // U+653B '攻'
        put('\u653B', 12, new long[]{
                32L,
                32L,
                2016L,
                559L,
                548L,
                532L,
                660L,
                644L,
                260L,
                268L,
                707L,
                1072L,
                0L,
                0L
        });
        // U+6575 '敵'
        put('\u6575', 12, new long[]{
                136L,
                136L,
                1983L,
                1170L,
                1170L,
                1151L,
                1353L,
                1407L,
                585L,
                605L,
                1365L,
                1245L,
                0L,
                0L
        });
        // U+65B9 '方'
        put('\u65B9', 12, new long[]{
                32L,
                32L,
                2047L,
                16L,
                16L,
                1008L,
                528L,
                520L,
                520L,
                516L,
                260L,
                224L,
                0L,
                0L
        });
        // U+6642 '時'
        put('\u6642', 12, new long[]{
                128L,
                128L,
                2031L,
                137L,
                137L,
                2041L,
                527L,
                2041L,
                521L,
                553L,
                591L,
                768L,
                0L,
                0L
        });
        // U+66FF '替'
        put('\u66FF', 12, new long[]{
                260L,
                260L,
                2015L,
                260L,
                2047L,
                324L,
                546L,
                1533L,
                260L,
                508L,
                260L,
                508L,
                0L,
                0L
        });
        // U+672C '本'
        put('\u672C', 12, new long[]{
                32L,
                32L,
                32L,
                2047L,
                32L,
                112L,
                168L,
                292L,
                546L,
                1273L,
                32L,
                32L,
                0L,
                0L
        });
        // U+697D '楽'
        put('\u697D', 12, new long[]{
                32L,
                16L,
                1273L,
                650L,
                248L,
                650L,
                1273L,
                32L,
                2047L,
                176L,
                300L,
                1571L,
                0L,
                0L
        });
        // U+6B21 '次'
        put('\u6B21', 12, new long[]{
                32L,
                32L,
                2017L,
                1186L,
                1168L,
                656L,
                128L,
                128L,
                322L,
                322L,
                545L,
                1049L,
                0L,
                0L
        });
        // U+6BB5 '段'
        put('\u6BB5', 12, new long[]{
                0L,
                492L,
                291L,
                289L,
                1327L,
                1809L,
                15L,
                1009L,
                545L,
                303L,
                449L,
                1593L,
                0L,
                0L
        });
        // U+6BBA '殺'
        put('\u6BBA', 12, new long[]{
                0L,
                976L,
                586L,
                580L,
                586L,
                1569L,
                4L,
                2031L,
                1092L,
                590L,
                405L,
                1636L,
                0L,
                0L
        });
        // U+6C7A '決'
        put('\u6C7A', 12, new long[]{
                128L,
                128L,
                2033L,
                1154L,
                1152L,
                1153L,
                2034L,
                128L,
                128L,
                324L,
                546L,
                1049L,
                0L,
                0L
        });
        // U+6CD5 '法'
        put('\u6CD5', 12, new long[]{
                128L,
                128L,
                2033L,
                130L,
                128L,
                129L,
                2034L,
                64L,
                544L,
                548L,
                1426L,
                1137L,
                0L,
                0L
        });
        // U+6D88 '消'
        put('\u6D88', 12, new long[]{
                128L,
                128L,
                1169L,
                674L,
                128L,
                2033L,
                1042L,
                2032L,
                1040L,
                2036L,
                1042L,
                1553L,
                0L,
                0L
        });
        // U+6E29 '温'
        put('\u6E29', 12, new long[]{
                0L,
                1008L,
                529L,
                1010L,
                528L,
                1009L,
                2L,
                2032L,
                1360L,
                1364L,
                1362L,
                2041L,
                0L,
                0L
        });
        // U+6E96 '準'
        put('\u6E96', 12, new long[]{
                288L,
                290L,
                2036L,
                153L,
                1010L,
                144L,
                148L,
                2034L,
                33L,
                2047L,
                32L,
                32L,
                0L,
                0L
        });
        // U+70B9 '点'
        put('\u70B9', 12, new long[]{
                32L,
                32L,
                992L,
                32L,
                32L,
                508L,
                260L,
                260L,
                508L,
                0L,
                586L,
                1169L,
                0L,
                0L
        });
        // U+751F '生'
        put('\u751F', 12, new long[]{
                32L,
                34L,
                34L,
                1022L,
                34L,
                33L,
                33L,
                1020L,
                32L,
                32L,
                32L,
                2047L,
                0L,
                0L
        });
        // U+7528 '用'
        put('\u7528', 12, new long[]{
                0L,
                2046L,
                1058L,
                1058L,
                2046L,
                1058L,
                1058L,
                2046L,
                1058L,
                1058L,
                1057L,
                1825L,
                0L,
                0L
        });
        // U+76F8 '相'
        put('\u76F8', 12, new long[]{
                0L,
                2020L,
                1060L,
                1071L,
                2020L,
                1060L,
                1062L,
                2022L,
                1069L,
                1061L,
                1060L,
                2020L,
                0L,
                0L
        });
        // U+79F0 '称'
        put('\u79F0', 12, new long[]{
                64L,
                88L,
                1991L,
                292L,
                292L,
                271L,
                836L,
                1318L,
                1302L,
                261L,
                261L,
                452L,
                0L,
                0L
        });
        // U+79FB '移'
        put('\u79FB', 12, new long[]{
                128L,
                152L,
                1991L,
                1076L,
                580L,
                399L,
                100L,
                1990L,
                1078L,
                581L,
                389L,
                116L,
                0L,
                0L
        });
        // U+81EA '自'
        put('\u81EA', 12, new long[]{
                64L,
                32L,
                1020L,
                516L,
                516L,
                1020L,
                516L,
                516L,
                1020L,
                516L,
                516L,
                1020L,
                0L,
                0L
        });
        // U+8336 '茶'
        put('\u8336', 12, new long[]{
                136L,
                136L,
                2047L,
                136L,
                0L,
                112L,
                396L,
                1571L,
                508L,
                32L,
                292L,
                546L,
                0L,
                0L
        });
        // U+843D '落'
        put('\u843D', 12, new long[]{
                136L,
                136L,
                2047L,
                136L,
                994L,
                532L,
                289L,
                482L,
                1552L,
                1016L,
                530L,
                1009L,
                0L,
                0L
        });
        // U+89D2 '角'
        put('\u89D2', 12, new long[]{
                0L,
                504L,
                132L,
                1022L,
                547L,
                1022L,
                546L,
                546L,
                1022L,
                514L,
                513L,
                897L,
                0L,
                0L
        });
        // U+8AAD '読'
        put('\u8AAD', 12, new long[]{
                128L,
                135L,
                2032L,
                135L,
                2016L,
                7L,
                2032L,
                1040L,
                327L,
                325L,
                1317L,
                1823L,
                0L,
                0L
        });
        // U+8FBC '込'
        put('\u8FBC', 12, new long[]{
                0L,
                240L,
                130L,
                132L,
                128L,
                320L,
                327L,
                548L,
                1044L,
                4L,
                10L,
                2033L,
                0L,
                0L
        });
        // U+901F '速'
        put('\u901F', 12, new long[]{
                128L,
                128L,
                2034L,
                132L,
                2032L,
                1168L,
                2039L,
                196L,
                676L,
                1172L,
                10L,
                2033L,
                0L,
                0L
        });
        // U+9023 '連'
        put('\u9023', 12, new long[]{
                128L,
                128L,
                2034L,
                132L,
                2032L,
                1168L,
                2039L,
                1172L,
                2036L,
                132L,
                10L,
                2033L,
                0L,
                0L
        });
        // U+9078 '選'
        put('\u9078', 12, new long[]{
                0L,
                1912L,
                1090L,
                1908L,
                272L,
                2032L,
                327L,
                2036L,
                324L,
                1588L,
                10L,
                2033L,
                0L,
                0L
        });
        // U+9396 '鎖'
        put('\u9396', 12, new long[]{
                128L,
                1196L,
                674L,
                129L,
                2031L,
                1060L,
                2031L,
                1060L,
                2029L,
                5L,
                580L,
                1071L,
                0L,
                0L
        });
        // U+9589 '閉'
        put('\u9589', 12, new long[]{
                0L,
                2015L,
                1105L,
                2015L,
                1105L,
                2015L,
                1089L,
                1533L,
                1121L,
                1105L,
                1101L,
                1633L,
                0L,
                0L
        });
        // U+9593 '間'
        put('\u9593', 12, new long[]{
                0L,
                2015L,
                1105L,
                2015L,
                1105L,
                2015L,
                1025L,
                1273L,
                1161L,
                1273L,
                1161L,
                1785L,
                0L,
                0L
        });
        // U+9699 '隙'
        put('\u9699', 12, new long[]{
                128L,
                679L,
                1173L,
                133L,
                2035L,
                1045L,
                2037L,
                1045L,
                2037L,
                131L,
                657L,
                1225L,
                0L,
                0L
        });
        // U+975E '非'
        put('\u975E', 12, new long[]{
                128L,
                144L,
                1951L,
                144L,
                144L,
                1950L,
                144L,
                144L,
                159L,
                1936L,
                136L,
                134L,
                0L,
                0L
        });
        // U+FF01 '！'
        put('\uFF01', 12, new long[]{
                0L,
                32L,
                32L,
                32L,
                32L,
                32L,
                32L,
                32L,
                0L,
                0L,
                32L,
                0L,
                0L,
                0L
        });
        // U+FF05 '％'
        put('\uFF05', 12, new long[]{
                0L,
                140L,
                146L,
                82L,
                82L,
                44L,
                416L,
                592L,
                592L,
                584L,
                392L,
                0L,
                0L,
                0L
        });
        // U+FF08 '（'
        put('\uFF08', 12, new long[]{
                512L,
                256L,
                128L,
                128L,
                64L,
                64L,
                64L,
                64L,
                64L,
                128L,
                128L,
                256L,
                512L,
                0L
        });
        // U+FF09 '）'
        put('\uFF09', 12, new long[]{
                2L,
                4L,
                8L,
                8L,
                16L,
                16L,
                16L,
                16L,
                16L,
                8L,
                8L,
                4L,
                2L,
                0L
        });
        // U+FF1A '：'
        put('\uFF1A', 12, new long[]{
                0L,
                0L,
                0L,
                0L,
                48L,
                48L,
                0L,
                0L,
                48L,
                48L,
                0L,
                0L,
                0L,
                0L
        });
        // U+FF1F '？'
        put('\uFF1F', 12, new long[]{
                0L,
                112L,
                136L,
                260L,
                256L,
                128L,
                64L,
                32L,
                32L,
                0L,
                32L,
                0L,
                0L,
                0L
        });

    }

    /**
     * Private and empty, so no TutorialFont object can be created from outside this class.
     * Together with the final modifier, this keeps the class as a holder of static data and the
     * static get method. The constructor takes no part in building the glyph table, which is
     * filled by the static initializer instead.
     */
    private TutorialFont() {}
}
