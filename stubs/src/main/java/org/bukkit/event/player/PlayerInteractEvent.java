/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.event.player;

/**
 * The cancel flag is plain and starts false; in Paper, clicks on air arrive already cancelled.
 */
public class PlayerInteractEvent extends PlayerEvent implements org.bukkit.event.Cancellable {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    private final org.bukkit.event.block.Action action;
    private boolean cancelled;
    public PlayerInteractEvent(org.bukkit.entity.Player player, org.bukkit.event.block.Action action) {
        super(player);
        this.action = action;
    }
    public org.bukkit.event.block.Action getAction() { return action; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
}
