/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/** Base of a plug-in's main class. The server creates it, then calls {@link #init} before onEnable. */
public abstract class JavaPlugin implements Plugin {
    private static final List<JavaPlugin> LOADED = new CopyOnWriteArrayList<>();
    private Server server;
    private String name;
    private File dataFolder;
    private ClassLoader loader;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;
    private Map<String, PluginCommand> commands = Map.of();

    /** What the loader hands over: the server, the plugin.yml name, the data folder and the commands it declares. */
    public final void init(Server server, String name, File dataFolder, ClassLoader loader, Map<String, PluginCommand> commands) {
        this.server = server; this.name = name; this.dataFolder = dataFolder; this.loader = loader; this.commands = commands;
        this.logger = Logger.getLogger(name);
        LOADED.add(this);
    }
    public final void setEnabled(boolean on) {
        if (on == enabled) return;
        enabled = on;
        if (on) onEnable(); else { try { onDisable(); } finally { LOADED.remove(this); } }
    }
    public void onLoad() {}
    public void onEnable() {}
    public void onDisable() {}
    @Override public final boolean isEnabled() { return enabled; }
    @Override public final String getName() { return name; }
    @Override public final Server getServer() { return server; }
    @Override public final File getDataFolder() { return dataFolder; }
    @Override public final Logger getLogger() { return logger; }
    public final PluginCommand getCommand(String name) { return commands.get(name.toLowerCase()); }
    public InputStream getResource(String file) { return loader.getResourceAsStream(file); }

    @Override public FileConfiguration getConfig() { if (config == null) reloadConfig(); return config; }
    public void reloadConfig() {
        File f = new File(dataFolder, "config.yml");
        config = YamlConfiguration.loadConfiguration(f);
    }
    /** Copies config.yml out of the jar unless it is already in the data folder. */
    public void saveDefaultConfig() {
        File f = new File(dataFolder, "config.yml");
        if (f.exists()) return;
        try (InputStream in = getResource("config.yml")) {
            if (in == null) throw new IllegalArgumentException("The embedded resource 'config.yml' cannot be found");
            dataFolder.mkdirs();
            Files.copy(in, f.toPath());
        } catch (IOException e) { logger.severe("Could not save config.yml: " + e); }
    }

    /** The loaded instance of a plug-in's main class. */
    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        for (JavaPlugin p : LOADED) if (p.getClass() == clazz) return clazz.cast(p);
        throw new IllegalStateException(clazz.getName() + " is not loaded");
    }
}
