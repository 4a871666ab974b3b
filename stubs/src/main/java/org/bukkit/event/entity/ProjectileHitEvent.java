/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.event.entity;

/**
 * Carries only the projectile; Paper's event also reports the entity or block that was hit.
 */
public class ProjectileHitEvent extends org.bukkit.event.Event implements org.bukkit.event.Cancellable {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    private final org.bukkit.entity.Projectile entity;
    private boolean cancelled;
    public ProjectileHitEvent(org.bukkit.entity.Projectile entity) {
        super();
        this.entity = entity;
    }
    public org.bukkit.entity.Projectile getEntity() { return entity; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
}
