/*
 * Produces effects and chat notices around a match: per-player weather and time by game mode, a
 * particle arc for sent garbage, a victory burst, and knock-out and elimination announcements.
 * Each method returns quietly on a null argument and wraps its server calls in a catch-all, so a
 * failing effect never reaches the game code that called it. The class holds no state and cannot
 * be instantiated.
 */
package com.privatix.tetris;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.WeatherType;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * 地図の外の演出: モード別の天候(本人にだけ見える)、おじゃまの軌跡、勝利の花火、全体告知。
 * プレイヤーは null でもよく、ゲーム側へ例外を投げない。
 */
public final class Spectacle {
    private Spectacle() {}

    /** モード別の天候と時刻(本人だけ)。通常モードは晴れにするだけで時刻は変えない */
    public static void setWeather(Player p, TetrisGame.Mode mode) {
        if (p == null || mode == null) return;
        try {
            switch (mode) {
                // Passing false sets an absolute time for this player rather than an offset from
                // the world's time.
                case BASEMENT -> { p.setPlayerWeather(WeatherType.CLEAR); p.setPlayerTime(18000L, false); }   // 地下: 真夜中
                case ENDER_DRAGON -> { p.setPlayerWeather(WeatherType.CLEAR); p.setPlayerTime(14000L, false); } // ドラゴン: 夜
                case CREEPER -> { p.setPlayerWeather(WeatherType.DOWNFALL); p.setPlayerTime(13000L, false); }  // クリーパー: 雨の夕暮れ
                case TNT -> { p.setPlayerWeather(WeatherType.CLEAR); p.setPlayerTime(12000L, false); }         // TNT: 夕焼け
                // Other modes only clear the weather, so a time set earlier for another mode stays
                // until resetWeather.
                default -> p.setPlayerWeather(WeatherType.CLEAR);
            }
        } catch (Throwable ignored) {}
    }

    /** 本人だけの天候と時刻を解除してサーバーのものに戻す */
    public static void resetWeather(Player p) {
        if (p == null) return;
        // Both overrides are cleared together, so the next mode starts from the server's weather
        // and time.
        try { p.resetPlayerWeather(); p.resetPlayerTime(); } catch (Throwable ignored) {}
    }

    /** 攻撃者から相手へ、おじゃまの段数に応じたパーティクルの軌跡(同じワールドのときだけ) */
    public static void garbageTrail(Player attacker, Player victim, int lines) {
        if (attacker == null || victim == null || lines <= 0) return;
        try {
            Location a = attacker.getLocation(), b = victim.getLocation();
            if (a == null || b == null) return;
            World w = a.getWorld();
            // Particles spawn in the attacker's world, so the trail is skipped when the two
            // players are in different worlds.
            if (w == null || !w.equals(b.getWorld())) return;
            double dist = a.distance(b);
            // Players standing almost on top of each other get no trail either.
            if (dist < 0.5 || dist > 64) return; // 遠すぎる相手には出さない
            Particle kind = lines >= 4 ? Particle.FLAME : Particle.CRIT;
            // The number of points grows at two per block of distance and is kept within 4 to 48;
            // e.g. 10 blocks gives 20 steps and 21 points, since the loop includes both ends.
            int steps = (int) Math.min(48, Math.max(4, dist * 2));
            for (int i = 0; i <= steps; i++) {
                double t = (double) i / steps;
                // t runs from 0 to 1 along the straight line, raised 1.2 blocks throughout, and
                // the sine term adds up to 0.8 more at the midpoint, so the trail arcs.
                Location at = new Location(w, a.getX() + (b.getX() - a.getX()) * t,
                    a.getY() + 1.2 + (b.getY() - a.getY()) * t + Math.sin(Math.PI * t) * 0.8,
                    a.getZ() + (b.getZ() - a.getZ()) * t);
                // Each point spawns as many particles as the lines sent, capped at 4.
                w.spawnParticle(kind, at, Math.min(4, lines), 0.05, 0.05, 0.05, 0.0);
            }
        } catch (Throwable ignored) {}
    }

    /** 勝利の演出: 花火の音とパーティクル */
    public static void victory(Player p) {
        if (p == null) return;
        try {
            Location l = p.getLocation();
            p.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.0f, 1.0f);
            p.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_TWINKLE, 1.0f, 1.2f);
            World w = l == null ? null : l.getWorld();
            if (w != null) {
                w.spawnParticle(Particle.FIREWORK, l.clone().add(0, 2.0, 0), 60, 0.6, 0.6, 0.6, 0.1);
                w.spawnParticle(Particle.TOTEM_OF_UNDYING, l.clone().add(0, 1.0, 0), 40, 0.5, 0.8, 0.5, 0.3);
            }
        } catch (Throwable ignored) {}
    }

    /** 対人戦のKOを全体告知 */
    public static void killBroadcast(TetrisPlugin plugin, String winner, String loser) {
        if (plugin == null) return;
        // Missing names appear as ?? in the message instead of failing the broadcast.
        String w = winner == null ? "??" : winner, l = loser == null ? "??" : loser;
        try {
            // plugin.broadcast gets the Japanese text first and the English text second.
            plugin.broadcast("§6§l⚔ " + w + " §r§eが §f" + l + " §eを撃破した!",
                "§6§l⚔ " + w + " §r§eknocked out §f" + l + "§e!");
        } catch (Throwable ignored) {}
    }

    /** バトルロイヤルの脱落を全体告知(alive は脱落後の生存数) */
    public static void brEliminated(TetrisPlugin plugin, String name, int alive) {
        if (plugin == null) return;
        // A null name is shown as ?? in both the Japanese and the English notice.
        String n = name == null ? "??" : name;
        try {
            plugin.broadcast("§c§l[バトロワ] §r§f" + n + " §cが脱落… §7残り " + alive + " 人",
                "§c§l[BR] §r§f" + n + " §cwas eliminated… §7" + alive + " left");
        } catch (Throwable ignored) {}
    }
}
