/*
 * Stand-in for a world on the Paper server: not Paper code. Stone below y=64, air above, blocks that can
 * be set, and the entities spawned into it (mobs, lightning, dropped items), which are logged.
 */
package standin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

public final class StandInWorld implements World {
    private final String name;
    private final StandInServer server;
    private final Map<Long, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final AtomicInteger particles = new AtomicInteger();

    StandInWorld(String name, StandInServer server) { this.name = name; this.server = server; }

    @Override public String getName() { return name; }
    public List<Entity> entities() { return entities; }
    public int particleCount() { return particles.get(); }

    private static long key(int x, int y, int z) { return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF); }

    @Override public Block getBlockAt(int x, int y, int z) { return new StandInBlock(x, y, z); }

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

    @Override public void spawnParticle(Particle particle, Location loc, int count, double ox, double oy, double oz, double extra) { particles.addAndGet(Math.max(1, count)); }

    ItemEntity dropItem(Location loc, ItemStack stack) { ItemEntity i = new ItemEntity(loc, stack); entities.add(i); return i; }

    private final class StandInBlock implements Block {
        private final int x, y, z;
        StandInBlock(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }
        @Override public Material getType() { return blocks.getOrDefault(key(x, y, z), y < 64 ? Material.STONE : Material.AIR); }
        @Override public void setType(Material type) { blocks.put(key(x, y, z), type); }
        @Override public Block getRelative(int dx, int dy, int dz) { return new StandInBlock(x + dx, y + dy, z + dz); }
        @Override public boolean isEmpty() { return getType() == Material.AIR; }
        @Override public World getWorld() { return StandInWorld.this; }
        @Override public Location getLocation() { return new Location(StandInWorld.this, x, y, z); }
        @Override public int getX() { return x; }
        @Override public int getY() { return y; }
        @Override public int getZ() { return z; }
    }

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
        @Override public void setHealth(double h) { health = h; }
        @Override public double getMaxHealth() { return 20; }
        @Override public Player getKiller() { return null; }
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
