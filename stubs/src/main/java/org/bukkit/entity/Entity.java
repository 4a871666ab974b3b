/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.entity;

import java.util.Set;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    UUID getUniqueId();
    EntityType getType();
    Location getLocation();
    World getWorld();
    Set<String> getScoreboardTags();
    boolean addScoreboardTag(String tag);
    void remove();
    boolean isDead();
}
