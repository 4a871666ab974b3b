/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.map.MapView;

/** A stack of items. Its meta is copied in and out, as in Paper. */
public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private Meta meta;
    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }
    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public boolean hasItemMeta() { return meta != null && !meta.isEmpty(); }
    public ItemMeta getItemMeta() { return type == Material.AIR ? null : (meta == null ? new Meta() : meta.copy()); }
    public boolean setItemMeta(ItemMeta m) { this.meta = m == null ? null : ((Meta) m).copy(); return true; }
    @Override public ItemStack clone() {
        try { ItemStack c = (ItemStack) super.clone(); c.meta = meta == null ? null : meta.copy(); return c; }
        catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }
    @Override public String toString() {
        return type + (amount != 1 ? " x" + amount : "") + (hasItemMeta() && meta.getDisplayName() != null ? " \"" + meta.getDisplayName() + "\"" : "");
    }

    /** The stand-in's one meta type: a display name and, for maps, the map view. */
    private static final class Meta implements MapMeta {
        private String displayName;
        private MapView mapView;
        Meta copy() { Meta m = new Meta(); m.displayName = displayName; m.mapView = mapView; return m; }
        boolean isEmpty() { return displayName == null && mapView == null; }
        @Override public String getDisplayName() { return displayName; }
        @Override public void setDisplayName(String name) { this.displayName = name; }
        @Override public boolean hasDisplayName() { return displayName != null; }
        @Override public MapView getMapView() { return mapView; }
        @Override public void setMapView(MapView view) { this.mapView = view; }
        @Override public boolean hasMapView() { return mapView != null; }
    }
}
