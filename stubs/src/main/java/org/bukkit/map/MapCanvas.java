/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.map;

import java.awt.Color;
import java.awt.Image;

/** A 128x128 map surface. Pixels hold colours; text and images are drawn onto it. */
public interface MapCanvas {
    MapView getMapView();
    void setPixelColor(int x, int y, Color color);
    Color getPixelColor(int x, int y);
    void drawImage(int x, int y, Image image);
    void drawText(int x, int y, MapFont font, String text);
}
