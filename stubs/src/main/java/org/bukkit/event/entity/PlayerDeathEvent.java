/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** Shares the handler list of {@link EntityDeathEvent}, so its handlers hear player deaths too. */
public class PlayerDeathEvent extends EntityDeathEvent {
    public PlayerDeathEvent(Player player, List<ItemStack> drops) { super(player, drops); }
    @Override public Player getEntity() { return (Player) entity; }
}
