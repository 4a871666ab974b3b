/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.entity;

import org.bukkit.potion.PotionEffect;
import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Entity, ProjectileSource {
    double getHealth();
    void setHealth(double health);
    /** Deprecated in Paper, still served. */
    double getMaxHealth();
    Player getKiller();
    boolean addPotionEffect(PotionEffect effect);
}
