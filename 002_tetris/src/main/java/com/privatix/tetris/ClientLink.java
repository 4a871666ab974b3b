package com.privatix.tetris;
// SKELETON: compiles only; the real class replaces this file.
import java.util.UUID;
import org.bukkit.entity.Player;
public class ClientLink {
    public ClientLink(TetrisPlugin plugin) { }
    public void register() { }
    public void remove(UUID id) { }
    public boolean isExternalInput(UUID id) { return false; }
    public boolean isWasdFree(UUID id) { return false; }
    public boolean isClientRender(UUID id) { return false; }
    public void sendState(GameSession s) { }
    public void sendStop(Player p) { }
    public boolean consumePendingRestore(UUID id) { return false; }
    public boolean consumePendingClear(UUID id) { return false; }
}
