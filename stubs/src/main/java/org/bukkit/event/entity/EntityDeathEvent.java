/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class EntityDeathEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    protected final LivingEntity entity;
    private final List<ItemStack> drops;
    public EntityDeathEvent(LivingEntity entity, List<ItemStack> drops) { this.entity = entity; this.drops = drops; }
    public LivingEntity getEntity() { return entity; }
    /** The live, mutable list of what will be dropped. */
    public List<ItemStack> getDrops() { return drops; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
