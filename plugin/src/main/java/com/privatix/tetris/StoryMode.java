/*
 * Holds the fixed script of the story mode: an ordered array of five stages. Each stage carries a
 * chapter title, the opponent's name and epithet, the lines sent before the match and the lines
 * sent after a win, in both Japanese and English. Callers pick a stage by index and ask it for
 * text with a language flag. Only the fifth stage is marked as a boss fight. The table is built
 * once when the class loads, and nothing here changes it afterwards.
 */
package com.privatix.tetris;

/**
 * ストーリーモード: 全5幕。i幕目の相手は TetrisPlugin.storyAiParams(i)
 * (田中 → リサ → 掃除屋 → 師匠 → ニョンス)。最終幕はボス戦。
 */
public final class StoryMode {
    /**
     * Private constructor: the class only holds the static script.
     */
    private StoryMode() {}

    /** 1幕ぶんの台本(章題・相手・肩書き・導入・勝利セリフ)。 */
    public static final class Stage {
        /** ボス戦なら VS を赤で表示する。 */
        public final boolean boss;
        /**
         * Every text exists twice, as a Japanese and an English form, and each call picks one by
         * its en flag.
         */
        private final String chapterJa, chapterEn, foeJa, foeEn, titleJa, titleEn;
        /**
         * Intro and win arrays are sent one element per chat line, in array order.
         */
        private final String[] introJa, introEn, winJa, winEn;

        /**
         * The constructor is package-private, so stages are created only within this package, as
         * in the STAGES table.
         */
        Stage(boolean boss, String chapterJa, String chapterEn, String foeJa, String foeEn, String titleJa, String titleEn,
              String[] introJa, String[] introEn, String[] winJa, String[] winEn) {
            this.boss = boss;
            this.chapterJa = chapterJa; this.chapterEn = chapterEn;
            this.foeJa = foeJa; this.foeEn = foeEn; this.titleJa = titleJa; this.titleEn = titleEn;
            // The line arrays are kept exactly as passed, so the arrays built in STAGES are the
            // ones intro and win return.
            this.introJa = introJa; this.introEn = introEn; this.winJa = winJa; this.winEn = winEn;
        }

        /**
         * The three single strings go through Lang.t with the flag, while intro and win choose
         * their arrays directly.
         */
        public String chapter(boolean en) { return Lang.t(en, chapterJa, chapterEn); }
        public String foe(boolean en) { return Lang.t(en, foeJa, foeEn); }
        public String foeTitle(boolean en) { return Lang.t(en, titleJa, titleEn); }
        /** 対戦前に1行ずつ送る(§色コード付き)。 */
        public String[] intro(boolean en) { return en ? introEn : introJa; }
        /** 勝利後に1行ずつ送る(§色コード付き)。 */
        public String[] win(boolean en) { return en ? winEn : winJa; }
    }

    /**
     * A varargs helper that hands back its arguments as an array, so the table can list dialogue
     * lines inline.
     */
    private static String[] l(String... lines) { return lines; }

    /**
     * The array index is the stage number counted from 0. Stages 0 to 3 pass boss false and stage
     * 4 passes true. Each intro has two lines per language, and each win has two as well, except
     * the final stage's win, which has three.
     */
    public static final Stage[] STAGES = {
        new Stage(false, "第1幕 町はずれの茶室", "Chapter 1: The Tearoom at Town's Edge",
            "田中", "Tanaka", "茶ニョンス見習い", "Chanyonsu apprentice",
            l("§7茶ニョンスの噂を追って、あなたは町はずれの小さな茶室にたどり着いた。",
              "§e田中: §f「おっ、新顔だね。まずは僕と一局どう? お手柔らかに頼むよ。」"),
            l("§7Chasing rumours of Chanyonsu, you reach a small tearoom at the edge of town.",
              "§eTanaka: §f\"Oh, a new face! Fancy a game with me first? Go easy on me.\""),
            l("§e田中: §f「参った…! この先には、もっと強い人たちがいるよ。」",
              "§7田中は茶葉をひとつまみ手渡した。かすかにニョンスの香りがする…"),
            l("§eTanaka: §f\"I give up…! There are far stronger players ahead.\"",
              "§7Tanaka hands you a pinch of tea leaves. They smell faintly of Nyonsu…")),
        new Stage(false, "第2幕 疾風の少女", "Chapter 2: The Girl Like a Gale",
            "リサ", "Risa", "疾風のT-Twist使い", "Gale-swift T-Twister",
            l("§7茶葉の香りをたどると、川辺で盤面を広げる少女がいた。",
              "§dリサ: §f「その茶葉、田中くんの? ふーん…じゃあ、私のスピードについてこられる?」"),
            l("§7Following the scent of the leaves, you find a girl with a board spread out by the river.",
              "§dRisa: §f\"Those leaves are Tanaka's, right? Hmm… then can you keep up with my speed?\""),
            l("§dリサ: §f「うそ、私が積み負けるなんて…! 次は掃除屋に気をつけて。容赦ないから。」",
              "§7リサは川の上流、霧の立ちこめる工場跡を指さした。"),
            l("§dRisa: §f\"No way, I got out-stacked…! Watch out for the Cleaner next. No mercy there.\"",
              "§7Risa points upstream, to an old factory wrapped in fog.")),
        new Stage(false, "第3幕 霧の工場跡", "Chapter 3: The Foggy Factory",
            "掃除屋", "The Cleaner", "盤面を掃き清める者", "Sweeper of boards",
            l("§7工場跡の床は、塵ひとつなく磨き上げられていた。",
              "§8掃除屋: §f「散らかった盤面は嫌いでね。お前の積み方、掃除してやろう。」"),
            l("§7The factory floor is polished without a speck of dust.",
              "§8Cleaner: §f\"I can't stand a messy board. Let me tidy up that stacking of yours.\""),
            l("§8掃除屋: §f「…穴ひとつ残さぬ積み、見事。師匠ならお前を待っている。」",
              "§7掃除屋は黙って道をあけた。奥に茶ニョンス道場の門が見える。"),
            l("§8Cleaner: §f\"…A stack without a single hole. Well done. The Master is waiting for you.\"",
              "§7The Cleaner silently steps aside. Beyond lies the gate of the Chanyonsu dojo.")),
        new Stage(false, "第4幕 茶ニョンス道場", "Chapter 4: The Chanyonsu Dojo",
            "師匠", "The Master", "茶ニョンス道場の主", "Keeper of the Chanyonsu dojo",
            l("§7道場の奥で、湯気の立つ茶碗を前に師匠が静かに座っていた。",
              "§6師匠: §f「よく来た。ニョンスに会いたくば、まずわしの先読みを越えてみよ。」"),
            l("§7Deep in the dojo, the Master sits quietly before a steaming bowl of tea.",
              "§6Master: §f\"Welcome. If you would meet Nyonsu, first outread me.\""),
            l("§6師匠: §f「見事じゃ…。ニョンスは茶の深淵に棲む。心して行け。」",
              "§7師匠の茶碗の底に、渦巻く光が映っていた。"),
            l("§6Master: §f\"Splendid… Nyonsu dwells in the depths of the tea. Go with a steady heart.\"",
              "§7A swirling light glimmers at the bottom of the Master's bowl.")),
        new Stage(true, "最終幕 茶の深淵", "Final Chapter: The Depths of Tea",
            "ニョンス", "Nyonsu", "茶ニョンスの化身", "Chanyonsu incarnate",
            l("§5茶碗の渦に吸い込まれ、あなたは果てしない茶色の海に立っていた。",
              "§5ニョンス: §f「ここまで来たか、挑戦者よ。汝の全てを盤面に示せ。」"),
            l("§5Drawn into the swirl of the bowl, you stand on an endless sea of brown tea.",
              "§5Nyonsu: §f\"So you have come this far, challenger. Show me all you are, on the board.\""),
            l("§5ニョンス: §f「見事なり…。汝こそ茶ニョンスを継ぐ者。」",
              "§7茶の海が静まり、町はずれの茶室に朝の光が差し込んだ。",
              "§8…だが、茶の深淵の底で、さらに深い何かが目を開けた。"),
            l("§5Nyonsu: §f\"Magnificent… You are the heir of Chanyonsu.\"",
              "§7The sea of tea grows still, and morning light fills the tearoom at the edge of town.",
              "§8…Yet at the bottom of the depths, something deeper opens its eyes.")),
    };
}
