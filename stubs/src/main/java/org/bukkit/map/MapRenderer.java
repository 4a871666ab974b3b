/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.map;

import org.bukkit.entity.Player;

/** Draws onto a map's 128x128 canvas each time the map is sent to a player. */
public abstract class MapRenderer {
    public void initialize(MapView map) {}
    public abstract void render(MapView map, MapCanvas canvas, Player player);
}
