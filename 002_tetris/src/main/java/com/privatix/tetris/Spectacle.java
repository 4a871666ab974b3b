package com.privatix.tetris;
// SKELETON: compiles only; the real class replaces this file.
import org.bukkit.entity.Player;
public final class Spectacle {
    public static void setWeather(Player p, TetrisGame.Mode mode) { }
    public static void resetWeather(Player p) { }
    public static void garbageTrail(Player attacker, Player victim, int lines) { }
    public static void victory(Player p) { }
    public static void killBroadcast(TetrisPlugin plugin, String winner, String loser) { }
    public static void brEliminated(TetrisPlugin plugin, String name, int alive) { }
}
