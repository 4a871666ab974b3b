package com.privatix.tetris;
// SKELETON: compiles only; the real class replaces this file.
import org.bukkit.entity.Player;
import org.bukkit.map.MapCanvas;
import org.bukkit.map.MapRenderer;
import org.bukkit.map.MapView;
public class MenuRenderer extends MapRenderer {
    public MenuRenderer(MenuSession s) { }
    public void markDirty() { }
    @Override public void render(MapView map, MapCanvas canvas, Player player) { }
}
