/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.plugin.Plugin;

/** Permissions a plug-in sets on one permissible, until it is removed. */
public class PermissionAttachment {
    private final Plugin plugin;
    private final Permissible permissible;
    private final Map<String, Boolean> permissions = new LinkedHashMap<>();
    public PermissionAttachment(Plugin plugin, Permissible permissible) { this.plugin = plugin; this.permissible = permissible; }
    public Plugin getPlugin() { return plugin; }
    public void setPermission(String name, boolean value) { permissions.put(name.toLowerCase(), value); }
    public Map<String, Boolean> getPermissions() { return new LinkedHashMap<>(permissions); }
    public boolean remove() { try { permissible.removeAttachment(this); return true; } catch (IllegalArgumentException e) { return false; } }
}
