/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.map;

/** The map's own ASCII font, 8 pixels high. */
public class MinecraftFont extends MapFont {
    public static final MinecraftFont Font = new MinecraftFont();
    private MinecraftFont() {
        super(8, c -> switch (c) {
            case 'i', '!', ',', '.', ':', ';', '|', '\'' -> 1;
            case 'l', '`' -> 2;
            case ' ', 'I', 't', '[', ']' -> 3;
            case 'f', 'k', '<', '>', '(', ')', '{', '}', '"', '*' -> 4;
            case '@', '~' -> 6;
            default -> 5;
        });
    }
}
