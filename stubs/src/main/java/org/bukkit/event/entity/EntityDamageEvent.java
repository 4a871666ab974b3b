/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.event.entity;

public class EntityDamageEvent extends org.bukkit.event.Event implements org.bukkit.event.Cancellable {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    private final org.bukkit.entity.Entity entity;
    private final double damage;
    private boolean cancelled;
    public EntityDamageEvent(org.bukkit.entity.Entity entity, double damage) {
        super();
        this.entity = entity;
        this.damage = damage;
    }
    public org.bukkit.entity.Entity getEntity() { return entity; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
    /** The stand-in has no armour or effects, so the final damage is the damage. */
    public double getFinalDamage() { return damage; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
}
