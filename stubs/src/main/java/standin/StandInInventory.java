/* Stand-in for a player's inventory on the Paper server: 36 slots (0-8 the hotbar) and the off hand. */
package standin;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

final class StandInInventory implements PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];
    private ItemStack offhand;

    @Override public ItemStack getItem(int slot) { return slots[slot]; }
    @Override public void setItem(int slot, ItemStack item) { slots[slot] = item == null || item.getType() == Material.AIR ? null : item; }
    /** Nothing changes the held slot here, so it stays the first. */
    @Override public int getHeldItemSlot() { return 0; }
    /** An AIR stack when empty, never null, as in Paper. */
    @Override public ItemStack getItemInOffHand() { return offhand == null ? new ItemStack(Material.AIR) : offhand; }
    @Override public void setItemInOffHand(ItemStack item) { offhand = item == null || item.getType() == Material.AIR ? null : item; }
    @Override public int getSize() { return slots.length; }
    void clear() { java.util.Arrays.fill(slots, null); offhand = null; }
}
