/*
 * Builds the rows of a clickable menu as fixed, immutable values. Each MenuEntry holds a Kind, a
 * key, a display label, an English blurb, and a Japanese title and description. The two static
 * builders each create a new ArrayList on every call and fill it in display order: buildAll makes
 * the main menu and buildShared makes the online submenu. Nothing is shared between calls, so a
 * caller can reorder or filter the returned list freely. Keys are not unique across kinds, so a
 * handler has to match on kind and key together.
 */
package com.privatix.tetris;

import java.util.ArrayList;
import java.util.List;

/**
 * One row in a clickable menu. Each entry carries a label, a short English
 * blurb and a Japanese title with a longer Japanese description.
 */
public final class MenuEntry {
    /**
     * Kind tells a caller how to read the key. ONLINE is used both for the main menu's "open" row
     * and for every submenu row.
     */
    public enum Kind { MODE, TOGGLE, INFO, THEME, ONLINE }

    /**
     * All fields are public and final and are assigned once in the constructor. No field is
     * checked, so a null passed in stays null.
     */
    public final Kind kind;
    /** Identifier of the mode, option, info item, theme or online action. */
    public final String key;
    /**
     * label is the text shown on the row, separate from key, so the wording can change without
     * affecting how a row is matched.
     */
    public final String label;
    /** Short English blurb. */
    public final String shortDesc;
    /** Japanese title and longer Japanese description. */
    public final String jpTitle;
    public final String jpDesc;

    /**
     * Stores each argument exactly as given, with no validation. Two entries may share a key or a
     * label.
     */
    public MenuEntry(Kind kind, String key, String label, String shortDesc,
                     String jpTitle, String jpDesc) {
        this.kind = kind;
        this.key = key;
        this.label = label;
        this.shortDesc = shortDesc;
        this.jpTitle = jpTitle;
        this.jpDesc = jpDesc;
    }

    /** The main menu list: modes, online, theme, ranking, options and info items. */
    public static List<MenuEntry> buildAll() {
        // The order of the add calls is the display order, and an entry's list index is its row
        // position. The list gets 16 MODE entries, one ONLINE, one THEME, nine TOGGLE and eight
        // INFO (ranking plus the seven info rows), 35 in all. For example, "solo" is at index 0
        // and "exit" is at index 34.
        List<MenuEntry> e = new ArrayList<>();
        // ---- modes ----
        e.add(new MenuEntry(Kind.MODE, "solo", "SOLO", "1P marathon",
                "ソロ",
                "1人用のマラソン。ラインを消してスコアを稼ぐ基本モード。"));
        e.add(new MenuEntry(Kind.MODE, "cpu", "CPU BATTLE", "vs AI",
                "CPU対戦",
                "先読みAIと対戦。ラインを消して相手におじゃまを送る。"));
        e.add(new MenuEntry(Kind.MODE, "death", "DEATH MODE", "HP=board, lethal",
                "デスモード",
                "盤面とHPが同期する対CPUモード。積もるとHPが減り、消すと回復。"
                        + "盤面が半分でHPも半分、満杯(敗北)で現実に死亡。"
                        + "防具・保護は無効。選ぶと警告 → もう一度選ぶと開戦。"));
        e.add(new MenuEntry(Kind.MODE, "story", "STORY", "5 battles",
                "ストーリーモード", "全5幕の物語。個性豊かなCPUと連戦する1人用モード。"));
        e.add(new MenuEntry(Kind.MODE, "chanitas", "CHANITAS", "20G hyper",
                "CHANITAS", "INVICTAS準拠の超高速重力。開幕から速く、約90秒で20Gに到達する。"));
        e.add(new MenuEntry(Kind.MODE, "basement", "BASEMENT", "rising survival",
                "地下モード", "下からおじゃまがせり上がるサバイバル。深く潜るほど高記録。"));
        e.add(new MenuEntry(Kind.MODE, "dragon", "ENDER DRAGON", "boss fight",
                "エンダードラゴン", "ボス戦。ラインを消してドラゴンのHPを削る。ドラゴンも反撃してくる。"));
        e.add(new MenuEntry(Kind.MODE, "creeper", "CREEPER", "explosive",
                "クリーパーモード", "山の上にクリーパーが湧き、導火線の後に周囲3×3を爆破。ライン消去で信管解除。"));
        e.add(new MenuEntry(Kind.MODE, "tnt", "TNT BATTLE", "explosive vs",
                "TNTモード", "CPUと対戦。ライン消去で送るおじゃまが倍増(×2+1)し、設置や消去のたびに大量のTNTが爆発する高火力モード。"));
        e.add(new MenuEntry(Kind.MODE, "revolution", "REVOLUTION", "limit CPU",
                "茶ニョンスレボリューション", "限界まで先読みするCPUと対戦。5回挑むと未知なるニョンサーガが解禁。"));
        e.add(new MenuEntry(Kind.MODE, "versus", "VS MATCH", "human match",
                "対戦(マッチング)", "他のプレイヤーとマッチング。重力・速度設定は公平のため標準に統一される。"));
        e.add(new MenuEntry(Kind.MODE, "battle", "BATTLE ROYALE", "multiplayer",
                "バトルロイヤル", "ロビーに集まった全員で大乱闘。最後まで生き残った者が勝者。"));
        e.add(new MenuEntry(Kind.MODE, "dim", "DIMENSION WAR", "tetris vs survival",
                "次元非対称対戦",
                "あなた(ボス)のブロックパズル vs ワールドのサバイバル勢。"
                        + "挑戦者の敵Mob討伐でおじゃまが降り、"
                        + "QUAD/T-Twistトリプルで挑戦者に神罰、シングル/ダブルで加護。選ぶと募集開始 → "
                        + "参加者は /privatix dim join、開戦は /privatix dim start。"));
        e.add(new MenuEntry(Kind.MODE, "spectate", "SPECTATE", "watch replays",
                "鑑賞モード", "保存されたリプレイを盤面で再生して鑑賞する。選ぶとサーバー最高スコアのプレイを再生。個別は /privatix watch <名前> [solo|cpu|master]、一覧は /privatix replays。終了は /privatix quit。"));
        e.add(new MenuEntry(Kind.MODE, "live", "LIVE WATCH", "spectate a live match",
                "ライブ観戦", "進行中の対局をリアルタイムで観戦する。誰かがプレイ中なら自動で1つ選んで観戦。指定は /privatix live <名前>。終了は /privatix quit。"));
        // This entry's description says it is shown only when cross-server play is enabled, but
        // buildAll itself always adds it. Any hiding has to happen after the list is returned.
        e.add(new MenuEntry(Kind.MODE, "p2p", "P2P SERVER", "cross-server direct",
                "サーバー間P2P(直結)", "別サーバーがホストする茶ニョリスに"
                        + "サーバー間でP2P直結して参加する。管理者がconfig(cross-server)"
                        + "で有効化したときだけ表示。選ぶとホストを検索して一覧表示。"
                        + "共有されるのは茶ニョリスの通信だけ(Minecraft本体の移動や"
                        + "ワールドは共有されない)。"));
        // Opens the shared online submenu (see buildShared).
        e.add(new MenuEntry(Kind.ONLINE, "open", "SHARED ONLINE",
                "shared server matches", "共有サーバー(オンライン)",
                "共有サーバー経由のオンライン対戦メニューを開く。ランダム1v1 / 99人大戦、ルーム作成、参加者確認・キックができる。"
                        + "管理者がconfig(online.enabled)で有効化したときだけ表示。"));
        // The only THEME entry. The description gives the cycle order CLASSIC, OLD PC, iOS,
        // GAMEBOY, DARK, with a jump moving to the next one.
        e.add(new MenuEntry(Kind.THEME, "theme", "THEME", "change skin",
                "GUIテーマ(デザイン)", "メニューの見た目を切り替える。CLASSIC / OLD PC(CRT風) / iOS / GAMEBOY / DARK。ジャンプで次のテーマへ。"));
        // RANKING is of kind INFO even though it sits among the mode-area rows, so code that walks
        // the list by kind groups it with the info items.
        e.add(new MenuEntry(Kind.INFO, "ranking", "RANKING", "leaderboards",
                "ワールドランキング", "サーバー全体のランキング。ジャンプで全体ランキングをチャット表示。個別は /privatix ranking <モード>。"));
        // ---- toggleable options ----
        e.add(new MenuEntry(Kind.TOGGLE, "targetline", "TARGET LINE", "garbage warn",
                "予告線", "お邪魔がせり上がった後の到達高さを盤面に赤い破線で表示する。"));
        // The description ties this toggle to solo NORMAL play and to automatic saving when a best
        // score is beaten. Those are promises to the player that other code must keep; this entry
        // only stores the text.
        e.add(new MenuEntry(Kind.TOGGLE, "ghost", "GHOST RACE", "best-run ghost",
                "ゴースト並走",
                "ソロ(NORMAL)で、自己ベストのプレイを半透明グレーで盤面に並走表示する。記録は常に取られ、ベスト更新時に自動保存。"));
        // This toggle's description says it applies only to single-player modes and that
        // multiplayer modes keep protection on regardless. The entry carries no flag for that, so
        // the rule depends on whatever code reads this key.
        e.add(new MenuEntry(Kind.TOGGLE, "protect", "PROTECT", "low-HP auto-pause",
                "プレイヤー保護",
                "体力が半分以下で自動中断し装備を戻す保護。このトグルは単独系(CPU戦・ソロ等)のON/OFFのみ。"
                        + "対人戦・バトロワ・次元戦は公平のため常時ON(固定)で、"
                        + "全員中断＋多数決で続行/決着を決める。"));
        e.add(new MenuEntry(Kind.TOGGLE, "bgm", "BGM", "music",
                "BGM", "ゲーム中のBGM(コロブチカ)を再生する。"));
        e.add(new MenuEntry(Kind.TOGGLE, "speedup", "LV SPEEDUP", "10-line speed",
                "10ライン加速", "10ライン消すごとにレベルが上がり落下が速くなる。OFFで一定速度。"));
        e.add(new MenuEntry(Kind.TOGGLE, "accel99", "TIME GRAVITY", "time-based",
                "時間制重力加速", "時間経過で重力が上がる(99人準拠)。20秒ごとに加速し最大1Gに。"));
        // The key "chanitas" also belongs to the MODE entry at index 4. Looking it up by key alone
        // would be ambiguous, so use Kind.TOGGLE to select this gravity option.
        e.add(new MenuEntry(Kind.TOGGLE, "chanitas", "CHANITAS GRV", "apply chanitas",
                "CHANITAS重力", "CHANITASの時間制重力を1人用の各モードに適用する。"));
        // The key "revolution" is shared in the same way with the REVOLUTION mode. Here it names
        // the CPU look-ahead boost toggle.
        e.add(new MenuEntry(Kind.TOGGLE, "revolution", "AI BOOST", "stronger CPU",
                "CPU先読み強化", "全CPUの先読みを強化(誤り率は維持)。初心者帯は弱いまま、上位は格段に強くなる。"));
        e.add(new MenuEntry(Kind.TOGGLE, "chanyonsu", "CHANYONSU UI", "themed labels",
                "茶ニョンス表記", "技名やモード名を茶ニョンス独自の表記に切り替える。"));
        // ---- info ----
        e.add(new MenuEntry(Kind.INFO, "tutorial", "TUTORIAL",
                "how to play, page by page", "チュートリアル",
                "遊び方をページごとに説明する。前進で次のページ、後退で前のページ、右クリックでメニューに戻る。"));
        e.add(new MenuEntry(Kind.INFO, "controls", "CONTROLS",
                "how to play", "操作方法",
                "移動=左右ストレイフ / ソフト=W前進 / ハード=ジャンプ / 左回転=Shift / "
                        + "右回転=S後退 / 180=右クリック / ホールド=左クリックまたはF。統合版はタップ/攻撃でホールド。"));
        e.add(new MenuEntry(Kind.INFO, "about", "ABOUT",
                "game info", "茶ニョリスとは",
                "茶ニョンス世界の本格ブロックパズル。SRS回転・T-Twist・B2B・REN・おじゃま予告など本格仕様を完備。"));
        // VIEW MODE, BR TARGET and LANGUAGE are of kind INFO even though they cycle a setting, so
        // their handling depends on their key rather than on Kind.TOGGLE.
        e.add(new MenuEntry(Kind.INFO, "view", "VIEW MODE",
                "cycle screen mode", "表示モード",
                "盤面の表示方法を切り替える: NORMAL(通常1画面) / DUEL(2画面ミニマル対戦・"
                        + "自分と相手を幅30pxずつ並べHOLD/NEXTは番号) / "
                        + "OFFHAND(左手の地図に相手盤面をリアルタイム表示)。"
                        + "バトロワ以外の全モードで有効。"
                        + "Cycle screen mode (normal / duel / offhand)."));
        e.add(new MenuEntry(Kind.INFO, "target", "BR TARGET",
                "cycle lock-on", "バトロワの狙い",
                "バトロワのロックオン戦略を切り替える: RANDOM(ランダム) / "
                        + "COUNTER(反撃=自分を狙う相手) / BADGE(バッジ持ち) / FINISH(とどめ=積みが"
                        + "高い瀕死の相手)。KOでバッジが上がり攻撃倍率UP。Cycle BR lock-on (random / counter / badge / finish)."));
        e.add(new MenuEntry(Kind.INFO, "lang", "LANGUAGE",
                "switch language", "言語",
                "表示言語を切り替える(AUTO=接続クライアントの言語に追従 / 日本語 / 英語)。"
                        + "Switch display language."));
        // The key "exit" is distinct from the submenu's "back", even though both are labelled
        // BACK. A handler written for one key will not catch the other.
        e.add(new MenuEntry(Kind.INFO, "exit", "BACK",
                "close menu", "戻る",
                "メニューを閉じて元の画面(手持ち)に戻る。右クリックでも閉じられる。"));
        // Returns the mutable list the caller now owns. A later call to buildAll builds a separate
        // list.
        return e;
    }

    /** Entries of the shared online server's submenu. */
    public static List<MenuEntry> buildShared() {
        // Always produces eight ONLINE entries. Each row's action depends only on its key because
        // they all share one kind.
        List<MenuEntry> e = new ArrayList<>();
        e.add(new MenuEntry(Kind.ONLINE, "random", "RANDOM 1v1", "quick 1v1",
                "ランダム1v1", "共有サーバーで相手を自動マッチングして1対1。コード不要。接続中で待機中ならその部屋で開始する。"));
        e.add(new MenuEntry(Kind.ONLINE, "battle99", "RANDOM 99", "quick 99",
                "ランダム99人大戦", "共有サーバーで最大99人の大乱闘に自動参加。人数が集まったら誰かがSTARTで開始。"));
        e.add(new MenuEntry(Kind.ONLINE, "create", "CREATE 1v1", "make 1v1 room",
                "部屋作成 1v1", "1v1ルームを作成しコードを発行。相手にコードを伝えて参加してもらう(2人で自動開始)。"));
        e.add(new MenuEntry(Kind.ONLINE, "create99", "CREATE 99", "make 99 room",
                "部屋作成 99人", "99人大戦ルームを作成。集まったらSTARTで開始する。"));
        // One entry covers two actions: starting a waiting room and starting a rematch after a
        // match ends. Which one happens is up to the code that handles the "start" key.
        e.add(new MenuEntry(Kind.ONLINE, "start", "START / REMATCH",
                "start or rematch", "開始 / 再戦",
                "待機中のルームを開始、または試合終了後の再戦を行う(99人ホスト・再戦用)。"));
        e.add(new MenuEntry(Kind.ONLINE, "list", "PLAYERS", "room members",
                "参加者を見る", "今ルームにいる参加者の一覧をチャットに表示。ホストにはキック方法も表示される。"));
        e.add(new MenuEntry(Kind.ONLINE, "leave", "LEAVE", "leave room",
                "退出", "現在のオンライン接続を切ってルームから退出する。"));
        // This is the last row, at index 7. It has kind ONLINE like the other rows here, so
        // returning to the main menu is recognised by the key "back" alone.
        e.add(new MenuEntry(Kind.ONLINE, "back", "BACK", "main menu",
                "戻る", "メインメニューに戻る。"));
        // Returns a new list, so the submenu can be rebuilt at any time without affecting a list
        // from buildAll.
        return e;
    }
}
