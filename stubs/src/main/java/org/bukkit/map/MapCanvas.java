/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.map;

import java.awt.Color;

/** A 128x128 map surface. Pixels hold colours; text is drawn onto it. */
public interface MapCanvas {
    MapView getMapView();
    void setPixelColor(int x, int y, Color color);
    void drawText(int x, int y, MapFont font, String text);
}
