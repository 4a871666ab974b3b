/*
 * Stand-in for a map canvas on the Paper server: not Paper code. 128x128 pixels kept as colours in a
 * java.awt image; text is drawn with a java.awt font, one character per cell of the MapFont's width.
 */
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import org.bukkit.map.MapCanvas;
import org.bukkit.map.MapFont;
import org.bukkit.map.MapPalette;
import org.bukkit.map.MapView;

final class StandInCanvas implements MapCanvas {
    private static final Font FONT = new Font(Font.MONOSPACED, Font.PLAIN, 9);
    private final MapView view;
    private final BufferedImage image = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);

    StandInCanvas(MapView view) { this.view = view; }

    @Override public MapView getMapView() { return view; }
    @Override public void setPixelColor(int x, int y, Color c) {
        if (x < 0 || y < 0 || x >= 128 || y >= 128) return;
        image.setRGB(x, y, c == null ? 0 : c.getRGB());
    }

    /** Draws text in the font's cells; "§&lt;index&gt;;" picks a MapPalette colour, "\n" starts a new line. */
    @Override public void drawText(int x, int y, MapFont font, String text) {
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(FONT);
        g.setColor(new Color(64, 64, 64));
        int x0 = x;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\n') { x = x0; y += font.getHeight() + 1; continue; }
            if (ch == '\u00A7') {
                int end = text.indexOf(';', i);
                if (end < 0) throw new IllegalArgumentException("Text contains unterminated color string");
                g.setColor(MapPalette.getColor((byte) Integer.parseInt(text.substring(i + 1, end))));
                i = end;
                continue;
            }
            String s = String.valueOf(ch);
            if (!font.isValid(s)) throw new IllegalArgumentException("Text contains invalid characters");
            int w = font.getWidth(s);
            Graphics2D cell = (Graphics2D) g.create(x, y, w + 1, font.getHeight());
            // The glyph is centred in its cell, so narrow characters keep their ink.
            cell.drawString(s, (w - cell.getFontMetrics().charWidth(ch)) / 2, font.getHeight() - 1);
            cell.dispose();
            x += w + 1;
        }
        g.dispose();
    }

    BufferedImage copy() {
        BufferedImage c = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
        c.getGraphics().drawImage(image, 0, 0, null);
        return c;
    }
}
