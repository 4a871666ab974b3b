/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.inventory.meta;

public interface ItemMeta {
    String getDisplayName();
    void setDisplayName(String name);
    boolean hasDisplayName();
}
