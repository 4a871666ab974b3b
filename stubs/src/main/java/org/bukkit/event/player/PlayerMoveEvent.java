/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.event.player;

/**
 * setTo stores any location, null included, whereas Paper rejects a null location or one without a
 * world.
 */
public class PlayerMoveEvent extends PlayerEvent implements org.bukkit.event.Cancellable {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    private final org.bukkit.Location from;
    private org.bukkit.Location to;
    private boolean cancelled;
    public PlayerMoveEvent(org.bukkit.entity.Player player, org.bukkit.Location from, org.bukkit.Location to) {
        super(player);
        this.from = from;
        this.to = to;
    }
    public org.bukkit.Location getFrom() { return from; }
    public org.bukkit.Location getTo() { return to; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
    public void setTo(org.bukkit.Location to) { this.to = to; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
}
