/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Material getType();
    Block getRelative(int dx, int dy, int dz);
    boolean isEmpty();
    World getWorld();
    Location getLocation();
    int getX();
    int getY();
    int getZ();
}
