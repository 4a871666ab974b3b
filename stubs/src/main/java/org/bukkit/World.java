/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LightningStrike;

public interface World {
    String getName();
    LightningStrike strikeLightning(Location loc);
    Entity spawnEntity(Location loc, EntityType type);
    void spawnParticle(Particle particle, Location loc, int count, double offsetX, double offsetY, double offsetZ, double extra);
}
