package com.privatix.tetris;
// SKELETON: compiles only; the real class replaces this file.
import java.util.Collection;
import java.util.UUID;
public class AntiCheatBridge {
    public AntiCheatBridge(TetrisPlugin plugin) { }
    public void register() { }
    public void reconcile(Collection<GameSession> sessions) { }
    public void end(UUID id) { }
    public void endAll() { }
}
