/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.inventory;

public interface PlayerInventory {
    ItemStack getItem(int slot);
    void setItem(int slot, ItemStack item);
    int getHeldItemSlot();
    ItemStack getItemInOffHand();
    void setItemInOffHand(ItemStack item);
    int getSize();
}
