package com.privatix.tetris;
// SKELETON: compiles only; the real class replaces this file.
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
public class TutorialSession {
    public Location getAnchor() { throw new UnsupportedOperationException(); }
    public void next() { }
    public void prev() { }
    public void close(Player p) { }
    public ItemStack[] getSavedHotbar() { return null; }
    public void stopNoRestore() { }
}
