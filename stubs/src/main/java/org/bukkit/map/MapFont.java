/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.map;

/** A bitmap font for map text: fixed height, a width per character. */
public class MapFont {
    private final int height;
    private final java.util.function.IntUnaryOperator widths;
    protected MapFont(int height, java.util.function.IntUnaryOperator widths) { this.height = height; this.widths = widths; }
    public int getHeight() { return height; }
    /** Width in pixels of the text, one pixel of spacing after every character but the last. */
    public int getWidth(String text) {
        if (!isValid(text)) throw new IllegalArgumentException("text contains invalid characters");
        int w = 0;
        for (int i = 0; i < text.length(); i++) w += widths.applyAsInt(text.charAt(i)) + (i + 1 < text.length() ? 1 : 0);
        return w;
    }
    public boolean isValid(String text) {
        for (int i = 0; i < text.length(); i++) { char c = text.charAt(i); if (c != '\u00A7' && (c < 32 || c > 126)) return false; }
        return true;
    }
}
