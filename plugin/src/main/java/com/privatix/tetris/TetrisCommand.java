/*
 * Handles /privatix commands from players by lowercasing the first argument and matching it
 * against ASCII and Japanese aliases. Each branch runs its guard checks first, such as the
 * administrator's mode switch or an existing entry in the plugin's UUID-keyed session map. It then
 * makes one start, vote, toggle or display call on the plugin or on its DimensionBattle. Private
 * helpers turn typed words into replay tags and setting keys, print the settings, replay and help
 * listings in the player's language, and forward versus challenges. onTabComplete suggests the
 * canonical first-word keywords and fixed second or third words for some of them.
 */
package com.privatix.tetris;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /privatix コマンド(サブ指令なしは地図メニューを開く)。
 */
public class TetrisCommand implements CommandExecutor, TabCompleter {
    /**
     * The one plugin object that the branches below read and write for sessions, preferences,
     * menus and mode starters. This class keeps no game state of its own beyond this reference.
     */
    private final TetrisPlugin plugin;

    /**
     * Only stores the plugin. Every handler reaches sessions and settings through it at call time,
     * so nothing here needs to be refreshed when those change.
     */
    public TetrisCommand(TetrisPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Each path through this method returns true, including unknown subcommands and refused
     * requests, so Bukkit never prints the command's usage line. Unknown words fall through to the
     * help listing instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Console and command-block senders are turned away first, because every branch below
        // needs a Player for its UUID, language preference and chat replies.
        if (!(sender instanceof Player)) {
            sender.sendMessage("プレイヤー専用です。 (Players only.)");
            return true;
        }
        Player p = (Player) sender;
        // This check runs before args[0] is read, so the switch below never indexes an empty
        // array.
        if (args.length == 0) { // 引数なしは地図メニューを開く
            plugin.openMenu(p);
            return true;
        }
        // toLowerCase folds Latin letters only, so "Solo" or "VS" still match while the Japanese
        // aliases in the cases must be typed exactly as written.
        switch (args[0].toLowerCase()) {
            case "solo": case "ソロ": case "1p": case "1人":
                // The mode switch is checked before the busy check, so a disabled solo mode is
                // reported even to a player who is already in a game.
                if (!plugin.isModeEnabled("solo")) {
                    p.sendMessage(Lang.t(plugin.isEnglish(p), "§cこのモードは管理者により無効化されています。", "§cThis mode has been disabled by the administrator."));
                    return true;
                }
                // A session exists when the player's UUID is a key in the session map; a second
                // game is refused here before startSession is called.
                if (plugin.getSessions().containsKey(p.getUniqueId())) {
                    p.sendMessage(Lang.t(plugin.isEnglish(p), "§7すでにプレイ中です。", "§7You are already in a game.")); return true;
                }
                plugin.startSession(p);
                // Only the trailing phrase goes through Lang.t. The title comes from
                // Theme.gameName with the player's chanyonsu flag, so it follows that setting
                // rather than the language.
                p.sendMessage("§b" + Theme.gameName(plugin.isChanyonsuMode(p.getUniqueId())) + Lang.t(plugin.isEnglish(p), "開始! 地図を見ながら操作してね。", " start! Play while watching the map."));
                break;
            case "vs": case "対戦":
                // Versus uses the "versus" key for the administrator switch, not the "vs" keyword
                // the player types.
                if (!plugin.isModeEnabled("versus")) {
                    p.sendMessage(Lang.t(plugin.isEnglish(p), "§cこのモードは管理者により無効化されています。", "§cThis mode has been disabled by the administrator."));
                    return true;
                }
                // A second word is an opponent name handed to challenge; with no second word the
                // player enters the plugin's quick match. This branch does not check the session
                // map itself.
                if (args.length >= 2) challenge(p, args[1]); else quickMatch(p);
                break;
            case "story": case "ストーリー": case "物語":
                if (plugin.getSessions().containsKey(p.getUniqueId())) {
                    p.sendMessage(Lang.t(plugin.isEnglish(p), "§7すでにプレイ中です。", "§7You are already in a game.")); return true;
                }
                p.sendMessage(Lang.t(plugin.isEnglish(p), "§6§lストーリーモード §7― 全5幕の物語が始まる…", "§6§lStory mode §7― a 5-chapter tale begins…"));
                // The five-chapter intro line is sent before startStory is called, after the busy
                // check has passed.
                plugin.startStory(p);
                break;
            case "cpu": case "ai": case "シーピーユー":
                if (plugin.getSessions().containsKey(p.getUniqueId())) {
                    p.sendMessage(Lang.t(plugin.isEnglish(p), "§7すでにプレイ中です。", "§7You are already in a game.")); return true;
                }
                plugin.startVsCpu(p);
                break;
            case "death": case "デス": case "死": case "deathmode": // デスモード(盤面とHPが連動／敗北で本当に死亡)
                // This branch calls startDeathMode with no session check and no mode switch of its
                // own, unlike the neighbouring modes.
                plugin.startDeathMode(p);
                break;
            case "tnt": case "ティーエヌティー": case "tnt戦": case "tntモード":
                if (plugin.getSessions().containsKey(p.getUniqueId())) {
                    p.sendMessage(Lang.t(plugin.isEnglish(p), "§7すでにプレイ中です。", "§7You are already in a game.")); return true;
                }
                plugin.startVsTnt(p);
                break;
            case "chanitas": case "チャニタス": case "c":
                if (plugin.getSessions().containsKey(p.getUniqueId())) {
                    p.sendMessage(Lang.t(plugin.isEnglish(p), "§7すでにプレイ中です。", "§7You are already in a game.")); return true;
                }
                plugin.startChanitas(p);
                // The CHANITAS notice is sent after startChanitas returns, describing the speed
                // curve the player is about to face.
                p.sendMessage(Lang.t(plugin.isEnglish(p), "§c§lCHANITAS開始! 開幕から高速、90秒で20Gに到達します。", "§c§lCHANITAS start! Fast from the off — reaches 20G in 90 seconds."));
                break;
            case "revolution": case "revo": case "レボリューション": case "革命":
                if (plugin.getSessions().containsKey(p.getUniqueId())) {
                    p.sendMessage(Lang.t(plugin.isEnglish(p), "§7すでにプレイ中です。", "§7You are already in a game.")); return true;
                }
                plugin.startRevolution(p);
                break;
            case "saga": case "サーガ": case "未知なるニョンスサーガ":
                if (plugin.getSessions().containsKey(p.getUniqueId())) {
                    p.sendMessage(Lang.t(plugin.isEnglish(p), "§7すでにプレイ中です。", "§7You are already in a game.")); return true;
                }
                plugin.startSaga(p);
                break;
            case "level": case "lv": case "レベル": {
                // Level play counts as solo, so the solo switch governs it as well. The refusal
                // goes through sendModeDisabled rather than the inline message the solo branch
                // builds.
                if (!plugin.isModeEnabled("solo")) { plugin.sendModeDisabled(p); return true; }
                if (plugin.getSessions().containsKey(p.getUniqueId())) {
                    // The busy message here also names the quit command, since a player choosing a
                    // level has probably forgotten an open game.
                    p.sendMessage(Lang.t(plugin.isEnglish(p), "§7すでにプレイ中です。/privatix quit で終了してから。", "§7You are already in a game. Finish with /privatix quit first.")); return true;
                }
                // Level 1 is the value used when no number follows the keyword.
                int lv = 1;
                // A second word that is not a number aborts with a message instead of silently
                // starting at level 1. For example, "level ten" is refused.
                if (args.length >= 2) { try { lv = Integer.parseInt(args[1]); } catch (NumberFormatException e) { p.sendMessage(Lang.t(plugin.isEnglish(p), "§cレベルは数字で指定してください(1〜15)。", "§cSpecify the level as a number (1-15).")); return true; } }
                // Out-of-range numbers are clamped rather than rejected: "0" or "-3" becomes 1,
                // "20" becomes 15, and "7" stays 7.
                lv = Math.max(1, Math.min(15, lv));
                // Starts a NORMAL-mode game at the clamped level through the three-argument
                // startSession, instead of the one-argument call used by solo.
                plugin.startSession(p, TetrisGame.Mode.NORMAL, lv);
                p.sendMessage("§b" + (plugin.isEnglish(p) ? "Starting from level " : "レベル ") + lv + (plugin.isEnglish(p) ? "!" : " から開始!"));
                break;
            }
            case "br": case "バトロワ": case "royale": // バトルロイヤルのロビー
                // Only "start" and "leave"/退出 are recognised. Any other second word, or none,
                // joins the lobby, so a typo such as "strat" joins rather than starts.
                if (args.length >= 2 && args[1].equalsIgnoreCase("start")) {
                    plugin.startBattleRoyale(p);
                } else if (args.length >= 2 && (args[1].equalsIgnoreCase("leave") || args[1].equals("退出"))) {
                    plugin.leaveBattleRoyale(p);
                    // The confirmation follows leaveBattleRoyale whether or not the player was in
                    // the lobby, because this branch does not check membership itself.
                    p.sendMessage(Lang.t(plugin.isEnglish(p), "§7バトロワのロビーから退出しました。", "§7You left the Battle Royale lobby."));
                } else {
                    plugin.joinBattleRoyale(p);
                }
                break;
            case "dim": case "dimension": case "次元": case "サバイバル対戦": case "vssurvival": { // 次元非対称対戦(ブロックパズルvsサバイバル)
                DimensionBattle db = plugin.getDimensionBattle();
                // getDimensionBattle may return null. It is checked once before the subcommand
                // switch, so each db call below can use the object directly.
                if (db == null) { p.sendMessage(Lang.t(plugin.isEnglish(p), "§c次元対戦は利用できません。", "§cDimension Battle is unavailable.")); return true; }
                // A missing second word becomes the empty string, which matches no case and so
                // opens recruitment.
                String sub = (args.length >= 2) ? args[1].toLowerCase() : "";
                switch (sub) {
                    case "join": case "参加": case "j": db.join(p); break;        // 参加
                    case "boss": case "bossjoin": case "privatix": case "ボス": db.joinBoss(p); break; // ボス側に参加
                    case "start": case "開始": case "開戦": case "s": db.start(p); break;       // 開始
                    // "leave" and 退出 map to stop, so a player who leaves and one who cancels go
                    // through the same call.
                    case "stop": case "中止": case "終了": case "やめる": case "leave": case "退出": db.stop(p); break; // 中止
                    default: db.openRecruit(p); break;                            // 募集(デフォルト)
                }
                break;
            }
            case "online": case "オンライン": case "ネット対戦": case "o": { // 共有サーバーでのオンライン対戦(1v1/99人大戦・部屋コード参加)
                if (args.length < 2) {
                    // A bare "online" is handed to onlineDefault before args[1] is touched, which
                    // is what keeps the index reads below in range.
                    plugin.onlineDefault(p);
                    break;
                }
                String sub = args[1].toLowerCase();
                // create の人数は第3引数の 99 で指定(省略は1v1)。
                String size = (args.length >= 3) ? args[2].toLowerCase() : "";
                // big is true when the third word is "99", "battle99" or 99人. Only the create
                // branch reads it, so "online create 99" asks for a battle99 room and "online
                // create" asks for a 1v1 room.
                boolean big = size.equals("99") || size.equals("battle99") || (args.length >= 3 && args[2].equals("99人"));
                // Keywords are checked before the final branch, which treats args[1] as a room
                // code. A code spelled "list", "start", "kick", "create", "br", "r" and so on is
                // therefore read as that command. ASCII keywords are compared against the
                // lowercased sub, and Japanese ones against the raw args[1].
                if (sub.equals("leave") || args[1].equals("退出") || args[1].equals("やめる")) {
                    plugin.leaveOnline(p);
                } else if (sub.equals("list") || args[1].equals("参加者") || sub.equals("who") || sub.equals("members")) {
                    plugin.onlineList(p); // 参加者の一覧を表示
                } else if (sub.equals("kick") || args[1].equals("キック")) {
                    if (args.length >= 3) {
                        // The kick target is passed as typed, with its case intact, because player
                        // names are matched by the plugin.
                        plugin.onlineKick(p, args[2]); // ホストが参加者をキック
                    } else {
                        // This hint is Japanese only and is not routed through Lang.t like the
                        // other replies.
                        p.sendMessage("§7キックする相手の名前を指定してください。例: kick <名前>");
                    }
                } else if (sub.equals("start") || args[1].equals("開始")) {
                    plugin.onlineStart(p);
                } else if (sub.equals("create") || args[1].equals("作成") || args[1].equals("部屋") || sub.equals("host")) {
                    // The literal "create" in the code slot tells startOnline to open a new room.
                    // This sets it apart from null, which means random matching, and from a room
                    // code.
                    plugin.startOnline(p, "create", big ? "battle99" : "1v1");
                } else if (sub.equals("99") || sub.equals("battle99") || args[1].equals("99人") || sub.equals("br")) {
                    // A null code with battle99 requests a random join into a 99-player battle,
                    // which is also what "br" asks for here.
                    plugin.startOnline(p, null, "battle99");
                } else if (sub.equals("random") || args[1].equals("ランダム") || args[1].equals("野良") || sub.equals("r")) {
                    plugin.startOnline(p, null, "1v1"); // ランダムマッチ(1v1)
                } else {
                    // Any unmatched word is passed unchanged, case preserved, as a room code for a
                    // 1v1 join. For example, "online Ab3X" tries room Ab3X.
                    plugin.startOnline(p, args[1], "1v1");
                }
                break;
            }
            case "ghost": case "心霊": case "呪い": case "haunt": // 並走ゴーストの指定(引数なしは haunt)
                // With a name, the ghost source is set or reset; with no name, the branch triggers
                // a haunt instead.
                if (args.length >= 2) {
                    String playerName = args[1];
                    // "self" or 自分 clears the per-player source chosen earlier, and the message
                    // states the ghost is back to the personal best.
                    if (playerName.equalsIgnoreCase("self") || playerName.equals("自分")) {
                        plugin.clearGhostSource(p.getUniqueId());
                        p.sendMessage(Lang.t(plugin.isEnglish(p), "§7並走ゴーストを自己ベストに戻しました。", "§7Ghost reset to your personal best."));
                    } else {
                        // A third word that normalizeTag does not recognise yields null. So "ghost
                        // Steve foo" sends the same arguments as "ghost Steve", with no mode tag.
                        String ghostTag = (args.length >= 3) ? normalizeTag(args[2]) : null;
                        // setGhostSource reports whether a matching replay was found. A false
                        // result prints the not-found line, and the player is told nothing has
                        // changed.
                        if (plugin.setGhostSource(p, playerName, ghostTag)) {
                            p.sendMessage(plugin.isEnglish(p)
                                    ? "§dGhost set to §f" + playerName + (ghostTag != null ? " §7(" + ghostTag + ")" : "") + " §d. Applies in your next Solo/CPU/Master match."
                                    : "§d並走ゴーストを §f" + playerName + (ghostTag != null ? " §7(" + ghostTag + ")" : "") + " §dに設定。次のソロ/CPU/マスター戦で適用されます。");
                        } else {
                            p.sendMessage((plugin.isEnglish(p) ? "§eReplay not found: " : "§e記録が見つかりません: ") + playerName);
                        }
                    }
                } else {
                    plugin.triggerHaunt(p);
                }
                break;
            case "dragon": case "エンドラ": case "d": // エンダードラゴン戦(ボス)
                if (plugin.getSessions().containsKey(p.getUniqueId())) {
                    p.sendMessage(Lang.t(plugin.isEnglish(p), "§7すでにプレイ中です。", "§7You are already in a game.")); return true;
                }
                plugin.startDragon(p);
                break;
            case "basement": case "地下": case "b": // 地下モード(深度サバイバル)
                if (plugin.getSessions().containsKey(p.getUniqueId())) {
                    p.sendMessage(Lang.t(plugin.isEnglish(p), "§7すでにプレイ中です。", "§7You are already in a game.")); return true;
                }
                plugin.startBasement(p);
                break;
            case "creeper": case "クリーパー": case "クリーパーモード": // クリーパーモード(湧いて爆発・サバイバル)
                if (plugin.getSessions().containsKey(p.getUniqueId())) {
                    p.sendMessage(Lang.t(plugin.isEnglish(p), "§7すでにプレイ中です。", "§7You are already in a game.")); return true;
                }
                plugin.startCreeper(p);
                break;
            case "accept": case "ok": case "受ける": case "挑む": // 挑戦状を受ける(対戦)/ マスターニョンスの出現を受ける
                // A pending master appearance wins. acceptChallenge is reached only when
                // hasMasterPending is false for this UUID, so one keyword serves both prompts.
                if (plugin.hasMasterPending(p.getUniqueId())) plugin.acceptMasterNyonsu(p);
                else plugin.acceptChallenge(p);
                break;
            case "decline": case "no": case "断る": case "退く": // 挑戦状を断る(対戦)/ マスターニョンスの出現を断る
                // Decline follows the same priority as accept, answering a pending master
                // appearance before any challenge.
                if (plugin.hasMasterPending(p.getUniqueId())) plugin.declineMasterNyonsu(p);
                else plugin.declineChallenge(p);
                break;
            case "pause": case "ポーズ": case "p":
                // Dimension Battle standoff membership is checked before the session map. A member
                // therefore votes to continue even if they also have a GameSession.
                DimensionBattle standoff = plugin.getDimensionBattle();
                if (standoff != null && standoff.isStandoffMember(p.getUniqueId())) {
                    standoff.vote(p, true);
                    break;
                }
                GameSession sessPause = plugin.getSessions().get(p.getUniqueId());
                if (sessPause == null) { p.sendMessage(Lang.t(plugin.isEnglish(p), "§7プレイ中ではありません。", "§7You are not in a game.")); return true; }
                // The session is tested in priority order: a standoff takes a vote, a protection
                // suspension is resumed, and only otherwise does the game's pause flag flip.
                if (sessPause.isStandoff()) { // 対峙(中断)中は続行に投票
                    // Battle royale standoffs are voted on through brVote and other standoffs
                    // through standoffVote. In both, true means a vote to continue.
                    if (sessPause.isBattleRoyale()) plugin.brVote(p, true); else plugin.standoffVote(p, true);
                } else if (sessPause.isProtectSuspended()) { // 保護で一時停止中なら再開
                    sessPause.resumeFromProtect(p);
                    p.sendMessage(Lang.t(plugin.isEnglish(p), "§a▶ 再開!(保護解除・装備を戻しました)", "§a▶ Resumed! (protection lifted, gear restored)"));
                } else {
                    sessPause.getGame().togglePause();
                    sessPause.render(); // the map shows the paused state
                    // isPaused is read after the toggle, so the message describes the new state. A
                    // running game reports Paused, and a paused one reports Resumed.
                    p.sendMessage(sessPause.getGame().isPaused() ? Lang.t(plugin.isEnglish(p), "§e⏸ ポーズ中(/privatix pause で再開)", "§e⏸ Paused (/privatix pause to resume)") : Lang.t(plugin.isEnglish(p), "§a▶ 再開!", "§a▶ Resumed!"));
                }
                break;
            case "decide": case "決着": case "中断": case "止める": case "けっちゃく": case "finish": // 対峙中の決着(両者合意で高得点側の勝ち)
                DimensionBattle standoffDecide = plugin.getDimensionBattle();
                // decide mirrors pause: it uses the same lookup order and the same vote calls, but
                // passes false, which is a vote to settle the match.
                if (standoffDecide != null && standoffDecide.isStandoffMember(p.getUniqueId())) {
                    standoffDecide.vote(p, false); // 次元対戦の対峙中は決着に投票
                    break;
                }
                GameSession sessDecide = plugin.getSessions().get(p.getUniqueId());
                // Outside a standoff, decide only replies. Unlike pause, it never changes the
                // game's pause state.
                if (sessDecide == null || !sessDecide.isStandoff()) { p.sendMessage(Lang.t(plugin.isEnglish(p), "§7対峙(中断)中ではありません。", "§7You are not in a standoff (pause).")); return true; }
                if (sessDecide.isBattleRoyale()) plugin.brVote(p, false);
                else plugin.standoffVote(p, false);
                break;
            case "stats": case "記録": case "score": { // ステータス（自分の記録・称号・実績）
                // The high score is fetched once. Each clear line asks hasClearedMode with the
                // mode keys "cpu", "story" and "chanitas", and the last line asks hasConqueredAll.
                int high = plugin.getHighScore(p.getUniqueId());
                p.sendMessage(Lang.t(plugin.isEnglish(p), "§b═══ あなたの記録 ═══", "§b═══ Your stats ═══"));
                p.sendMessage((plugin.isEnglish(p) ? "§eTitle: §r" : "§e称号: §r") + plugin.computeTitle(p.getUniqueId(), plugin.isEnglish(p)));
                p.sendMessage((plugin.isEnglish(p) ? "§eHigh score: §f" : "§eハイスコア: §f") + high);
                p.sendMessage((plugin.isEnglish(p) ? "§7CPU defeated: " : "§7CPU撃破: ") + (plugin.hasClearedMode(p.getUniqueId(), "cpu") ? "§a✔" : (plugin.isEnglish(p) ? "§8no" : "§8未")));
                p.sendMessage((plugin.isEnglish(p) ? "§7Story: " : "§7ストーリー: ") + (plugin.hasClearedMode(p.getUniqueId(), "story") ? "§a✔" : (plugin.isEnglish(p) ? "§8no" : "§8未")));
                p.sendMessage("§7CHANITAS: " + (plugin.hasClearedMode(p.getUniqueId(), "chanitas") ? "§a✔" : (plugin.isEnglish(p) ? "§8no" : "§8未")));
                p.sendMessage((plugin.isEnglish(p) ? "§7All-clear: " : "§7全制覇: ") + (plugin.hasConqueredAll(p.getUniqueId()) ? (plugin.isEnglish(p) ? "§d★done" : "§d★達成") : (plugin.isEnglish(p) ? "§8no" : "§8未")));
                break;
            }
            case "bgm": case "音楽": { // BGMの即時切替(プレイ中のみ)
                GameSession s = plugin.getSessions().get(p.getUniqueId());
                if (s == null) { p.sendMessage(Lang.t(plugin.isEnglish(p), "§7プレイ中ではありません。", "§7You are not in a game.")); return true; }
                // The new value is the inverse of the live session's BGM flag, applied to that
                // session at once. Settings and chanyonsu changes, by contrast, only note that
                // they apply to the next game.
                boolean on = !s.getBgm().isEnabled();
                s.getBgm().setEnabled(on);
                p.sendMessage((plugin.isEnglish(p) ? "§bBGM (Korobeiniki): " : "§bBGM(コロブチカ): ") + (on ? "§aON" : "§7OFF"));
                break;
            }
            case "chanyonsu": case "茶ニョンス": case "ちゃにょんす": case "cn": { // 茶ニョンスモード(独自表記)の切替
                boolean on;
                // An explicit on/off or オン/オフ sets the flag. Any other second word toggles it,
                // just as giving no word does.
                if (args.length >= 2) {
                    String a = args[1].toLowerCase();
                    if (a.equals("on") || a.equals("オン")) on = true;
                    else if (a.equals("off") || a.equals("オフ")) on = false;
                    else on = !plugin.isChanyonsuMode(p.getUniqueId());
                } else {
                    on = !plugin.isChanyonsuMode(p.getUniqueId());
                }
                plugin.setChanyonsuMode(p.getUniqueId(), on);
                p.sendMessage(on
                        ? Lang.t(plugin.isEnglish(p), "§d§l茶ニョンスモード: ON §r§7― 独自の世界観・表記(茶ニョリス / 抽出・聖域 など)", "§d§lChanyonsu mode: ON §r§7— unique worldview & labels (茶ニョリス / Extract, Sanctuary, etc.)")
                        : Lang.t(plugin.isEnglish(p), "§7§l茶ニョンスモード: OFF §r§7― 通常のブロックパズル表記(QUAD / SINGLE など)", "§7§lChanyonsu mode: OFF §r§7— standard Privatix labels (QUAD / SINGLE, etc.)"));
                // The flag is stored right away, but a game already running keeps its labels,
                // hence the note shown only to players in a session.
                if (plugin.getSessions().containsKey(p.getUniqueId())) {
                    p.sendMessage(Lang.t(plugin.isEnglish(p), "§8(表記は次のゲーム開始から反映されます)", "§8(Labels apply from your next game)"));
                }
                break;
            }
            case "replays": case "リプレイ": case "記録一覧": { // 保存済みリプレイの上位一覧(他プレイヤーの記録も観戦可能)
                // An unrecognised filter word becomes null and is passed on that way, the same as
                // omitting the filter.
                String rtag = args.length >= 2 ? normalizeTag(args[1]) : null;
                showReplays(p, rtag);
                break;
            }
            case "watch": case "鑑賞": case "みる": case "観戦": // リプレイ鑑賞
                if (args.length >= 2) {
                    String wtag = args.length >= 3 ? normalizeTag(args[2]) : null;
                    // The second word names the player whose replay to watch, and an optional
                    // third word narrows it to a mode tag.
                    plugin.startSpectate(p, args[1], wtag);
                } else {
                    plugin.startSpectateTop(p); // 引数なし=サーバー最高記録
                }
                break;
            case "live": case "ライブ": case "生観戦": case "リアルタイム": // 進行中の対局をリアルタイム観戦
                // Without a name, null is passed and the plugin picks a match in progress.
                plugin.startLiveSpectate(p, args.length >= 2 ? args[1] : null);
                break;
            case "p2p": case "直結": case "クロスサーバー": case "cross": // サーバー間直結
                // クロスサーバーが無効なら案内だけ出す
                if (!plugin.isCrossServerEnabled()) {
                    p.sendMessage(Lang.t(plugin.isEnglish(p), "§cクロスサーバー機能は無効です(管理者が config で有効化します)。", "§cCross-server is disabled (an admin enables it in config)."));
                    // break rather than return still ends at the final return true, so the refusal
                    // behaves like every other branch.
                    break;
                }
                if (args.length >= 2) {
                    // Lowercasing only affects the ASCII keywords. The Japanese ones compare the
                    // same either way.
                    String sub = args[1].toLowerCase();
                    if (sub.equals("leave") || sub.equals("退出") || sub.equals("disconnect")) {
                        plugin.crossServerLeave(p);
                    } else if (sub.equals("start") || sub.equals("開始") || sub.equals("go")) {
                        plugin.crossServerStart(p);
                    } else if (sub.equals("chat") || sub.equals("say") || sub.equals("c") || sub.equals("チャット")) {
                        if (args.length >= 3) {
                            StringBuilder msg = new StringBuilder();
                            // Words from index 2 on are joined with single spaces. For example,
                            // the arguments p2p, chat, good, game send "good game".
                            for (int i = 2; i < args.length; i++) { if (i > 2) msg.append(' '); msg.append(args[i]); }
                            plugin.crossServerChat(p, msg.toString());
                        } else {
                            p.sendMessage(Lang.t(plugin.isEnglish(p), "§7使い方: /privatix p2p chat <メッセージ>", "§7Usage: /privatix p2p chat <message>"));
                        }
                    } else { // 数字=部屋番号で参加 / それ以外=一覧を開く
                        try {
                            // Non-digits are stripped before parsing, so "#3" and "room12" join
                            // rooms 3 and 12. A word with no digits leaves "" and throws
                            // NumberFormatException, as does a digit run too long for an int; both
                            // open the list.
                            plugin.crossServerJoin(p, Integer.parseInt(sub.replaceAll("[^0-9]", "")));
                        } catch (NumberFormatException nfe) {
                            plugin.openCrossServerList(p);
                        }
                    }
                } else {
                    plugin.openCrossServerList(p); // 引数なし=一覧を開く
                }
                break;
            case "lang": case "language": case "言語": case "げんご": { // 表示言語の切替(日本語/英語/自動)
                UUID uuid = p.getUniqueId();
                if (args.length >= 2) {
                    String a = args[1].toLowerCase();
                    // Matching is by prefix: "japanese" gives ja, "english" gives en, and "jp" or
                    // any other word gives auto rather than an error.
                    String next = (a.startsWith("ja") || a.equals("日本語")) ? "ja"
                            : (a.startsWith("en") || a.equals("英語")) ? "en" : "auto";
                    plugin.setLangPref(uuid, next);
                } else {
                    switch (plugin.getLangPref(uuid)) { // 引数なしは順送り: auto→ja→en→auto
                        case "auto": plugin.setLangPref(uuid, "ja"); break;
                        case "ja":   plugin.setLangPref(uuid, "en"); break;
                        default:     plugin.setLangPref(uuid, "auto"); break;
                    }
                }
                // isEnglish is read after the preference changes, so the confirmation appears in
                // the newly chosen language.
                boolean en = plugin.isEnglish(p);
                // The label comes from the stored preference, not the typed word. A player who
                // typed "xyz" therefore sees AUTO confirmed.
                String name = switch (plugin.getLangPref(uuid)) { case "ja" -> "日本語 (JP)"; case "en" -> "English (EN)"; default -> "AUTO"; };
                p.sendMessage(Lang.t(en, "§b表示言語: §f", "§bLanguage: §f") + name + Lang.t(en, " §8(/privatix lang ja|en|auto)", " §8(/privatix lang ja|en|auto)"));
                break;
            }
            case "view": case "viewmode": case "表示": case "画面": { // 視点モード切替(通常/2画面対戦/左手に相手盤面) → 個人設定
                UUID uuid = p.getUniqueId();
                if (args.length >= 2) {
                    String a = args[1].toLowerCase();
                    // Only the first letter counts: "duel" gives duel, "off" gives offhand, and
                    // any other word, "normal" included, gives normal.
                    String nm = a.startsWith("d") ? "duel" : a.startsWith("o") ? "offhand" : "normal";
                    plugin.setViewMode(uuid, nm);
                } else {
                    switch (plugin.getViewMode(uuid)) { // 引数なしは順送り: normal→duel→offhand→...
                        case "normal": plugin.setViewMode(uuid, "duel"); break;
                        case "duel":   plugin.setViewMode(uuid, "offhand"); break;
                        default:       plugin.setViewMode(uuid, "normal"); break;
                    }
                }
                boolean en = plugin.isEnglish(p);
                // As with lang, the shown name is read back from the stored view mode, so the
                // reply reflects what was actually saved.
                String name = switch (plugin.getViewMode(uuid)) {
                    case "duel"    -> Lang.t(en, "DUEL（2画面ミニマル対戦）", "DUEL (2-screen minimal versus)");
                    case "offhand" -> Lang.t(en, "OFFHAND（左手に相手盤面）", "OFFHAND (opponent board in off-hand)");
                    default        -> Lang.t(en, "NORMAL（通常1画面）", "NORMAL (single screen)");
                };
                p.sendMessage(Lang.t(en, "§b表示モード: §f", "§bView mode: §f") + name + Lang.t(en, " §8(/privatix view normal|duel|offhand)", " §8(/privatix view normal|duel|offhand)"));
                break;
            }
            case "target": case "lockon": case "狙い": case "ターゲット": { // バトロワの狙い(ロックオン)戦略切替 → 個人設定
                UUID uuid = p.getUniqueId();
                if (args.length >= 2) {
                    String a = args[1].toLowerCase();
                    // Prefixes are tested in order. "counter", "attackers" or 反 give attackers;
                    // "badge" gives badges, but only with "ba", so a lone "b" falls through;
                    // "finish", "kill", と or 瀕 give kos; anything else gives random.
                    String st = a.startsWith("c") || a.startsWith("att") || a.startsWith("反") ? "attackers"
                            : a.startsWith("ba") || a.startsWith("バ") ? "badges"
                            : a.startsWith("f") || a.startsWith("k") || a.startsWith("と") || a.startsWith("瀕") ? "kos" : "random";
                    plugin.setBrStrategy(uuid, st);
                } else {
                    switch (plugin.getBrStrategy(uuid)) { // 引数なしは順送り: random→attackers→badges→kos→...
                        case "random":    plugin.setBrStrategy(uuid, "attackers"); break;
                        case "attackers": plugin.setBrStrategy(uuid, "badges"); break;
                        case "badges":    plugin.setBrStrategy(uuid, "kos"); break;
                        default:          plugin.setBrStrategy(uuid, "random"); break;
                    }
                }
                boolean en = plugin.isEnglish(p);
                // The help-facing names counter, badge and finish are shown for the stored values
                // attackers, badges and kos, matching the words the prefix test above accepts.
                String name = switch (plugin.getBrStrategy(uuid)) {
                    case "attackers" -> Lang.t(en, "反撃（自分を狙う相手を優先）", "COUNTER (target those attacking you)");
                    case "badges"    -> Lang.t(en, "バッジ（バッジ持ちを狙う）", "BADGE (target badge holders)");
                    case "kos"       -> Lang.t(en, "とどめ（瀕死＝積みが高い相手を狙う）", "FINISH (target near-death stacks)");
                    default          -> Lang.t(en, "ランダム", "RANDOM");
                };
                p.sendMessage(Lang.t(en, "§bバトロワの狙い: §f", "§bBR lock-on: §f") + name + Lang.t(en, " §8(/privatix target random|counter|badge|finish)", " §8(/privatix target random|counter|badge|finish)"));
                break;
            }
            case "settings": case "設定": case "option": case "opt": case "config": // ゲーム設定(予告線/BGM/加速/チャニタス/チャニョンス/先読み強化/ゴースト並走/保護のON/OFF)
                if (args.length >= 2) {
                    // An unknown key returns before anything is read or written, so a typo cannot
                    // create a stray option.
                    String key = normalizeOptKey(args[1]);
                    if (key == null) {
                        p.sendMessage((plugin.isEnglish(p) ? "§cUnknown setting: " : "§c不明な設定: ") + args[1] + (plugin.isEnglish(p) ? " §7(see /privatix settings)" : " §7(/privatix settings で一覧)"));
                        return true;
                    }
                    // The chanyonsu setting is stored in its own per-player flag rather than among
                    // gameOpt keys, so both the read here and the write below branch on the key.
                    boolean cur = "chanyonsu".equals(key) ? plugin.isChanyonsuMode(p.getUniqueId()) : plugin.gameOpt(p.getUniqueId(), key);
                    boolean next;
                    // An explicit on/off or オン/オフ sets the value; any other third word flips the
                    // current value, as omitting it does.
                    if (args.length >= 3) {
                        String v = args[2].toLowerCase();
                        if (v.equals("on") || v.equals("オン")) next = true;
                        else if (v.equals("off") || v.equals("オフ")) next = false;
                        else next = !cur;
                    } else {
                        next = !cur;
                    }
                    if ("chanyonsu".equals(key)) plugin.setChanyonsuMode(p.getUniqueId(), next);
                    else plugin.setGameOpt(p.getUniqueId(), key, next);
                    p.sendMessage("§e" + optLabel(key, plugin.isEnglish(p)) + ": " + (next ? "§aON" : "§7OFF"));
                    // Options are read when a game starts, so a player mid-game is told the change
                    // waits for the next one.
                    if (plugin.getSessions().containsKey(p.getUniqueId())) p.sendMessage(Lang.t(plugin.isEnglish(p), "§8(設定は次のゲーム開始から反映されます)", "§8(Settings apply from your next game)"));
                } else {
                    showSettings(p);
                }
                break;
            case "quit": case "終了": case "stop": {
                GameSession s = plugin.getSessions().get(p.getUniqueId());
                // quit is called on the live session found by UUID. A player with no entry only
                // gets the not-in-game reply.
                if (s != null) { s.quit(); p.sendMessage(Lang.t(plugin.isEnglish(p), "§7終了しました。", "§7Ended.")); }
                else p.sendMessage(Lang.t(plugin.isEnglish(p), "§7プレイ中ではありません。", "§7You are not in a game."));
                break;
            }
            case "help": case "ヘルプ": case "コマンド": case "commands": case "一覧": case "へるぷ": case "?": // ヘルプ(全コマンド一覧)
                sendHelp(p);
                break;
            case "theme": case "テーマ": case "デザイン": { // GUIテーマの切替(個人設定・地図メニューの見た目)
                MenuTheme nt;
                // Words after the keyword are joined with spaces so a two-word name like "old pc"
                // reaches fromInput intact. Only a lone "next", in any case, cycles instead.
                if (args.length >= 2 && !args[1].equalsIgnoreCase("next")) {
                    nt = MenuTheme.fromInput(String.join(" ", Arrays.asList(args).subList(1, args.length))); // 直接指定(classic/old pc/ios/gameboy/dark)
                } else {
                    // next() on the stored theme advances the cycle. This is also what a bare
                    // "theme" does.
                    nt = plugin.getMenuTheme(p.getUniqueId()).next(); // 引数なし/next=次のテーマへ順送り
                }
                // The theme is saved before the open menu is redrawn, so the redraw below already
                // uses it.
                plugin.setMenuTheme(p.getUniqueId(), nt);
                p.sendMessage((plugin.isEnglish(p) ? "§bGUI theme: §f" : "§bGUIテーマ: §f") + nt.label);
                MenuSession ms = plugin.getMenus().get(p.getUniqueId());
                if (ms != null) { ms.render(); ms.pushMap(); } // 開いている地図GUIを即時反映
                break;
            }
            case "menu": case "メニュー": case "gui": // 地図GUI(ハブ)を開く
                plugin.openMenu(p);
                break;
            case "ranking": case "ランキング": case "rank": case "ランク": case "top": { // ランキング表示(引数でモード指定)
                // With no second word the mode is "overall". "all", "total" and 全体 are folded into
                // the same key, and other words pass through lowercased.
                String sc = (args.length >= 2) ? args[1].toLowerCase() : "overall";
                if (sc.equals("all") || sc.equals("total") || sc.equals("全体")) sc = "overall";
                plugin.showRanking(p, sc);
                break;
            }
            default:
                // Unknown subcommands show the help listing rather than an error, which is why
                // this method can return true on every path.
                sendHelp(p);
                break;
        }
        return true;
    }

    /**
     * A thin forward to the plugin's matchmaking; the mode switch was already checked by the
     * caller.
     */
    private void quickMatch(Player p) { plugin.quickMatch(p); }

    /**
     * Resolves an online player by name. An unknown or offline name stops with a message, and
     * naming oneself is refused before sendChallenge is called.
     */
    private void challenge(Player p, String name) {
        Player t = Bukkit.getPlayerExact(name);
        if (t == null) { p.sendMessage((plugin.isEnglish(p) ? "§cPlayer not found: " : "§cプレイヤーが見つかりません: ") + name); return; }
        if (t.equals(p)) { p.sendMessage(Lang.t(plugin.isEnglish(p), "§c自分自身とは対戦できません。", "§cYou cannot battle yourself.")); return; }
        plugin.sendChallenge(p, t);
    }

    /**
     * Turns typed mode words into the replay tags SOLO, CPU or MASTER, with "vs" and "ai" also
     * meaning CPU. Unrecognised words return null, which callers pass on as no filter.
     */
    private String normalizeTag(String s) {
        switch (s.toLowerCase()) {
            case "solo": case "ソロ": return "SOLO";
            case "cpu": case "vs": case "ai": return "CPU";
            case "master": case "masternyonsu": case "マスター": case "マスターニョンス": return "MASTER"; // マスターモード(タグ「MASTER」)
            default: return null;
        }
    }

    private void showReplays(Player p, String tag) {
        // A null tag is handed to listReplays as is, which the replays branch uses for an
        // unfiltered request.
        List<Replay> list = plugin.listReplays(tag);
        if (list.isEmpty()) { p.sendMessage(Lang.t(plugin.isEnglish(p), "§eまだ保存されたリプレイがありません(ソロ/CPU/マスター戦をプレイすると記録)。", "§eNo replays saved yet (Solo/CPU/Master matches are recorded).")); return; }
        // The count in the header is capped at 15 to match the loop below: with 40 replays it
        // reads 15, with 6 it reads 6.
        p.sendMessage(plugin.isEnglish(p) ? "§b═══ Replays" + (tag != null ? " (" + tag + ")" : "") + " §7top " + Math.min(list.size(), 15) + " §b═══" : "§b═══ リプレイ一覧" + (tag != null ? " (" + tag + ")" : "") + " §7上位" + Math.min(list.size(), 15) + "件 §b═══");
        int n = 1;
        for (Replay r : list) {
            p.sendMessage(plugin.isEnglish(p) ? "§7" + n + ". §f" + r.playerName + " §8[" + r.mode + "] §e" + r.score + " pts §8(" + r.lines + " lines)" : "§7" + n + ". §f" + r.playerName + " §8[" + r.mode + "] §e" + r.score + "点 §8(" + r.lines + "ライン)");
            // Pre-increment stops the loop after the fifteenth line, when n becomes 16, so at most
            // 15 entries are printed whatever the list size.
            if (++n > 15) break;
        }
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§8鑑賞=§7/privatix watch <名前> [solo|cpu|master] §8/ ゴースト並走=§7/privatix ghost <名前>", "§8Watch=§7/privatix watch <name> [solo|cpu|master] §8/ Ghost=§7/privatix ghost <name>"));
    }

    /** サブ指定文字列を設定キーへ正規化(不明はnull)。 */
    private String normalizeOptKey(String s) {
        // The bare word 加速 and also レベル map to speedup, while 重力加速 and 加速99 map to accel99, so
        // similar Japanese words choose different keys.
        switch (s.toLowerCase()) {
            case "targetline": case "line": case "予告線": case "予告": return "targetline";
            case "bgm": case "音楽": return "bgm";
            case "accel": case "accel99": case "重力加速": case "加速99": return "accel99";
            case "speedup": case "lineup": case "加速": case "レベル": return "speedup";
            case "chanitas": case "チャニタス": return "chanitas";
            case "revolution": case "revo": case "レボ": return "revolution";
            case "chanyonsu": case "ちゃにょんす": case "茶ニョンス": case "cn": return "chanyonsu";
            case "ghost": case "ゴースト": case "並走": return "ghost";
            case "protect": case "保護": case "プロテクト": case "安全": return "protect";
            default: return null;
        }
    }

    /** 設定キーの表示ラベル(言語対応)。 */
    private String optLabel(String key, boolean en) {
        // Falls back to the raw key for anything outside the nine keys normalizeOptKey can return,
        // so a label is never null.
        switch (key) {
            case "targetline": return en ? "Target line (red warning line)" : "予告線(赤い警告線)";
            case "bgm": return en ? "BGM (Korobeiniki)" : "BGM(コロブチカ)";
            case "accel99": return en ? "Time-based gravity" : "時間制重力加速";
            case "speedup": return en ? "Speed up every 10 lines" : "10ライン毎の加速";
            case "chanitas": return en ? "CHANITAS gravity" : "CHANITAS重力";
            case "revolution": return en ? "Stronger CPU look-ahead" : "CPU先読み強化";
            case "chanyonsu": return en ? "Chanyonsu mode (custom labels)" : "茶ニョンスモード(独自表記)";
            case "ghost": return en ? "Ghost race (personal best)" : "ゴースト並走(自己ベスト)";
            case "protect": return en ? "Player protection (solo only; always on in PvP)" : "プレイヤー保護(単独系のみ・対人戦は常時ON)";
            default: return key;
        }
    }

    /** ゲーム設定のトグル一覧チャットメニュー。 */
    private void showSettings(Player p) {
        // Lists each toggle with a filled or hollow marker, then the chanyonsu flag, then usage
        // examples. Bracketed keys show the exact words the settings branch accepts.
        p.sendMessage(plugin.isEnglish(p) ? "§b═══ Game settings §7(/privatix settings <item> [on|off]) §b═══" : "§b═══ ゲーム設定 §7(/privatix settings <項目> [on|off]) §b═══");
        showOpt(p, "targetline", "予告線(赤い警告線)", "Target line (red warning line)");
        showOpt(p, "bgm", "BGM(コロブチカ)", "BGM (Korobeiniki)");
        showOpt(p, "speedup", "10ライン毎に加速", "Speed up every 10 lines");
        showOpt(p, "accel99", "時間制重力加速(99人準拠)", "Time-based gravity (99-style)");
        showOpt(p, "chanitas", "CHANITAS重力(1人用に適用)", "CHANITAS gravity (applied to solo)");
        showOpt(p, "revolution", "CPU先読み強化", "Stronger CPU look-ahead");
        showOpt(p, "ghost", "ゴースト並走(自己ベスト/ソロNORMAL)", "Ghost race (personal best / solo NORMAL)");
        showOpt(p, "protect", "プレイヤー保護(単独系のみ・対人戦は常時ON)", "Player protection (solo only; always on in PvP)");
        // The chanyonsu state is read from its separate flag instead of through showOpt's gameOpt,
        // so its line is built inline in the same format.
        boolean cy = plugin.isChanyonsuMode(p.getUniqueId());
        p.sendMessage((cy ? "§a● " : "§8○ ") + "§f" + (plugin.isEnglish(p) ? "Chanyonsu mode (custom labels)" : "茶ニョンスモード(独自表記)") + " §8[chanyonsu]§r " + (cy ? "§aON" : "§7OFF"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§8例: §7/privatix settings 予告線 off", "§8e.g. §7/privatix settings targetline off"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§8※対人戦・バトロワでは重力/速度設定は標準に統一(予告線・BGMは有効)", "§8* In PvP/BR, gravity/speed are standardized (target line & BGM still apply)"));
    }
    private void showOpt(Player p, String key, String jp, String en) {
        // Reads the per-player option and prints one line in the same layout the chanyonsu line
        // copies: marker, label, key and state.
        boolean on = plugin.gameOpt(p.getUniqueId(), key);
        p.sendMessage((on ? "§a● " : "§8○ ") + "§f" + (plugin.isEnglish(p) ? en : jp) + " §8[" + key + "]§r " + (on ? "§aON" : "§7OFF"));
    }

    /** 全コマンド一覧(モード別に分類)。 */
    private void sendHelp(Player p) {
        // The title uses the same chanyonsu-dependent game name as the solo greeting, and each
        // following line picks its language through Lang.t.
        String gn = Theme.gameName(plugin.isChanyonsuMode(p.getUniqueId()));
        p.sendMessage(plugin.isEnglish(p) ? "§b§l═══ " + gn + " commands ═══" : "§b§l═══ " + gn + " コマンド一覧 ═══");
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§b/privatix §7- 地図メニューを開く(全モードのハブ)", "§b/privatix §7- Open the map menu (hub for all modes)"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§6▼ 1人用", "§6▼ Single player"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§e/privatix solo §7- 1人プレイ(ソロ)", "§e/privatix solo §7- Single player (Solo)"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§e/privatix cpu §7- CPU(AI)と対戦", "§e/privatix cpu §7- Battle the CPU (AI)"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§e/privatix death §7- デスモード(盤面とHP連動・敗北で本当に死亡)", "§e/privatix death §7- Death Mode (board linked to HP; losing actually kills you)"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§e/privatix tnt §7- TNTバトル(対CPU・TNT演出)", "§e/privatix tnt §7- TNT battle (vs CPU)"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§e/privatix story §7- ストーリーモード(全5幕)", "§e/privatix story §7- Story mode (5 chapters)"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§e/privatix chanitas §7- 超高速CHANITASモード(90秒で20G)", "§e/privatix chanitas §7- Ultra-fast CHANITAS (20G in 90s)"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§e/privatix basement §7- 地下モード(深度サバイバル)", "§e/privatix basement §7- Basement (depth survival)"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§e/privatix dragon §7- エンダードラゴン戦(ボス)", "§e/privatix dragon §7- Ender Dragon fight (boss)"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§a/privatix creeper §7- クリーパーモード(湧いて爆発・サバイバル)", "§a/privatix creeper §7- Creeper mode (spawn & explode survival)"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§4/privatix revolution §7- 茶ニョンスレボリューション(限界思考CPU)", "§4/privatix revolution §7- Chanyonsu Revolution (limit-thinking CPU)"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§5/privatix saga §7- 未知なるニョンスサーガ(レボ5回で解禁)", "§5/privatix saga §7- The Unknown Nyonsu Saga (unlock after 5 Revolutions)"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§e/privatix level <1〜15> §7- 開始レベルを指定して1人プレイ", "§e/privatix level <1-15> §7- Solo with a chosen start level"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§6▼ マルチプレイ(対人)", "§6▼ Multiplayer (PvP)"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§e/privatix vs §7- 対戦マッチングに参加(相手を待つ)", "§e/privatix vs §7- Join matchmaking (wait for an opponent)"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§e/privatix vs <名前> §7- 指名して対戦を申し込む", "§e/privatix vs <name> §7- Challenge a specific player"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§e/privatix accept §7- 申し込み/顕現を受ける", "§e/privatix accept §7- Accept a challenge/appearance"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§e/privatix decline §7- 申し込み/顕現を断る", "§e/privatix decline §7- Decline a challenge/appearance"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§e/privatix br §7- バトルロイヤルのロビーに参加", "§e/privatix br §7- Join the Battle Royale lobby"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§7   ├ /privatix br start §7- ロビーの全員で開始(2人〜)", "§7   ├ /privatix br start §7- Start with everyone in the lobby (2+)"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§7   └ /privatix br leave §7- ロビーから退出", "§7   └ /privatix br leave §7- Leave the lobby"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§e/privatix decide §7- 対人戦の中断時に決着(両者合意で高得点側の勝ち)", "§e/privatix decide §7- Finish a paused PvP match (both agree; higher score wins)"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§6▼ オンライン(共有サーバー)", "§6▼ Online (shared server)"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§e/privatix online §7- ランダムマッチ(1v1)に参加 / 接続中なら再戦", "§e/privatix online §7- Join a random match (1v1); rematch if already connected"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§7   ├ /privatix online 99 §7- 99人大戦にランダム参加", "§7   ├ /privatix online 99 §7- Join a 99-player battle"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§7   ├ /privatix online create [99] §7- 部屋を作成(99で99人部屋)", "§7   ├ /privatix online create [99] §7- Create a room (99 = battle royale)"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§7   ├ /privatix online <コード> §7- 部屋コードで参加", "§7   ├ /privatix online <code> §7- Join by room code"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§7   ├ /privatix online list §7- 参加者一覧を表示", "§7   ├ /privatix online list §7- Show the participant list"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§7   ├ /privatix online kick <名前> §7- 参加者をキック(ホストのみ)", "§7   ├ /privatix online kick <name> §7- Kick a participant (host only)"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§7   ├ /privatix online start §7- 開始 / 再戦", "§7   ├ /privatix online start §7- Start / rematch"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§7   └ /privatix online leave §7- オンラインから退出", "§7   └ /privatix online leave §7- Leave online"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§d/privatix p2p §7- サーバー間直結(P2P): 一覧 / 番号で参加 / start / leave / chat", "§d/privatix p2p §7- Cross-server direct (P2P): list / join by number / start / leave / chat"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§6▼ 設定・その他", "§6▼ Settings & misc"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§b/privatix settings §7- 予告線/BGM/重力/プレイヤー保護などの設定切替", "§b/privatix settings §7- Toggle target line/BGM/gravity/player protection etc."));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§b/privatix theme [名前] §7- GUIの見た目を変更(classic/old pc/ios/gameboy/dark)", "§b/privatix theme [name] §7- Change GUI look (classic/old pc/ios/gameboy/dark)"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§d/privatix chanyonsu §7- 茶ニョンスモード(独自表記)ON/OFF", "§d/privatix chanyonsu §7- Chanyonsu mode (custom labels) ON/OFF"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§e/privatix bgm §7- BGM(コロブチカ)を即ON/OFF", "§e/privatix bgm §7- Toggle BGM (Korobeiniki) instantly"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§e/privatix pause §7- ポーズ/再開", "§e/privatix pause §7- Pause/resume"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§e/privatix stats §7- 自分の記録を見る", "§e/privatix stats §7- View your stats"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§b/privatix replays [モード] §7- 保存されたリプレイ一覧(他プレイヤーの記録も)", "§b/privatix replays [mode] §7- List saved replays (including others)"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§b/privatix watch <名前> [solo|cpu|master] §7- リプレイを鑑賞(引数なしでサーバー最高記録)", "§b/privatix watch <name> [solo|cpu|master] §7- Watch a replay (no args = server best)"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§b/privatix live [名前] §7- 進行中の対局をリアルタイム観戦(引数なしで進行中の対局を1つ)", "§b/privatix live [name] §7- Watch a live match (no args = pick one in progress)"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§b/privatix lang [ja|en|auto] §7- 表示言語を切替(日本語/英語/自動)", "§b/privatix lang [ja|en|auto] §7- Switch display language (Japanese / English / auto)"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§b/privatix view [normal|duel|offhand] §7- 盤面表示を切替(通常/2画面対戦/左手に相手盤面)", "§b/privatix view [normal|duel|offhand] §7- Switch board view (normal / 2-screen duel / opponent in off-hand)"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§b/privatix target [random|counter|badge|finish] §7- バトロワの狙いを切替(ランダム/反撃/バッジ/とどめ)", "§b/privatix target [random|counter|badge|finish] §7- Switch BR lock-on (random / counter / badge / finish)"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§b/privatix ghost <名前|self> §7- 他プレイヤー(またはself)の記録をゴーストに設定", "§b/privatix ghost <name|self> §7- Set a player (or self) record as your ghost"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§b/privatix ranking [モード] §7- ワールドランキング(全体/モード別)", "§b/privatix ranking [mode] §7- World ranking (overall/per-mode)"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§d/privatix dim §7- 次元非対称対戦(ブロックパズルvsサバイバル)の募集 / 開始(start) / 中止(stop) / 参加(join)", "§d/privatix dim §7- Dimension Battle (Tetris vs survival): recruit / start / stop / join"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§e/privatix help §7- このコマンド一覧を表示", "§e/privatix help §7- Show this command list"));
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§e/privatix quit §7- 終了", "§e/privatix quit §7- Quit/end"));
        // Closes the listing with the movement and rotation bindings, which are fixed text and not
        // read from any setting.
        p.sendMessage(Lang.t(plugin.isEnglish(p), "§8操作: 移動=左右 / 左回転=Shift / 右回転=S(後退) / 180=右クリック / ソフト=W(前進) / ハード=ジャンプ / ホールド=左クリックまたはF", "§8Controls: Move=Left/Right / Rotate L=Shift / Rotate R=S(back) / 180=Right-click / Soft=W(forward) / Hard=Jump / Hold=Left-click or F"));
    }

    @Override
    public List<String> onTabComplete(CommandSender s, Command c, String a, String[] args) {
        // The first word is prefix-filtered against the canonical ASCII keywords, with the typed
        // text lowercased. Japanese and secondary aliases such as "ai" are not suggested, though
        // typing them still works.
        if (args.length == 1) {
            List<String> r = new ArrayList<>();
            for (String v : Arrays.asList("menu", "solo", "theme", "ranking", "vs", "accept", "decline", "cpu", "story", "chanitas",
                    "revolution", "saga", "basement", "dragon", "creeper",
                    "br", "dim", "online", "p2p", "death", "tnt", "level",
                    "bgm", "chanyonsu", "settings", "replays", "watch", "live", "lang", "view", "target", "help", "pause", "decide", "stats", "quit")) {
                if (v.startsWith(args[0].toLowerCase())) r.add(v);
            }
            return r;
        }
        if (args.length == 2 && (args[0].equalsIgnoreCase("ranking") || args[0].equalsIgnoreCase("rank") || args[0].equalsIgnoreCase("top") || args[0].equalsIgnoreCase("ランキング"))) {
            // These mode names are returned whatever has been typed so far, so the client narrows
            // them itself.
            return new ArrayList<>(Arrays.asList("overall", "solo", "chanitas", "basement", "dragon", "creeper"));
        }
        if (args.length == 2 && (args[0].equalsIgnoreCase("theme") || args[0].equalsIgnoreCase("テーマ"))) {
            return new ArrayList<>(Arrays.asList("classic", "oldpc", "ios", "gameboy", "dark", "next"));
        }
        // For vs, every online player's name is offered unfiltered, the player themselves
        // included, even though challenge refuses a self-challenge.
        if (args.length == 2 && args[0].equalsIgnoreCase("vs")) {
            List<String> names = new ArrayList<>();
            for (Player pl : Bukkit.getOnlinePlayers()) names.add(pl.getName());
            return names;
        }
        if (args.length == 2 && (args[0].equalsIgnoreCase("dim") || args[0].equalsIgnoreCase("dimension") || args[0].equalsIgnoreCase("次元"))) {
            return new ArrayList<>(Arrays.asList("join", "start", "stop"));
        }
        if (args.length == 2 && (args[0].equalsIgnoreCase("chanyonsu") || args[0].equalsIgnoreCase("cn"))) {
            return new ArrayList<>(Arrays.asList("on", "off"));
        }
        if (args.length == 2 && (args[0].equalsIgnoreCase("lang") || args[0].equalsIgnoreCase("language") || args[0].equalsIgnoreCase("言語"))) {
            return new ArrayList<>(Arrays.asList("auto", "ja", "en"));
        }
        if (args.length == 2 && (args[0].equalsIgnoreCase("view") || args[0].equalsIgnoreCase("viewmode") || args[0].equalsIgnoreCase("表示"))) {
            return new ArrayList<>(Arrays.asList("normal", "duel", "offhand"));
        }
        if (args.length == 2 && (args[0].equalsIgnoreCase("target") || args[0].equalsIgnoreCase("lockon") || args[0].equalsIgnoreCase("狙い") || args[0].equalsIgnoreCase("ターゲット"))) {
            return new ArrayList<>(Arrays.asList("random", "counter", "badge", "finish"));
        }
        if (args.length == 2 && (args[0].equalsIgnoreCase("watch") || args[0].equalsIgnoreCase("ghost") || args[0].equalsIgnoreCase("鑑賞")
                || args[0].equalsIgnoreCase("live") || args[0].equalsIgnoreCase("vs"))) {
            List<String> names = new ArrayList<>();
            // Here names are prefix-filtered case-insensitively against the partly typed second
            // word.
            for (Player pl : Bukkit.getOnlinePlayers()) if (pl.getName().toLowerCase().startsWith(args[1].toLowerCase())) names.add(pl.getName());
            return names;
        }
        if (args.length == 3 && (args[0].equalsIgnoreCase("watch") || args[0].equalsIgnoreCase("ghost"))) {
            List<String> r = new ArrayList<>();
            // Offers the three mode tags that normalizeTag accepts for watch and ghost, filtered
            // by the third word.
            for (String m : Arrays.asList("solo", "cpu", "master")) if (m.startsWith(args[2].toLowerCase())) r.add(m);
            return r;
        }
        if (args.length == 2 && (args[0].equalsIgnoreCase("settings") || args[0].equalsIgnoreCase("opt") || args[0].equalsIgnoreCase("option"))) {
            // Suggests exactly the nine canonical keys normalizeOptKey returns, each of which the
            // settings branch accepts.
            return new ArrayList<>(Arrays.asList("targetline", "bgm", "speedup", "accel99", "chanitas", "revolution", "chanyonsu", "ghost", "protect"));
        }
        if (args.length == 3 && (args[0].equalsIgnoreCase("settings") || args[0].equalsIgnoreCase("opt") || args[0].equalsIgnoreCase("option"))) {
            return new ArrayList<>(Arrays.asList("on", "off"));
        }
        // An empty list, rather than null, leaves the client with no suggestions for any other
        // position.
        return new ArrayList<>();
    }
}
