/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit;

public enum Material {
    AIR(false), FILLED_MAP(false), COBBLESTONE(true),
    DIAMOND_SWORD(false);
    private final boolean solid;
    Material(boolean solid) { this.solid = solid; }
    public boolean isSolid() { return solid; }
}
