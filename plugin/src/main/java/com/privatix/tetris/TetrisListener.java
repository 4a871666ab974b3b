/*
 * Turns player movement, sneaking, arm swings, clicks and the drop and swap-hand keys into
 * controls for the block puzzle game, its menu and its tutorial. Each handler looks up the
 * player's UUID in the plugin's menu, tutorial and game-session maps, mostly in that order, and
 * the first match takes the event. Movement handlers read the displacement from the session's
 * anchor and then teleport the player back to it, keeping only the new look direction. Repeated
 * input is throttled through coolMap, keyed by UUID plus action name, which quit clears. The class
 * also handles damage that starts protect or standoff pauses, death drops, restoring saved
 * hotbars, and dimension-battle projectiles and durability.
 */
package com.privatix.tetris;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;

public class TetrisListener implements Listener {

    private final TetrisPlugin plugin;
    /**
     * Default cooldown for the "move" key, shared by left, right and soft drop from walking, so a
     * held key that fires many move events steps at most once per 120 ms.
     */
    private static final long MOVE_COOLDOWN_MS = 120;

    public TetrisListener(TetrisPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * True only when a ClientLink exists and flags the player as using external input; handlers
     * then skip their own key mappings.
     */
    private boolean isExt(Player p) {
        ClientLink link = plugin.getClientLink();
        return link != null && link.isExternalInput(p.getUniqueId());
    }

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        Player p = e.getPlayer();
        MenuSession menu = plugin.getMenus().get(p.getUniqueId());
        if (menu != null) { handleMenuMove(menu, p, e); return; }
        TutorialSession tut = plugin.getTutorials().get(p.getUniqueId());
        if (tut != null) { handleTutorialMove(tut, p, e); return; }
        GameSession s = plugin.getSessions().get(p.getUniqueId());
        if (s == null) return;
        // While protect-suspended or in a standoff the player is not anchored and may walk freely.
        if (s.isProtectSuspended() || s.isStandoff()) return;

        ClientLink cl = plugin.getClientLink();
        // For external-input players, movement is never read as a command; unless WASD is free
        // they are simply snapped back to the anchor with their new yaw and pitch.
        if (cl != null && cl.isExternalInput(p.getUniqueId())) {
            if (cl.isWasdFree(p.getUniqueId())) return; // 自由移動中は無介入
            Location anchor = s.getAnchor();
            Location to = e.getTo();
            if (anchor != null && to != null) {
                Location back = anchor.clone();
                back.setYaw(to.getYaw()); back.setPitch(to.getPitch());
                e.setTo(back);
            }
            return;
        }

        Location anchor = s.getAnchor();
        if (anchor == null) return;

        Location to = e.getTo();
        if (to == null) return;

        // 水平移動の方向を検出（アンカーを基準に）
        int action = 0;

        // ジャンプ検出
        boolean jumping = (to.getY() - anchor.getY()) > 0.15;
        // The jumping state is passed to the session every move event, and only its jumpEdge
        // result triggers a hard drop.
        boolean jumpEdge = s.jumpEdge(jumping);

        // APIが使えない場合のみ、水平キー操作を検出
        if (s.isApiUnavailable()) {
            // Walking is read as input only when the session reports the input API unavailable;
            // otherwise action stays 0 and the method just re-anchors.
            if (jumpEdge) {
                // ジャンプでハードドロップ
                action = 1;
            } else if (!jumping) {
                // 0.03ブロックを超える水平移動に反応（ジャンプ中は移動検出しない）
                double dx = to.getX() - anchor.getX();
                double dz = to.getZ() - anchor.getZ();
                double horiz = Math.sqrt(dx * dx + dz * dz);
                // The 0.03 threshold ignores tiny drift and rounding.
                if (horiz > 0.03) {
                    float yaw = (float) Math.toRadians(anchor.getYaw());
                    // Projects the offset onto the anchor's facing, forward (-sin, cos) and right
                    // (-cos, -sin). Example: yaw 0 faces +Z; dx = -0.1, dz = 0 gives fwd 0 and
                    // right 0.1, so action 3 (onRight).
                    double fwd = dx * (-Math.sin(yaw)) + dz * Math.cos(yaw);
                    double right = dx * (-Math.cos(yaw)) + dz * (-Math.sin(yaw));
                    if (Math.abs(right) > Math.abs(fwd)) {
                        action = right > 0 ? 3 : 2;
                    } else {
                        // Backward motion yields 0, so stepping back does nothing.
                        action = fwd > 0 ? 4 : 0;
                    }
                }
            }
        }

        // アクション実行
        if (action == 1) {
            // Hard drop has no cooldown; only the jump edge limits it.
            s.onHardDrop();
        } else if (action != 0 && cool(p)) {
            switch (action) {
                case 2: s.onLeft(); break;
                case 3: s.onRight(); break;
                case 4: s.onSoft(); break;
            }
        }

        // プレイヤーを固定位置に戻す
        Location locked = anchor.clone();
        locked.setYaw(to.getYaw());
        locked.setPitch(to.getPitch());
        // setTo is only called when the position changed, so pure look-around events are left
        // alone.
        if (to.getX() != locked.getX() || to.getY() != locked.getY() || to.getZ() != locked.getZ()) {
            e.setTo(locked);
        }
    }

    // ─────────────────────────────────────────────
    // チュートリアル中の移動（前進=次のページ、後退=前のページ）
    // ─────────────────────────────────────────────
    private void handleTutorialMove(TutorialSession tut, Player p, PlayerMoveEvent e) {
        Location anchor = tut.getAnchor();
        if (anchor == null) return;
        Location to = e.getTo();
        if (to == null) return;
        double dx = to.getX() - anchor.getX();
        double dz = to.getZ() - anchor.getZ();
        float yaw = (float) Math.toRadians(anchor.getYaw());
        // The forward component (-sin, cos). Moving forward goes to the next page and moving back
        // to the previous one.
        double fwd = dx * (-Math.sin(yaw)) + dz * Math.cos(yaw);
        // Tutorial pages use their own 0.04 threshold and a 220 ms "tutnav" cooldown; jumping has
        // no meaning here.
        if (Math.abs(fwd) > 0.04 && cool(p, "tutnav", 220)) {
            if (fwd > 0) tut.next();
            else tut.prev();
        }
        // 固定
        Location locked = anchor.clone();
        locked.setYaw(to.getYaw());
        locked.setPitch(to.getPitch());
        if (to.getX() != locked.getX() || to.getY() != locked.getY() || to.getZ() != locked.getZ()) {
            e.setTo(locked);
        }
    }

    // ─────────────────────────────────────────────
    // メニュー中の移動（前進=前カーソル、後退=次カーソル、ジャンプ=決定）
    // ─────────────────────────────────────────────
    private void handleMenuMove(MenuSession menu, Player p, PlayerMoveEvent e) {
        Location anchor = menu.getAnchor();
        if (anchor == null) return;
        Location to = e.getTo();
        if (to == null) return;
        // Unlike the game, a menu jump also requires the player to be off the ground, and it
        // selects the entry under a 250 ms cooldown.
        boolean jumping = (to.getY() - anchor.getY()) > 0.15 && !p.isOnGround();
        if (jumping) {
            if (cool(p, "menuact", 250)) menu.activate(p);
        } else {
            double dx = to.getX() - anchor.getX();
            double dz = to.getZ() - anchor.getZ();
            float yaw = (float) Math.toRadians(anchor.getYaw());
            // As in the tutorial, fwd is the forward component. Forward moves the cursor by -1
            // and back by +1.
            double fwd = dx * (-Math.sin(yaw)) + dz * Math.cos(yaw);
            if (Math.abs(fwd) > 0.04 && cool(p, "menunav", 150)) {
                menu.moveCursor(fwd > 0 ? -1 : 1); // 前進=前、後退=次
            }
        }
        Location locked = anchor.clone();
        locked.setYaw(to.getYaw());
        locked.setPitch(to.getPitch());
        if (to.getX() != locked.getX() || to.getY() != locked.getY() || to.getZ() != locked.getZ()) {
            e.setTo(locked);
        }
    }

    /**
     * Only the press (isSneaking true) counts, not the release. In a menu it describes the entry;
     * in a game it rotates counter-clockwise unless input comes from a client link or the input
     * API.
     */
    @EventHandler
    public void onSneak(PlayerToggleSneakEvent e) {
        Player p = e.getPlayer();
        MenuSession menu = plugin.getMenus().get(p.getUniqueId());
        if (menu != null) {
            if (e.isSneaking() && cool(p, "menuinfo", 250)) menu.describe(p);
            return;
        }
        GameSession s = plugin.getSessions().get(p.getUniqueId());
        if (s == null || s.isProtectSuspended() || s.isStandoff()) return;
        if (isExt(p)) return;
        if (s.isInputApi()) return;
        if (e.isSneaking() && cool(p, "rotateccw", 100)) s.onRotateCCW();
    }

    /**
     * Arm swing and left click share the "hold" cooldown key, so one click that fires both events
     * holds only once.
     */
    @EventHandler
    public void onAnimation(PlayerAnimationEvent e) {
        if (e.getAnimationType() != PlayerAnimationType.ARM_SWING) return;
        Player p = e.getPlayer();
        if (plugin.getMenus().containsKey(p.getUniqueId())) return;
        if (plugin.getTutorials().containsKey(p.getUniqueId())) return;
        GameSession s = plugin.getSessions().get(p.getUniqueId());
        if (s == null || s.isProtectSuspended() || s.isStandoff()) return;
        if (isExt(p)) return;
        if (s.canHoldNow() && cool(p, "hold", 180)) s.onHold();
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        Action act = e.getAction();
        Player p = e.getPlayer();
        // メニュー中: 右クリックで閉じる。それ以外はキャンセル
        MenuSession menu = plugin.getMenus().get(p.getUniqueId());
        // Any interaction is cancelled in a menu; only a right click, limited to one per 300 ms,
        // closes it.
        if (menu != null) {
            e.setCancelled(true);
            if ((act == Action.RIGHT_CLICK_AIR || act == Action.RIGHT_CLICK_BLOCK) && cool(p, "menuexit", 300)) {
                menu.close();
                p.sendMessage(Lang.t(plugin.isEnglish(p),
                        "§7メニューを閉じました。",
                        "§7Menu closed."));
            }
            return;
        }
        // チュートリアル中: 右クリックでメニューへ戻る。それ以外はキャンセル
        TutorialSession tut = plugin.getTutorials().get(p.getUniqueId());
        if (tut != null) {
            e.setCancelled(true);
            if ((act == Action.RIGHT_CLICK_AIR || act == Action.RIGHT_CLICK_BLOCK) && cool(p, "tutexit", 300)) {
                plugin.closeTutorialReturnToMenu(p);
            }
            return;
        }
        GameSession s = plugin.getSessions().get(p.getUniqueId());
        if (s == null || s.isProtectSuspended() || s.isStandoff()) return;
        boolean ext = isExt(p);

        if (act == Action.LEFT_CLICK_AIR || act == Action.LEFT_CLICK_BLOCK) {
            if (!ext && s.canHoldNow() && cool(p, "hold", 180)) s.onHold();
        } else if (act == Action.RIGHT_CLICK_AIR || act == Action.RIGHT_CLICK_BLOCK) {
            // Right clicks are cancelled even for external-input players so no block or item is
            // used; left clicks are not cancelled.
            e.setCancelled(true);
            if (!ext && cool(p, "rot180", 120)) s.onRotate180();
        }
    }

    /**
     * HIGHEST priority with ignoreCancelled false makes this run late and even if another listener
     * cancelled the drop, so Q is always consumed in these modes.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onDrop(PlayerDropItemEvent e) {
        Player p = e.getPlayer();
        // メニュー / チュートリアル中はドロップ自体を禁止
        if (plugin.getMenus().containsKey(p.getUniqueId())
                || plugin.getTutorials().containsKey(p.getUniqueId())) {
            e.setCancelled(true);
            if (e.getItemDrop() != null) e.getItemDrop().remove();
            return;
        }

        GameSession s = plugin.getSessions().get(p.getUniqueId());
        if (s == null) return;
        if (s.isProtectSuspended() || s.isStandoff()) return;
        // イベントをキャンセルして実エンティティを消し、Qキーを180度回転に使う
        e.setCancelled(true);
        if (e.getItemDrop() != null) e.getItemDrop().remove();

        // Q shares the "rot180" cooldown with right click, so both keys together still rotate once
        // per 120 ms.
        if (!isExt(p) && cool(p, "rot180", 120)) s.onRotate180();
    }

    @EventHandler
    public void onSwapHand(PlayerSwapHandItemsEvent e) {
        Player p = e.getPlayer();
        // メニュー / チュートリアル中もF(手入れ替え)を禁止
        if (plugin.getMenus().containsKey(p.getUniqueId())
                || plugin.getTutorials().containsKey(p.getUniqueId())) {
            e.setCancelled(true);
            return;
        }
        GameSession s = plugin.getSessions().get(p.getUniqueId());
        if (s == null) return;
        if (s.isProtectSuspended() || s.isStandoff()) return;
        // Fキー（手の入れ替え）をホールド機能に使う
        e.setCancelled(true);
        // F shares the "hold" cooldown with arm swing and left click.
        if (!isExt(p) && s.canHoldNow() && cool(p, "hold", 180)) s.onHold();
    }

    /**
     * Tears down everything the player had open, then their client link, anti-cheat tracking and
     * online state.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // 開いているメニュー・チュートリアル・ゲームを終了する
        MenuSession menu = plugin.getMenus().get(e.getPlayer().getUniqueId());
        if (menu != null) menu.close();
        TutorialSession tut = plugin.getTutorials().get(e.getPlayer().getUniqueId());
        if (tut != null) tut.close(e.getPlayer());

        GameSession s = plugin.getSessions().get(e.getPlayer().getUniqueId());
        if (s != null) s.quit();
        if (plugin.getClientLink() != null) plugin.getClientLink().remove(e.getPlayer().getUniqueId());
        if (plugin.getAntiCheatBridge() != null) plugin.getAntiCheatBridge().end(e.getPlayer().getUniqueId());
        plugin.onlineQuit(e.getPlayer().getUniqueId());
        // クールダウン用マップからこのプレイヤーのエントリを掃除
        String pid = e.getPlayer().getUniqueId() + ":";
        // The trailing colon in the prefix keeps the match to this player's keys only.
        coolMap.keySet().removeIf(k -> k.startsWith(pid));
    }

    /**
     * ワールド移動時は、開いているチュートリアル・メニュー・ゲームを終了する。
     */
    @EventHandler
    public void onChangedWorld(PlayerChangedWorldEvent e) {
        TutorialSession tut = plugin.getTutorials().get(e.getPlayer().getUniqueId());
        if (tut != null) tut.close(e.getPlayer());
        MenuSession menu = plugin.getMenus().get(e.getPlayer().getUniqueId());
        if (menu != null) menu.close();
        GameSession s = plugin.getSessions().get(e.getPlayer().getUniqueId());
        if (s != null) s.quit();
    }

    // 次元戦のモブが撃った弾は、着弾した時点で消去する
    @EventHandler(ignoreCancelled = true)
    public void onDimProjectileLand(ProjectileHitEvent e) {
        // Any Throwable is swallowed so a failure here does not escape the event.
        try {
            Projectile proj = e.getEntity();
            if (proj == null) return;
            // Only entity shooters tagged as dimension-battle mobs match; other shooters fail the
            // instanceof check.
            boolean bossShot = proj.getShooter() instanceof Entity sh
                    && sh.getScoreboardTags().contains("privatix_dimbattle_mob");
            if (!bossShot) return;
            try { proj.remove(); } catch (Throwable ignored) {}
        } catch (Throwable ignored) {}
    }

    // 次元戦で耐久無し設定が有効なら、参加者とボスの道具の耐久減少をキャンセルする
    @EventHandler(ignoreCancelled = true)
    public void onDimItemDamage(PlayerItemDamageEvent e) {
        try {
            // Cancels durability loss only when the option is on, a battle is active, and the
            // player is a participant or the boss.
            if (!plugin.isDimNoDurability()) return;
            DimensionBattle db = plugin.getDimensionBattle();
            if (db == null || !db.isActive()) return;
            UUID id = e.getPlayer().getUniqueId();
            if (!db.isParticipant(id) && !db.isBoss(id)) return;
            e.setCancelled(true);
        } catch (Throwable ignored) {}
    }

    @EventHandler(ignoreCancelled = true)
    public void onEntityDamage(EntityDamageEvent e) {
        // Damage is never cancelled here; it only decides whether to pause. Example: max 20,
        // health 14: damage 5 leaves 9 (at most 10) and triggers; damage 3 leaves 11 and does
        // nothing; damage 14 leaves 0 and is ignored as lethal.
        if (!(e.getEntity() instanceof Player target)) return;
        GameSession sess = plugin.getSessions().get(target.getUniqueId());
        if (sess == null) return;
        if (sess.getGame().isGameOver() || sess.getGame().isPaused()) return;
        if (sess.isProtectSuspended() || sess.isStandoff()) return;
        double max = target.getMaxHealth();
        double afterHp = target.getHealth() - e.getFinalDamage();
        // 死亡するダメージ、またはHPが半分を超えて残る場合は何もしない
        if (afterHp <= 0) return;
        if (afterHp > max / 2.0) return;
        // 次元戦のボス
        DimensionBattle db = plugin.getDimensionBattle();
        // The boss standoff is checked first, then battle royale, then PvP, and protect last, so
        // only one pause starts.
        if (db != null && db.isBoss(target.getUniqueId())) {
            db.startStandoff(target);
            return;
        }
        if (plugin.isBrRunning() && sess.isBattleRoyale()) {
            plugin.startBrStandoff(sess, target);
            return;
        }
        if (sess.isPvpProtectable()) {
            plugin.startPvpStandoff(sess, target);
            return;
        }
        // プロテクト対象: HP 50%以下で保護開始
        if (sess.isProtectable()) {
            // オプションの「プロテクト」がOFFなら一時停止しない
            if (!plugin.gameOpt(target.getUniqueId(), "protect")) return;
            sess.protectSuspend(target);
        }
    }

    /**
     * LOWEST priority runs this before other listeners, so they see the drop list already
     * adjusted.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerDeath(PlayerDeathEvent e) {
        Player p = e.getEntity();
        if (p == null) return;
        UUID id = p.getUniqueId();
        if (plugin.getAntiCheatBridge() != null) plugin.getAntiCheatBridge().end(id);
        try {
            DimensionBattle db = plugin.getDimensionBattle();
            if (db != null) db.onSurvivorDeath(p);
        } catch (Throwable ignored) {}

        TutorialSession tut = plugin.getTutorials().get(id);
        if (tut != null) {
            // プラグインの地図をドロップから除き、退避していたホットバーを代わりに落とす
            e.getDrops().removeIf(this::isPluginMapItem);
            ItemStack[] savedTut = tut.getSavedHotbar();
            if (savedTut != null) {
                for (int i = 0; i < savedTut.length; i++) {
                    ItemStack item = savedTut[i];
                    if (item != null && item.getType() != Material.AIR && !isPluginMapItem(item)) {
                        e.getDrops().add(item);
                    }
                }
            }
            // stopNoRestore ends the tutorial without putting the hotbar back, since its items
            // were just added to the drops.
            tut.stopNoRestore();
            return;
        }

        GameSession s = plugin.getSessions().get(id);
        MenuSession menu = null;
        // A menu's hotbar is only considered when there is no game session.
        if (s == null) menu = plugin.getMenus().get(id);
        if (s == null && menu == null) return;
        // プラグインの地図をドロップから除き、退避していたホットバーを代わりに落とす
        e.getDrops().removeIf(this::isPluginMapItem);
        // While paused for danger (protect or the attacked side of a standoff) the hotbar is already back in the inventory.
        ItemStack[] saved = (s != null) ? (s.isProtectSuspended() || s.isStandoffAttacked() ? null : s.getSavedHotbar()) : menu.getSavedHotbar();
        if (saved != null) {
            for (ItemStack item : saved) {
                if (item != null && item.getType() != Material.AIR && !isPluginMapItem(item)) {
                    e.getDrops().add(item);
                }
            }
        }
        if (s != null) {
            // The session is ended and removed from the map here; a menu is only removed, not
            // closed.
            s.endByDeath();
            plugin.getSessions().remove(id);
        } else {
            plugin.getMenus().remove(id);
        }
    }

    /**
     * Only filled maps with item meta are checked, so other items and unnamed maps are never
     * treated as plugin maps.
     */
    private boolean isPluginMapItem(ItemStack item) {
        if (item == null || item.getType() != Material.FILLED_MAP) return false;
        if (!item.hasItemMeta()) return false;
        // 表示名でプラグイン生成の地図を判定する。バニラの地図は巻き込まない
        String dn = item.getItemMeta().getDisplayName();
        return dn != null && (dn.contains("茶ニョリス") || dn.contains("Privatix") || dn.contains("ブロックパズル"));
    }

    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent e) {
        // 保存されていたホットバーをリスポーン後に復元
        restorePendingHotbar(e.getPlayer());
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        // 保存されていたホットバーをログイン後に復元
        restorePendingHotbar(e.getPlayer());
    }

    /** 復元待ちのホットバーがあれば、1tick後にホットバー9スロットへ書き戻す。 */
    private void restorePendingHotbar(Player p) {
        if (p == null) return;
        UUID id = p.getUniqueId();
        ItemStack[] saved = plugin.takeDeathRestore(id);
        if (saved == null) return;
        // The write waits one tick and is skipped if the player has gone offline by then; at most
        // 9 slots are written, fewer if the array is shorter, and null entries empty their slot.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!p.isOnline()) return;
            for (int i = 0; i < 9 && i < saved.length; i++) {
                p.getInventory().setItem(i, saved[i]);
            }
        }, 1L);
    }

    /**
     * Shorthand for the movement cooldown used by left, right and soft drop.
     */
    private boolean cool(Player p) { return cool(p, "move", MOVE_COOLDOWN_MS); }
    /**
     * Holds the last accepted time per "uuid:action" key; entries live until the player quits.
     */
    private final Map<String, Long> coolMap = new HashMap<>();
    /**
     * Returns true and stamps the time only when at least ms have passed since the last accepted
     * call; rejected calls do not reset the clock. Example with ms 120: accepted at 1000, a call
     * at 1100 fails, one at 1120 passes. A first call always passes because the default is 0.
     */
    private boolean cool(Player p, String key, long ms) {
        String k = p.getUniqueId() + ":" + key;
        long now = System.currentTimeMillis();
        long last = coolMap.getOrDefault(k, 0L);
        if (now - last < ms) return false;
        coolMap.put(k, now);
        return true;
    }
}
