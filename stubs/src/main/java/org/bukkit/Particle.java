/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit;

public enum Particle {
    DUST, CRIT, END_ROD, FIREWORK, FLAME, EXPLOSION, TOTEM_OF_UNDYING
}
