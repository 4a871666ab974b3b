/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.map;

import java.util.List;
import org.bukkit.World;

public interface MapView {
    enum Scale { CLOSEST, CLOSE, NORMAL, FAR, FARTHEST }
    int getId();
    World getWorld();
    List<MapRenderer> getRenderers();
    void addRenderer(MapRenderer renderer);
    boolean removeRenderer(MapRenderer renderer);
    Scale getScale();
    void setScale(Scale scale);
    boolean isTrackingPosition();
    void setTrackingPosition(boolean tracking);
    boolean isUnlimitedTracking();
    void setUnlimitedTracking(boolean unlimited);
}
