/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.entity;

import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.Input;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.WeatherType;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.map.MapView;
import org.bukkit.permissions.Permissible;
import org.bukkit.plugin.Plugin;

public interface Player extends LivingEntity, CommandSender, Permissible {
    @Override UUID getUniqueId();
    @Override String getName();
    boolean isOnline();
    boolean isOnGround();
    String getLocale();
    PlayerInventory getInventory();
    void playSound(Location loc, Sound sound, float volume, float pitch);
    void sendMap(MapView map);
    /** Paper: from the adventure Audience. */
    void sendActionBar(Component message);
    Input getCurrentInput();
    void setPlayerWeather(WeatherType type);
    void resetPlayerWeather();
    void setPlayerTime(long time, boolean relative);
    void resetPlayerTime();
    void sendPluginMessage(Plugin source, String channel, byte[] message);
}
