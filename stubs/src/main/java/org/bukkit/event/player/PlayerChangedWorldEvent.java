/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.event.player;

public class PlayerChangedWorldEvent extends PlayerEvent {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    private final org.bukkit.World from;
    public PlayerChangedWorldEvent(org.bukkit.entity.Player player, org.bukkit.World from) {
        super(player);
        this.from = from;
    }
    public org.bukkit.World getFrom() { return from; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
}
