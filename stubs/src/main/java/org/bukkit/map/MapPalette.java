/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.map;

import java.awt.Color;

/**
 * The map colour table. Map text is coloured with "§&lt;index&gt;;" codes that name an entry here.
 * The stand-in's table is its own: index 0 is transparent, then a 6x7x6 colour cube.
 */
public final class MapPalette {
    private static final Color[] COLORS = new Color[253];
    static {
        COLORS[0] = new Color(0, 0, 0, 0);
        int i = 1;
        for (int r = 0; r < 6; r++) for (int g = 0; g < 7; g++) for (int b = 0; b < 6; b++)
            COLORS[i++] = new Color(r * 51, g * 255 / 6, b * 51);
    }
    private MapPalette() {}

    /** The index of the nearest colour (never 0, the transparent one). */
    public static byte matchColor(Color c) {
        int best = 1; long bestD = Long.MAX_VALUE;
        for (int i = 1; i < COLORS.length; i++) {
            long dr = c.getRed() - COLORS[i].getRed(), dg = c.getGreen() - COLORS[i].getGreen(), db = c.getBlue() - COLORS[i].getBlue();
            long d = dr * dr + dg * dg + db * db;
            if (d < bestD) { bestD = d; best = i; }
        }
        return (byte) best;
    }

    public static Color getColor(byte index) {
        int i = index & 0xFF;
        return i < COLORS.length ? COLORS[i] : COLORS[0];
    }
}
