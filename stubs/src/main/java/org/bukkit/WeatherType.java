/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit;

public enum WeatherType {
    CLEAR, DOWNFALL
}
