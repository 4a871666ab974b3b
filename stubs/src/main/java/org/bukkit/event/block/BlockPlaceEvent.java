/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.event.block;

public class BlockPlaceEvent extends org.bukkit.event.Event implements org.bukkit.event.Cancellable {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    private final org.bukkit.block.Block blockPlaced;
    private final org.bukkit.entity.Player player;
    private boolean cancelled;
    /**
     * Paper's constructor also takes the replaced state, the block placed against, the item, build
     * flag and hand.
     */
    public BlockPlaceEvent(org.bukkit.block.Block blockPlaced, org.bukkit.entity.Player player) {
        super();
        this.blockPlaced = blockPlaced;
        this.player = player;
    }
    public org.bukkit.block.Block getBlockPlaced() { return blockPlaced; }
    public org.bukkit.entity.Player getPlayer() { return player; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
}
