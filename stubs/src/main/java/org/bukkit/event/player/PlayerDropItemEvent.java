/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.event.player;

/**
 * Holds the player, the dropped item entity and a cancel flag.
 */
public class PlayerDropItemEvent extends PlayerEvent implements org.bukkit.event.Cancellable {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    private final org.bukkit.entity.Item itemDrop;
    private boolean cancelled;
    public PlayerDropItemEvent(org.bukkit.entity.Player player, org.bukkit.entity.Item itemDrop) {
        super(player);
        this.itemDrop = itemDrop;
    }
    public org.bukkit.entity.Item getItemDrop() { return itemDrop; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
}
