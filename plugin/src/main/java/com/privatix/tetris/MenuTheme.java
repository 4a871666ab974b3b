package com.privatix.tetris;

/** The look of the map menu, cycled in declaration order. */
public enum MenuTheme {
    CLASSIC("CLASSIC"),
    OLD_PC("OLD PC"),
    IOS("iOS"),
    GAMEBOY("GAMEBOY"),
    DARK("DARK");

    public final String label;

    MenuTheme(String label) { this.label = label; }

    public MenuTheme next() { return values()[(ordinal() + 1) % values().length]; }

    /** A stored name() or the config default; anything unknown is CLASSIC. */
    public static MenuTheme fromName(String name) {
        if (name != null) for (MenuTheme t : values()) if (t.name().equalsIgnoreCase(name.trim())) return t;
        return CLASSIC;
    }

    /** Typed input such as "old pc", "oldpc", "old-pc" or "iOS"; anything unknown is CLASSIC. */
    public static MenuTheme fromInput(String input) {
        String key = input == null ? "" : input.replaceAll("[^A-Za-z]", "").toUpperCase();
        for (MenuTheme t : values()) if (t.name().replace("_", "").equals(key)) return t;
        return CLASSIC;
    }
}
