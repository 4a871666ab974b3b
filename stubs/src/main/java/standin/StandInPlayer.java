/*
 * Stand-in for a player on the Paper server: not Paper code. It holds location, inventory, health,
 * locale and the movement keys of the current tick, turns the console host's actions into the events a
 * real client causes, and records (and prints, with the player's name) what the player receives.
 */
package standin;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import org.bukkit.Input;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.WeatherType;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.map.MapView;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;

public final class StandInPlayer implements Player {
    private static final double STEP = 0.3;

    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final String locale;
    private final StandInInventory inventory = new StandInInventory();
    private final Set<String> tags = new HashSet<>();
    private final List<PermissionAttachment> attachments = new CopyOnWriteArrayList<>();
    private final List<String> messages = new CopyOnWriteArrayList<>(), actionBars = new CopyOnWriteArrayList<>(),
            pluginMessages = new CopyOnWriteArrayList<>();
    private final List<String> tickSounds = new ArrayList<>();
    private Location location;
    private double health = 20, maxHealth = 20;
    private boolean onGround = true, online = true, dead = false;
    private final Set<String> keys = new HashSet<>();
    private long keysTick = -1;
    private boolean releaseSneak;
    private WeatherType weather;
    private Long time;

    StandInPlayer(StandInServer server, String name, String locale, World world) {
        this.server = server; this.name = name; this.locale = locale;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        // Every player starts at this fixed point, whereas Paper places a new player at the
        // world's spawn and a returning one where they left.
        this.location = new Location(world, 0.5, 64, 0.5, 0f, 0f);
        inventory.setItem(0, new ItemStack(Material.DIAMOND_SWORD));
        inventory.setItem(1, new ItemStack(Material.COBBLESTONE, 32));
    }

    // ------------------------------------------------------------ what the player received

    public List<String> messages() { return messages; }
    public List<String> actionBars() { return actionBars; }
    public List<String> pluginMessages() { return pluginMessages; }
    public void clearReceived() { messages.clear(); actionBars.clear(); pluginMessages.clear(); }

    private void print(String kind, String text) { server.print(name + " | " + kind + text.replaceAll("§.", "")); }

    /** Called by the server at the end of each tick: prints the tick's sounds and lets go of the keys. */
    void endOfTick() {
        if (!tickSounds.isEmpty()) { print("sound ", String.join(", ", tickSounds)); tickSounds.clear(); }
        // Sneaking ends by itself at the end of the tick it began, whereas a Paper player stays
        // sneaking until the client lets go.
        if (releaseSneak) { releaseSneak = false; server.callEvent(new PlayerToggleSneakEvent(this, false)); }
    }

    // ------------------------------------------------------------ actions (each on the main thread)

    public boolean command(String line) { return server.call(() -> server.dispatch(this, line)); }
    public List<String> tabComplete(String line) { return server.call(() -> server.complete(this, line)); }

    /** One movement step: left, right, forward, back or jump. */
    public void move(String dir) {
        server.run(() -> {
            double yaw = Math.toRadians(location.getYaw());
            double fx = -Math.sin(yaw), fz = Math.cos(yaw), rx = -Math.cos(yaw), rz = -Math.sin(yaw);
            Location to = location.clone();
            switch (dir) {
                case "forward" -> to.add(fx * STEP, 0, fz * STEP);
                case "back" -> to.add(-fx * STEP, 0, -fz * STEP);
                case "right" -> to.add(rx * STEP, 0, rz * STEP);
                case "left" -> to.add(-rx * STEP, 0, -rz * STEP);
                case "jump" -> { to.add(0, 0.5, 0); onGround = false; }
                default -> throw new IllegalArgumentException("move left|right|forward|back|jump, not " + dir);
            }
            press(dir);
            double groundY = location.getY();
            moveTo(to);
            if (dir.equals("jump")) {
                onGround = true;
                Location land = location.clone();
                land.setY(groundY);
                moveTo(land);
            }
        });
    }

    private void moveTo(Location to) {
        PlayerMoveEvent e = new PlayerMoveEvent(this, location.clone(), to);
        server.callEvent(e);
        if (!e.isCancelled() && e.getTo() != null) location = e.getTo().clone();
    }

    private void press(String key) {
        if (keysTick != server.currentTick()) { keys.clear(); keysTick = server.currentTick(); }
        keys.add(key);
    }

    public void sneak() {
        server.run(() -> { press("sneak"); releaseSneak = true; server.callEvent(new PlayerToggleSneakEvent(this, true)); });
    }
    public void swing() { server.run(() -> server.callEvent(new PlayerAnimationEvent(this, PlayerAnimationType.ARM_SWING))); }
    /** Left click: an arm swing and an interact, as a client sends them. */
    public void attack() {
        server.run(() -> {
            server.callEvent(new PlayerAnimationEvent(this, PlayerAnimationType.ARM_SWING));
            server.callEvent(new PlayerInteractEvent(this, Action.LEFT_CLICK_AIR));
        });
    }
    /** Right click. */
    public void use() { server.run(() -> server.callEvent(new PlayerInteractEvent(this, Action.RIGHT_CLICK_AIR))); }
    /** Q: the held item leaves the inventory unless the drop is cancelled. */
    public void drop() {
        server.run(() -> {
            int slot = inventory.getHeldItemSlot();
            ItemStack held = inventory.getItem(slot);
            if (held == null) return;
            inventory.setItem(slot, null);
            StandInWorld.ItemEntity item = ((StandInWorld) location.getWorld()).dropItem(location, held);
            PlayerDropItemEvent e = new PlayerDropItemEvent(this, item);
            server.callEvent(e);
            if (e.isCancelled()) { inventory.setItem(slot, held); item.remove(); }
        });
    }
    /** F: main and off hand swap unless cancelled. */
    public void swap() {
        server.run(() -> {
            PlayerSwapHandItemsEvent e = new PlayerSwapHandItemsEvent(this);
            server.callEvent(e);
            if (e.isCancelled()) return;
            ItemStack main = inventory.getItem(inventory.getHeldItemSlot()), off = inventory.getItemInOffHand();
            inventory.setItem(inventory.getHeldItemSlot(), off.getType() == Material.AIR ? null : off);
            inventory.setItemInOffHand(main);
        });
    }
    public void damage(double hp) {
        server.run(() -> {
            if (dead) return;
            EntityDamageEvent e = new EntityDamageEvent(this, hp);
            server.callEvent(e);
            if (e.isCancelled()) return;
            print("", "took " + hp + " damage");
            setHealth(Math.max(0, health - e.getFinalDamage()));
        });
    }
    public void die() { server.run(this::dieNow); }
    private void dieNow() {
        if (dead) return;
        dead = true; health = 0;
        List<ItemStack> drops = new ArrayList<>();
        // Drops are always made and the inventory always emptied, with no check of the
        // keepInventory game rule that Paper honours.
        for (int i = 0; i < inventory.getSize(); i++) if (inventory.getItem(i) != null) drops.add(inventory.getItem(i));
        if (inventory.getItemInOffHand().getType() != Material.AIR) drops.add(inventory.getItemInOffHand());
        PlayerDeathEvent e = new PlayerDeathEvent(this, drops);
        server.callEvent(e);
        inventory.clear();
        for (ItemStack d : e.getDrops()) ((StandInWorld) location.getWorld()).dropItem(location, d);
        print("", "died; dropped " + e.getDrops());
    }
    public void respawn() {
        server.run(() -> {
            dead = false; health = maxHealth;
            // The spot is fixed before the event and nothing is read back from it, whereas Paper
            // spawns the player at the event's respawn location.
            location = new Location(location.getWorld(), 0.5, 64, 0.5, location.getYaw(), 0f);
            server.callEvent(new PlayerRespawnEvent(this));
            print("", "respawned");
        });
    }
    public void changeWorld(String worldName) {
        server.run(() -> {
            World from = location.getWorld();
            // Only PlayerChangedWorldEvent is called, whereas on Paper a change of world is a
            // teleport, so a cancellable PlayerTeleportEvent comes first.
            location = new Location(server.world(worldName), 0.5, 64, 0.5, location.getYaw(), location.getPitch());
            server.callEvent(new PlayerChangedWorldEvent(this, from));
        });
    }
    /** A plugin message from this player's client. */
    public void chan(String channel, String text) { server.run(() -> server.deliver(this, channel, text.getBytes(StandardCharsets.UTF_8))); }

    /** The map the player holds (or has in the off hand), as last drawn for this player. */
    public BufferedImage mapImage(boolean offhand) {
        return server.call(() -> {
            ItemStack it = offhand ? inventory.getItemInOffHand() : inventory.getItem(inventory.getHeldItemSlot());
            if (it == null || it.getType() != Material.FILLED_MAP || !(it.getItemMeta() instanceof MapMeta m) || m.getMapView() == null) return null;
            return ((StandInMapView) m.getMapView()).image(this);
        });
    }

    void setOffline() { online = false; }

    // ------------------------------------------------------------ Player

    @Override public UUID getUniqueId() { return id; }
    @Override public String getName() { return name; }
    @Override public boolean isOnline() { return online; }
    @Override public boolean isOnGround() { return onGround; }
    @Override public String getLocale() { return locale; }
    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public EntityType getType() { return EntityType.PLAYER; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public Set<String> getScoreboardTags() { return tags; }
    @Override public boolean addScoreboardTag(String tag) { return tags.add(tag); }
    @Override public void remove() {}
    @Override public boolean isDead() { return dead; }
    @Override public double getHealth() { return health; }
    @Override public double getMaxHealth() { return maxHealth; }
    @Override public void setHealth(double h) {
        if (h < 0 || h > maxHealth) throw new IllegalArgumentException("Health must be between 0 and " + maxHealth + " (" + h + ")");
        if (h <= 0) dieNow(); else health = h;
    }
    /**
     * This is always null, whereas Paper returns the player who last damaged this one.
     */
    @Override public Player getKiller() { return null; }
    /**
     * The effect is printed but not kept, and true is returned every time, whereas Paper applies
     * the effect to the player.
     */
    @Override public boolean addPotionEffect(PotionEffect effect) { print("", "effect " + effect); return true; }

    @Override public void sendMessage(String message) { messages.add(message); print("", message); }
    @Override public void sendActionBar(Component message) { String t = plain(message); actionBars.add(t); print("action bar: ", t); }
    @Override public void playSound(Location loc, Sound sound, float volume, float pitch) {
        tickSounds.add(sound.name() + " " + Math.round(pitch * 100) / 100.0);
    }
    @Override public void sendMap(MapView map) { ((StandInMapView) map).render(this); }
    @Override public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        // An unregistered outgoing channel throws IllegalArgumentException here, not Paper's
        // ChannelNotRegisteredException, and the message is recorded even when the client never
        // registered the channel, where Paper would not send it.
        if (!server.isOutgoing(source, channel)) throw new IllegalArgumentException("Plugin " + source.getName() + " tried to send a message on unregistered channel " + channel);
        String text = new String(message, StandardCharsets.UTF_8);
        pluginMessages.add(channel + " " + text);
        print("plugin message " + channel + ": ", text);
    }
    @Override public Input getCurrentInput() {
        // Keys count only in the tick they were pressed, whereas Paper reports a key as held until
        // the client releases it.
        Set<String> k = keysTick == server.currentTick() ? new HashSet<>(keys) : Set.of();
        return new Keys(k.contains("forward"), k.contains("back"), k.contains("left"), k.contains("right"), k.contains("jump"), k.contains("sneak"));
    }
    private record Keys(boolean isForward, boolean isBackward, boolean isLeft, boolean isRight, boolean isJump, boolean isSneak) implements Input {}
    @Override public void setPlayerWeather(WeatherType type) { weather = type; print("", "weather " + type); }
    @Override public void resetPlayerWeather() { if (weather != null) print("", "weather reset"); weather = null; }
    @Override public void setPlayerTime(long t, boolean relative) { time = t; print("", "time " + t); }
    @Override public void resetPlayerTime() { if (time != null) print("", "time reset"); time = null; }

    /**
     * Only permission attachments are read and an unset permission is false, with none of the
     * operator status or declared defaults that Paper uses.
     */
    @Override public boolean hasPermission(String perm) {
        for (PermissionAttachment a : attachments) { Boolean v = a.getPermissions().get(perm.toLowerCase()); if (v != null) return v; }
        return false;
    }
    @Override public PermissionAttachment addAttachment(Plugin plugin) {
        PermissionAttachment a = new PermissionAttachment(plugin, this);
        attachments.add(a);
        return a;
    }
    @Override public void removeAttachment(PermissionAttachment a) {
        if (!attachments.remove(a)) throw new IllegalArgumentException("Given attachment is not part of Permissible object " + this);
    }

    @Override public String toString() { return "StandInPlayer{" + name + "}"; }

    private static String plain(Component c) {
        StringBuilder b = new StringBuilder();
        if (c instanceof TextComponent t) b.append(t.content());
        for (Component child : c.children()) b.append(plain(child));
        return b.toString();
    }
}
