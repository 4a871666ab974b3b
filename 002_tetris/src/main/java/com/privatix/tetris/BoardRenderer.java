package com.privatix.tetris;
// SKELETON: compiles only; the real class replaces this file.
import org.bukkit.entity.Player;
import org.bukkit.map.MapCanvas;
import org.bukkit.map.MapRenderer;
import org.bukkit.map.MapView;
public class BoardRenderer extends MapRenderer {
    public BoardRenderer(GameSession s) { this(s, false); }
    public BoardRenderer(GameSession s, boolean offhand) { }
    public void markDirty() { }
    @Override public void render(MapView map, MapCanvas canvas, Player player) { }
}
