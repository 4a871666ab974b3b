/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.event.player;

public class PlayerRespawnEvent extends PlayerEvent {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    private final org.bukkit.Location respawnLocation;
    public PlayerRespawnEvent(org.bukkit.entity.Player player, org.bukkit.Location respawnLocation) {
        super(player);
        this.respawnLocation = respawnLocation;
    }
    public org.bukkit.Location getRespawnLocation() { return respawnLocation; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
}
