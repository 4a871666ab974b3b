/*
 * Stand-in for a world on the Paper server: not Paper code. It holds the entities spawned into it (mobs,
 * lightning, dropped items), which are logged.
 */
package standin;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

/**
 * Spawned entities, lightning and dropped items are only kept in a list; none of them moves or
 * acts on others.
 */
public final class StandInWorld implements World {
    private final String name;
    private final StandInServer server;
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    StandInWorld(String name, StandInServer server) { this.name = name; this.server = server; }

    @Override public String getName() { return name; }
    public List<Entity> entities() { return entities; }

    /**
     * Unlike in Bukkit, this strike damages and ignites nothing.
     */
    @Override public LightningStrike strikeLightning(Location loc) {
        Lightning l = new Lightning(loc);
        entities.add(l);
        server.getLogger().info("Lightning strikes " + name + " at " + (int) loc.getX() + "," + (int) loc.getY() + "," + (int) loc.getZ());
        return l;
    }

    @Override public Entity spawnEntity(Location loc, EntityType type) {
        Base e = switch (type) { case ZOMBIE, SKELETON, SPIDER -> new Mob(loc, type); default -> new Base(loc, type); };
        entities.add(e);
        server.getLogger().info("Spawned " + type + " in " + name + " at " + (int) loc.getX() + "," + (int) loc.getY() + "," + (int) loc.getZ());
        return e;
    }

    /**
     * This stub shows nothing, whereas Bukkit sends the particles to nearby players.
     */
    @Override public void spawnParticle(Particle particle, Location loc, int count, double ox, double oy, double oz, double extra) {}

    ItemEntity dropItem(Location loc, ItemStack stack) { ItemEntity i = new ItemEntity(loc, stack); entities.add(i); return i; }

    private class Base implements Entity {
        private final UUID id = UUID.randomUUID();
        private final EntityType type;
        private final Set<String> tags = new HashSet<>();
        private final Location loc;
        private boolean removed;
        Base(Location loc, EntityType type) { this.loc = loc.clone(); this.type = type; }
        @Override public UUID getUniqueId() { return id; }
        @Override public EntityType getType() { return type; }
        @Override public Location getLocation() { return loc.clone(); }
        @Override public World getWorld() { return StandInWorld.this; }
        @Override public Set<String> getScoreboardTags() { return tags; }
        @Override public boolean addScoreboardTag(String tag) { return tags.add(tag); }
        @Override public void remove() { removed = true; entities.remove(this); }
        @Override public boolean isDead() { return removed; }
    }

    private final class Mob extends Base implements Monster {
        private double health = 20;
        Mob(Location loc, EntityType type) { super(loc, type); }
        @Override public double getHealth() { return health; }
        /**
         * Any value is accepted here, whereas Bukkit throws for health below zero or above the
         * maximum.
         */
        @Override public void setHealth(double h) { health = h; }
        @Override public double getMaxHealth() { return 20; }
        @Override public Player getKiller() { return null; }
        /**
         * This stub applies no effect but still returns true.
         */
        @Override public boolean addPotionEffect(PotionEffect effect) { return true; }
    }

    private final class Lightning extends Base implements LightningStrike {
        Lightning(Location loc) { super(loc, EntityType.LIGHTNING_BOLT); }
    }

    final class ItemEntity extends Base implements Item {
        private final ItemStack stack;
        ItemEntity(Location loc, ItemStack stack) { super(loc, EntityType.ITEM); this.stack = stack; }
        @Override public ItemStack getItemStack() { return stack; }
    }
}
