/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.event.player;

/**
 * Carries no damage amount; Paper's event also lets handlers read and change it.
 */
public class PlayerItemDamageEvent extends PlayerEvent implements org.bukkit.event.Cancellable {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    private final org.bukkit.inventory.ItemStack item;
    private boolean cancelled;
    public PlayerItemDamageEvent(org.bukkit.entity.Player player, org.bukkit.inventory.ItemStack item) {
        super(player);
        this.item = item;
    }
    public org.bukkit.inventory.ItemStack getItem() { return item; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
}
