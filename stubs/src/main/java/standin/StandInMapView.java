/*
 * Stand-in for a map on the Paper server: not Paper code. Sending it to a player runs its renderers into
 * that player's 128x128 canvas, which the console host can save as a PNG.
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.map.MapCanvas;
import org.bukkit.map.MapRenderer;
import org.bukkit.map.MapView;

final class StandInMapView implements MapView {
    private final int id;
    private final World world;
    private final List<MapRenderer> renderers = new CopyOnWriteArrayList<>();
    private final List<MapRenderer> initialised = new CopyOnWriteArrayList<>();
    private final Map<UUID, StandInCanvas> canvases = new ConcurrentHashMap<>();

    StandInMapView(int id, World world) {
        this.id = id; this.world = world;
        // The default renderer draws the world; here the world is plain ground.
        renderers.add(new MapRenderer() {
            @Override public void render(MapView map, MapCanvas canvas, Player player) {
                for (int x = 0; x < 128; x++) for (int y = 0; y < 128; y++) canvas.setPixelColor(x, y, new Color(143, 119, 72));
            }
        });
    }

    void render(Player p) {
        StandInCanvas c = canvases.computeIfAbsent(p.getUniqueId(), u -> new StandInCanvas(this));
        for (MapRenderer r : renderers) {
            if (!initialised.contains(r)) { r.initialize(this); initialised.add(r); }
            try { r.render(this, c, p); }
            catch (Throwable t) { org.bukkit.Bukkit.getServer().getLogger().log(Level.SEVERE, "Could not render map #" + id + " with " + r.getClass().getName(), t); }
        }
    }

    /** The player's canvas, drawn now if the map was never sent to the player. */
    BufferedImage image(Player p) {
        if (!canvases.containsKey(p.getUniqueId())) render(p);
        return canvases.get(p.getUniqueId()).copy();
    }

    @Override public World getWorld() { return world; }
    @Override public List<MapRenderer> getRenderers() { return new ArrayList<>(renderers); }
    @Override public void addRenderer(MapRenderer r) { if (!renderers.contains(r)) renderers.add(r); }
    @Override public boolean removeRenderer(MapRenderer r) { initialised.remove(r); return renderers.remove(r); }
    // The stand-in draws no world, so scale and tracking change nothing.
    @Override public void setScale(Scale s) {}
    @Override public void setTrackingPosition(boolean t) {}
    @Override public void setUnlimitedTracking(boolean u) {}
}
