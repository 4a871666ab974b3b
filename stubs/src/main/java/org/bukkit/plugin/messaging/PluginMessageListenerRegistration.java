/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.plugin.messaging;

import org.bukkit.plugin.Plugin;

/** One incoming channel registration. */
public final class PluginMessageListenerRegistration {
    private final Plugin plugin;
    private final PluginMessageListener listener;
    public PluginMessageListenerRegistration(Plugin plugin, PluginMessageListener listener) { this.plugin = plugin; this.listener = listener; }
    public Plugin getPlugin() { return plugin; }
    public PluginMessageListener getListener() { return listener; }
}
