package com.privatix.tetris.net;
// SKELETON: compiles only; the real class replaces this file.
import com.privatix.tetris.TetrisPlugin;
import java.util.function.Supplier;
import org.bukkit.entity.Player;
public class CrossServerManager {
    public CrossServerManager(TetrisPlugin plugin, Supplier<Integer> sessionCount) { }
    public void enable() { }
    public void disable() { }
    public boolean isEnabled() { return false; }
    public void openLobby(Player p) { }
    public void joinHost(Player p, int idx) { }
    public void requestStart(Player p) { }
    public void sendChat(Player p, String msg) { }
    public void leave(Player p) { }
}
