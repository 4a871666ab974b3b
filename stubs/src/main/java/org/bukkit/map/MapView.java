/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.map;

import java.util.List;
import org.bukkit.World;

public interface MapView {
    enum Scale { CLOSEST, CLOSE, NORMAL, FAR, FARTHEST }
    World getWorld();
    List<MapRenderer> getRenderers();
    void addRenderer(MapRenderer renderer);
    boolean removeRenderer(MapRenderer renderer);
    void setScale(Scale scale);
    void setTrackingPosition(boolean tracking);
    void setUnlimitedTracking(boolean unlimited);
}
