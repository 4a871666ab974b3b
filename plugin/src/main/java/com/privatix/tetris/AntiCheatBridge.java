/*
 * Grants and revokes permission attachments so that only human players actively in a session hold
 * the configured bypass permissions. register loads the list from config, and reconcile compares
 * the session collection with the exempt map. Through start and end, reconcile adds an attachment
 * for each newly live player and removes any whose player is no longer live. endAll removes every
 * attachment. The exempt map is the only state shared between these calls. Until register has
 * filled the list, reconcile can grant nothing.
 */
package com.privatix.tetris;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachment;

/**
 * アンチチート連携。プレイ中は移動の固定やジャンプ/スニーク/クリックを操作に使うため、
 * 導入されているアンチチートの検知に掛からないよう、セッション中のプレイヤーにだけ
 * config の anti-cheat.bypass-permissions に並べた回避権限を一時的に付与する(権限アタッチメント)。
 * 特定のアンチチートには依存しない。リストが空なら何もしない。
 */
public class AntiCheatBridge {
    private final TetrisPlugin plugin;
    /**
     * Maps player id to the attachment granted to them. An entry exists exactly while that player
     * holds the permissions, and entries leave only through end.
     */
    private final Map<UUID, PermissionAttachment> exempt = new ConcurrentHashMap<>();
    /**
     * Replaced as a whole by register rather than edited in place, so reconcile always iterates a
     * complete list.
     */
    private List<String> perms = new ArrayList<>();

    public AntiCheatBridge(TetrisPlugin plugin) { this.plugin = plugin; }

    /** 回避権限のリストを読む(onEnable) */
    public void register() {
        try {
            // A fresh list on every call keeps a config reload from duplicating entries. Blank and
            // null lines are skipped, and the rest are trimmed.
            perms = new ArrayList<>();
            for (String s : plugin.getConfig().getStringList("anti-cheat.bypass-permissions"))
                if (s != null && !s.isBlank()) perms.add(s.trim());
            if (!perms.isEmpty()) plugin.getLogger().info("Anti-cheat bypass while playing: " + perms);
        } catch (Throwable ignored) {}
    }

    /** 毎tick: プレイ中のセッションと免除の状態を揃える(新しいプレイヤーは免除、抜けたプレイヤーは解除) */
    public void reconcile(Collection<GameSession> sessions) {
        // Returns early only when nothing is configured and nothing is granted. If the list
        // becomes empty while attachments remain, the method still runs, so those attachments are
        // ended below.
        if (perms.isEmpty() && exempt.isEmpty()) return;
        try {
            Set<UUID> live = new HashSet<>();
            for (GameSession s : sessions) {
                UUID id = s.getPlayerId();
                // 救済の一時停止やスタンドオフ中は自由に動くので免除しない
                if (id == null || s.isCpu() || s.isProtectSuspended() || s.isStandoff()) continue;
                live.add(id);
                // Grants only when no attachment exists yet, so each player holds at most one.
                // With an empty list nobody new is granted, but live is still filled, so current
                // holders are kept.
                if (!exempt.containsKey(id) && !perms.isEmpty()) start(id);
            }
            // Iterates a copy because end removes from the map. Players skipped above, such as
            // CPU, suspended or standoff sessions, lose their attachment here.
            for (UUID id : new ArrayList<>(exempt.keySet())) if (!live.contains(id)) end(id);
        } catch (Throwable ignored) {}
    }

    private void start(UUID id) {
        Player p = Bukkit.getPlayer(id);
        // An offline player gets no attachment and no map entry, so the next reconcile tries
        // again.
        if (p == null) return;
        PermissionAttachment a = p.addAttachment(plugin);
        for (String perm : perms) a.setPermission(perm, true);
        // Recorded only after all permissions are set, so the map never holds a half-filled
        // attachment.
        exempt.put(id, a);
    }

    /** 免除を解除する(退出/死亡/セッション終了) */
    public void end(UUID id) {
        if (id == null) return;
        // Removing from the map first means a second end for the same id finds null and returns.
        PermissionAttachment a = exempt.remove(id);
        if (a == null) return;
        try {
            Player p = Bukkit.getPlayer(id);
            // When the player is gone the attachment is removed through its own remove call
            // instead.
            if (p != null) p.removeAttachment(a); else a.remove();
        } catch (Throwable ignored) {}
    }

    /** 全員の免除を解除する(onDisable) */
    public void endAll() {
        // Copies the keys because end mutates the map while this loop runs.
        for (UUID id : new ArrayList<>(exempt.keySet())) end(id);
    }
}
